/*
 * Runs HttpClient against a fresh LocalServer on the loopback interface, started in setUp and
 * stopped in tearDown for every test. Most checks rely on the server echoing "METHOD uri\n"
 * followed by the request body, so a reply shows exactly what the client sent. The tests cover a
 * GET, form, text and multipart posts, each landing in a different sink, along with a timeout and
 * the failure states a sink is told about.
 */
package app.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import e.k.a.g.NameValuePair;
import e.k.a.p.j.CancelableByteSink;
import e.k.a.p.j.FileSink;
import e.k.a.p.j.TextSink;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * The expected multipart body is built from this boundary, so it has to match the one the
     * client writes.
     */
    private static final String BOUNDARY = "---------------------------7d4a6d158c9";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServer server;
    /**
     * JUnit makes a new test instance per test, so each test gets its own client as well as its
     * own server.
     */
    private final HttpClient client = new HttpClient();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Wraps the single pair in an ArrayList, so the list can still be changed.
     */
    private static ArrayList<NameValuePair> params(String key, String value) {
        return new ArrayList<>(Arrays.asList(new NameValuePair(key, value)));
    }

    @Test
    public void getIntoTheDefaultByteSink() {
        // A null sink makes the reply land in the task's own buffer, which getBodyString reads
        // back.
        DownloadTask task = client.get(server.url("/a?x=1"), 10, null);

        assertEquals(DownloadTask.STATE_COMPLETED, task.state);
        assertEquals(200, task.responseCode);
        assertEquals("GET /a?x=1\n", task.getBodyString());
    }

    @Test
    public void formPostIntoTextSinkAndPostWithItsTimeout() throws Exception {
        TextSink sink = new TextSink();
        client.postForm(server.url("/f"), params("a b", "1*~"), sink);

        // Shows the form encoding: a space becomes %20 and "*" becomes %2A, while "~" is left as
        // it is.
        assertEquals("POST /f\na%20b=1%2A~", sink.readText());
        assertEquals("application/x-www-form-urlencoded", server.lastHeaders.getFirst("Content-Type"));

        // post(...) sends its params as a form too, not as a GET query
        assertEquals("POST /p\nk=v", client.post(server.url("/p"), params("k", "v"), 10, null).getBodyString());
    }

    @Test
    public void postTimesOutAfterItsTimeoutInSeconds() {
        // /slow sends the first 10 bytes and then waits on this latch. The latch is released after
        // 5 s, so the server thread is freed even after the client has given up.
        server.hold = new CountDownLatch(1);
        Executors.newSingleThreadScheduledExecutor().schedule(server.hold::countDown, 5, TimeUnit.SECONDS);

        // With a 1-second timeout the client stops waiting long before the second half arrives,
        // and the test expects state -11.
        assertEquals(-11, client.post(server.url("/slow"), params("k", "v"), 1, null).state);
    }

    @Test
    public void textPostIntoByteSink() {
        assertEquals("POST /t\nhello", client.postText(server.url("/t"), "hello", null).getBodyString());
    }

    @Test
    public void multipartPostIsWellFormedAndLandsInAFileSink() throws Exception {
        HashMap<String, DownloadManager.FormPart> parts = new HashMap<>();
        parts.put("file", new DownloadManager.FormPart("n.txt", "text/plain", "data".getBytes()));
        // The "sub" directory does not exist yet, so the file read at the end only succeeds if
        // writing through FileSink creates it.
        File out = new File(tmp.getRoot(), "sub/reply.txt");

        DownloadTask task = client.postMultipart(server.url("/m"), params("k", "v w"), parts, new FileSink(out.getPath()));

        // Plain params are sent as parts with their values still percent-encoded ("v w" becomes
        // v%20w). Each part ends in CRLF, and the last boundary is closed with "--".
        String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"k\"\r\n\r\nv%20w\r\n"
                + "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"n.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\ndata\r\n--" + BOUNDARY + "--\r\n";
        assertEquals(DownloadTask.STATE_COMPLETED, task.state);
        assertEquals(body, server.lastBody);
        // The file holds the whole echoed reply: the request line followed by the multipart body.
        assertArrayEquals(("POST /m\n" + body).getBytes(), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void failuresReportTheirStates() {
        // An array cell lets the anonymous sink write back a value the test can read.
        final int[] reported = {0};
        TextSink sink = new TextSink() {
            @Override
            public void onError(int state) {
                reported[0] = state;
            }
        };
        DownloadTask missing = client.get(server.url("/missing"), 10, sink);
        // A 404 gives the task state -3, but onError is handed the response code 404 rather than
        // the state.
        assertEquals(-3, missing.state);
        assertEquals(404, missing.responseCode);
        assertEquals(404, reported[0]);

        CancelableByteSink cancelled = new CancelableByteSink();
        // The sink is cancelled before the request starts, and the test expects state -5.
        cancelled.cancel();
        assertEquals(-5, client.get(server.url("/a"), 10, cancelled).state);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the request fail with -7, and this time onError
        // receives that state itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-7, client.get(server.url("/a"), 10, sink).state);
        assertEquals(-7, reported[0]);
    }
}
