/*
 * Null-tolerant list check, so callers can skip a separate null test.
 */
package app.util;

import java.util.List;

public class CollectionUtils {

    /**
     * True for a null list as well as an empty one.
     */
    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
