/*
 * Callback reporting that a Song was selected, along with an integer state.
 */
package app.media.callback;

import app.player.service.model.Song;

public interface ItemSelectListener {
	void onItemSelected(Song item, int state);
}
