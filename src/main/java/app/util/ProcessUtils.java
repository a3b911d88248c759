/*
 * Finds the name of the running process by matching this process's pid against the activity
 * manager's list of running app processes.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {

    /**
     * The name of the process this code runs in, or null when the system doesn't list it.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a missing list gives null rather than an exception.
        if (manager == null || manager.getRunningAppProcesses() == null)
            return null;
        int pid = Process.myPid();
        // The list is fetched again here; if no entry has this pid, the loop falls through to
        // null.
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid)
                return info.processName;
        }
        return null;
    }
}
