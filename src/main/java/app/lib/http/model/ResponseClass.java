/*
 * getType reads the first type argument of the subclass's generic superclass, so the subclass must
 * name a concrete type argument for it to work.
 */
package app.lib.http.model;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The type a synchronous response is parsed into, captured by an anonymous subclass:
 * {@code new ResponseClass<HttpData<String>>() {}}.
 */
public abstract class ResponseClass<T> {

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
