package app.download2;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives the data and status of one transfer. Every method except open and takeOverResponse may
 * throw any Throwable.
 */
public interface TransferCallback {
	/**
	 * Called once before the request is sent; opens the output. A false return ends the task.
	 */
	boolean open(String url);

	/**
	 * Called at the end of every transfer whose open succeeded; closes the output.
	 */
	boolean close() throws Throwable;

	/**
	 * Called once the whole body has been read.
	 */
	boolean onComplete() throws Throwable;

	/**
	 * 写入数据
	 * 
	 */
	boolean writeBuffer(byte[] data, int offset, int length) throws Throwable;

	/**
	 * Called once the response is accepted, before its body is read.
	 * 
	 * @param rangeStart
	 *            the offset the request asked for
	 * @param contentLength
	 *            the length of the response body
	 */
	boolean onStart(long rangeStart, long contentLength) throws Throwable;

	/**
	 * The transfer failed.
	 * 
	 * @param code
	 *            a negative local state of DownloadTask, or the HTTP status when it is not a success
	 */
	void onError(int code) throws Throwable;

	/**
	 * Offered the response stream before it is read; a true return means the callback has taken it
	 * over and the transfer ends there.
	 */
	boolean takeOverResponse(InputStream in, OutputStream out, int responseCode, String contentType, String contentEncoding, long contentLength, boolean compress, boolean chunked);
}
