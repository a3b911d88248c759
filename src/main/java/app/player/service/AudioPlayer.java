/*
 * play is the only entry that loads a source: it releases any previous MediaPlayer, creates a new
 * one and prepares it asynchronously, and onPrepared then starts playback. MediaPlayer delivers
 * its callbacks on the looper of the thread that creates it, so play belongs on the given looper;
 * only stop moves itself there. prepared guards the calls MediaPlayer rejects before preparation,
 * and all three listeners must be set before the first play.
 */
package app.player.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.player.service.listener.PlayerListeners;
import app.player.service.model.Song;

/**
 * Plays one Song at a time with Android's MediaPlayer, driven on the looper it is given (the
 * service's "mediaplayer" thread): the MediaPlayer is created there and its callbacks arrive
 * there. Status changes, the playing flag, the position (every second while playing) and errors
 * go to the listeners.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_STOPPED = 4;
    public static final int STATUS_COMPLETED = 5;

    private static final long PROGRESS_INTERVAL = 1000;

    private final Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until release; while it is false, getPosition and getDuration
     * return 0 and pause does nothing.
     */
    private boolean prepared;
    /**
     * Not cleared by release, so it still names the last song after a stop or an error.
     */
    private Song currentSong;

    private PlayerListeners.StatusListener statusListener;
    private PlayerListeners.ProgressListener progressListener;
    private PlayerListeners.ErrorListener errorListener;

    /**
     * Reposts itself only while playing, so the chain ends on its own after a pause or completion.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && mediaPlayer.isPlaying()) {
                progressListener.onProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AudioPlayer(Looper looper) {
        handler = new Handler(looper);
    }

    public void setStatusListener(PlayerListeners.StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setProgressListener(PlayerListeners.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setErrorListener(PlayerListeners.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    /**
     * Opens the song's source and starts it once prepared; the song already loaded (same source)
     * resumes where it was. A source that can't be opened reports MEDIA_ERROR_IO.
     */
    public void play(Song song) {
        // Same source and still prepared means resume without reloading; currentSong is non-null
        // here because play sets it before any preparation.
        if (prepared && song != null && TextUtils.equals(song.getUrl(), currentSong.getUrl())) {
            start();
            return;
        }
        release();
        currentSong = song;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            // A null song throws here as well and ends in MEDIA_ERROR_IO, with currentSong left
            // null.
            mediaPlayer.setDataSource(song.getUrl());
            statusListener.onStatusChanged(STATUS_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            report(STATUS_PAUSED, false);
        }
    }

    /**
     * Called from another thread (the notification's stop action comes on the main thread), it
     * runs on the player's looper.
     */
    public void stop() {
        if (Looper.myLooper() != handler.getLooper()) {
            // Returns before the stop has happened; it runs when the looper reaches it.
            handler.post(this::stop);
            return;
        }
        // Nothing is reported when no player exists, as after an error or an earlier stop.
        if (mediaPlayer != null) {
            release();
            report(STATUS_STOPPED, false);
        }
    }

    /**
     * Throws when nothing is prepared.
     */
    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    /**
     * The position in ms, 0 before the song is prepared; unless noHandlerMsg, a progress report
     * is also posted to the handler.
     */
    public long getPosition(boolean noHandlerMsg) {
        if (!noHandlerMsg) {
            // Removing first keeps a single repeating chain; without it, each call would add
            // another chain and multiply the reports. The post also gives an immediate onProgress
            // while playing.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    private void start() {
        mediaPlayer.start();
        report(STATUS_PLAYING, true);
        // Same single-chain rule; the task runs after start has returned, so isPlaying is already
        // true.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void report(int status, boolean playing) {
        statusListener.onStatusChanged(status);
        progressListener.onResult(playing);
    }

    public void release() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true, so playing the same song again takes the resume path, and
        // MediaPlayer.start restarts a completed player from the beginning.
        handler.removeCallbacks(progressTask);
        report(STATUS_COMPLETED, false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        errorListener.onError(what);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }
}
