package app.download2;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives the data and status of one transfer. Every method except transfer may throw any
 * Throwable.
 */
public interface TransferCallback {
	/**
	 * 判断数据是否有效
	 */
	boolean isValidUrl(String header);

	/**
	 * 获取是否已取消下载
	 */
	boolean isCancelled() throws Throwable;

	/**
	 * 获取是否已暂停下载
	 */
	boolean isPaused() throws Throwable;

	/**
	 * 写入数据
	 * 
	 */
	boolean writeBuffer(byte[] data, int offset, int size) throws Throwable;

	/**
	 * 进度通知
	 * 
	 * @param total
	 *            总长度
	 * @param downloaded
	 *            已经下载的长度
	 */
	boolean onProgress(long total, long downloaded) throws Throwable;

	/**
	 * 传输状态变化
	 * 
	 * @param state
	 *            : DownloadTask.STATE_xxx
	 */
	void onStateChanged(int state) throws Throwable;

	/**
	 * Copies in to out using the given buffer size, charset, content type, expected total and
	 * compression flags.
	 */
	boolean transfer(InputStream in, OutputStream out, int bufferSize, String charset, String contentType, long total, boolean compress, boolean decompress);
}
