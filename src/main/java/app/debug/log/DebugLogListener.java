/*
 * Callbacks for debug logging being switched on or off, and for new log text.
 */
package app.debug.log;

public interface DebugLogListener {
	
	void onEnabledChanged(boolean enabled);
	void onLogAdded(String message);
	
}
