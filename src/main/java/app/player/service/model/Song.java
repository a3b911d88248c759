/*
 * An immutable pair of strings; AudioPlayer compares url values to choose between resuming and
 * reloading, and Serializable lets a Song travel as a Bundle or Intent extra.
 */
package app.player.service.model;

import java.io.Serializable;

/**
 * A song handed to the player: its title (shown in the notification) and the media source
 * (a local path or a URL) that AudioPlayer opens.
 */
public class Song implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String url;

    public Song(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
