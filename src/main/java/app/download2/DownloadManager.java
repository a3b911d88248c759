package app.download2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import e.k.a.g.NameValuePair;

public interface DownloadManager {

	class RequestOptions {
		public String stringBody;
		public HashMap<String, String> headers;
		public ArrayList<NameValuePair> params;
		public HashMap<String, FormPart> parts;
		public RequestBody2 body;
		public File targetFile;
		/**
		 * HttpClient overrides both defaults for requests sent through submitGet; a plain get
		 * passes rangeStart -1.
		 */
		public long rangeStart = 0;
		public int timeoutSeconds = 0;
		/**
		 * 是否重试连接获取数据(默认false)
		 */
		public boolean retryReadData;
		/**
		 * Default transfer buffer of 1024 bytes.
		 */
		public int bufferSize = 1024 * 1;
	}

	class TaskError {
		public TaskError() {
		}

		public TaskError(String message, int code) {
			this.message = message;
			this.code = code;
		}
		public String message;
		public int code;
	}

	/**
	 * 普通多媒体消息
	 * 
	 */
	class FormPart {
		public FormPart(String name, String type, byte[] contentData) {
			this.name = name;
			this.contentType = type;
			this.data = contentData;
		}

		/**
		 * The constructor always assigns contentType, so this octet-stream default is replaced
		 * even when the type passed in is null.
		 */
		public String name, contentType = "application/octet-stream";
		public byte[] data;
	}

	interface RequestBody2 {
		long contentLength();

		void writeTo(OutputStream stream) throws IOException;
	}

	/**
	 * Means "no proxy" as a result of NetworkHandler.getProxy. One shared instance (null message,
	 * code 0), so changing its public fields changes it for every user.
	 */
	TaskError NO_PROXY = new TaskError();

	DownloadTask submitPost(String path, RequestOptions options, TransferCallback callback);

	DownloadTask submitGet(String path, RequestOptions options, TransferCallback callback);
}
