/*
 * Helper for encoding URL paths: a space becomes %20 and slashes stay as they are.
 */
package app.util;

import android.net.Uri;

public class UrlUtil {

    /**
     * Percent-encodes a path for use in a URL, keeping its '/' separators.
     */
    public static String encode(String path) {
        return Uri.encode(path, "/");
    }
}
