/*
 * Exercises the payment browser as launched for a result from HostActivity. It covers what the web
 * view loads for raw HTML versus URLs, when the save button appears, what saving a screenshot
 * writes and broadcasts, how a custom-scheme link leaves the web view, and how back and the title
 * bar return a result. open() keeps the host, the captured intent and the controller in fields, so
 * a test can later feed the result back to the host or drive the page to destruction.
 */
package com.torsator.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mivitor.gpt.R;
import com.template.core.base.BasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The payment page started from a page. */
@RunWith(RobolectricTestRunner.class)
public class PayBrowserActivityTest {

    /**
     * Result codes that the start() callback receives, in arrival order.
     */
    private final List<Integer> results = new ArrayList<>();
    private HostActivity host;
    private Intent started;
    private ActivityController<PayBrowserActivity> controller;

    /**
     * Goes through PayBrowserActivity.start instead of building the page directly, so the intent
     * is exactly what start writes. The host only records the start, and the page is then built
     * from that recorded intent. Calling open twice in one test replaces all three fields.
     */
    private PayBrowserActivity open(String url) {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        PayBrowserActivity.start(host, url, (resultCode, data) -> results.add(resultCode));
        started = shadowOf(host).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(PayBrowserActivity.class, started).setup();
        return controller.get();
    }

    private static WebView web(PayBrowserActivity activity) {
        return activity.findViewById(R.id.wv_browser_view);
    }

    private static ShadowWebView shadowWeb(PayBrowserActivity activity) {
        return shadowOf(web(activity));
    }

    @Test
    public void rawHtmlAndOtherPagesLoadWithoutTheSaveButton() {
        PayBrowserActivity activity = open("<p>付款</p>");
        // Raw HTML goes to loadData rather than loadUrl, as the shadow's last-loaded data shows,
        // and JavaScript is switched on for the page.
        assertEquals("<p>付款</p>", shadowWeb(activity).getLastLoadData().data);
        assertTrue(web(activity).getSettings().getJavaScriptEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save_img).getVisibility());
        activity = open("https://pay.test/order.html");
        assertEquals("https://pay.test/order.html", shadowWeb(activity).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save_img).getVisibility());
    }

    @Test
    public void theQrPayPageSavesScreenshotsAsPng() {
        // A qrpay page is the case that shows the save button, unlike the order page in the
        // previous test.
        PayBrowserActivity activity = open("https://pay.test/qrpay.html?id=7");
        assertEquals("https://pay.test/qrpay.html?id=7", shadowWeb(activity).getLastLoadedUrl());
        View save = activity.findViewById(R.id.btn_save_img);
        assertEquals(View.VISIBLE, save.getVisibility());
        // The web view has no size here: no drawing cache and nothing to save, but no crash.
        save.performClick();
        // A view without a drawing cache draws itself.
        View page = activity.findViewById(android.R.id.content);
        // With this flag set, getDrawingCache returns null, so screenshots has to take the branch
        // where the view draws itself.
        page.setWillNotCacheDrawing(true);
        activity.screenshots(page);
        // Idling runs any main-thread work the save posted before the file, the broadcast and the
        // toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // In the album: the public Pictures directory, announced to the media scanner.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one file is expected, because the earlier click on the size-less web view saved
        // nothing.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png") && files[0].length() > 0);
        List<Intent> broadcasts = shadowOf(activity).getBroadcastIntents();
        // The scan request must be the most recent broadcast, and its data the file URI of the
        // saved image.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlipayLinkIsHandedToTheSystem() {
        PayBrowserActivity activity = open("https://pay.test/order.html");
        String link = "alipays://platformapi/startapp?appId=20000067";
        // A true return means the web view does not load the link itself; the page instead starts
        // an ACTION_VIEW intent that carries the unchanged link.
        assertTrue(shadowWeb(activity).getWebViewClient().shouldOverrideUrlLoading(web(activity), link));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
    }

    @Test
    public void backWalksTheHistoryAndFinishingReturns200() {
        PayBrowserActivity activity = open("https://pay.test/order.html");
        // Faking history makes the back key go back in the web view instead of closing the page.
        shadowWeb(activity).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowWeb(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        ViewGroup titleBar = BasePresenter.findTitleBarIn(activity.findViewById(android.R.id.content));
        // Clicking the title bar's first child must finish the page.
        titleBar.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        // Robolectric does not deliver results on its own, so the page's result code and intent
        // are handed to the host, whose callback then receives 200.
        shadowOf(host).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("[200]", results.toString());
        // Taking the page through pause, stop and destroy must also destroy its web view.
        controller.pause().stop().destroy();
        assertTrue(shadowWeb(activity).wasDestroyCalled());
    }
}
