/*
 * HttpRequest.api reads getApi once and appends it to the server host.
 */
package app.lib.http.config;

/**
 * A request: its path on the server; its non-static fields are sent as the parameters.
 */
public interface IRequestApi {
    String getApi();
}
