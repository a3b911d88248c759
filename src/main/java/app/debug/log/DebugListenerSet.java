/*
 * Holds debug log listeners in the order they were added, with no duplicates, and passes
 * enabled-state and log-text events to each one in turn.
 */
package app.debug.log;

import java.util.ArrayList;
import java.util.List;

public class DebugListenerSet {
	
	private List<DebugLogListener> listeners;
	
	public DebugListenerSet(){
		listeners = new ArrayList<DebugLogListener>();
	}
	
	public void addListener(DebugLogListener listener){
		// The contains check uses equals, so adding the same listener again does nothing.
		if(listeners.contains(listener)){
			return;
		}
		
		listeners.add(listener);
	}
	
	public void notifyEnabled(boolean enabled){
		for(DebugLogListener listener : listeners){
			listener.onEnabledChanged(enabled);
		}
	}
	
	public void notifyLog(String message){
		for(DebugLogListener listener : listeners){
			listener.onLogAdded(message);
		}
	}
	
	public void removeListener(DebugLogListener listener){
		listeners.remove(listener);
	}

}
