/*
 * AudioPlayer calls these on its looper thread and needs all three set before playing.
 */
package app.player.service.listener;

/**
 * Callbacks from AudioPlayer to the playback service.
 */
public class PlayerListeners {

    public interface StatusListener {
        /**
         * Receives one of AudioPlayer's STATUS_ constants.
         */
        void onStatusChanged(int status);
    }

    /**
     * onProgress gives the position in ms, onResult whether the player is playing.
     */
    public interface ProgressListener {
        void onProgress(long progress);

        void onResult(boolean result);
    }

    public interface ErrorListener {
        /**
         * Receives MediaPlayer's what code, or MEDIA_ERROR_IO when the source couldn't be opened.
         */
        void onError(int statusCode);
    }
}
