package com.template.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marker on a method; no aspect acts on it in this build.
 */
@Target(ElementType.METHOD)
public @interface SingleClick {
}
