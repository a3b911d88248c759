/*
 * setUp creates the service through Robolectric and hands its binder to bindService. It also
 * records each MediaPlayer shadow created, writes a short WAV, and registers a 5000 ms duration
 * for that path. Only then does it fetch the bus and attach listeners that collect statuses,
 * errors, positions and the last progress range. Tests then drive the player through the bus or
 * raw Messenger messages. Replies arrive on the main looper, so waitFor keeps idling it until an
 * expected condition holds.
 */
package app.service.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.media.callback.IndexListener;
import app.media.callback.PlaybackListener;
import app.media.callback.RangeListener;
import app.player.service.AudioPlayer;
import app.player.service.MediaPlaybackService;
import app.player.service.model.Song;

/**
 * The player bus from the app's registry, bound to a MediaPlaybackService whose AudioPlayer plays
 * through Robolectric's MediaPlayer shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerBusServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> statuses = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final List<Long> positions = new ArrayList<>();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Holds the position and length from the latest progress report, both -1 until the first one
     * arrives.
     */
    private final long[] range = {-1, -1};
    private ServiceController<MediaPlaybackService> controller;
    private PlayerBusService bus;
    private File audio;

    @Before
    public void setUp() throws IOException {
        controller = Robolectric.buildService(MediaPlaybackService.class).create();
        // Makes bindService resolve to the binder of this exact service instance, so the bus talks
        // to controller.get().
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                controller.get().onBind(new Intent()));
        // Every MediaPlayer the service creates is captured here. The tests treat players.get(0)
        // as the one that plays.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        audio = writeWav(folder.newFile("tone.wav"));
        // Registers a 5000 ms duration with no preparation delay for the WAV's path. The later
        // range check expects that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));

        bus = (PlayerBusService) app.getSystemService(PlayerBusService.PLAYER_BUS_NAME);
        bus.getDispatcher().addStatusListener((song, status) -> statuses.add(status));
        // The state listener receives error codes, which anUnplayableSourceReportsAnError reads.
        bus.getDispatcher().addStateListener(errors::add);
        bus.getDispatcher().addResultListener(new PlaybackListener() {
            @Override
            public void onPositionChanged(long position) {
                positions.add(position);
            }

            @Override
            public void onPlayingChanged(boolean isPlaying) {
            }
        });
        bus.getDispatcher().addProgressListener(new RangeListener() {
            @Override
            public void onRangeChanged(long position, long length) {
                range[0] = position;
                range[1] = length;
            }

            @Override
            public void onRangeStart(int state, long duration) {
            }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void playsALocalFileReportsStatusAndProgressAndTakesCommands() throws Exception {
        play();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The foreground notification shows the fixed title and the song's name as its text.
        assertEquals("正在播放", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("tone", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Advancing the main looper clock 1.5 s lets the shadow player's position pass 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> !positions.isEmpty() && positions.get(positions.size() - 1) >= 1000);
        // Asks for a range report. The length must equal the 5000 ms registered for the file.
        bus.requestProgress(true);
        waitFor(() -> range[1] == 5000);
        assertTrue(range[0] >= 1000);

        bus.pause();
        waitFor(() -> statuses.contains(AudioPlayer.STATUS_PAUSED));
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());

        // Seeks while paused, then waits until the shadow player's own position reads 3000.
        bus.seek(3000);
        waitFor(() -> players.get(0).getCurrentPositionRaw() == 3000);
        bus.requestProgress(true);
        waitFor(() -> range[0] == 3000);

        statuses.clear();
        bus.play();
        waitFor(() -> statuses.contains(AudioPlayer.STATUS_PLAYING));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Resuming after a pause reuses the same player instead of creating another.
        assertEquals(1, players.size());

        bus.stop();
        waitFor(() -> statuses.contains(AudioPlayer.STATUS_STOPPED));
        // Stopping releases the player, leaving its shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void theCloseActionOfTheNotificationStopsPlayback() throws Exception {
        play();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("关闭", notification.actions[0].title.toString());

        // Takes the intent out of the action's PendingIntent and delivers it as a start command,
        // the way the system would.
        Intent close = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        controller.withIntent(close).startCommand(0, 1);
        waitFor(() -> statuses.contains(AudioPlayer.STATUS_STOPPED));
        // The close action leaves the foreground and stops the service itself.
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void anUnplayableSourceReportsAnError() throws Exception {
        File text = folder.newFile("notes.txt");
        // Makes setting this path as a data source throw, which the service reports as
        // MEDIA_ERROR_IO.
        ShadowMediaPlayer.addException(DataSource.toDataSource(text.getPath()), new IOException("not audio"));

        bus.setSong(new Song("notes", text.getPath()));
        waitFor(() -> !errors.isEmpty());
        assertEquals(Integer.valueOf(MediaPlayer.MEDIA_ERROR_IO), errors.get(0));
    }

    @Test
    public void anUnregisteredClientHearsNoMoreEvents() throws Exception {
        play();
        List<String> heard = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Records each message's what value, with " event" added when the message carries
                // an object.
                heard.add(msg.what + (msg.obj == null ? "" : " event"));
            }
        });
        Messenger service = new Messenger(controller.get().onBind(new Intent()));
        // Register, unregister, pause and a progress request are sent in that order, each with the
        // test's messenger as replyTo.
        for (int what : new int[]{MediaPlaybackService.MSG_REGISTER, MediaPlaybackService.MSG_UNREGISTER,
                MediaPlaybackService.MSG_PAUSE, MediaPlaybackService.MSG_GET_PROGRESS}) {
            Message message = Message.obtain(null, what);
            message.replyTo = client;
            service.send(message);
        }
        waitFor(() -> heard.contains("0")); // the progress reply follows any event of the pause
        // No entry carries " event", so once unregistered the client heard nothing from the pause,
        // only the replies.
        assertEquals(List.of("-2", "-1", "0"), heard);
    }

    @Test
    public void destroyingTheServiceReleasesThePlayer() throws Exception {
        play();
        controller.destroy();
        waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);
    }

    private void play() throws Exception {
        bus.setSong(new Song("tone", audio.getPath()));
        waitFor(() -> statuses.contains(AudioPlayer.STATUS_PLAYING));
        // The first status reported for a new song is PREPARING.
        assertEquals(AudioPlayer.STATUS_PREPARING, (int) statuses.get(0));
    }

    /** Runs the main looper until the replies from the "mediaplayer" thread have arrived. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries at most 1000 rounds of idling the main looper and sleeping 2 ms, then fails if the
        // condition still does not hold.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tenth of a second of silence, 8 kHz mono 8-bit PCM. */
    private static File writeWav(File file) throws IOException {
        // Builds a 44-byte WAV header. The RIFF size is 36 plus the data length, and the fmt chunk
        // is 16 bytes: PCM format 1, one channel, 8000 Hz, a byte rate of 8000, block align 1, 8
        // bits. A data chunk of 800 samples follows.
        int samples = 800;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        // 128 is the midpoint of unsigned 8-bit PCM, so every sample is silent.
        for (int i = 0; i < samples; i++) b.put((byte) 128);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }
}
