/*
 * DownloadRequest sends name() as the verb; HttpRequest sends every non-GET as POST.
 */
package app.lib.http.model;

public enum HttpMethod {
    GET, POST
}
