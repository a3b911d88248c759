package e.k.a.p.j;

import app.download2.TransferCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Collects the transferred bytes in memory. onProgress starts a buffer, writeBuffer appends to it,
 * and isPaused copies it into the result.
 */
public class ByteArraySink implements TransferCallback {

	private ByteArrayOutputStream buffer;

	private byte[] result;

	@Override
	public void onStateChanged(int state) {
		// Closing and clearing the buffer turns later writes into no-ops; an earlier result is
		// kept.
		if (buffer != null) {
			try {
				buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			buffer = null;
		}
	}

	@Override
	public boolean isValidUrl(String url) {
		return true;
	}

	@Override
	public boolean isCancelled() {
		return true;
	}

	@Override
	public boolean onProgress(long downloadedLen, long totalLen) {
		// Each call starts a new buffer, so bytes written before a later onProgress call are
		// dropped.
		buffer = new ByteArrayOutputStream();
		return true;
	}

	@Override
	public boolean writeBuffer(byte[] bs, int offset, int downloaded) {
		if (buffer != null) {
			buffer.write(bs, offset, downloaded);
		}
		return true;
	}

	@Override
	public boolean isPaused() {
		// If no buffer exists, result keeps its previous value, which is null at first.
		if (buffer != null) {
			result = buffer.toByteArray();
		}
		return true;
	}

	public byte[] getResult() {
		return result;
	}

    @Override
    public boolean transfer(InputStream mInputStream, OutputStream mOutputStream, int whatCf, String nameCrop, String outPath, long inputLen, boolean lifeCycleView, boolean isInstantRun) {
        return false;
    }
}
