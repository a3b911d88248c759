/*
 * Contract for a client link to the playback service: bind, unbind or rebind it, expose the server
 * Messenger, and manage BusListeners. It is Releasable and keyed by SERVICE_KEY.
 */
package app.service.bus;

import android.os.Messenger;

import app.service.Releasable;

public interface BusService extends Releasable {
	
	// KEY
	public static final String SERVICE_KEY = "service_bus";
	
	
	// Function
	void bind();
    void unbind();
    Messenger getMessenger();
    void addListener(BusListener listener);
    void removeListener(BusListener listener);
    void rebind();
    
}
