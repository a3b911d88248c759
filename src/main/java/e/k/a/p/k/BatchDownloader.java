/*
 * Downloads a list of files one after another with a shared HttpClient, reporting combined
 * progress in which each file contributes its weight. Each FileTask gets its own FileSink subclass
 * that deletes any old file, counts bytes and adds its weight to the shared progress field on
 * completion. After each request the saved length is checked against Content-Length, and the first
 * failure stops the batch.
 */
package e.k.a.p.k;

import app.download2.DownloadTask;
import app.download2.HttpClient;
import e.k.a.p.j.FileSink;

import java.io.File;

public class BatchDownloader {

	public static interface BatchListener {
		public void onFileComplete(String path);

		public void onProgress(float sumProgress);

		public void onError();
	}

	public static class FileTask {
		public String url;
		public String path;
		public float weight;

		public FileTask(String url, String path, float weight) {
			this.url = url;
			this.path = path;
			this.weight = weight;
		}
	}

	/**
	 * Sum of the weights of files whose sink reached onComplete; reset at each downloadAll call.
	 */
	private float progress = 0;

	public boolean downloadAll(final BatchListener listener, FileTask... fileTasks) {
		// An empty array passes this check and returns true without making any request.
		if (fileTasks == null) {
			return false;
		}
		progress = 0;

		HttpClient client = new HttpClient();
		for (final FileTask task : fileTasks) {

			FileSink sink = new FileSink(task.path) {

				private long downloaded = 0;
				// Stays 1 until onStart supplies the real length.
				private long total = 1;
				private boolean counted = false;

				@Override
				public boolean open(String url) {
					if (getFile().exists()) {
						getFile().delete();
					}
					return super.open(url);
				}

				@Override
				public boolean onStart(long rangeStart, long contentLength) {
					this.total = contentLength;
					return super.onStart(rangeStart, contentLength);
				}

				@Override
				public boolean writeBuffer(byte[] data, int offset, int length) {
					this.downloaded += length;
					if (listener != null) {
						// finished files' weights plus this file's weighted fraction
						float sumProgress = progress;
						// For example, with 0.25 already done, weight 0.5 and 250 of 1000 bytes
						// written, sumProgress is 0.25 + 0.5 × 250 / 1000 = 0.375.
						sumProgress += task.weight * (this.downloaded + 0F) / total;
						listener.onProgress(sumProgress);
					}
					return super.writeBuffer(data, offset, length);
				}

				@Override
				public boolean onComplete() {
					// Counts this file's full weight as done, once however often it is called.
					if (!counted) {
						counted = true;
						progress += task.weight;
					}
					return super.onComplete();
				}
			};
			DownloadTask result = client.get(task.url, 10, sink);
			// Requiring a positive contentLength rejects responses whose length is unknown or
			// zero.
			boolean ok = result != null && result.isCompleted() && result.contentLength > 0;
			if (ok) {
				File file = new File(task.path);
				// A completed download whose file length differs from the response's Content-Length
				// counts as a failure.
				if (file.length() == result.contentLength) {
					if (listener != null) {
						listener.onFileComplete(task.path);
					}
				} else {
					if (listener != null) {
						listener.onError();
					}
					return false;
				}
			} else {
				if (listener != null) {
					listener.onError();
				}
				return false;
			}
		}
		return true;
	}
}
