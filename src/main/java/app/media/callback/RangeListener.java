package app.media.callback;

/**
 * onRangeChanged gives the position and the length; onRangeStart gives a state and duration.
 */
public interface RangeListener {
	
	void onRangeChanged(long position, long length);
	void onRangeStart(int state, long duration);
}
