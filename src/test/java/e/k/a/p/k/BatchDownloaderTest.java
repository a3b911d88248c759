/*
 * Runs BatchDownloader against a LocalServer on the loopback and saves each task under the same
 * name as its URL path, inside a JUnit temporary folder. A listener turns every callback into a
 * string in one list. Each test then checks the exact order of progress values, completions and
 * errors, and looks at what ended up on disk.
 */
package e.k.a.p.k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.download2.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class BatchDownloaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServer server;
    private final List<String> events = new ArrayList<>();
    /**
     * Progress goes through String.valueOf, so the expected entries are the float sums as Java
     * prints them, such as "1.0" for 0.3f + 0.7f.
     */
    private final BatchDownloader.BatchListener listener = new BatchDownloader.BatchListener() {
        public void onFileComplete(String path) { events.add(new File(path).getName()); }
        public void onProgress(float sumProgress) { events.add(String.valueOf(sumProgress)); }
        public void onError() { events.add("error"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Maps "/file1" both to the server URL of that path and to file1 in the temporary folder.
     * substring(1) drops the leading slash, so every path given here must start with one.
     */
    private BatchDownloader.FileTask task(String path, float weight) {
        return new BatchDownloader.FileTask(server.url(path), new File(tmp.getRoot(), path.substring(1)).getPath(), weight);
    }

    @Test
    public void downloadsAllWithWeightedProgress() throws Exception {
        assertTrue(new BatchDownloader().downloadAll(listener, task("/file1", 0.3f), task("/file2", 0.7f)));

        // Progress is the running sum of the weights (0.3, then 0.3 + 0.7 = 1.0) and comes before
        // that file's completion callback.
        assertEquals(Arrays.asList("0.3", "file1", "1.0", "file2"), events);
        assertArrayEquals(LocalServer.PAYLOAD, Files.readAllBytes(new File(tmp.getRoot(), "file2").toPath()));
    }

    @Test
    public void stopsAtTheFirstFailure() {
        assertFalse(new BatchDownloader().downloadAll(listener, task("/file1", 0.3f), task("/missing", 0.3f), task("/file3", 0.4f)));

        // The second task fails, so the first task's progress and completion are followed by a
        // single error and nothing else; the third task is never fetched.
        assertEquals(Arrays.asList("0.3", "file1", "error"), events);
        assertFalse(new File(tmp.getRoot(), "file3").exists());
    }
}
