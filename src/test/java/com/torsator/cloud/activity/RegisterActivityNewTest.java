/*
 * Runs the registration page end to end against a LocalApiServer started fresh before each test
 * and stopped after it. The remote-config file points mainUrl at that server, and HttpUtils is set
 * up with an OkHttp client whose interceptor counts every request. Pages start from HostActivity
 * through RegisterActivityNew.start, are built from the captured intent, and hand their result
 * back to the host, so callback outcomes collect in results. Server replies arrive asynchronously,
 * so the tests poll with await, which alternates real sleeps with looper idling.
 */
package com.torsator.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mivitor.gpt.R;
import com.torsator.cloud.helps.RequestServer;
import com.torsator.cloud.server.LocalApiServer;
import com.umeng.cconfig.UMRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.lib.http.HttpUtils;
import okhttp3.OkHttpClient;

/** Registration started from a page, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityNewTest {

    /**
     * Counts every request that passes the interceptor, so a test can prove that nothing was sent.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private final List<String> results = new ArrayList<>();
    private LocalApiServer server;
    private HostActivity host;
    private Intent started;

    @Before
    public void startServer() throws Exception {
        server = new LocalApiServer(0, "0123456789abcdef", new File("."));
        server.start();
        File settings = new File(RuntimeEnvironment.getApplication().getFilesDir(), UMRemoteConfig.FILE_NAME);
        try (FileWriter out = new FileWriter(settings)) {
            out.write("umeng_vs={\"mainUrl\":\"" + server.getUrl() + "\"}\n");
        }
        // HttpUtils is set up before the host exists, so every page started afterwards sends
        // through this counting client.
        HttpUtils.init(new OkHttpClient.Builder().addInterceptor(chain -> {
            requests.incrementAndGet();
            return chain.proceed(chain.request());
        }).build(), new RequestServer());
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The callback records success as name/password and cancel as a word, so the printed list
     * shows both which path ran and the credentials returned.
     */
    private RegisterActivityNew open(String name, String password) {
        RegisterActivityNew.start(host, name, password, new RegisterActivityNew.RegisterCallback() {
            @Override
            public void onSuccess(String userName, String password) {
                results.add(userName + "/" + password);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        started = shadowOf(host).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RegisterActivityNew.class, started).setup().get();
    }

    /**
     * Clicks commit without typing anything; the valid-input test relies on start filling every
     * field the button needs.
     */
    private RegisterActivityNew submit(String name, String password) {
        RegisterActivityNew activity = open(name, password);
        activity.findViewById(R.id.btn_register_commit).performClick();
        return activity;
    }

    /**
     * Robolectric does not return results by itself, so the page's code and data are handed to the
     * host to reach the callback.
     */
    private void returnTo(Activity activity) {
        shadowOf(host).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    /**
     * Polls at most 100 times. Each round sleeps 50 ms of real time for server and network work,
     * then runs 100 ms of main-looper time, so at most about 5 s of real time and 10 s of looper
     * time pass before the test fails.
     */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    @Test
    public void validInputRegistersAndReturnsTheCredentials() {
        RegisterActivityNew activity = submit("alice", "secret1");
        // Finishing is the success signal; the result must be RESULT_OK and carry back the same
        // credentials.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        returnTo(activity);
        assertEquals("[alice/secret1]", results.toString());
    }

    @Test
    public void aTakenNameToasts() {
        // The first registration must finish so that the name exists on the server before the
        // second try.
        RegisterActivityNew first = submit("bob", "secret1");
        await(first::isFinishing);
        RegisterActivityNew again = submit("bob", "secret2");
        await(() -> "该用户名已存在！".equals(ShadowToast.getTextOfLatestToast()));
        // A taken name leaves the page open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void badInputToastsAndShakesWithoutARequest() throws Exception {
        // Each case must show its toast and shake one field: a name too short, a password too
        // short, then a confirmation that differs.
        reject("ab", "secret1", "secret1", "用户名不得小于3位", R.id.et_register_phone);
        reject("carol", "12345", "12345", "密码不得小于6位", R.id.et_register_password1);
        reject("carol", "secret1", "secret2", "两次输入的密码不一致", R.id.et_register_password2);
        // Gives any stray asynchronous request time to reach the interceptor before the count must
        // still be zero.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, requests.get());
    }

    private void reject(String name, String password, String confirm, String toast, int shaken) {
        RegisterActivityNew activity = open(name, password);
        EditText confirmInput = activity.findViewById(R.id.et_register_password2);
        View button = activity.findViewById(R.id.btn_register_commit);
        confirmInput.setText("");
        // With the confirm field empty, the button is disabled; the click below comes only after
        // the field is refilled.
        assertFalse(button.isEnabled());
        confirmInput.setText(confirm);
        button.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The shake shows up as an animation attached to the field that failed.
        assertNotNull(activity.findViewById(shaken).getAnimation());
    }

    @Test
    public void backingOutCallsOnCancel() {
        RegisterActivityNew activity = open("dave", "secret1");
        // Backing out without submitting must reach the callback as a cancel.
        activity.onBackPressed();
        returnTo(activity);
        assertEquals("[cancel]", results.toString());
    }
}
