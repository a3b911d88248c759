package app.download2;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;

import e.k.a.g.NameValuePair;
import app.download2.DownloadManager.RequestOptions;
import app.download2.DownloadManager.TaskError;

/**
 * Network policy held by NetworkConfig: error lookup, connectivity checks, per-request headers,
 * URL building and retry waits.
 */
public interface NetworkHandler {
	/**
	 * @param path
	 *            地址
	 * @param retry
	 *            是否重试
	 */
	TaskError getErrorInfo(String path, boolean retry);

	ConnectivityManager getConnectivityManager(Context context);

	boolean isNetworkAvailable();

	/**
	 * 发起网络请求时
	 * 
	 * @param path
	 *            地址
	 * @param post
	 *            是否Post请求
	 */
	List<NameValuePair> getHeaders(String path, boolean post);

	/**
	 * 与其他参数一起组成参数
	 */
	String buildUrl(boolean isPost, String url, RequestOptions options);

	/**
	 * Pauses before a retry; timeout comes straight from the caller.
	 */
	void waitForRetry(long timeout);
}
