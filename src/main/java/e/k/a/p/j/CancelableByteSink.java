package e.k.a.p.j;

/**
 * Once cancel() has run, every overridden callback except onStateChanged returns false without
 * reaching the inherited buffer or result.
 */
public class CancelableByteSink extends ByteArraySink {

	private boolean cancelled = false;

	@Override
	public void onStateChanged(int state) {
		super.onStateChanged(state);
	}

	@Override
	public boolean isValidUrl(String url) {
		if (cancelled) {
			return false;
		}
		return super.isValidUrl(url);
	}

	@Override
	public boolean isCancelled() {
		if (cancelled) {
			return false;
		}
		return super.isCancelled();
	}

	@Override
	public boolean onProgress(long downloadedLen, long totalLen) {
		if (cancelled) {
			return false;
		}
		return super.onProgress(downloadedLen, totalLen);
	}

	@Override
	public boolean writeBuffer(byte[] bs, int offset, int downloaded) {
		if (cancelled) {
			return false;
		}
		return super.writeBuffer(bs, offset, downloaded);
	}

	@Override
	public boolean isPaused() {
		if (cancelled) {
			return false;
		}
		return super.isPaused();
	}

	/**
	 * One-way flag; nothing in this class resets it.
	 */
	public void cancel() {
		cancelled = true;
	}

}
