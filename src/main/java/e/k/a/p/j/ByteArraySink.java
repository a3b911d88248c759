package e.k.a.p.j;

import app.download2.TransferCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Collects the transferred bytes in memory. onStart starts a buffer, writeBuffer appends to it,
 * and onComplete copies it into the result.
 */
public class ByteArraySink implements TransferCallback {

	private ByteArrayOutputStream buffer;

	private byte[] result;

	@Override
	public void onError(int code) {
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
	public boolean open(String url) {
		return true;
	}

	@Override
	public boolean close() {
		return true;
	}

	@Override
	public boolean onStart(long rangeStart, long contentLength) {
		// Each call starts a new buffer, so bytes written before a later onStart call are
		// dropped.
		buffer = new ByteArrayOutputStream();
		return true;
	}

	@Override
	public boolean writeBuffer(byte[] data, int offset, int length) {
		if (buffer != null) {
			buffer.write(data, offset, length);
		}
		return true;
	}

	@Override
	public boolean onComplete() {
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
    public boolean takeOverResponse(InputStream in, OutputStream out, int responseCode, String contentType, String contentEncoding, long contentLength, boolean compress, boolean chunked) {
        return false;
    }
}
