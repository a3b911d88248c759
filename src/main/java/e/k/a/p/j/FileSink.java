/*
 * Streams downloaded bytes straight to one file path given at construction, never seeking, so
 * writes land in arrival order from the start of the file. The constructor creates missing parent
 * directories. Every later callback works on the stream that open creates and close releases.
 * onStart and onComplete do nothing but report success.
 */
package e.k.a.p.j;

import android.text.TextUtils;

import app.download2.TransferCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes to a single file. open opens the stream, which truncates an existing file;
 * writeBuffer appends to it; close closes it.
 */
public class FileSink implements TransferCallback {

	private File file = null;
	private FileOutputStream stream;

	public FileSink(String filePath) {
		// An empty or null path leaves file null, so open later returns false.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			this.file = file;
		}
	}

	@Override
	public void onError(int code) {
		// onComplete only returns true, so an error leaves the stream for close to release.
		onComplete();
	}

	@Override
	public boolean open(String url) {
		if (file == null) {
			return false;
		}
		try {
			stream = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean close() {
		try {
			// Calling close before a successful open finds no stream and still returns true.
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean onStart(long rangeStart, long contentLength) {
		return true;
	}

	@Override
	public boolean writeBuffer(byte[] data, int offset, int length) {
		// Writes made before open opened the stream are skipped and still reported as
		// success.
		if (stream != null) {
			try {
				stream.write(data, offset, length);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onComplete() {
		return true;
	}

	public File getFile() {
		return file;
	}

    @Override
    public boolean takeOverResponse(InputStream in, OutputStream out, int responseCode, String contentType, String contentEncoding, long contentLength, boolean compress, boolean chunked) {
        return false;
    }
}
