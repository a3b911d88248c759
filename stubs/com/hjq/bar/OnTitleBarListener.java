/*
 * Has only left and right callbacks, unlike the TitleBar library's listener, which also has
 * onTitleClick.
 */
package com.hjq.bar;

import android.view.View;

/**
 * Stand-in for the TitleBar library's {@code OnTitleBarListener} (not served).
 */
public interface OnTitleBarListener {

    default void onLeftClick(View view) {
    }

    default void onRightClick(View view) {
    }
}
