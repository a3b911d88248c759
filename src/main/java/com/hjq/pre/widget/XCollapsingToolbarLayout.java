/*
 * Extends CollapsingToolbarLayout to keep whether its scrims are shown as a pinned flag and report
 * each change of that flag to an optional listener. The flag starts false and changes only in
 * setScrimsShown, so isPinned() returns the last distinct value passed there.
 */
package com.hjq.pre.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 *    desc   : 可监听下沉状态变化的折叠布局
 */
public final class XCollapsingToolbarLayout extends CollapsingToolbarLayout {

    /** 是否下沉 */
    private boolean pinned;

    /** 下沉之后的监听器 */
    @Nullable
    private OnPinnedChangeListener onPinnedChangeListener;

    public XCollapsingToolbarLayout(Context context) {
        super(context);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With a null listener the pinned flag is still tracked; only the callbacks are skipped.
     */
    public void setOnPinnedChangeListener(@Nullable OnPinnedChangeListener listener) {
        onPinnedChangeListener = listener;
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * Whether the scrims are shown is stored as the pinned state. Super always receives true for
     * animate, whatever the caller passed.
     */
    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        super.setScrimsShown(shown, true);

        // Only real changes notify; for example calls with true, true, false give two callbacks,
        // true and then false.
        if (pinned == shown) {
            return;
        }
        pinned = shown;
        if (onPinnedChangeListener == null) {
            return;
        }
        // Called after super has applied the scrim change, so the listener sees the layout already
        // updated.
        onPinnedChangeListener.onPinnedChanged(this, shown);
    }

    public interface OnPinnedChangeListener {

        /**
         * 下沉状态发生改变
         */
        void onPinnedChanged(XCollapsingToolbarLayout layout, boolean pinned);
    }
}
