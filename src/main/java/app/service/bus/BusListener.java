/*
 * Callbacks a bus client gets: incoming messages with a song and a bundle, connection and
 * disconnection.
 */
package app.service.bus;

import android.os.Bundle;

import app.player.service.model.Song;

public interface BusListener {
	
	void onMessage(int messageType, Song song, Bundle bundle);
	void onConnected(BusService busService);
	void onDisconnected();
	
}
