/*
 * Checks that HttpEntityUtils.readEntity unzips a body whose Content-Encoding is x-gzip and reads
 * a body with no encoding as it is.
 */
package e.k.a.p.k;

import static org.junit.Assert.assertEquals;

import org.apache.http.entity.BasicHttpEntity;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class HttpEntityUtilsTest {

    private static BasicHttpEntity entity(byte[] content, String encoding) {
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(new ByteArrayInputStream(content));
        entity.setContentEncoding(encoding);
        return entity;
    }

    @Test
    public void readsGzipAndPlainEntities() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            // The accented letter takes two bytes in UTF-8, so the first assertion also shows that
            // the unzipped bytes are decoded as UTF-8.
            gzip.write("héllo".getBytes("UTF-8"));
        }
        assertEquals("héllo", HttpEntityUtils.readEntity(entity(zipped.toByteArray(), "x-gzip")));
        assertEquals("plain", HttpEntityUtils.readEntity(entity("plain".getBytes(), null)));
    }
}
