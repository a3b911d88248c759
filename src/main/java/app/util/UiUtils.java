/*
 * Converts dp to px, rounding to the nearest whole pixel.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;

public class UiUtils {

    public static int dpToPx(Context context, float dp) {
        // At density 2.75, 60 dp becomes 165 px. At density 1, 1.5 dp rounds up to 2 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Uses the system's display metrics, for callers that have no context.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
