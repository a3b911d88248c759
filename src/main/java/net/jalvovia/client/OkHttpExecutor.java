/*
 * Runs one HTTP GET or POST per call through OkHttp and streams the response body into a
 * TransferCallback, recording the outcome in a DownloadTask that is returned rather than thrown.
 * execute is the single path: it checks the network handler and url, lets the handler rewrite the
 * url and pick a proxy, builds a fresh client with buildClient and a request with buildRequest,
 * then reads the body in buffer-sized chunks. The callback is driven in order through open,
 * takeOverResponse, onStart, writeBuffer per chunk and onComplete, and close follows once open has
 * returned true. A refusal at any step stops the run and leaves a negative state in the task.
 */
package net.jalvovia.client;

import android.text.TextUtils;

import core.AppConfig2;
import app.download2.DownloadManager;
import app.download2.DownloadTask;
import app.download2.NetworkConfig;
import app.download2.NetworkHandler;
import app.download2.TransferCallback;
import e.k.a.p.k.HttpUtils;
import app.core.sdk.log.Logger;
import e.k.a.g.NameValuePair;
import app.core.sdk.stats.StatsReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OkHttpExecutor implements DownloadManager {

	private static final String TAG = "OkHttpExecutor";

	/**
	 * Written before every multipart field and announced in the Content-Type header; the closing
	 * marker is this value followed by two dashes.
	 */
	private static final String MULTIPART_BOUNDARY = "---------------------------7d4a6d158c9";

	/**
	 * Sets headers in four layers: a Range header when a resume offset is given, the network
	 * handler's headers for this url, the caller's own headers, then the configured user agent.
	 * Request.Builder.header replaces earlier values of the same name, so a later layer wins, and
	 * a caller header overrides a handler header with that name.
	 */
	private void applyHeaders(Request.Builder requestBuilder, String url, RequestOptions requestOptions, DownloadTask downloadTask){

		if(requestOptions != null) {
			long rangeStart = requestOptions.rangeStart;
			if (rangeStart > 0) {
				// For rangeStart 1000 this sends "bytes=1000-" and records 1000 in the task.
				requestBuilder.header("RANGE", "bytes=" + rangeStart + "-");
				downloadTask.rangeStart = rangeStart;
			}
		}

		List<NameValuePair> headers = NetworkConfig.getInstance().getNetworkHandler().getHeaders(url, requestOptions.retryReadData);

		if(headers != null){

			for (NameValuePair headerPair : headers) {
				requestBuilder.header(headerPair.getKey(), headerPair.getValue());
			}
		}

		if(requestOptions.headers != null){

			for (String headerKey : requestOptions.headers.keySet()) {

				requestBuilder.header(headerKey, requestOptions.headers.get(headerKey));
			}
		}

		if(!TextUtils.isEmpty(AppConfig2.getInstance().getUserAgent())) {
			requestBuilder.header("User-agent", AppConfig2.getInstance().getUserAgent());
		}

		// Asks for an uncompressed body; a gzip Content-Encoding in the reply is still unwrapped
		// in execute.
		requestBuilder.header("Accept-Encoding", "identity");
	}

	/**
	 * Builds a new OkHttpClient on each call, so proxy, TLS setup and timeouts are chosen per
	 * request and no client is shared between calls. A null url fails here with an IOException,
	 * which execute reports as -11.
	 */
	private OkHttpClient buildClient(String url,TaskError proxy,RequestOptions requestOptions) throws IOException,NoSuchAlgorithmException,KeyManagementException{
		
		if(url == null){

			throw new IOException("url is empty");
		}

		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		
		// Any value other than NO_PROXY is read as an HTTP proxy, with the host in message and
		// the port in code; otherwise no proxy is used.
		if(proxy != null && proxy != NO_PROXY){

			Proxy httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.message,proxy.code));

			clientBuilder.proxy(httpProxy);

		}else{
			clientBuilder.proxy(Proxy.NO_PROXY);
		}

		// Both the TLS context and the client's socket factory use the trust manager from
		// AppConfig2, so certificate checks follow whatever that manager decides.
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] {AppConfig2.getInstance().getTrustManager()}, null);

		clientBuilder.sslSocketFactory(sslContext.getSocketFactory(), AppConfig2.getInstance().getTrustManager());

		// Host names are checked by handing each one to the platform's default HttpsURLConnection
		// verifier.
		clientBuilder.hostnameVerifier(new HostnameVerifier(){
			@Override
			public boolean verify(String hostname, SSLSession sslSession) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
			}
		});

		// A positive timeoutSeconds in the options replaces the configured timeout; either way the
		// value is in seconds and covers both connect and read, so 30 gives 30 s each.
		int timeoutSeconds = AppConfig2.getInstance().getTimeout();
		if(requestOptions != null){
			
			if(requestOptions.timeoutSeconds > 0){
				
				timeoutSeconds = requestOptions.timeoutSeconds;
			}
		}

		clientBuilder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
		clientBuilder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);

		return clientBuilder.build();
	}

	/**
	 * Chooses the body by precedence: a GET carries params as a query string; a POST uses a
	 * non-empty stringBody first, then a streaming body, then multipart parts, then form-encoded
	 * params, and otherwise an empty form body. Params go into the url only in the GET, stringBody
	 * and body branches; multipart sends them as fields and the form branch as the body itself.
	 */
	private Request buildRequest(Request.Builder requestBuilder,boolean isGetRequest,String url,RequestOptions requestOptions, DownloadTask downloadTask) throws IOException {

		applyHeaders(requestBuilder, url, requestOptions, downloadTask);

		if(isGetRequest){

			String newUrl = url;

			if(requestOptions != null && requestOptions.params != null) {

				newUrl = HttpUtils.appendQuery(url, requestOptions.params);
			}

			requestBuilder.url(newUrl).get();

		}else{

			if(requestOptions != null){

				if(!TextUtils.isEmpty(requestOptions.stringBody)){

					String newUrl = url;

					if(requestOptions.params != null){

						newUrl = HttpUtils.appendQuery(url, requestOptions.params);
					}

					// The length is the byte count of getBytes() in the platform default charset,
					// the same bytes that are posted, so header and body agree.
					requestBuilder.header("Content-Length", "" + requestOptions.stringBody.getBytes().length);

					requestBuilder.url(newUrl).post(RequestBody.create(requestOptions.stringBody.getBytes()));

				}else if(requestOptions.body != null){

					String newUrl = url;

					if(requestOptions.params != null){

						newUrl = HttpUtils.appendQuery(url, requestOptions.params);
					}

					// Content-Length comes from body.contentLength(), while writeTo first copies
					// the whole body into memory and then writes it to OkHttp's sink in one call.
					requestBuilder.header("Content-Length", "" + requestOptions.body.contentLength());

					requestBuilder.url(newUrl).post(new RequestBody() {
						@Nullable
						@Override
						public MediaType contentType() {

							return null;
						}

						@Override
						public void writeTo(@NotNull BufferedSink sink) throws IOException {

							ByteArrayOutputStream baos = new ByteArrayOutputStream();

							requestOptions.body.writeTo(baos);

							sink.write(baos.toByteArray());

							baos.flush();
						}
					});

				}else if(requestOptions.parts != null ){

					requestBuilder.header("Content-Type", "multipart/form-data;boundary=" + MULTIPART_BOUNDARY);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					if(requestOptions.params != null){

						// Each plain param becomes a field: boundary line, Content-Disposition
						// with its name, a blank line, then the value passed through
						// HttpUtils.encodeComponent.
						for(int i = 0 ; i < requestOptions.params.size(); i++){

							NameValuePair param = requestOptions.params.get(i);

							baos.write(("--" + MULTIPART_BOUNDARY + "\r\n").getBytes());

							baos.write(("Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + "\r\n").getBytes());

							baos.write("\r\n".getBytes());

							baos.write((HttpUtils.encodeComponent(param.getValue()) + "\r\n").getBytes());
						}
					}

					// Each part becomes a file field named by its key, with filename from
					// formPart.name (encoded), its contentType, a blank line, the raw bytes and a
					// CRLF before the next boundary.
					for(String partName : requestOptions.parts.keySet()){

						FormPart formPart = requestOptions.parts.get(partName);

						baos.write(("--" + MULTIPART_BOUNDARY + "\r\n").getBytes());

						baos.write(("Content-Disposition: form-data; name=\"" + partName + "\"" +
								"; filename=\"" + HttpUtils.encodeComponent(formPart.name) + "\"" + "\r\n").getBytes());

						baos.write(("Content-Type: " + formPart.contentType + "\r\n").getBytes());

						baos.write("\r\n".getBytes());

						baos.write(formPart.data);

						baos.write("\r\n".getBytes());
					}

					// With no params and no parts, the body is only this closing line; its length,
					// taken after it is written, becomes Content-Length.
					baos.write(("--" + MULTIPART_BOUNDARY + "--\r\n").getBytes());

					requestBuilder.header("Content-Length", "" + baos.toByteArray().length);

					requestBuilder.url(url).post(RequestBody.create(baos.toByteArray()));

				}else{

					if(requestOptions.params != null){

						// Params are joined by HttpUtils.buildQuery and sent as the form-encoded
						// body, with their byte count as Content-Length.
						byte[] postData = HttpUtils.buildQuery(requestOptions.params).getBytes();

						requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");
						requestBuilder.header("Content-Length", "" + postData.length);

						requestBuilder.url(url).post(RequestBody.create(postData));

					}else{

						requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");

						requestBuilder.url(url).post(RequestBody.create("".getBytes()));
					}
				}

			}else{

				// With no options at all a POST is still sent, carrying an empty form-encoded
				// body.
				requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");

				requestBuilder.url(url).post(RequestBody.create("".getBytes()));
			}
		}

		Request request = requestBuilder.build();

		return request;
	}

	/**
	 * Goes to the Logger only when logging is enabled, but every message is passed to
	 * StatsReporter regardless.
	 */
	private void log(String msg){
		
		if(AppConfig2.getInstance().isLogEnabled()) {

			Logger.log(TAG, msg);
		}

		StatsReporter.record(msg);
	}

	/**
	 * The task's state tells how the run ended: -7 no handler or no network, -6 empty url, -5 open
	 * refused, -8 response taken over, -1 onStart refused, -2 writeBuffer refused, -3 status other
	 * than 200 or 206, -11 I/O failure, -4 any other failure.
	 */
	private DownloadTask execute(boolean isGet,String url,RequestOptions requestOptions,TransferCallback callback){

		String originalUrl = url;
		
		log("method: " + (isGet ? "Get" : "Post") + ", execute :" + url);

		DownloadTask downloadTask = new DownloadTask();

		downloadTask.listener = callback;
		
		NetworkHandler networkHandler = NetworkConfig.getInstance().getNetworkHandler();

		// Checked before the url, so a missing network wins over an empty url; these early returns
		// happen before open, so close is never called for them.
		if(networkHandler == null || !networkHandler.isNetworkAvailable()){

			downloadTask.state = -7;

			if(callback != null){

				try {

					callback.onError(-7);

				} catch (Throwable e) {

					e.printStackTrace();
				}
			}

			return downloadTask;
		}

		if(TextUtils.isEmpty(url)){

			if(callback != null){

				try {

					callback.onError(-6);

				} catch (Throwable e) {

					e.printStackTrace();
				}
			}
			
			downloadTask.state = -6;

			return downloadTask;
		}
		
		// Set once the callback has accepted the url and opened its output; see the finally below.
		boolean opened = false;

		// The response and the stream read from it, closed in the finally below on every path.
		Response response = null;

		InputStream inputStream = null;

		try {

			url = networkHandler.buildUrl(isGet,url,requestOptions);

			// fall back to the url as passed in
			if(TextUtils.isEmpty(url)){

				url = originalUrl;
			}

			// The rewritten url is the one kept in the task, passed to open and used to pick the
			// proxy and build the request.
			downloadTask.url = url;

			if(callback != null){

				if(!callback.open(url)){

					downloadTask.state = -5;

					return downloadTask;
				}

				opened = true;
			}

			// The proxy is chosen for the rewritten url; null or NO_PROXY makes buildClient
			// connect directly.
			TaskError proxy = networkHandler.getProxy(url, requestOptions.retryReadData);

			OkHttpClient okHttpClient = buildClient(url,proxy,requestOptions);

			// startTime first measures the time until the response arrives (responseTime), then is
			// reset before the read loop to measure readTime.
			long startTime = System.currentTimeMillis();

			Request.Builder requestBuilder = new Request.Builder();

			applyHeaders(requestBuilder,url,requestOptions,downloadTask);

			Request request = buildRequest(requestBuilder,isGet, url, requestOptions, downloadTask);

			// Blocks until the response headers arrive; a connection or timeout failure surfaces
			// as an IOException and ends as -11.
			response = okHttpClient.newCall(request).execute();

			OutputStream responseBody = null;

			int responseCode = response.code();

			String transferEncoding = response.header("Transfer-Encoding");

			if(transferEncoding != null ){

				// The chunked flag is kept in the task and passed on to the callback.
				if("chunked".equalsIgnoreCase(transferEncoding)){

					downloadTask.chunked = true;
				}
			}

			InputStream is = response.body().byteStream();

			String contentType  = response.header("Content-Type");

			String contentEncoding = response.header("Content-Encoding");

			// the callback may take over the response stream itself
			if(callback != null){

				// If the callback takes the stream, the run ends as -8 before status or timing is
				// recorded; inputStream is still null here, so the finally block closes only the
				// response.
				if(callback.takeOverResponse(is, responseBody, responseCode, contentType, contentEncoding,response.body().contentLength(),false,downloadTask.chunked)){

					downloadTask.state = -8;

					return downloadTask;
				}
			}

			downloadTask.responseTime = System.currentTimeMillis() - startTime;

			downloadTask.responseCode = responseCode;

			log("statusCode :" + responseCode);
			
			// Only 200 and 206 (partial content for a ranged request) are read; any other status
			// goes to onError as the status code itself.
			if (responseCode == 200 || responseCode == 206){

				if(Logger.isDebugEnabled()){

					Headers headers = response.headers();

					for(String name : headers.names()){

						List<String> headerValues = headers.values(name);
						if(headerValues != null){

							for(int i = 0 ; i < headerValues.size(); i++){

								log("header name: " + name + ", value: " + headerValues.get(i));
							}
						}
					}
				}
				
				// OkHttp reports -1 when the length is unknown, as with chunked replies; the value
				// is passed to onStart together with the requested range start.
				long contentLength = response.body().contentLength();

				downloadTask.contentLength = contentLength;

				// Whether the body is gzip decides the unwrapping below.
				downloadTask.gzip = "gzip".equals(contentEncoding);

				log("contentLength : " + contentLength + ", trunked : " + downloadTask.chunked + ", gzip: " + downloadTask.gzip);
				
				if(callback != null){

					// A false here ends the run as -1 before any body bytes are read.
					if(!callback.onStart(requestOptions.rangeStart,contentLength)){

						downloadTask.state = -1;

						return downloadTask;
					}

				}
				
				inputStream = is;

				// The gzip wrapper reads from the response stream, so contentLength counts
				// compressed bytes while writeBuffer receives decompressed ones.
				if(downloadTask.gzip){

					inputStream = new GZIPInputStream(inputStream);
				}
					
				// Reads use 10240 bytes unless bufferSize is positive.
				int bufferSize = 10240;

				if(requestOptions.bufferSize > 0){

					bufferSize = requestOptions.bufferSize;
				}

				byte[] buffer = new byte[bufferSize];

				int count = 0;
				
				startTime = System.currentTimeMillis();

				// A read may return fewer bytes than the buffer holds: with 10240 per read, a
				// 25000-byte body takes at least three reads, such as 10240, 10240 and 4520. The
				// loop ends when read returns -1 at end of stream, or 0.
				while ((count = inputStream.read(buffer,0,bufferSize)) > 0){
					
					if(callback != null){

						// A false stops reading with -2, but readTime is still set and the task
						// returned; onChunkRead is told only the counts of chunks the callback
						// accepted.
						if(!callback.writeBuffer(buffer, 0, count)){

							downloadTask.state = -2;

							break;
						}
					}

					networkHandler.onChunkRead(count);
				}

				downloadTask.readTime = System.currentTimeMillis() - startTime;

			 	if(callback != null && downloadTask.isCompleted()){
					
			 		callback.onComplete();
				}

				return downloadTask;

			} else {

				downloadTask.state = -3;

				if(callback != null){

					// This call sits outside its own try, so an exception from it falls to the
					// Throwable catch below, which calls onError again with -4 and sets the state
					// to -4.
					callback.onError(responseCode);
				}
			}

		// I/O failures are reported as -11, every other failure as -4
		} catch (IOException e) {

			if(callback != null){

				try {

					callback.onError(-11);

				}catch(Throwable throwable){

					throwable.printStackTrace();
				}
			}

			downloadTask.state = -11;

			Logger.error("",e);

			e.printStackTrace();

		} catch (NoSuchAlgorithmException e) {

			if(callback != null){

				try {

					callback.onError(-4);

				}catch(Throwable throwable){

					throwable.printStackTrace();
				}
			}

			// Both TLS setup failures from buildClient end as -4, like any other non-I/O failure.
			downloadTask.state = -4;

			Logger.error("",e);

			e.printStackTrace();

		}catch(KeyManagementException e){

			if(callback != null){

				try {

					callback.onError(-4);

				}catch(Throwable throwable){

					throwable.printStackTrace();
				}
			}

			downloadTask.state = -4;

			Logger.error("",e);

			e.printStackTrace();
		}catch (Throwable throwable) {

			if(callback != null){

				try {

					callback.onError(-4);

				}catch(Throwable t){

					t.printStackTrace();
				}
			}

			downloadTask.state = -4;

			Logger.error("",throwable);

			throwable.printStackTrace();
		} finally {

			// close closes what open opened, whatever the outcome.
			if(opened){

				try {

					callback.close();

				}catch(Throwable throwable){

					throwable.printStackTrace();
				}
			}

			// Closing the gzip wrapper ends its inflater; closing the response frees the connection.
			if(inputStream != null){

				try {

					inputStream.close();

				}catch(IOException e){

					e.printStackTrace();
				}
			}

			if(response != null){

				response.close();
			}
		}


		// Reached after a status other than 200 or 206 or after a caught failure; the task carries
		// the state set above.
		return downloadTask;
	}
    
	/**
	 * submitGet always sends a GET.
	 */
	@Override
	public DownloadTask submitGet(String url, RequestOptions requestOptions, TransferCallback callback) {

		return execute(true, url, requestOptions,callback);
	}

	/**
	 * submitPost always sends a POST.
	 */
	@Override
	public DownloadTask submitPost(String url, RequestOptions requestOptions, TransferCallback callback) {

		return execute(false, url, requestOptions,callback);
	}
}
