/*
 * Builds the Bundles the playback service sends to its client: each carries the song under "song"
 * and an event type under "type", and status bundles add a "status" int.
 */
package app.player.service;

import android.os.Bundle;

import app.player.service.model.Song;

public class SongBundles {

    public static Bundle createSongBundle(Song song, int type) {
        Bundle playbackBundle = new Bundle();
        playbackBundle.putSerializable("song", song);
        playbackBundle.putInt("type", type);
        return playbackBundle;
    }

    public static Bundle createStatusBundle(Song song, int status) {
        Bundle playbackStatusBundle = createSongBundle(song, MediaPlaybackService.TYPE_STATUS);
        playbackStatusBundle.putInt("status", status);
        return playbackStatusBundle;
    }
}
