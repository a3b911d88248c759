package app.lib.http.model;

/**
 * When a cached response may answer a request. No response cache is kept by this layer, so a
 * request always reaches the server: a fresh install, which has nothing cached, still gets its
 * answers.
 */
public enum CacheMode {
    /** Answer from a cache that is still within its cache time; there is none, so ask the server. */
    USE_CACHE_ONLY
}
