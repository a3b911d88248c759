package app.support.callback;

import android.os.Handler;

import app.support.HandlerListener;

/**
 * Listener that ignores the handler it receives.
 */
public final class NoopHandlerListener implements HandlerListener {

    /**
     * Does nothing with the handler; it is neither stored nor used.
     */
    @Override
    public void onHandler(Handler handler) {
    }
}
