/*
 * Turns convenience calls into a RequestOptions and submits it to the DownloadManager that
 * AppConfig2 holds. The body, text, form and multipart variants build through enqueuePost and are
 * always submitted with submitPost. get, getRange and post build through enqueueRequest, which
 * also sets timeoutSeconds and rangeStart. Both builders copy varargs headers into a map, use a
 * new ByteArraySink when the callback is null, and copy cacheEnabled into retryReadData.
 */
package app.download2;

import java.util.ArrayList;
import java.util.HashMap;

import e.k.a.g.NameValuePair;
import core.AppConfig2;
import app.download2.DownloadManager.FormPart;
import app.download2.DownloadManager.RequestBody2;
import app.download2.DownloadManager.RequestOptions;
import e.k.a.p.j.ByteArraySink;

/**
 * 调用参考
 *
 */
public class HttpClient {
	/**
	 * Read when a request is built, so changing it affects only requests enqueued afterwards; the
	 * NetworkHandler then sees it as retryReadData in getProxy and getHeaders.
	 */
	private boolean cacheEnabled = true;

	/**
	 * Options for requests that carry a body, sent through submitPost. timeoutSeconds and rangeStart
	 * keep their defaults of 0.
	 */
	private DownloadTask enqueuePost(String path, RequestBody2 body, ArrayList<NameValuePair> params, HashMap<String, FormPart> parts, String stringBody, TransferCallback callback, NameValuePair... headers) {
		RequestOptions options = new RequestOptions();
		options.body = body;
		options.params = params;
		options.stringBody = stringBody;
		// Header参数
		if (headers != null && headers.length > 0) {
			HashMap<String, String> httpHeaders = new HashMap<String, String>();
			// When a header name is given twice the last value wins, because put replaces the
			// earlier entry; with no headers, options.headers stays null.
			for (NameValuePair header : headers) {
				httpHeaders.put(header.getKey(), header.getValue());
			}
			options.headers = httpHeaders;
		}
		// 多媒体文件附件
		if (parts != null && parts.size() > 0) {
			// An empty map is treated like null, so options.parts stays null.
			options.parts = parts;
		}
		options.retryReadData = cacheEnabled;
		// The default ByteArraySink is what DownloadTask.getBodyString checks for, so the body can
		// be read back as UTF-8 text once the task completes.
		return getRequestManager().submitPost(path, options, callback == null ? new ByteArraySink()
				: callback);
	}

    /**
     * Options for requests that carry no body, parts or string body, sent through submitGet
     * (or as a form through submitPost when post is true) with timeoutSeconds and rangeStart.
     */
    private DownloadTask enqueueRequest(boolean post, String path, ArrayList<NameValuePair> params, int timeoutSeconds, long rangeStart, TransferCallback callback, NameValuePair... headers) {
        RequestOptions options = new RequestOptions();
        options.params = params;
        options.timeoutSeconds = timeoutSeconds;
        options.rangeStart = rangeStart;
        if (headers != null && headers.length > 0) {
            HashMap<String, String> httpHeaders = new HashMap<String, String>();
            for (NameValuePair header : headers) {
                // Same rule as in enqueuePost: a repeated header name keeps its last value.
                httpHeaders.put(header.getKey(), header.getValue());
            }
            options.headers = httpHeaders;
        }

        options.retryReadData = cacheEnabled;
				// The same sink is used on both branches, so a null callback still yields one
				// ByteArraySink per request.
				TransferCallback sink = callback == null ? new ByteArraySink() : callback;
				return post ? getRequestManager().submitPost(path, options, sink) : getRequestManager().submitGet(path, options, sink);
    }

    /**
     * Looked up on every submission, so replacing the manager in AppConfig2 affects later requests
     * without rebuilding this client.
     */
    private DownloadManager getRequestManager() {
		return AppConfig2.getInstance().getDownloadManager();
	}

	/**
	 * 发起一个请求，返回DownloadTask
	 *
	 * @param callback 为null时默认为ByteArraySink
	 */
    public DownloadTask get(String path, int timeoutSeconds, TransferCallback callback) {
		// A rangeStart of -1 marks a plain request with no resume offset.
		return getRange(path, timeoutSeconds,-1, callback);
	}

    public DownloadTask getRange(String path, int timeoutSeconds, long rangeStart, TransferCallback callback, NameValuePair... headers) {
        // A GET carries no form params here, so any query data must already be in path.
        return enqueueRequest(false, path, null, timeoutSeconds, rangeStart,callback, headers);
    }

	/**
	 * 带参数发起一个请求，返回DownloadTask
	 *
	 * @param callback 为null时默认为ByteArraySink
	 */
    public DownloadTask post(String path, ArrayList<NameValuePair> params, int timeoutSeconds, TransferCallback callback) {
        // Sent as a form without headers and with rangeStart -1; postForm is the variant that
        // takes headers but no timeout.
        return enqueueRequest(true, path, params, timeoutSeconds, -1, callback);
    }

	/**
	 * 发送RequestBody数据，返回DownloadTask
	 * 
	 * @param callback 为null时默认为ByteArraySink
	 */
	public DownloadTask postBody(String path, RequestBody2 body, TransferCallback callback, NameValuePair... headers) {
		// Only the body is set, so its writeTo supplies the whole payload.
		return enqueuePost(path, body, null, null, null, callback, headers);
	}

	/**
	 * 发送文本，返回DownloadTask
	 * 
	 * @param callback 为null时默认为ByteArraySink
	 */
	public DownloadTask postText(String path, String stringBody, TransferCallback callback, NameValuePair... headers) {
		return enqueuePost(path, null, null, null, stringBody, callback, headers);
	}

	/**
	 * 发送请求，返回DownloadTask
	 * 
	 * @param callback 为null时默认为ByteArraySink
	 */
	public DownloadTask postForm(String path, ArrayList<NameValuePair> params, TransferCallback callback, NameValuePair... headers) {
		// Unlike post, this goes through enqueuePost, so timeoutSeconds and rangeStart stay at 0.
		return enqueuePost(path, null, params, null, null, callback, headers);
	}

	/**
	 * 发送请求，返回DownloadTask
	 * 
	 * @param callback 为null时默认为ByteArraySink
	 */
	public DownloadTask postMultipart(String path, ArrayList<NameValuePair> params, HashMap<String, FormPart> parts, TransferCallback callback, NameValuePair... headers) {
		// Params and parts are sent together; an empty parts map counts as none.
		return enqueuePost(path, null, params, parts, null, callback, headers);
	}

	/**
	 * 设置是否缓存数据，默认：true（缓存数据）
	 */
	public void setCacheEnabled(boolean cacheEnabled) {
		// Takes effect only for requests enqueued after this call.
		this.cacheEnabled = cacheEnabled;
	}
}
