/*
 * Keeps a short list of log lines, newest first, and only while enabled. After each added line it
 * sends every listener the whole list joined into one text.
 */
package app.debug.log;

import java.util.ArrayList;
import java.util.List;

public class DebugServiceImpl implements DebugService {
	
	private boolean enabled;
	private List<String> logLines;
	private DebugListenerSet listeners;

	public DebugServiceImpl(){
		logLines = new ArrayList<String>();
		enabled = false;
				
		listeners = new DebugListenerSet();
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void log(String message) {
		// Messages logged while disabled are thrown away, not held for later.
		if(!enabled){
			return;
		}
		
		// drop the oldest line once more than 10 are kept
		if(logLines.size() > 10){
			// New lines go in at index 0, so the tail is the oldest. Because the check runs before
			// the add, the list can grow to 11 lines.
			logLines.remove(logLines.size() - 1);
		}
		
		logLines.add(0, message);
		
		StringBuffer buffer = new StringBuffer();
		// The newest line comes first, and each line ends with a newline.
		for(int i = 0; i < logLines.size(); i++){
			buffer.append(logLines.get(i) + "\n");
		}
		getListeners().notifyLog(buffer.toString());
	}

	@Override
	public void clear() {
		logLines.clear();
		
		// The clear runs whether or not logging is enabled.
		getListeners().notifyLog("");
	}
	
	@Override
	public DebugListenerSet getListeners(){
		return listeners;
	}
	
	@Override
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
				
		getListeners().notifyEnabled(enabled);
	}

}
