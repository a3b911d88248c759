/*
 * Runs the home activity's start-up update check and the update dialog's download against a local
 * HTTP server that serves files from a temporary folder. Each test first writes a remote config
 * file naming version 27 and a download URL on that server. It then builds the activity and takes
 * the latest dialog it showed. The download runs over a real socket off the main thread, so
 * awaitStarted alternates real sleeps with advancing the main looper until the expected activity
 * start appears. A 400 KiB file and a 10 KiB file are served, giving the success path and the
 * failure path each their own URL.
 */
package app.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.mivitor.gpt.R;
import com.mivitor.gpt.activity.GptHomeActivity;
import com.torsator.cloud.server.LocalApiServer;
import com.umeng.cconfig.UMRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

/** The update check at start and the update dialog's download, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The server is started before and stopped after every test, so no two tests share one.
     */
    private LocalApiServer server;
    private GptHomeActivity activity;

    @Before
    public void startServer() throws Exception {
        // Files of zeros are enough, because the tests check only lengths, the intents that are
        // started and the notifications.
        Files.write(new File(folder.getRoot(), "app.apk").toPath(), new byte[400 * 1024]);
        Files.write(new File(folder.getRoot(), "small.apk").toPath(), new byte[10 * 1024]);
        server = new LocalApiServer(0, "0123456789abcdef", folder.getRoot());
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the launcher with version 27 released at /files/NAME and returns its update dialog. */
    private Dialog start(String apk) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The config must be in the app's files directory before the activity is built, because
        // the check runs while the activity starts.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), UMRemoteConfig.FILE_NAME))) {
            out.write("umeng_vs={\"mainUrl\":\"" + server.getUrl() + "\",\"prodVersionCode\":27,\"prodVersionName\":\"v2.7\","
                    + "\"forceUpdateFlag\":0,\"updateLog\":\"修复问题\",\"updataUrl\":\"" + server.getUrl() + "/files/" + apk + "\"}\n");
        }
        activity = Robolectric.buildActivity(GptHomeActivity.class).setup().get();
        // The update dialog is the one the activity showed last during setup.
        return ShadowDialog.getLatestDialog();
    }

    private Intent awaitStarted(String action) throws InterruptedException {
        // Up to 100 rounds of 50 ms of real sleep, about five seconds in all. Each round also
        // gives 100 ms of looper time, so posted callbacks and their delays run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Peeking leaves the intent in the started queue, and only an intent with the wanted
            // action ends the wait.
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            if (intent != null && action.equals(intent.getAction())) {
                return intent;
            }
        }
        // fail throws, so the null return after it is never reached.
        fail("nothing started");
        return null;
    }

    @Test
    public void aNewerVersionShowsTheDialogWithVersionAndLog() throws Exception {
        Dialog dialog = start("app.apk");
        assertTrue(dialog.isShowing());
        assertEquals("v2.7", ((TextView) dialog.findViewById(R.id.tv_update_name)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
    }

    @Test
    public void theDownloadNotifiesProgressAndStartsTheInstaller() throws Exception {
        start("app.apk").findViewById(R.id.tv_update_update).performClick();
        // The installer is started with an ACTION_VIEW intent whose data is a content URI naming
        // the downloaded file.
        Intent install = awaitStarted(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.mivitor.gpt.provider/downloads/v2.7new.apk", install.getData().toString());
        // The saved file is named from the version name v2.7 followed by new.apk, and all 400 *
        // 1024 bytes must have arrived.
        assertEquals(400 * 1024, new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "v2.7new.apk").length());
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The progress notification is left showing 100 once the download completes.
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertTrue(shadowOf(notification.contentIntent).isImmutable()); // valid on SDK 31+
    }

    @Test
    public void aTooSmallFileFailsAndOpensTheUrl() throws Exception {
        // The 10 KiB file is rejected, and the fallback opens the download URL itself with
        // ACTION_VIEW.
        start("small.apk").findViewById(R.id.tv_update_update).performClick();
        Intent browser = awaitStarted(Intent.ACTION_VIEW);
        assertEquals(server.getUrl() + "/files/small.apk", browser.getData().toString());
        // The failed download leaves no file behind and posts no notification.
        assertFalse(new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "v2.7new.apk").exists());
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
