package com.torsator.cloud.helps;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.torsator.cloud.bean.UMAppConfigBean;

import app.ui.widget.e_2;
import e.j.b.c_2;
import e.j.h.k_2;

public class UserHelp {

    public static void showUpdateDialog(c_2 activity, boolean showNo) {
        UMAppConfigBean appConfigBean = AppConfig.getAppConfigBean();
        if (appConfigBean != null) {
            if (hasUpdate()) {
                boolean forceUpdate = appConfigBean.getForceUpdateFlag() == 1;
                new e_2.a_2(activity)
                        // 版本名称
                        .v0(appConfigBean.getProdVersionName())
                        // 是否强制更新
                        .t0(forceUpdate)
                        .G(!forceUpdate)
                        // 更新日志
                        .u0(appConfigBean.getUpdateLog() + appConfigBean.getForceUpdateFlag() + forceUpdate)
                        // 下载 url
                        .r0(appConfigBean.getUpdataUrl())
                        .d0();
            } else {
                if (showNo)
                    k_2.u("暂无更新");
            }
        }
    }

    public static boolean hasUpdate() {
        UMAppConfigBean appConfigBean = AppConfig.getAppConfigBean();
        if (appConfigBean != null)
            return appConfigBean.getProdVersionCode() > AppConfig.getVersionCode();
        return false;
    }

    public static void copyToClipboard(Context context, String txt, boolean isToast) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", txt);
            cm.setPrimaryClip(mClipData);
            if (isToast)
                k_2.u("已复制");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void openUrl(Activity act, String url) {
        try {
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
