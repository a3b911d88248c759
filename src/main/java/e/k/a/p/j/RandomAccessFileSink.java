/*
 * Writes a download into one file opened for reading and writing, so a transfer can resume inside
 * an existing file. open opens the file without truncating it. onStart moves the pointer to
 * rangeStart and, on a fresh start, sizes the file. writeBuffer then writes sequentially from
 * there until close releases the file.
 */
package e.k.a.p.j;

import android.text.TextUtils;

import app.download2.TransferCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileSink implements TransferCallback {

	private RandomAccessFile raf;

	private File file = null;

	/**
	 * Creates missing parent directories up front; an empty or null path leaves file null, so open
	 * fails.
	 */
	public RandomAccessFileSink(String filePath) {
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
		onComplete();
	}

	@Override
	public boolean open(String url) {
		if (file == null) {
			return false;
		}
		try {
			// Mode rw creates the file if it is absent and keeps existing bytes, which the resume
			// in onStart relies on.
			raf = new RandomAccessFile(file, "rw");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean close() {
		try {
			if (raf != null) {
				raf.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public boolean onStart(long rangeStart, long contentLength) {
		// Without a successful open there is nothing to position, and the call still reports
		// success.
		if (raf != null) {
			try {
				// Seeks to the length already downloaded so that writing continues from there. For
				// example, rangeStart 4096 puts the next write at byte 4096.
				raf.seek(rangeStart);
				// a fresh download reserves the full file size up front
				if (rangeStart == 0) {
					raf.setLength(contentLength);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean writeBuffer(byte[] data, int offset, int length) {
		if (raf != null) {
			try {
				raf.write(data, offset, length);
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
