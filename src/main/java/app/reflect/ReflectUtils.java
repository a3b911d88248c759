/*
 * Walks from the target's runtime class upward, so a field that a subclass redeclares under the
 * same name hides the superclass's field.
 */
package app.reflect;

import java.lang.reflect.Field;

public class ReflectUtils {

    /**
     * Reads a declared field, private ones included, from the target's class or the nearest
     * superclass that declares it. Null when no class declares the field.
     */
    public static Object getFieldValue(Object target, String name) {
        // A null target throws here; a static field of that name is read as well, since Field.get
        // ignores the target for statics.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // declared higher up, if at all
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
