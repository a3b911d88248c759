/*
 * Each NetworkHandler method returns a fixed or pass-through answer: NO_PROXY, null headers, the
 * url unchanged and an empty chunk hook. Only the connectivity check depends on the device.
 */
package app.download2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

import core.AppConfig2;
import e.k.a.g.NameValuePair;
import app.download2.DownloadManager.RequestOptions;
import app.download2.DownloadManager.TaskError;

/**
 * The network policy in use until NetworkConfig is given another: connectivity from the system's
 * ConnectivityManager, no proxy, no extra headers, urls as given, no wait between chunks.
 */
public class DefaultNetworkHandler implements NetworkHandler {

	@Override
	public TaskError getProxy(String path, boolean retryReadData) {
		return DownloadManager.NO_PROXY;
	}

	@Override
	public ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public boolean isNetworkAvailable() {
		// Uses the application context from AppConfig2. No active network gives null and so false,
		// as does a network that is present but not connected.
		NetworkInfo info = getConnectivityManager(AppConfig2.getInstance().getContext()).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public List<NameValuePair> getHeaders(String path, boolean retryReadData) {
		// Null rather than an empty list.
		return null;
	}

	@Override
	public String buildUrl(boolean isGet, String url, RequestOptions options) {
		return url;
	}

	@Override
	public void onChunkRead(long byteCount) {
	}
}
