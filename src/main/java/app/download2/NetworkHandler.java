package app.download2;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;

import e.k.a.g.NameValuePair;
import app.download2.DownloadManager.RequestOptions;
import app.download2.DownloadManager.TaskError;

/**
 * Network policy held by NetworkConfig: proxy lookup, connectivity checks, per-request headers,
 * URL building and a hook after each chunk read.
 */
public interface NetworkHandler {
	/**
	 * The HTTP proxy for a request, host in message and port in code; NO_PROXY or null for none.
	 * 
	 * @param path
	 *            地址
	 * @param retryReadData
	 *            RequestOptions.retryReadData of the request
	 */
	TaskError getProxy(String path, boolean retryReadData);

	ConnectivityManager getConnectivityManager(Context context);

	boolean isNetworkAvailable();

	/**
	 * 发起网络请求时
	 * 
	 * @param path
	 *            地址
	 * @param retryReadData
	 *            RequestOptions.retryReadData of the request
	 */
	List<NameValuePair> getHeaders(String path, boolean retryReadData);

	/**
	 * 与其他参数一起组成参数
	 */
	String buildUrl(boolean isGet, String url, RequestOptions options);

	/**
	 * Called after every chunk of the body is read, with that chunk's byte count.
	 */
	void onChunkRead(long byteCount);
}
