/*
 * Owns one background thread: the constructor starts a HandlerThread with the given name and binds
 * a Handler to its looper, so runnables passed to post and postDelayed run one at a time on that
 * thread. release quits the looper, ending the thread.
 */
package app.service.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * app 内部统一使用的IO线程<br>
 *
 */
public class IoHandler implements IoHandlerService {
    private Handler handler;

    /**
     * @param name 线程名称
     */
    public IoHandler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handle(msg);
            }
        };
    }

    /**
     * do nothing
     *
     * @param msg
     */
    private void handle(Message msg) {

    }

    public void postDelayed(Runnable r, long delayMillis) {
        if (handler != null)
            handler.postDelayed(r, delayMillis);
    }

    public void post(Runnable r) {
        if (handler != null)
            handler.post(r);
    }

    @Override
    public void release() {
        if (handler != null) {
            // After quit the looper takes no further work, so runnables posted later are not run.
            handler.getLooper().quit();
        }
    }

    @Override
    public void removeCallbacks(Runnable r) {
        if (handler != null)
            handler.removeCallbacks(r);
    }
}
