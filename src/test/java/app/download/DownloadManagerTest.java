/*
 * Exercises the DownloadManager singleton, with a LocalServer serving files over HTTP and the
 * DownloadDao from the ServiceRegistry holding records. Setup restores tasks from the DAO and
 * registers a listener. The listener queues each status change as "id status" and opens the
 * halfway latch once 10 of 20 bytes are in. Tests read the statuses in order with nextStatus. The
 * cases cover the priority order of restored tasks, pause and resume from a byte offset,
 * cancelling a waiting task, pauseAll followed by resumeScheduling, and offsets beyond 32 bits.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.download.db.DownloadDao;
import app.download.db.DownloadRecord;
import app.download2.LocalServer;
import app.service.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalServer server;
    private DownloadDao dao;
    /**
     * Filled from download threads and read by the test thread, hence a blocking queue.
     */
    private final BlockingQueue<String> statuses = new LinkedBlockingQueue<>();
    /**
     * Released once a transfer reports 10 of 20 bytes, which is the point at which the tests pause
     * a held download.
     */
    private final CountDownLatch halfway = new CountDownLatch(1);

    private final DownloadTask.TaskListener listener = new DownloadTask.TaskListener() {
        public void onProgress(DownloadTask task, long downloadedBytes, long contentLength) {
            if (downloadedBytes == 10 && contentLength == 20) halfway.countDown();
        }
        public void onDownloadStarted(DownloadTask task, long downloadedBytes, long contentLength) { }
        public void onTaskRemoved(DownloadTask task) { }
        public void onStatusChanged(DownloadTask task, int status) { statuses.add(task.getId() + " " + status); }
    };

    /** The DAO the app registers at start, where DownloadManager looks it up. */
    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        dao = ServiceRegistry.getInstance().get(DownloadDao.class);
        DownloadManager.getInstance().restoreTasks();
        DownloadManager.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        // The manager is a singleton shared by all tests, so its listener must be removed here, or
        // later tests would hear this one's events.
        DownloadManager.getInstance().removeListener(listener);
        server.stop();
    }

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    /**
     * Inserts a pending record straight into the DAO, as if it had been saved earlier, so
     * restoreTasks picks it up.
     */
    private void store(String id, int priority) {
        DownloadRecord record = new DownloadRecord();
        record.id = id;
        record.url = server.url("/file/" + id);
        record.path = path(id);
        record.priority = priority;
        dao.insertRecord(record);
    }

    private String nextStatus() throws InterruptedException {
        // Waits up to 20 s and returns null on timeout, which then fails the equality checks.
        return statuses.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void restoredTasksRunByPriorityAndArePersistedAsFinished() throws Exception {
        store("low", 1);
        store("high", 5);
        DownloadManager manager = DownloadManager.getInstance();
        // The records were inserted after setUp had already restored tasks, so they are restored
        // again here.
        manager.restoreTasks();

        manager.resumeScheduling();

        // The priority 5 task runs before the priority 1 task even though low was stored first;
        // both report status 6.
        assertEquals(Arrays.asList("high 6", "low 6"), Arrays.asList(nextStatus(), nextStatus()));
        assertArrayEquals(LocalServer.PAYLOAD, Files.readAllBytes(new File(path("low")).toPath()));
        assertTrue(dao.getPendingRecords().isEmpty());
        assertEquals(2, dao.getFinishedRecords().size());
        // The stored record holds all 20 bytes of the payload.
        assertEquals(20, dao.findRecord("high").downloadedBytes);

        manager.restoreTasks();
        DownloadTask done = manager.findTask("low");
        assertEquals(DownloadTask.STATE_FINISHED, done.getState());
        // a finished download is handed back, not fetched again
        assertSame(done, manager.getOrCreateTask("low", "low", server.url("/file/low"), path("low")));
        // No new status arrives within 200 ms, which shows that asking for the finished task again
        // starts no download.
        assertNull(statuses.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void pausedTaskResumesFromItsOffsetAndCancelDropsAPendingTask() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        // The /slow response is held until this latch is counted down; meanwhile the listener sees
        // 10 of 20 bytes arrive.
        server.hold = new CountDownLatch(1);
        manager.getOrCreateTask("slow", "slow", server.url("/slow"), path("slow"));
        assertTrue(halfway.await(20, TimeUnit.SECONDS));

        DownloadTask waiting = manager.getOrCreateTask("next", "next", server.url("/file/next"), path("next"));
        // slow is still running, so next is waiting when it is cancelled. Cancelling must delete
        // both its record and its task.
        manager.cancelTask(waiting);
        assertNull(dao.findRecord("next"));
        assertFalse(manager.getTasks().contains(waiting));

        // The pause is requested while the transfer is held, and the held bytes are released
        // afterwards.
        manager.pauseTask("slow");
        server.hold.countDown();
        assertEquals("slow 3", nextStatus());
        DownloadRecord stored = dao.findRecord("slow");
        assertEquals(DownloadTask.STATE_PAUSED, stored.state);
        // The paused record keeps the 10 bytes already written.
        assertEquals(10, stored.downloadedBytes);

        // Asking for the paused task again resumes it.
        manager.getOrCreateTask("slow", "slow", server.url("/slow"), path("slow"));
        assertEquals("slow 6", nextStatus());
        // The Range header starts at the stored offset of 10.
        assertEquals("bytes=10-", server.lastHeaders.getFirst("Range"));
        assertArrayEquals(LocalServer.PAYLOAD, Files.readAllBytes(new File(path("slow")).toPath()));
    }

    @Test
    public void pauseAllKeepsTheTaskAndResumingRunsItThenTheNext() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        server.hold = new CountDownLatch(1);
        manager.getOrCreateTask("slow", "slow", server.url("/slow"), path("slow"));
        assertTrue(halfway.await(20, TimeUnit.SECONDS));
        manager.getOrCreateTask("next", "next", server.url("/file/next"), path("next"));

        // pauseAll pauses the running task but keeps it for later, unlike cancel.
        manager.pauseAll();
        server.hold.countDown();
        assertEquals("slow 3", nextStatus());
        assertEquals(DownloadTask.STATE_PAUSED, dao.findRecord("slow").state);

        manager.resumeScheduling();
        // resumeScheduling first runs the paused task to completion, then the waiting one.
        assertEquals(Arrays.asList("slow 6", "next 6"), Arrays.asList(nextStatus(), nextStatus()));
        assertArrayEquals(LocalServer.PAYLOAD, Files.readAllBytes(new File(path("slow")).toPath()));
    }

    @Test
    public void aRestoredDownloadPast4GiBAsksForItsWholeOffset() throws Exception {
        store("big", 0);
        // Sets downloadedBytes to (1 << 32) + 5 = 4294967301, just past the range of 32 bits.
        dao.updateProgress("big", (1L << 32) + 5, (1L << 32) + 20);
        // Creates the partial file, so there is a file for the stored offset to resume.
        tmp.newFile("big");

        // /missing is not served, so this request fails after its headers are recorded, and status
        // 4 is reported.
        DownloadManager.getInstance().getOrCreateTask("big", "big", server.url("/missing"), path("big"));

        assertEquals("big 4", nextStatus());
        // The whole 64-bit offset must reach the Range header; cut to its low 32 bits, it would
        // read bytes=5-.
        assertEquals("bytes=4294967301-", server.lastHeaders.getFirst("Range"));
    }
}
