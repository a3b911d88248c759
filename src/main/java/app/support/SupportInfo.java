/*
 * Empty final class with no members, which cannot be subclassed.
 */
package app.support;

public final class SupportInfo {
}
