/*
 * Reads an HTTP entity's body as text, inflating it first when the Content-Encoding header
 * mentions gzip. readEntity picks the path through isGzipEncoded. A null entity yields null from
 * readEntity but an exception from readGzip.
 */
package e.k.a.p.k;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;

public class HttpEntityUtils {

	public static String readGzip(HttpEntity entity) throws IllegalStateException, IOException {
		String charset = "UTF-8";
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		InputStream instream = entity.getContent();

		instream = new GZIPInputStream(instream);

		StringWriter buffer = new StringWriter();
		char[] bs = new char[1024];
		int n;
		try {
			// Decodes as UTF-8 regardless of any charset the entity declares.
			Reader reader = new BufferedReader(new InputStreamReader(instream, charset));
			while ((n = reader.read(bs)) != -1) {
				buffer.write(bs, 0, n);
			}
		} finally {
			instream.close();
		}
		return buffer.toString();
	}

	public static boolean isGzipEncoded(HttpEntity resEntity) throws IllegalStateException, IOException {
		if (resEntity == null)
			return false;
		Header contentEncoding = resEntity.getContentEncoding();
		if (contentEncoding == null)
			return false;
		String encoding = contentEncoding.getValue();
		if (encoding == null)
			return false;

		// A substring test, so values such as x-gzip also count.
		return (encoding.contains("gzip"));
	}

	public static String readEntity(HttpEntity entity) throws ParseException, IOException {

		if (entity == null) {
			return null;
		}

		if (isGzipEncoded(entity)) {
			return readGzip(entity);
		} else {
			// EntityUtils uses the entity's declared charset and falls back to ISO-8859-1.
			return EntityUtils.toString(entity);
		}
	}

}
