/*
 * Callback that reports success or failure, with a Bundle that may be null.
 */
package app.sliding.fragment;

import android.os.Bundle;


public interface ResultListener {
    public void onResult(boolean isSuccess, @org.jetbrains.annotations.Nullable Bundle bundle);
}
