/*
 * Builds the user-visible notification channel name from the application label, through the
 * package manager.
 */
package app.util;

import android.content.Context;

public class ChannelUtils {

    /**
     * The name users see for the app's notification channel: the app's label.
     */
    public static CharSequence getChannelName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }
}
