/*
 * Drives the playback service through the Messenger the bus hands over in onConnected, and turns
 * status, progress and error messages from the bus into PlayerEventDispatcher events. Commands are
 * sent only while a messenger is held, and onDisconnected drops it. setSong keeps the song even
 * without a connection and asks the bus to rebind. onConnected then resends the kept song, so a
 * song chosen while disconnected is sent once a messenger arrives.
 */
package app.service.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.core.sdk.log.Logger;
import app.player.service.MediaPlaybackService;
import app.player.service.model.Song;
import app.service.bus.BusService;
import app.service.bus.BusListener;

public class PlayerBusServiceImpl implements PlayerBusService, BusListener {
    private PlayerEventDispatcher dispatcher = new PlayerEventDispatcher();
    private static final String TAG = "PlayerBusServiceImpl";
    private Messenger messenger;
    private BusService serviceBus;
    private Song song;
    private static final boolean DEBUG = false;

    public PlayerBusServiceImpl(Context context, BusService bus) {
        this.serviceBus = bus;
    }

    @Override
    public void requestProgress(boolean immediately) throws Exception {
        Message msg = new Message();
        msg.what = MediaPlaybackService.MSG_GET_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putBoolean("immediately", immediately);
        msg.setData(bundle);

        // A reply Messenger is made per request: the answer arrives here with position in arg1 and
        // length in arg2, both widened from int to long for dispatchTime. The no-argument Handler
        // binds to the calling thread's looper, so this must be called from a thread that has one.
        Messenger messenger = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                getDispatcher().dispatchTime(msg.arg1, msg.arg2);
            }
        });
        msg.replyTo = messenger;

        if (this.messenger != null)
            this.messenger.send(msg);
    }

    @Override
    public void stop() throws Exception {
        Message msg = new Message();
        msg.what = MediaPlaybackService.MSG_STOP;
        if (this.messenger != null)
            this.messenger.send(msg);
    }

    @Override
    public void play() throws Exception {
        // The service has no resume command: sending the held song again resumes it.
        if (messenger != null)
            setSong(song);
    }

    @Override
    public void pause() throws RemoteException {
        Message msg = new Message();
        msg.what = MediaPlaybackService.MSG_PAUSE;
        if (messenger != null)
            messenger.send(msg);
    }

    @Override
    public void onMessage(int messageType, Song song, Bundle bundle) {
        switch (messageType) {
            case MediaPlaybackService.TYPE_STATUS:
                // TYPE_STATUS forwards the song with its status, 0 when the bundle has none.
                int status = bundle.getInt("status", 0);
                getDispatcher().dispatchStatus(song, status);
                break;
            case MediaPlaybackService.TYPE_PROGRESS:
                // Status defaults to 1, so a progress message without it is read as a play-state
                // result; only status 0 reports a position.
                int result = bundle.getInt("status", 1);
                if (result == 0)
                    getDispatcher().dispatchPosition(bundle.getLong("position"));
                else
                    getDispatcher().dispatchResult(bundle.getBoolean("result"));
                break;
            case MediaPlaybackService.TYPE_ERROR:
                // A missing statusCode is reported as 200.
                int state = bundle.getInt("statusCode", 200);
                getDispatcher().dispatchState(state);
                break;
            default:
        }
    }

    @Override
    public PlayerEventDispatcher getDispatcher() {
        return dispatcher;
    }

    @Override
    public void release() {
    }

    @Override
    public void onDisconnected() {
        // With no messenger, every command method returns without sending anything until
        // onConnected supplies a new one.
        messenger = null;
    }

    @Override
    public void requestProgressLazy() throws Exception {
        requestProgress(false);
    }

    @Override
    public void seek(long position) throws Exception {
        Message msg = new Message();
        msg.what = MediaPlaybackService.MSG_SEEK;
        // arg1 is an int, so the long position is cast down before sending.
        msg.arg1 = (int) position;
        if (messenger != null)
            this.messenger.send(msg);
    }

    @Override
    public void onConnected(BusService service) {
        messenger = service.getMessenger();
        Logger.log(TAG, "net error : onServiceConnected");
        if (song != null) {
            try {
                setSong(song);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSong(Song song) throws RemoteException {
        this.song = song;
        // Without a messenger the song is only stored, for onConnected to send once the bus
        // connects.
        if (messenger == null) {
            if (serviceBus != null) {
                serviceBus.rebind();
            }
        } else {
            Message msg = new Message();
            msg.what = MediaPlaybackService.MSG_PLAY;
            Bundle bundle = new Bundle();
            bundle.putSerializable("song", song);
            msg.setData(bundle);
            if (messenger != null)
                this.messenger.send(msg);
        }
    }
}
