/*
 * Float interpolation helper: with to 10, from 0, fraction 0.5 and base 2 it returns 7.
 */
package app.util;

public class MathUtils {

    /**
     * Linear step from base towards to: (to - from) * fraction + base.
     */
    public static float interpolate(float to, float from, float fraction, float base) {
        return (to - from) * fraction + base;
    }
}
