/*
 * Checks whether a URL uses the alipays scheme and opens such URLs in an external app through an
 * ACTION_VIEW intent.
 */
package com.torsator.cloud.helps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.hjq.toast.ToastUtils;

/**
 * Hands Alipay links ({@code alipays://...}) from a payment page to the Alipay app.
 */
public final class AlipayUtil {

    public static boolean isAlipayScheme(String url) {
        // The scheme match ignores case; null input gives false rather than an error.
        return url != null && "alipays".equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    public static void openAlipay(Activity activity, String url) {
        try {
            // When no app can handle the link, the exception is caught and a toast is shown
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("请先安装支付宝");
        }
    }
}
