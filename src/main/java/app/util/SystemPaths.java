/*
 * Returns the process's working directory from the user.dir system property.
 */
package app.util;

public class SystemPaths {

    public static String getUserDir() {
        return System.getProperty("user.dir");
    }
}
