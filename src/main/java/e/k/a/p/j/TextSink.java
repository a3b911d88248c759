/*
 * Adds a way to read the bytes collected by ByteArraySink back as text, decoding them as UTF-8.
 */
package e.k.a.p.j;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

public class TextSink extends ByteArraySink {

    public String readText() throws IOException {
        // The result stays null until onComplete runs with a buffer, for example after an error or
        // when onStart never ran.
        if (getResult() == null) {
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(this.getResult());
        StringWriter buffer = new StringWriter();
        char[] bs = new char[1024];
        int n;
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            while ((n = reader.read(bs)) != -1) {
                buffer.write(bs, 0, n);
            }
        } finally {
            in.close();
        }
        return buffer.toString();

    }
}
