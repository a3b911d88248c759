/*
 * Wraps the in-memory sink with a cancel flag: cancel() sets it, and each guarded callback checks
 * it before delegating to ByteArraySink.
 */
package e.k.a.p.j;

/**
 * Once cancel() has run, every overridden callback except onError returns false without
 * reaching the inherited buffer or result.
 */
public class CancelableByteSink extends ByteArraySink {

	/**
	 * Starts false and is never reset, so an instance cannot be reused after cancel().
	 */
	private boolean cancelled = false;

	@Override
	public void onError(int code) {
		// Not guarded, so a cancelled sink still closes and drops its buffer on error.
		super.onError(code);
	}

	@Override
	public boolean open(String url) {
		if (cancelled) {
			return false;
		}
		return super.open(url);
	}

	@Override
	public boolean close() {
		if (cancelled) {
			return false;
		}
		return super.close();
	}

	@Override
	public boolean onStart(long rangeStart, long contentLength) {
		if (cancelled) {
			return false;
		}
		return super.onStart(rangeStart, contentLength);
	}

	@Override
	public boolean writeBuffer(byte[] data, int offset, int length) {
		if (cancelled) {
			return false;
		}
		return super.writeBuffer(data, offset, length);
	}

	@Override
	public boolean onComplete() {
		if (cancelled) {
			return false;
		}
		return super.onComplete();
	}

	public void cancel() {
		cancelled = true;
	}

}
