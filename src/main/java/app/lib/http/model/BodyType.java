package app.lib.http.model;

/**
 * How a POST request's parameters are sent.
 */
public enum BodyType {
    /** A form body of the api object's fields. */
    FORM
}
