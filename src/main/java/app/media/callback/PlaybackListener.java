/*
 * Callbacks for playback position changes and for changes in play state.
 */
package app.media.callback;

public interface PlaybackListener {
    void onPositionChanged(long position);
    void onPlayingChanged(boolean isPlaying);
}
