/*
 * Checks FileUploader's multipart POST of a small temporary file against LocalServer, which echoes
 * the request line and body back, and also the async path through UploadService. A listener
 * records each callback as a string, and the latch lets the async test wait for onFinished.
 */
package e.k.a.p.k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.download2.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {

    /**
     * Each delimiter in the body is "--" plus the boundary from the Content-Type header (nine
     * dashes there, eleven here), and the closing one adds a trailing "--", as multipart bodies
     * require.
     */
    private static final String BODY = "-----------7d4a6d158c9\r\nContent-Type:application/octet-stream\r\n\r\n"
            + "file data\r\n-----------7d4a6d158c9--\r\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServer server;
    private File file;
    /**
     * A thread-safe list, since uploadAsync may call the listener off the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CountDownLatch finished = new CountDownLatch(1);
    private final FileUploader.UploadListener listener = new FileUploader.UploadListener() {
        public void onProgress(long sent, long total) { events.add(sent + "/" + total); }
        public void onResult(int state) { events.add("result " + state); }
        public void onFinished() { events.add("finished"); finished.countDown(); }
        public void onStarted() { events.add("started"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        file = tmp.newFile("up.txt");
        Files.write(file.toPath(), "file data".getBytes());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadPostsTheFileAsOnePartAndReturnsTheReply() {
        assertEquals("POST /u\n" + BODY, new FileUploader().upload(server.url("/u"), file, listener));

        assertEquals(BODY, server.lastBody);
        assertEquals("multipart/form-data; boundary=---------7d4a6d158c9", server.lastHeaders.getFirst("Content-Type"));
        // Progress counts only the nine bytes of "file data", not the whole multipart body, and a
        // successful synchronous upload records no result event.
        assertEquals(Arrays.asList("started", "9/9", "finished"), events);
    }

    @Test
    public void uploadAsyncReportsAFailureAndTheEnd() throws Exception {
        UploadService.getInstance().uploadAsync(server.url("/missing"), file, listener);

        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // On a 404 the async path reports the status through onResult before onFinished. The
        // 20-second wait makes a missing callback fail the test instead of hanging it.
        assertEquals(Arrays.asList("started", "9/9", "result 404", "finished"), events);
    }
}
