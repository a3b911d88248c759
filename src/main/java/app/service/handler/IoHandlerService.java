/*
 * Releasable task-queue contract; the two key constants name the general and network IO handlers
 * in the registry.
 */
package app.service.handler;

import app.service.Releasable;

public interface IoHandlerService extends Releasable {

    String IO_HANDLER_NETWORK = "srv_io_handler_network";
    String IO_HANDLER = "srv_io_handler";

    void postDelayed(Runnable runnable, long delayMillis);

    void post(Runnable runnable);

    void removeCallbacks(Runnable runnable);
}
