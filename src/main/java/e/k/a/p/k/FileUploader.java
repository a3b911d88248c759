/*
 * Posts one file as a multipart/form-data body and returns the response body text, or null when
 * the file is missing or empty or the request does not complete. The anonymous request body
 * streams a part header, then the file in 1024-byte reads, then a closing boundary, and reports a
 * matching content length. The anonymous ByteArraySink collects the response and forwards start,
 * finish and error events to the listener.
 */
package e.k.a.p.k;

import e.k.a.g.NameValuePair;
import app.download2.DownloadManager;
import app.download2.DownloadTask;
import app.download2.HttpClient;
import e.k.a.p.j.ByteArraySink;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUploader {

	public static interface UploadListener {
		public void onProgress(long sent, long total);

		public void onResult(int state);

		public void onFinished();

		public void onStarted();
	}

	public String upload(String url, final File file, final UploadListener listener) {

		if (!file.exists()) {
			return null;
		}

		HttpClient client = new HttpClient();

		// Read once and shared by contentLength and the progress reports, so sent is measured
		// against the file size rather than the body size.
		final long length = file.length();
		if (length <= 0) {
			return null;
		}

		String boundary = "---------7d4a6d158c9";

		DownloadTask result = client.postBody(url, new DownloadManager.RequestBody2() {

			// writes the file as a single part of a multipart body
			@Override
			public void writeTo(OutputStream bos) throws IOException {
				FileInputStream input = null;
				try {
					input = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					long sent = 0;
					// The eleven dashes here are "--" plus the boundary's own nine, so this is the
					// closing delimiter for boundary.
					String closing = "\r\n-----------" + "7d4a6d158c9" + "--\r\n";
					byte[] closingBytes = closing.getBytes();

					String partHeader = "--" +
						"---------" + "7d4a6d158c9" +
						"\r\n" +
						"Content-Type:application/octet-stream" + "\r\n\r\n";

					bos.write(partHeader.getBytes());
					while ((len = input.read(buffer, 0, 1024)) != -1) {
						bos.write(buffer, 0, len);
						sent += len;
						if (listener != null) {
							listener.onProgress(sent, length);
						}
					}
					bos.write(closingBytes);
					bos.flush();
				} finally {
					if (input != null) {
						input.close();
					}
				}
			}

			@Override
			public long contentLength() {
				// the file plus the part header before it and the closing boundary after it
				return length + ("--" + boundary + "\r\nContent-Type:application/octet-stream\r\n\r\n\r\n--" + boundary + "--\r\n").length();
			}

		}, new ByteArraySink() {
			// onResult receives every error code. onStarted fires from open and onFinished
			// fires from close.
			public void onError(int code) {
				super.onError(code);
				if (listener != null) {
					listener.onResult(code);
				}
			}

			@Override
			public boolean open(String url) {
				if (listener != null) {
					listener.onStarted();
				}
				return super.open(url);
			}

			@Override
			public boolean close() {
				boolean result = super.close();
				if (listener != null) {
					listener.onFinished();
				}
				return result;
			}
		}, new NameValuePair("connection", "Keep-Alive"), new NameValuePair("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)"), new NameValuePair("connection", "Keep-Alive"), new NameValuePair("Charsert", "UTF-8"), new NameValuePair("Content-Type", "multipart/form-data; boundary=" + boundary));
		if (result != null && result.isCompleted()) {
			return result.getBodyString();
		} else {
			return null;
		}

	}

}
