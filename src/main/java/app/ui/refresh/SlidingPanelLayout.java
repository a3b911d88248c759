/*
 * Sliding-pane container with a switch that turns drag handling on or off. When dragging is off,
 * both touch entry points return false before reaching the parent logic, so the pane can't be
 * dragged and touches reach the children. It also stores the sliding content view and offers the
 * pane slide listener type under its own name.
 */
package app.ui.refresh;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * SlidingPaneLayout whose dragging can be switched off. The content view is the child that
 * slides; opening the pane slides it away.
 */
public class SlidingPanelLayout extends SlidingPaneLayout {
    private boolean dragEnabled = true;
    private View contentView;

    public SlidingPanelLayout(Context context) {
        super(context);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** With dragging off, touches pass to the content view. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here means the layout consumes no touches while dragging is off.
        return dragEnabled && super.onTouchEvent(ev);
    }

    /**
     * Empty subtype, so callers can declare listeners with SlidingPanelLayout's own name.
     */
    public interface PanelSlideListener extends SlidingPaneLayout.PanelSlideListener {
    }
}
