/*
 * Drives the launcher activity's chat and role pages in Robolectric against a LocalApiServer that
 * each test starts on a free port. Each test points the app's remote config file at the server,
 * launches the activity and waits for the first role's introduction before sending questions
 * through the input box. Results are read from the rows of the RecyclerView and from the
 * conversation Hawk saves under ask_or_ans. Because the server answers on its own threads, await
 * polls real and fake time together.
 */
package app.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mivitor.gpt.R;
import com.mivitor.gpt.activity.GptHomeActivity;
import com.mivitor.gpt.bean.AskBean;
import com.orhanobut.hawk.Hawk;
import com.sun.net.httpserver.HttpServer;
import com.torsator.cloud.server.LocalApiServer;
import com.umeng.cconfig.UMRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The chat pages of the launcher against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatPagesTest {

    /**
     * The same key is handed to the server and written as strformat in the config file, so both
     * sides use it.
     */
    private static final String KEY = "0123456789abcdef";
    /**
     * The first role's introduction in the form texts produces; every freshly started chat ends on
     * it.
     */
    private static final String INTRO_0 = "G:[写作助手模式]\n告诉我主题，我来帮你写。";
    private LocalApiServer server;
    private GptHomeActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and getUrl reports the port that was chosen.
        server = new LocalApiServer(0, KEY, new File("."));
        server.start();
        settings(server.getUrl());
    }

    private static void settings(String url) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Overwrites the remote config file in the app's files directory. The mainUrl in it is
        // where the app sends its requests, so rewriting the file redirects them.
        try (FileWriter out = new FileWriter(new File(app.getFilesDir(), UMRemoteConfig.FILE_NAME))) {
            out.write("umeng_vs={\"mainUrl\":\"" + url + "\",\"prodVersionCode\":26}\nstrformat=" + KEY + "\n");
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private RecyclerView start() {
        // setup runs the activity through its lifecycle up to resumed.
        activity = Robolectric.buildActivity(GptHomeActivity.class).setup().get();
        RecyclerView list = chat().requireView().findViewById(R.id.rv_status_list);
        // The list is returned only after the introduction is shown.
        await(() -> last(list).equals(INTRO_0));
        return list;
    }

    private AskListFragment chat() {
        return (AskListFragment) GptHomeActivity.pagerAdapter.getItem(0);
    }

    /** The messages shown, "U:" for the user's, "G:" for answers. */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows without a user_ask view are not message rows and are skipped.
            if (row.findViewById(R.id.user_ask) == null) {
                continue;
            }
            // Every message row holds both text views. A visible user_ask marks a user's message;
            // otherwise the gpt_ask text is read.
            boolean user = row.findViewById(R.id.user_ask).getVisibility() == View.VISIBLE;
            texts.add((user ? "U:" : "G:") + ((TextView) row.findViewById(user ? R.id.user_ask : R.id.gpt_ask)).getText());
        }
        return texts;
    }

    private static String last(RecyclerView list) {
        List<String> texts = texts(list);
        // An empty list yields an empty string, so an await on last keeps polling instead of
        // throwing.
        return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
    }

    private static void await(BooleanSupplier condition) {
        // Tries up to 300 rounds of 50 ms real sleep plus 100 ms of fake main-looper time, about
        // 15 s of real time, before failing. The sleep lets server and network threads progress,
        // and the idle delivers their results on the main thread.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fail("timed out");
    }

    private void send(String question) {
        ((EditText) chat().requireView().findViewById(R.id.ask_edit)).setText(question);
        // The click sends whatever text was just put in the box.
        chat().requireView().findViewById(R.id.ask_send_button).performClick();
    }

    private void titleBarClick(int child) {
        // Title bar buttons are addressed by their child index within the chat page's first child:
        // the tests use 0 for the update check and 2 to clear the conversation.
        ViewGroup titleBar = (ViewGroup) ((ViewGroup) chat().requireView()).getChildAt(0);
        titleBar.getChildAt(child).performClick();
    }

    private static void confirmDialog(String message) {
        // Reaches the latest dialog's root through its message view, checks the message, then
        // confirms.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_message).getRootView();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_message_message)).getText().toString());
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
    }

    @Test
    public void pickingARoleOpensTheChatWithItsIntroduction() {
        start();
        RecyclerView roles = GptHomeActivity.pagerAdapter.getItem(1).requireView().findViewById(R.id.rv_status_list);
        activity.selectTab(1, 0);
        // Opening tab 1 lets the roles list fill. Four roles are expected, and the third one is
        // picked.
        await(() -> roles.getChildCount() == 4);
        assertEquals("老师", ((TextView) roles.getChildAt(2).findViewById(R.id.ai_title)).getText().toString());
        roles.getChildAt(2).performClick();
        RecyclerView list = chat().requireView().findViewById(R.id.rv_status_list);
        await(() -> last(list).equals("G:[老师模式]\n有什么问题尽管问。"));
        // Picking a role must switch the pager back to the chat page.
        assertEquals(0, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.vp_home_pager)).getCurrentItem());
    }

    @Test
    public void askingShowsTheQuestionTheThinkingPlaceholderThenTheTypedAnswer() {
        RecyclerView list = start();
        synchronized (server) { // holds the answer back
            send("hi");
            // With the answer held back, the list must show exactly the introduction, the question
            // and the placeholder.
            await(() -> texts(list).equals(List.of(INTRO_0, "U:hi", "G:思考中…")));
        }
        // Leaving the block releases the answer, which replaces the placeholder as the last row.
        await(() -> last(list).equals("G:[writer] You asked: hi"));
    }

    private static final String LONG_QUESTION = "one, two, three, four, five, six";
    /**
     * The answer echoes the question and then lists its six parts, which makes it long enough to
     * arrive in more than one CHUNK-sized part.
     */
    private static final String LONG_ANSWER = "[writer] You asked: one, two, three, four, five, six\n1. one\n2. two\n3. three\n4. four\n5. five\n6. six";

    /** Waits for the first part of the streamed answer, as the adapter saves it. */
    private static void awaitFirstPart() {
        await(() -> {
            List<AskBean> saved = Hawk.get("ask_or_ans");
            // The last saved message must equal the first CHUNK characters of LONG_ANSWER,
            // trimmed, meaning that only the first part has been shown so far.
            return saved.get(saved.size() - 1).getAsk().equals(LONG_ANSWER.substring(0, LocalApiServer.CHUNK).trim());
        });
    }

    @Test
    public void aStreamedAnswerGrowsUntilOver() {
        RecyclerView list = start();
        send(LONG_QUESTION);
        awaitFirstPart();
        // The shown answer then grows to the full text.
        await(() -> last(list).equals("G:" + LONG_ANSWER));
    }

    @Test
    public void sendingWhileAStreamRunsAsksForConfirmation() {
        RecyclerView list = start();
        send(LONG_QUESTION);
        awaitFirstPart();
        send("hi");
        // A send during a running stream raises a confirmation dialog. Confirming it drops the
        // stream, and the new question is answered.
        confirmDialog("当前会话未结束,确定放弃？");
        await(() -> last(list).equals("G:[writer] You asked: hi"));
    }

    /** For about 3 s the stream's polls are answered with BODY instead of the stand-in's. */
    private void pollsMeet(String body) throws Exception {
        // Port 0 again picks a free port. The server answers every path with BODY and status 200.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] bytes = body.getBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        broken.start();
        // Points the app at this server for 3 s of real time, then idles 1 s of fake time so the
        // due polls run, before restoring the LocalApiServer url.
        settings("http://127.0.0.1:" + broken.getAddress().getPort());
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        broken.stop(0);
        settings(server.getUrl());
    }

    @Test
    public void aStreamThatFailsToDecryptStopsWithoutACrash() throws Exception {
        RecyclerView list = start();
        send(LONG_QUESTION);
        awaitFirstPart();
        // The data field cannot be decrypted, so the stream is expected to end.
        pollsMeet("{\"code\":200,\"data\":\"zz\"}");
        send("hi"); // no stream runs any more: no confirmation
        await(() -> last(list).equals("G:[writer] You asked: hi"));
    }

    @Test
    public void aPollWithNoDataKeepsTheStreamGoing() throws Exception {
        RecyclerView list = start();
        send(LONG_QUESTION);
        awaitFirstPart();
        // A null data field must count as nothing new, and once the url is restored the rest of
        // the stream arrives.
        pollsMeet("{\"code\":200,\"data\":null}");
        await(() -> last(list).equals("G:" + LONG_ANSWER));
    }

    @Test
    public void aSecondQuickQuestionStopsTheFirstAnswersPolling() throws Exception {
        RecyclerView list = start();
        send(LONG_QUESTION);
        Thread.sleep(500); // the first question reaches the server first; its answer waits for the looper
        send(LONG_QUESTION);
        awaitFirstPart();
        await(() -> last(list).equals("G:" + LONG_ANSWER));
        List<AskBean> saved = Hawk.get("ask_or_ans");
        // The saved order is the introduction, the first question, then that question's
        // placeholder. The placeholder must stay unchanged because its polling was stopped.
        assertEquals("思考中…", saved.get(2).getAsk());
    }

    @Test
    public void clearingTheConversationResetsToTheFirstRole() {
        RecyclerView list = start();
        activity.selectTab(1, 0);
        // Gives the roles page time to load before a role is picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Goes back to the chat page with role index 2, whose introduction is awaited next.
        activity.selectTab(0, 2);
        await(() -> last(list).startsWith("G:[老师模式]"));
        titleBarClick(2);
        confirmDialog("确定要清理会话吗？");
        // After confirming, only the first role's introduction is left and the selected role is
        // back at index 0.
        await(() -> texts(list).equals(Collections.singletonList(INTRO_0)));
        assertEquals(0, activity.selectedRoleIndex);
    }

    @Test
    public void theSettingsButtonRunsTheUpdateCheck() {
        start();
        titleBarClick(0);
        assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSettingsButtonRunsTheUpdateCheckAfterTheLauncherIsRecreated() {
        ActivityController<GptHomeActivity> launcher = Robolectric.buildActivity(GptHomeActivity.class).setup();
        // recreate destroys the launcher and builds a new one, and the new one's title bar must
        // still run the update check.
        activity = launcher.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        titleBarClick(0);
        assertEquals("暂无更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAnswerIsCopiedAndShared() {
        RecyclerView list = start();
        // Row 1 holds the introduction. The copied and shared text is that introduction without
        // the G: prefix that texts adds.
        View row = list.getChildAt(1);
        row.findViewById(R.id.bt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(INTRO_0.substring(2), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        row.findViewById(R.id.bt_share).performClick();
        // Sharing starts a chooser, and the intent it wraps must be an ACTION_SEND carrying the
        // text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(INTRO_0.substring(2), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theConversationIsSavedAndRestored() {
        // The conversation saved before start holds one user message, with isGpt false.
        AskBean saved = new Gson().fromJson("{\"ask\":\"earlier\",\"isGpt\":false}", AskBean.class);
        Hawk.put("ask_or_ans", new ArrayList<>(List.of(saved)));
        RecyclerView list = start();
        // Restoring shows the saved message followed by the introduction, which is saved too, so
        // two items end up stored.
        assertEquals(List.of("U:earlier", INTRO_0), texts(list));
        assertEquals(4, list.getAdapter().getItemCount()); // with the header and footer added after setAdapter
        List<AskBean> stored = Hawk.get("ask_or_ans");
        assertEquals(2, stored.size());

        // Starting again must not add a second introduction.
        list = start();
        assertEquals(List.of("U:earlier", INTRO_0), texts(list));
    }

    @Test
    public void aServerErrorShowsTheGreeting() {
        RecyclerView list = start();
        // With the first role's instruct emptied, the request is expected to fail, and the fixed
        // greeting is shown instead of an answer.
        activity.aiBeans.get(0).setInstruct("");
        send("hi");
        await(() -> last(list).equals("G:你好，很高兴认识你!"));
    }
}
