package com.example.framework.annotation;

/**
 * Marks the framework's base classes.
 */
public @interface BaseAnnotation {
}
