/*
 * Gathers HTTP helpers: building a configured Apache client, encoding query strings, picking a
 * gateway proxy from the active network, and a one-call download to a file. appendQuery and
 * buildQuery both encode each key and value through encodeComponent. download wraps a FileSink and
 * hands the request to the project's HttpClient.
 */
package e.k.a.p.k;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import e.k.a.g.NameValuePair;
import app.download2.DownloadTask;
import app.download2.HttpClient;
import net.jalvovia.client.SslHttpClient;
import e.k.a.p.j.FileSink;

import org.apache.http.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpUtils {

	/**
	 * timeout is in seconds; createParams turns it into milliseconds for both the connect and the
	 * read timeout.
	 */
	public static final DefaultHttpClient createClient(int timeout) {
		return SslHttpClient.create(createParams(timeout));
	}

	private static final HttpParams createParams(int timeout) {

		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// For example, a timeout of 30 gives 30000 ms.
		HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
		HttpConnectionParams.setSoTimeout(params, timeout * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 10240);
		HttpConnectionParams.setTcpNoDelay(params, false);

		// Allows up to 32 connections per route and 256 in total.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(32));
		ConnManagerParams.setMaxTotalConnections(params, 256);

		HttpProtocolParams.setUseExpectContinue(params, false);

		HttpClientParams.setCookiePolicy(params, "compatibility");

		return params;
	}

	// URL-encodes with %20 for spaces, %2A for '*' and a literal '~'
	public static String encodeComponent(String string) {
		try {
			// UTF-8 is a charset every Java platform must support, so the empty catch is not
			// reached in practice.
			string = URLEncoder.encode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		StringBuilder builder = new StringBuilder(string.length());
		// URLEncoder leaves '*' alone, writes a space as '+' and writes '~' as %7E, and this loop
		// rewrites those three cases: "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
		for (int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			if (ch == '+') {
				builder.append("%20");
			} else if (ch == '*') {
				builder.append("%2A");
			} else if (ch == '%' && (i + 1 < string.length()) && string.charAt(i + 1) == '7' && string.charAt(i + 2) == 'E') {
				builder.append('~');
				i += 2;
			} else {
				builder.append(ch);
			}
		}
		return builder.toString();
	}

	public static String appendQuery(String url, List<NameValuePair> params) {
		if (params == null || params.size() == 0) {
			return url;
		}
		StringBuilder builder = new StringBuilder();
		// A URL that already has a query gets the new pairs after '&'; for example "/p?a=1" with
		// b=2 gives "/p?a=1&b=2".
		boolean hasParam = url.contains("?");
		builder.append(url);
		if (hasParam) {
			builder.append("&");
		} else {
			builder.append("?");
		}
		for (int i = 0; i < params.size(); i++) {
			NameValuePair param = params.get(i);
			if (i > 0) {
				builder.append("&");
			}
			builder.append(encodeComponent(param.getKey()));
			builder.append("=");
			builder.append(encodeComponent(param.getValue()));
		}
		return builder.toString();
	}

	public static String buildQuery(List<NameValuePair> params) {
		if (params == null || params.size() == 0) {
			// No separator is added, so the caller supplies any leading '?'.
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			NameValuePair param = params.get(i);
			if (i > 0) {
				builder.append("&");
			}
			builder.append(encodeComponent(param.getKey()));
			builder.append("=");
			builder.append(encodeComponent(param.getValue()));
		}

		return builder.toString();
	}

	// WAP access points of mobile carriers need their gateway proxy
	public static HttpHost getProxy(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, info is null and the method returns null.
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null && info.getExtraInfo() != null) {
			String name = info.getExtraInfo().toLowerCase(Locale.getDefault());
			if (name != null) {
				// Access point names are matched by lowercase prefix; the net-type names return
				// null at once, skipping the system proxy check below.
				if (name.startsWith("cmwap") || name.startsWith("uniwap") || name.startsWith("3gwap")) {
					return new HttpHost("10.0.0.172", 80);
				} else if (name.startsWith("ctwap")) {
					return new HttpHost("10.0.0.200", 80);
				} else if (name.startsWith("cmnet") || name.startsWith("uninet") || name.startsWith("ctnet") || name.startsWith("3gnet")) {
					return null;
				}
			}
			// Names that match no prefix fall back to the system default proxy, but only when it
			// is one of the two known gateway hosts. The first host keeps the system port, and the
			// second always uses port 80.
			String defaultHost = Proxy.getDefaultHost();
			int port = Proxy.getDefaultPort();
			if (defaultHost != null && defaultHost.length() > 0) {
				if ("10.0.0.172".equals(defaultHost.trim())) {
					return new HttpHost("10.0.0.172", port);
				} else if ("10.0.0.200".equals(defaultHost.trim())) {
					return new HttpHost("10.0.0.200", 80);
				}
			}
		}
		return null;
	}

	/**
	 * Returns true only when the task completed. Every onError call deletes the file at
	 * savePath, whatever code it reports.
	 */
	public static boolean download(String url, String savePath) {

		FileSink downloadStream = new FileSink(savePath) {
			@Override
			public void onError(int code) {
				super.onError(code);
				File file = new File(savePath);
				if (file.exists()) {
					file.delete();
				}
			}
		};

		DownloadTask result = new HttpClient().get(url, 30, downloadStream);
		return result != null && result.isCompleted();
	}
}
