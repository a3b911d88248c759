/*
 * Callback interface through which code receives a Handler to post work to.
 */
package app.support;

import android.os.Handler;

/**
 * Receives a Handler to post work to.
 */
public interface HandlerListener {

    void onHandler(Handler handler);
}
