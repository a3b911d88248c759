/*
 * Method-only annotation with one required String array element, written as @Permissions({...}).
 */
package app.lib.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marker naming the permissions a method needs; no aspect acts on it in this build.
 */
@Target(ElementType.METHOD)
public @interface Permissions {
    String[] value();
}
