/*
 * Runs a DownloadWorker directly against a LocalServer and records each listener callback as a
 * string, so tests can compare the exact order of events. Downloads are written to a temporary
 * folder. The cases cover a full download of the 20-byte payload, resuming from an offset with a
 * Range header, a missing file, and a cancel issued from onStart.
 */
package app.download;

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

import app.download2.DownloadTask;
import app.download2.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadWorkerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServer server;
    private final List<String> events = new ArrayList<>();
    private final DownloadWorker worker = new DownloadWorker();
    /**
     * When set, onStart cancels the worker before any byte is read.
     */
    private boolean cancelOnStart;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        worker.setListener(new DownloadWorker.DownloadListener() {
            public void onComplete(DownloadWorker w, DownloadTask result) { events.add("complete"); }
            public void onUpdate(DownloadWorker w, long current, long total) { events.add("update " + current + "/" + total); }
            public void onStart(DownloadWorker w) { events.add("start"); if (cancelOnStart) w.cancel(); }
            public void onProgress(DownloadWorker w, long progress, long total) { events.add("progress " + progress + "/" + total); }
            public void onCancel(DownloadWorker w) { events.add("cancel"); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsAFileAndReportsCompletion() throws Exception {
        File file = new File(tmp.getRoot(), "f.bin");

        // download returns only when the transfer is done, and true means it completed.
        assertTrue(worker.download(server.url("/file"), file.getPath()));

        assertArrayEquals(LocalServer.PAYLOAD, Files.readAllBytes(file.toPath()));
        // Progress starts at 0, a single update reports all 20 bytes, and then completion follows.
        assertEquals(Arrays.asList("start", "progress 0/20", "update 20/20", "complete"), events);
    }

    @Test
    public void resumesFromTheGivenOffset() throws Exception {
        File file = new File(tmp.getRoot(), "f.bin");
        // The first 5 bytes are already on disk, matching the offset set next.
        Files.write(file.toPath(), Arrays.copyOf(LocalServer.PAYLOAD, 5));
        worker.setStartOffset(5);

        assertTrue(worker.download(server.url("/file"), file.getPath()));

        // The offset becomes an open-ended Range, and the rest of the payload is appended after
        // the first 5 bytes.
        assertEquals("bytes=5-", server.lastHeaders.getFirst("Range"));
        assertArrayEquals(LocalServer.PAYLOAD, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aMissingFileIsReportedAsCancel() {
        // A missing file makes download return false and report cancel, with no progress events.
        assertFalse(worker.download(server.url("/missing"), new File(tmp.getRoot(), "m.bin").getPath()));
        assertEquals(Arrays.asList("start", "cancel"), events);
    }

    @Test
    public void aCancelStopsTheDownloadAndClosesTheFile() throws Exception {
        File file = new File(tmp.getRoot(), "c.bin");
        cancelOnStart = true;

        assertFalse(worker.download(server.url("/file"), file.getPath()));

        assertEquals(Arrays.asList("start", "cancel"), events);
        List<String> open = new ArrayList<>();
        // Lists this process's open descriptors through /proc/self/fd, whose entries resolve to
        // the files they point at. The output file must not be among them.
        for (File fd : new File("/proc/self/fd").listFiles()) open.add(fd.getCanonicalPath());
        assertFalse(open.contains(file.getCanonicalPath()));
    }
}
