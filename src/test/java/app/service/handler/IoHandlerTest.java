/*
 * Posts two tasks to the app's IO handler service and waits on a latch released by the second. It
 * checks that the tasks ran in the order they were posted, on a thread named IO_HANDLER.
 */
package app.service.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IoHandlerTest {

    @Test
    public void theIoQueueRunsPostedWorkInOrderOnItsThread() throws InterruptedException {
        IoHandlerService io = (IoHandlerService) RuntimeEnvironment.getApplication()
                .getSystemService(IoHandlerService.IO_HANDLER);
        // The list is written on the IO thread. It is only read after the latch await, which makes
        // those writes visible.
        List<String> ran = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        io.post(() -> ran.add("first"));
        io.post(() -> {
            ran.add(Thread.currentThread().getName());
            done.countDown();
        });

        // Gives up after 5 s instead of hanging if the IO thread never runs the task.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("first", IoHandlerService.IO_HANDLER), ran);
    }
}
