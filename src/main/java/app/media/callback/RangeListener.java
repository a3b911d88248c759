package app.media.callback;

/**
 * onRangeChanged gives the bounds; onRangeStart gives a state and duration.
 */
public interface RangeListener {
	
	void onRangeChanged(long seekMin, long seekMax);
	void onRangeStart(int state, long duration);
}
