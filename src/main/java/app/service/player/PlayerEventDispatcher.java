/*
 * Fans player events out to four listener groups: state, status, progress and result. Each group
 * has a single listener set by a setter and a list filled by the synchronized add methods. The
 * dispatch methods are synchronized too, so adds, removes and dispatches do not interleave. Lists
 * are created on first add and skip duplicates. Progress, status and result dispatches go only to
 * the single listener when one is set, while the state dispatch calls both.
 */
package app.service.player;

import app.player.service.model.Song;
import app.media.callback.IndexListener;
import app.media.callback.ItemSelectListener;
import app.media.callback.PlaybackListener;
import app.media.callback.RangeListener;

import java.util.Vector;

public class PlayerEventDispatcher {

    /**
     * When set, it takes dispatchResult and dispatchPosition alone and the resultListeners list is
     * skipped.
     */
    private PlaybackListener resultListener;
    private Vector<PlaybackListener> resultListeners;
    private ItemSelectListener statusListener;
    private Vector<ItemSelectListener> statusListeners;
    private RangeListener progressListener;
    private Vector<RangeListener> progressListeners;
    /**
     * Unlike the other single listeners, this one does not hide the list: dispatchState calls it
     * and then the stateListeners too.
     */
    private IndexListener stateListener;
    private Vector<IndexListener> stateListeners;

    // 是否停止向下一个观察者传递
    private boolean stopOnHandled = false;

    /**
     * @param stopOnHandled the stopOnHandled to set
     */
    public void setStopOnHandled(boolean stopOnHandled) {
        // When true, each dispatch loop breaks right after its first call, without checking any
        // result from the listener.
        this.stopOnHandled = stopOnHandled;
    }

    public PlayerEventDispatcher()
    {

    }


    public synchronized void addStateListener(IndexListener listener) {
        if (stateListeners == null) {
            stateListeners = new Vector<IndexListener>();
        }

        if (stateListeners.contains(listener))
            return;
        stateListeners.add(listener);
    }

    public synchronized void addStatusListener(ItemSelectListener listener) {
        if (statusListeners == null) {
            statusListeners = new Vector<ItemSelectListener>();
        }

        if (statusListeners.contains(listener))
            return;
        statusListeners.add(listener);
    }

    public synchronized void addProgressListener(RangeListener listener) {
        if (progressListeners == null) {
            progressListeners = new Vector<RangeListener>();
        }

        if (progressListeners.contains(listener))
            return;
        progressListeners.add(listener);
    }

    public synchronized void addResultListener(PlaybackListener listener) {
        if (resultListeners == null) {
            resultListeners = new Vector<PlaybackListener>();
        }

        if (resultListeners.contains(listener))
            return;
        resultListeners.add(listener);
    }

    /**
     * position is an int here while dispatchTime takes a long; both go to the progress listeners,
     * this one via onRangeStart.
     */
    public synchronized void dispatchProgress(int position, long length) {
        if (progressListener != null) {
            progressListener.onRangeStart(position, length);
            return;
        }

        if (progressListeners == null) {
            return;
        }

        // Walks from the last added listener back to the first, so the newest listener is called
        // first. With stopOnHandled set and listeners A then B added, only B is called.
        for (int i = progressListeners.size() - 1; i >= 0; i--) {
            progressListeners.get(i).onRangeStart(position, length);
            if (stopOnHandled) {
                break;
            }
        }
    }

    public synchronized void dispatchState(int state) {
        if (stateListener != null) {
            stateListener.onIndexChanged(state);
        }

        // Reached even after the single listener has run, since there is no return above.
        if (stateListeners == null) {
            return;
        }

        for (int i = stateListeners.size() - 1; i >= 0; i--) {
            stateListeners.get(i).onIndexChanged(state);
            if (stopOnHandled) {
                break;
            }
        }
    }

    /**
     * Called from the reply handler in PlayerBusServiceImpl.requestProgress with arg1 and arg2 of
     * the service's reply.
     */
    public synchronized void dispatchTime(long position, long length) {
        if (progressListener != null) {
            progressListener.onRangeChanged(position, length);
            return;
        }

        if (progressListeners == null) {
            return;
        }

        for (int i = progressListeners.size() - 1; i >= 0; i--) {
            progressListeners.get(i).onRangeChanged(position, length);
            if (stopOnHandled) {
                break;
            }
        }
    }

    /**
     * Status events from TYPE_STATUS messages; song and status are passed through unchanged.
     */
    public synchronized void dispatchStatus(Song song, int status) {
        if (statusListener != null) {
            statusListener.onItemSelected(song, status);
            return;
        }

        if (statusListeners == null) {
            return;
        }

        for (int i = statusListeners.size() - 1; i >= 0; i--) {
            statusListeners.get(i).onItemSelected(song, status);
            if (stopOnHandled) {
                break;
            }
        }
    }

    /**
     * Result and position events share the same listeners, reached through onPlayingChanged and
     * onPositionChanged respectively.
     */
    public synchronized void dispatchResult(boolean isPlaying) {
        if (resultListener != null) {
            resultListener.onPlayingChanged(isPlaying);
            return;
        }

        if (resultListeners == null) {
            return;
        }

        for (int i = resultListeners.size() - 1; i >= 0; i--) {
            resultListeners.get(i).onPlayingChanged(isPlaying);
            if (stopOnHandled) {
                break;
            }
        }
    }


    /**
     * Sent by PlayerBusServiceImpl when a progress message carries status 0.
     */
    public synchronized void dispatchPosition(long position) {
        if (resultListener != null) {
            resultListener.onPositionChanged(position);
            return;
        }

        if (resultListeners == null) {
            return;
        }

        for (int i = resultListeners.size() - 1; i >= 0; i--) {
            resultListeners.get(i).onPositionChanged(position);
            if (stopOnHandled) {
                break;
            }
        }
    }


    /**
     * Removing an absent listener, or removing before any add, leaves the dispatcher unchanged.
     */
    public synchronized void removeStateListener(IndexListener listener) {
        if (stateListeners == null) {
            return;
        }

        stateListeners.remove(listener);
    }

    public synchronized void removeStatusListener(ItemSelectListener listener) {
        if (statusListeners == null) {
            return;
        }

        statusListeners.remove(listener);
    }

    public synchronized void removeProgressListener(RangeListener listener) {
        if (progressListeners == null) {
            return;
        }

        progressListeners.remove(listener);
    }

    public synchronized void removeResultListener(PlaybackListener listener) {
        if (resultListeners == null) {
            return;
        }

        resultListeners.remove(listener);
    }

    /**
     * Setting null makes the matching dispatch fall back to its list.
     */
    public void setStateListener(IndexListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setStatusListener(ItemSelectListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setProgressListener(RangeListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setResultListener(PlaybackListener resultListener) {
        this.resultListener = resultListener;
    }

}
