package app.download2;

import e.k.a.p.j.ByteArraySink;

/**
 * State and progress of one transfer. Negative states mean in progress and 1 means completed.
 */
public class DownloadTask {
	/**
	 * 准备开始时
	 */
	public static final int STATE_PREPARING = -5;
	/**
	 * 正在读取时
	 */
	public static final int STATE_RUNNING = -2;
	/**
	 * 开始下载时
	 */
	public static final int STATE_PENDING = -1;
	/**
	 * 已完成
	 */
	public static final int STATE_COMPLETED = 1;

	/**
	 * 地址
	 */
	public String path;
	/**
	 * Content-Length of a successful response
	 */
	public long contentLength;
	/**
	 * The Range start sent, when it was above 0
	 */
	public long rangeStart = -1;
	/**
	 * HTTP status of the response
	 */
	public int responseCode = -1;
	/**
	 * 回调监听
	 */
	public TransferCallback listener;
	/**
	 * Starts as completed, so isCompleted is true until another state is assigned.
	 */
	public int state = STATE_COMPLETED;

	/**
	 * The response body is gzip-encoded.
	 */
	public boolean gzip = false;
	/**
	 * The response came with Transfer-Encoding: chunked.
	 */
	public boolean chunked = false;
	
	public long startTime = 0;
	/**
	 * Milliseconds from sending the request to having the response headers.
	 */
	public long responseTime = 0;
	/**
	 * Milliseconds spent reading the body.
	 */
	public long readTime = 0;
	public String url;
	
	public String getStateText() {
		switch (state) {
			case DownloadTask.STATE_PREPARING:
				return "\u51c6\u5907\u5f00\u59cb\u65f6";
			case DownloadTask.STATE_RUNNING:
				return "\u6b63\u5728\u8bfb\u53d6\u65f6";
			case DownloadTask.STATE_PENDING:
				return "\u5f00\u59cb\u4e0b\u8f7d\u65f6";
			default:
				return "\u672a\u77e5";
		}
	}
	/**
	 * Returns text only when the listener is a ByteArraySink, the task is completed and the sink
	 * holds data. The data is decoded as UTF-8; in every other case the result is null.
	 */
	public String getBodyString() {
		if (listener == null)
			return null;
		if (listener instanceof ByteArraySink) {
			ByteArraySink sink = (ByteArraySink) listener;
			if (isCompleted()) {
				final byte[] data = sink.getResult();
				if (data != null) {
					try {
						return new String(data, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	public boolean isPending() {
		// Covers the three negative states; any other code counts as not pending.
		return state == STATE_PENDING || state == STATE_RUNNING || state == STATE_PREPARING;
	}

	public boolean isCompleted() {
		return state == STATE_COMPLETED;
	}
}
