/*
 * UI helpers. Update prompting compares the remote config's production version code with
 * AppConfig's fixed code and shows an UpdateDialog. Clipboard copying and link opening catch their
 * failures and report them by toast or log. The remote config is parsed anew on each call, so
 * showUpdateDialog parses it twice.
 */
package com.torsator.cloud.helps;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.torsator.cloud.bean.UMAppConfigBean;

import com.hjq.toast.ToastUtils;
import com.template.core.base.BasePresenter;

import app.ui.widget.UpdateDialogs;

public class UserHelp {

    public static void showUpdateDialog(BasePresenter activity, boolean toastWhenNoUpdate) {
        UMAppConfigBean appConfigBean = AppConfig.getAppConfigBean();
        // With no remote config stored, nothing happens at all, even when toastWhenNoUpdate is
        // true.
        if (appConfigBean != null) {
            if (hasUpdate()) {
                // Only a flag of exactly 1 forces the update, and a forced dialog cannot be
                // cancelled.
                boolean forceUpdate = appConfigBean.getForceUpdateFlag() == 1;
                new UpdateDialogs.UpdateDialog(activity)
                        // 版本名称
                        .setVersionName(appConfigBean.getProdVersionName())
                        // 是否强制更新
                        .setForceUpdate(forceUpdate)
                        .setCancelable(!forceUpdate)
                        // 更新日志
                        .setContent(appConfigBean.getUpdateLog())
                        // 下载 url
                        .setApkUrl(appConfigBean.getUpdataUrl())
                        .show();
            } else {
                if (toastWhenNoUpdate)
                    ToastUtils.show("暂无更新");
            }
        }
    }

    public static boolean hasUpdate() {
        UMAppConfigBean appConfigBean = AppConfig.getAppConfigBean();
        if (appConfigBean != null)
            return appConfigBean.getProdVersionCode() > AppConfig.getVersionCode();
        return false;
    }

    public static void copyToClipboard(Context context, String text, boolean isToast) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clipData);
            if (isToast)
                ToastUtils.show("已复制");
        } catch (Exception e) {
            // A failure, such as a missing clipboard service, is only printed, and no toast
            // appears.
            e.printStackTrace();
        }

    }


    public static void openUrl(Activity act, String url) {
        try {
            // Any text starting with http is opened, which includes https. Anything else, or a
            // start that throws (for example when no app handles the link), shows the same toast.
            if (url != null && url.startsWith("http")) {
                final Uri uri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                act.startActivity(intent);
            } else {
                Toast.makeText(act, "资源已失效！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(act, "资源已失效！", Toast.LENGTH_SHORT).show();
        }
    }


}
