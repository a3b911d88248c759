package app.lib.http.model;

/**
 * How a POST request's parameters are sent.
 */
public enum BodyType {
    /** A form body, or a multipart body when a parameter is a file. */
    FORM
}
