/*
 * Contract for a debug log that can be switched on and off and has listeners, looked up by
 * SERVICE_KEY.
 */
package app.debug.log;

public interface DebugService {
	
	// KEY
	public static final String SERVICE_KEY = "debug_service";
	
	
	// Function	
	boolean isEnabled();
	void log(String message);
	void clear();	
	DebugListenerSet getListeners();
	void setEnabled(boolean enabled);
	
}
