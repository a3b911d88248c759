/*
 * Builds an update dialog showing a version name, release notes and an icon loaded with Glide,
 * plus an update button. The button's onClick starts downloadApk, which downloads the file through
 * HttpUtils into app-specific external storage while mirroring progress in both the dialog and an
 * ongoing notification. On success it opens the package installer through createInstallIntent; on
 * failure or an undersized file it deletes the file and passes apkUrl to UserHelp.openUrl. The
 * downloading and downloaded flags, set by the download callbacks, decide what a later button
 * click does; setApkUrl and setVersionName should be called before the button is tapped, since the
 * URL and file name come from them.
 */
package app.ui.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import app.lib.base.BaseDialog;
import app.lib.base.action.AnimStyle;
import app.lib.common.annotation.Permissions;
import app.lib.common.annotation.RequiresNetwork;
import com.template.core.annotation.SingleClick;
import app.lib.http.HttpUtils;
import app.lib.http.listener.OnDownloadListener;
import app.lib.http.model.HttpMethod;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torsator.cloud.helps.UserHelp;
import com.mivitor.gpt.R;

import java.io.File;

/**
 * desc   : 更新版本对话框
 */
public final class UpdateDialogs {
    /**
     * Each setter returns this so calls can be chained on the builder.
     */
    public static final class UpdateDialog extends BaseDialog.Builder<UpdateDialog> {

        /** 显示图标 */
        public AppCompatImageView iconView;
        /** 显示内容 */
        private final TextView contentView;
        /** 进度条 */
        private final ProgressBar progressBar;
        /** 更新按钮 */
        private final TextView updateButton;

        /** 版本名称 */
        private final TextView nameView;
        /** 图标地址 */
        private String iconUrl;
        /** 下载地址 */
        private String apkUrl;
        /** 文件 MD5 */
        private String apkMd5;
        /** 文件路径 */
        private File apkFile;

        /** 下载标记 */
        private boolean downloading;
        /**
         * Set only by a successful onComplete; onStart clears it again for a new download.
         */
        private boolean downloaded;

        public UpdateDialog(Context context) {
            super(context);
            setContentView(R.layout.download_dialog);
            setAnimStyle(AnimStyle.DIALOG);

            iconView = findViewById(R.id.iv_update_icon);
            nameView = findViewById(R.id.tv_update_name);
            contentView = findViewById(R.id.tv_update_content);
            progressBar = findViewById(R.id.pb_update_progress);
            updateButton = findViewById(R.id.tv_update_update);

            // Registers the button so taps reach onClick below; the other views take no clicks.
            addOnClickListener(updateButton);

            // 内容过长时可以滚动
            contentView.setMovementMethod(new ScrollingMovementMethod());
        }

        public UpdateDialog setVersionName(CharSequence name) {
            nameView.setText(name);
            return this;
        }

        /** A forced update can't be cancelled. */
        public UpdateDialog setForceUpdate(boolean force) {
            return setCancelable(!force);
        }

        public UpdateDialog setApkUrl(String url) {
            apkUrl = url;
            return this;
        }

        public UpdateDialog setApkMd5(String md5) {
            apkMd5 = md5;
            return this;
        }

        public UpdateDialog setIconUrl(String url) {
            iconUrl = url;
            // The drawable becomes the icon's background once loaded; onLoadCleared leaves the old
            // background in place.
            Glide.with(getActivity())
                    .asDrawable()
                    .load(iconUrl)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            iconView.setBackground(resource);
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {

                        }
                    });
            return this;
        }

        public UpdateDialog setContent(CharSequence content) {
            contentView.setText(content);
            // A null content hides the text view instead of showing an empty area.
            contentView.setVisibility(content == null ? View.GONE : View.VISIBLE);
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            if (view == updateButton) {
                // A finished download is installed directly if the file still exists; if it is
                // gone, or nothing was downloaded yet, a new download starts, while taps during a
                // download are ignored.
                if (downloaded) {
                    if (apkFile.isFile()) {
                        startInstallActivity();
                        return;
                    }
                } else if (downloading) {
                    return;
                }
                downloadApk();
            }
        }

        @RequiresNetwork
        @Permissions({"android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.REQUEST_INSTALL_PACKAGES"})
        private void downloadApk() {
            // The file name is the displayed version name with "new.apk" appended, so
            // setVersionName must run first; it is also the notification title.
            String fileName = nameView.getText().toString() + "new.apk";
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The app's uid is used as a fixed notification id, so progress updates replace one
            // notification and cancel removes it.
            int notificationId = getContext().getApplicationInfo().uid;
            String channelId;
            // Channels exist only from Android O; this one is low importance with lights,
            // vibration and sound turned off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(getString(R.string.update_notification_channel_id),
                        getString(R.string.update_notification_channel_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0L});
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);

                channelId = channel.getId();
            } else {
                // Older platforms ignore the channel id, so an empty one is passed to the builder.
                channelId = "";
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channelId)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(fileName)
                    .setSmallIcon(R.drawable.launcher_ic)
                    .setDefaults(8)
                    .setVibrate(new long[]{0L})
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // apkFile is set before the request starts because both the install intent and the
            // finished-download click path read this field.
            apkFile = new File(getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);

            // 创建文件下载请求
            HttpUtils.with(getLifecycleOwner())
                    .method(HttpMethod.GET)
                    .file(apkFile)
                    .url(apkUrl)
                    .md5(apkMd5)
                    .listener(new OnDownloadListener() {

                        @Override
                        public void onStart(File file) {
                            // Marking the download as started makes further button taps return
                            // early in onClick.
                            downloading = true;
                            downloaded = false;
                            progressBar.setVisibility(View.VISIBLE);
                            updateButton.setText(R.string.update_status_start);
                        }

                        @Override
                        public void onProgress(File file, int progress) {
                            // The same builder is reused for each update; the notification's
                            // maximum of 100 treats progress as a percentage.
                            updateButton.setText(String.format(getString(R.string.update_status_running), progress));
                            progressBar.setProgress(progress);
                            manager.notify(notificationId, builder
                                    .setContentText(String.format(getString(R.string.update_status_running), progress))
                                    .setProgress(100, progress, false)
                                    .setAutoCancel(false)
                                    .setOngoing(true)
                                    .build());
                        }

                        @Override
                        public void onComplete(File file) {
                            // 如果下载的文件过小，则判定为下载失败
                            if(file.length()< 300 * 1024){
                                // Any file under 300 * 1024 = 307200 bytes takes the error path,
                                // so a 200 KB download is deleted and downloaded stays false.
                                onError(file,new Exception());
                                return;
                            }
                            // The finished notification opens the installer when tapped and is
                            // removed by that tap.
                            manager.notify(notificationId, builder
                                    .setContentText(String.format(getString(R.string.update_status_successful), 100))
                                    .setProgress(100, 100, false)
                                    .setContentIntent(PendingIntent.getActivity(getContext(), 1, createInstallIntent(), PendingIntent.FLAG_IMMUTABLE))
                                    .setAutoCancel(true)
                                    .setOngoing(false)
                                    .build());

                            updateButton.setText(R.string.update_status_successful);
                            downloaded = true;
                            startInstallActivity();
                        }

                        @Override
                        public void onError(File file, Exception e) {
                            // Removes the progress notification, deletes the partial file and
                            // hands apkUrl to UserHelp.openUrl.
                            manager.cancel(notificationId);
                            updateButton.setText(R.string.update_status_failed);
                            file.delete();
                            UserHelp.openUrl(getActivity(), apkUrl);
                        }

                        @Override
                        public void onEnd(File file) {
                            // Resetting downloading here lets the next tap start a download again.
                            progressBar.setProgress(0);
                            progressBar.setVisibility(View.GONE);
                            downloading = false;
                        }

                    }).start();
        }

        /** 创建安装意图 */
        private Intent createInstallIntent() {
            // Builds an ACTION_VIEW intent for apkFile with the package-archive MIME type; apkFile
            // must be set by downloadApk first.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri data;
            // 判断版本是否在 7.0 以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N a content URI is used, and the authority packageName +
                // ".provider" must match a FileProvider declared by the app or getUriForFile
                // throws.
                data = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", apkFile);
                // 添加这一句表示对目标应用临时授权该 Uri 所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                data = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the intent is also started from a context and a
            // PendingIntent rather than only from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        /** 开启安装 Activity */
        @Permissions("android.permission.REQUEST_INSTALL_PACKAGES")
        private void startInstallActivity() {
            // Called both right after a successful download and from later button taps while the
            // file still exists.
            getContext().startActivity(createInstallIntent());
        }
    }
}
