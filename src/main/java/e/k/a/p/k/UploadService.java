/*
 * Lazily creates a single instance. Each uploadAsync call runs FileUploader.upload on a new thread
 * and discards the returned response text, so the listener is the only way to learn the outcome.
 */
package e.k.a.p.k;

import java.io.File;

public class UploadService {

	private static UploadService instance;

	private UploadService() {

	}

	public static UploadService getInstance() {
		if (instance == null) {
			instance = new UploadService();
		}
		return instance;
	}

	public void uploadAsync(final String url, final File file, final FileUploader.UploadListener listener) {
		new Thread() {
			@Override
			public void run() {
				FileUploader uploader = new FileUploader();
				uploader.upload(url, file, listener);
			}
		}.start();
	}

}
