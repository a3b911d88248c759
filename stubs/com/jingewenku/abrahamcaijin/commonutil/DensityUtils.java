package com.jingewenku.abrahamcaijin.commonutil;

import android.content.Context;

/**
 * Stand-in for CommonUtilLibrary's {@code DensityUtils} (not served): dp to pixels.
 */
public final class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
