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
 * Writes to a single file. isValidUrl opens the stream, which truncates an existing file;
 * writeBuffer appends to it; isCancelled closes it.
 */
public class FileSink implements TransferCallback {

	private File file = null;
	private FileOutputStream stream;

	public FileSink(String filePath) {
		// With an empty path, file stays null.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			// Creates missing parent directories so that opening the stream later can succeed.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			this.file = file;
		}
	}

	@Override
	public void onStateChanged(int state) {
		isPaused();
	}

	@Override
	public boolean isValidUrl(String url) {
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
	public boolean isCancelled() {
		try {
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
	public boolean onProgress(long downloadedLen, long totalLen) {
		return true;
	}

	@Override
	public boolean writeBuffer(byte[] bs, int offset, int downloaded) {
		// Writes made before isValidUrl opened the stream are skipped and still reported as
		// success.
		if (stream != null) {
			try {
				stream.write(bs, offset, downloaded);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isPaused() {
		return true;
	}

	public File getFile() {
		return file;
	}

    @Override
    public boolean transfer(InputStream mInputStream, OutputStream mOutputStream, int whatCf, String nameCrop, String outPath, long inputLen, boolean lifeCycleView, boolean isInstantRun) {
        return false;
    }
}
