package app.lib.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marker on a method that needs the network; no aspect acts on it in this build.
 */
@Target(ElementType.METHOD)
public @interface RequiresNetwork {
}
