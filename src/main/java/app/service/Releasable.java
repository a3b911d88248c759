/*
 * Marks services whose release() the registry calls when they are unregistered.
 */
package app.service;

public interface Releasable {

    void release();
}
