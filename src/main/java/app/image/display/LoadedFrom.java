/*
 * Marks where a bitmap came from: network, disc cache or memory cache.
 */
package app.image.display;

public enum LoadedFrom {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
