/*
 * WebView that shares vertical drags with a nested scrolling parent through
 * NestedScrollingChildHelper. On each move it first offers the delta to the parent. It then works
 * out how much the page could take if only the top edge limited it, and reports the rest back to
 * the parent. While the parent consumes or the view moves in the window, the WebView's own gesture
 * is cancelled; when the parent stops, a synthetic down restarts it at the current point.
 * nestedOffsetY accumulates those window shifts for the gesture.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class NestedWebView extends WebView implements NestedScrollingChild {

    private final NestedScrollingChildHelper childHelper;
    /**
     * Reused output buffers for the helper, window offset and consumed amounts; index 1 is the
     * vertical axis.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    /**
     * Last finger y in view coordinates, corrected for window shifts. If the parent's scroll moves
     * the view up 20 px, scrollOffset[1] is -20 and a still finger reads 20 px lower; lastTouchY
     * moves by the same amount, so no movement is counted.
     */
    private int lastTouchY;
    /**
     * True while the parent is taking the drag and the WebView's own gesture has been cancelled.
     */
    private boolean nestedDragging;
    private int nestedOffsetY;

    public NestedWebView(Context context) {
        super(context);
        // The helper must exist before setNestedScrollingEnabled, which delegates to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }


    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // During moves the WebView receives this copy, shifted only by this move's window offsets;
        // it is recycled before returning.
        MotionEvent copyEvent = MotionEvent.obtain(event);
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            // Each gesture starts with no accumulated window shift.
            nestedOffsetY = 0;
        }

        // y is read before the offset below, so touch tracking stays in raw view coordinates.
        int y = (int) event.getY();
        // 处理offset到事件中
        event.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                nestedDragging = false;
                lastTouchY = y;
                // Declares vertical nested scrolling to any cooperating parent for this gesture.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which scrolls content down.
                int deltaY = lastTouchY - y;
                // 向父View分发滑动事件
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // The parent's share is removed before the WebView's share is computed.
                    deltaY -= scrollConsumed[1];
                    copyEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // 滑动子View部分
                lastTouchY = y - scrollOffset[1];
                int oldY = getScrollY();
                // Only the top edge limits the page here. Example: from scroll 30, a delta of -50
                // gives 0, so 30 is consumed and -20 goes to the parent. The page itself moves
                // later through super.onTouchEvent.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    // Applies the same window-shift correction for movement caused by the parent's
                    // post-scroll.
                    lastTouchY -= scrollOffset[1];
                    copyEvent.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // 处理是否拖动事件
                if (scrollConsumed[1] != 0 || scrollOffset[1] != 0) {
                    // 拖动开始，取消WebView自身的触摸
                    if (!nestedDragging) {
                        // Any parent consumption or window shift on this move switches to nested
                        // drag mode.
                        nestedDragging = true;
                        // A cancel makes the WebView drop its gesture in progress so it does not
                        // scroll along with the parent; it is sent once per switch into drag mode.
                        MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                        super.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                } else {
                    // 父View未消费滑动，交给WebView处理
                    if (nestedDragging) {
                        nestedDragging = false;
                        // Replaying this move as a down restarts the WebView's gesture from the
                        // current point, so the travel the parent used is not applied to the page.
                        copyEvent.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(copyEvent);
                    } else {
                        result = super.onTouchEvent(copyEvent);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Nested scrolling also ends when a second finger goes down or up, not only on up
                // or cancel.
                stopNestedScroll();
                result = super.onTouchEvent(event);
                break;
        }
        copyEvent.recycle();
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
