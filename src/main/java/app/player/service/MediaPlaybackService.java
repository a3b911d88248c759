/*
 * Runs audio playback as a bound service driven by Messenger commands. onCreate starts a
 * background HandlerThread and builds the AudioPlayer on its looper, and onBind hands out a
 * Messenger whose handler, on that same looper, passes each incoming Message to handleCommand. A
 * client first sends MSG_REGISTER with its replyTo messenger. The player's status, progress and
 * error listeners then push Bundles built by SongBundles back to that single stored messenger.
 * Playing a song also posts a foreground notification on Android O and later, and its stop action
 * comes back through onStartCommand to stop playback and end the service.
 */
package app.player.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import app.player.service.model.Song;
import app.player.service.listener.PlayerListeners;

import app.util.ChannelUtils;
import app.util.ResUtils;

public class MediaPlaybackService extends Service {
    private static final String TAG = "MediaService";
    private static final boolean DEBUG = false;

    /**
     * Command codes 0 to 5 travel in Message.what from client to service; MSG_SEEK reads its
     * target position from arg1.
     */
    public static final int MSG_PLAY = 0;
    public static final int MSG_PAUSE = MSG_PLAY + 1;
    public static final int MSG_STOP = MSG_PAUSE + 1;
    public static final int MSG_SEEK = MSG_STOP + 1;

    public static final int MSG_GET_PROGRESS = MSG_SEEK + 1;
    public static final int MSG_RELEASE = MSG_GET_PROGRESS + 1;

    /**
     * Event types are put under the "type" key of reply bundles: 101 for status, 102 for progress
     * and 103 for error.
     */
    private static final int CODE_BASE = 100;
    public static final int TYPE_STATUS = CODE_BASE + 1;
    public static final int TYPE_PROGRESS = TYPE_STATUS + 1;
    public static final int TYPE_ERROR = TYPE_PROGRESS + 1;

    /**
     * Registration codes are negative so they never clash with command codes 0 to 5; MSG_REPLY
     * reuses 0 but only travels from service to client, and every listener event is sent with it.
     */
    public static final int MSG_UNREGISTER = -1;
    public static final int MSG_REGISTER = -2;
    public static final int MSG_REPLY = 0;

    private static final int NOTIFICATION_ID = 1;

    private AudioPlayer player;

    /**
     * Holds the one registered client; each new MSG_REGISTER replaces it, and every listener skips
     * sending while it is null.
     */
    private Messenger clientMessenger;
    private Messenger serviceMessenger;

    /**
     * Created in onCreate; the command handler runs on its looper and the player is given the same
     * looper.
     */
    private HandlerThread handlerThread = null;

    /**
     * Forwards each player status change to the client as a TYPE_STATUS bundle with the current
     * song and the new status; a failed send is only logged.
     */
    private PlayerListeners.StatusListener statusListener = new PlayerListeners.StatusListener() {
        @Override
        public void onStatusChanged(int status) {
            if (clientMessenger != null) {
                try {
                    Message message = new Message();
                    message.what = MSG_REPLY;
                    message.obj = SongBundles.createStatusBundle(player.getCurrentSong(), status);
                    clientMessenger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Both progress events use TYPE_PROGRESS and are told apart by the "status" int: 0 carries
     * "position", 1 carries the boolean "result".
     */
    private PlayerListeners.ProgressListener progressListener = new PlayerListeners.ProgressListener() {
        @Override
        public void onProgress(long progress) {
            if (clientMessenger != null) {
                try {
                    Bundle bundle = SongBundles.createSongBundle(player.getCurrentSong(), TYPE_PROGRESS);
                    bundle.putInt("status", 0);
                    bundle.putLong("position", progress);
                    Message msg = new Message();
                    msg.what = MSG_REPLY;
                    msg.obj = bundle;
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResult(boolean result) {
            if (clientMessenger != null) {
                try {
                    Bundle bundle = SongBundles.createSongBundle(player.getCurrentSong(), TYPE_PROGRESS);
                    bundle.putInt("status", 1);
                    bundle.putBoolean("result", result);
                    Message msg = new Message();
                    msg.what = MSG_REPLY;
                    msg.obj = bundle;
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends the player's error code under "statusCode" in a TYPE_ERROR bundle along with the
     * current song.
     */
    private PlayerListeners.ErrorListener errorListener = new PlayerListeners.ErrorListener() {
        @Override
        public void onError(int statusCode) {
            if (clientMessenger != null) {
                try {
                    Bundle bundle = SongBundles.createSongBundle(player.getCurrentSong(), TYPE_ERROR);
                    bundle.putInt("statusCode", statusCode);
                    Message msg = new Message();
                    msg.what = MSG_REPLY;
                    msg.obj = bundle;
                    clientMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called on the HandlerThread for each Message from the bound Messenger, dispatching on what;
     * unknown codes are ignored.
     */
    private void handleCommand(Message message) {
        switch (message.what) {
        case MSG_REGISTER:
            // Stored before acknowledging, because sendRegisterAck sends to clientMessenger.
            clientMessenger = message.replyTo;
            try {
                sendRegisterAck();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            break;
        case MSG_UNREGISTER:
            // The ack goes to the sender; after it no events are sent until a client registers.
            clientMessenger = message.replyTo;
            try {
                sendUnregisterAck();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            clientMessenger = null;
            break;
        case MSG_PLAY:
            // The class loader is set before reading the Serializable Song so the app's Song class
            // can be resolved when the bundle is unparcelled.
            message.getData().setClassLoader(getClassLoader());
            Song song = (Song) message.getData().getSerializable("song");
            // The notification goes up before playback starts; before Android O this step does
            // nothing.
            startForegroundNotification(song);
            startPlayback(song);
            break;
        case MSG_PAUSE:
            pausePlayback();
            break;
        case MSG_STOP:
            stopPlayback();
            break;
        case MSG_SEEK:
            // Exceptions from the player are caught and logged so one bad seek does not throw out
            // of the handler.
            if (player != null) {
                try {
                    player.seekTo(message.arg1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        // Answers on the request's own replyTo rather than the registered client, so a caller gets
        // a reply whether or not it registered; position goes in arg1 and duration in arg2, both
        // cast to int.
        case MSG_GET_PROGRESS:
            try {
                boolean noHandlerMsg = false;
                message.getData().setClassLoader(getClassLoader());
                if (message.getData() != null) {
                    // The "immediately" flag, false when absent, is passed to getPosition
                    // unchanged.
                    noHandlerMsg = message.getData().getBoolean("immediately", false);
                }
                Message msg = new Message();
                msg.arg1 = (int) player.getPosition(noHandlerMsg);
                msg.arg2 = (int) player.getDuration();
                message.replyTo.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            break;
        case MSG_RELEASE:
            if (player != null) {
                // Only the player is released here; the service and its thread keep running.
                player.release();
            }
            break;
        default:
            break;
        }
    }

    private void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    private void startPlayback(Song song) {
        if (player != null) {
            player.play(song);
        }
    }

    private void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Both acks echo their code back with replyTo set to the stored client messenger; nothing is
     * sent when none is stored.
     */
    private void sendUnregisterAck() throws RemoteException {
        Message message = new Message();
        message.what = MSG_UNREGISTER;
        message.replyTo = clientMessenger;
        if (clientMessenger != null) {
            clientMessenger.send(message);
        }
    }

    private void sendRegisterAck() throws RemoteException {
        Message message = new Message();
        message.what = MSG_REGISTER;
        message.replyTo = clientMessenger;
        if (clientMessenger != null) {
            clientMessenger.send(message);
        }
    }

    /**
     * The service is moved to the foreground only on Android O and later; buildNotification
     * creates the channel it needs there.
     */
    private void startForegroundNotification(Song song) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, buildNotification(song));
        }
    }

    public Notification buildNotification(Song song) {
        // A null song or an empty title leaves the text as an empty string rather than null.
        String title = "";
        if (song != null && !TextUtils.isEmpty(song.getTitle())) {
            title = song.getTitle();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id here must match the one passed to the builder below for the
            // notification to land in this channel.
            NotificationChannel notificationChannel = new NotificationChannel("com.hyena.framework.audio.player", ChannelUtils.getChannelName(this), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .createNotificationChannel(notificationChannel);
        }
        // The action button targets this service with the "stop" action, which onStartCommand
        // handles.
        Intent intent = new Intent(this, MediaPlaybackService.class);
        intent.setAction("stop");
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.hyena.framework.audio.player");
        builder.setSmallIcon(ResUtils.getDrawableId(this, "app_launcher"));
        builder.setContentTitle("正在播放");
        builder.setContentText(title);
        builder.setTicker("正在播放：" + title);
        builder.addAction(-1, "关闭", pendingIntent);
        builder.setStyle(new NotificationCompat.BigTextStyle());
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Built once and reused for every bind; its handler needs the looper started in onCreate,
        // which the service lifecycle runs before onBind.
        if (serviceMessenger == null) {
            serviceMessenger = new Messenger(new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleCommand(msg);
                }
            });
        }
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("mediaplayer");
        handlerThread.start();
        // Listeners are attached right after construction, before any client can bind and send
        // commands.
        player = new AudioPlayer(handlerThread.getLooper());
        player.setStatusListener(statusListener);
        player.setProgressListener(progressListener);
        player.setErrorListener(errorListener);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued on the player's thread, so the player is released before its looper stops.
        stopPlayback();
        // quitSafely lets messages already due run before the looper ends, while messages posted
        // for later are dropped.
        if (this.handlerThread != null && handlerThread.getLooper() != null) {
            this.handlerThread.getLooper().quitSafely();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restart, or one without an action falls through to the default
        // handling.
        if (!(intent == null || intent.getAction() == null)) {
            Log.v("audiodev", "onStartCommand  " + intent.getAction());
            // "stop" is the only action recognised: it stops playback, removes the notification
            // and ends the service.
            if ("stop".equals(intent.getAction())) {
                stopPlayback();
                stopForeground(true);
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
