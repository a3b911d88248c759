/*
 * Immutable pair of strings; either part may be null, since the constructor stores what it gets
 * unchecked.
 */
package e.k.a.g;

/**
 * A key and its value, used for query and form parameters and for request headers.
 */
public class NameValuePair {

    private final String key;
    private final String value;

    public NameValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
