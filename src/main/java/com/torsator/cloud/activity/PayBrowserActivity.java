/*
 * Shows a payment page in a BrowserView, taking either a web address or raw HTML from start, and
 * keeps navigation inside that view. initView wires the save-image button and sets the result
 * code. initData then installs a WebViewClient that keeps http links in the view and hands alipays
 * links to AlipayUtil, and loads the content. The save button is shown only for addresses
 * containing "/qrpay.html", and it saves a screenshot of the web view to the shared Pictures
 * folder.
 */
package com.torsator.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsator.cloud.helps.AlipayUtil;
import com.hjq.pre.widget.BrowserView;
import com.hjq.shape.view.ShapeButton;
import com.mivitor.gpt.R;
import com.template.core.annotation.Intercept;
import com.template.core.annotation.Login;
import com.template.core.base.BasePresenter;

import java.io.File;
import java.io.FileOutputStream;

/**
 *    desc   : 支付专用web activity
 */
public final class PayBrowserActivity extends BasePresenter {

    /**
     * Key under which start stores the address or HTML; initData reads the value back with the
     * same key.
     */
    private static final String EXTRA_URL = "url";

    /**
     * A null or empty url returns without launching anything. Otherwise the page opens for a
     * result, and the given callback goes to startActivityForResult.
     */
    @Intercept  @Login
    public static void start(BasePresenter context, String url, BasePresenter.OnActivityCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(context, PayBrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // NEW_TASK is added only when the caller is not an Activity, because Android needs a new
        // task to start an activity from any other context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(intent, callback);
    }

    /**
     * Set in initView. initData and the click handler use them, so initView has to run before
     * initData.
     */
    private BrowserView webView;
    private ShapeButton saveImageButton;

    // 布局 ID
    @Override
    public int getLayoutId() {
        return R.layout.pay_browser_activity;
    }

    // 初始化控件
    @Override
    public void initView() {
        webView = findViewById(R.id.wv_browser_view);
        saveImageButton = findViewById(R.id.btn_save_img);
        webView.setLifecycleOwner(this);
        saveImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                screenshots(webView);
            }
        });
        // Sets result code 200 up front, so that is the code the caller gets when this page
        // closes. Nothing else in this class changes it.
        setResult(200);
    }

    // 初始化数据
    @Override
    public void initData() {
        webView.setWebViewClient(new WebViewClient() {

            // Returning true means this code has handled the address and the WebView does nothing
            // more with it. Returning false leaves the address to the WebView's default handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also matches "https", so both reload inside this WebView, once.
                if(url.startsWith("http")){
                    view.loadUrl(url);
                    return true;
                }else if(url.startsWith("alipays://platformapi")){
                    // An alipays address is taken over only when AlipayUtil.isAlipayScheme accepts
                    // it. Any other address, or a rejected one, falls through to false.
                    if (AlipayUtil.isAlipayScheme(url)) {
                        AlipayUtil.openAlipay(PayBrowserActivity.this, url);
                        return true;
                    }
                }
                return false;
            }
        });
        // A value starting with http is loaded as an address, and anything else is rendered as
        // HTML markup. For example, "<p>pay</p>" goes to loadData as UTF-8 text/html.
        String urlOrHtml = getString(EXTRA_URL);
        if(urlOrHtml.startsWith("http")){
            // For any other address, the button keeps the visibility the layout gives it.
            if (urlOrHtml.contains("/qrpay.html")) {
                saveImageButton.setVisibility(View.VISIBLE);
            }
            webView.loadUrl(urlOrHtml);
        }else{
            webView.loadData(urlOrHtml, "text/html", "utf-8");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through the web history. Only when there is no page left to go back to
        // does the default handling run and close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                // 顺延之前的页面
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLeftClick(View v) {
        // Closes the page at once, ignoring any web history, unlike the back key.
        finish();
    }

    /**
     * 截屏
     *
     * @param v 要截屏的 View
     */
    public void screenshots(final View v) {
        // Queues the capture on the view's message queue, so it runs on the UI thread after the
        // current event has been handled.
        v.post(new Runnable() {
            @Override
            public void run() {
                //开启Cache
                v.setDrawingCacheEnabled(true);
                //创建
                v.buildDrawingCache();
                //获取
                Bitmap cache = v.getDrawingCache();
                // A view too large for a drawing cache draws itself into a new bitmap; a view
                // without a size gives none.
                Bitmap bitmap = cache != null ? Bitmap.createBitmap(cache) : v.getWidth() > 0 && v.getHeight() > 0
                        ? Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888) : null;
                // Only the new blank bitmap needs drawing, because the cache-based one already
                // holds the pixels. For a 1080 by 1920 view, that bitmap takes 1080*1920*4 =
                // 8,294,400 bytes.
                if (cache == null && bitmap != null) {
                    v.draw(new Canvas(bitmap));
                }
                if (bitmap != null) {
                    try {
                        // 图片保存路径
                        String sdCardPath = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES)
                                + File.separator + System.currentTimeMillis() + ".png";
                        // 图片文件路径
                        File file = new File(sdCardPath);

                        try (FileOutputStream os = new FileOutputStream(file)) {
                            // PNG is lossless, so the quality value 100 has no effect. The
                            // try-with-resources closes the stream even if compress throws.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                            os.flush();
                        }

                        //把文件插入到系统图库
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // The scan broadcast makes the gallery pick up the new file.
                        intent.setData(Uri.fromFile(file));
                        sendBroadcast(intent);

                        showToast("已保存到相册");
                    } catch (Exception e) {
                        // Any failure from building the path to sending the broadcast is only
                        // printed, so the user gets no toast in that case.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
