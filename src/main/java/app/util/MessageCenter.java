/*
 * Static wrapper over receiver registration and ordered sending. All calls go through the
 * application context from BaseApplication, so registrations are tied to no activity. Register and
 * unregister must be given the same receiver object.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The app's broadcasts through the application context: receivers are registered for this app's
 * own broadcasts only, and broadcasts go to this app's package (all its processes).
 */
public class MessageCenter {

    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = BaseApplication.getContext();
        // API 33 and later take an explicit export flag, and RECEIVER_NOT_EXPORTED keeps other
        // apps from reaching the receiver. Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void sendOrdered(Intent intent) {
        Context context = BaseApplication.getContext();
        // Setting the package limits delivery to this app; without it, the ordered broadcast would
        // reach any matching receiver on the device.
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    public static void unregister(BroadcastReceiver receiver) {
        BaseApplication.getContext().unregisterReceiver(receiver);
    }
}
