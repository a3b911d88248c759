/*
 * Adds vertical drag scrolling with an inertial fling to a layer group whose content is taller
 * than its host. On the down event, shouldIntercept starts a VelocityTracker, and it claims the
 * gesture once vertical travel beats horizontal travel and the touch slop. handleTouch then moves
 * the offset within the range from host height minus content height up to 0, and on release starts
 * a Scroller fling in the same range. While the Scroller runs, each advance call reads its
 * position and applies it with scrollTo, so a fling only moves while frames keep advancing.
 */
package app.anim.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 实现了惯性滚动的 FlingScrollLayerGroup
 */
public class FlingScrollLayer extends LayerGroup {

    /**
     * Runs the fling started on release; advance polls it, and a new down event aborts it.
     */
    private Scroller scroller;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * These three are pixel and pixels-per-second limits, scaled for the display by
     * ViewConfiguration in initScroller.
     */
    private float touchSlop = 0;
    private float minFlingVelocity = 0;
    private float maxFlingVelocity = 0;
    /**
     * Set once shouldIntercept recognizes a vertical drag; after that later moves are claimed
     * without rechecking, until the up event in handleTouch clears it or a new down resets it.
     */
    private boolean isDragging = false; // 是否正在拖动
    /**
     * Obtained or cleared on each down event in shouldIntercept, then recycled and set to null on
     * the up event in handleTouch; trackVelocity does nothing while it is null.
     */
    private VelocityTracker velocityTracker;

    public FlingScrollLayer(AnimationController layerHost) {
        super(layerHost);
        // initScroller reads the host's Context, so the host passed in must already be usable
        // here.
        initScroller();
    }

    public static FlingScrollLayer create(AnimationController layerHost) {
        return new FlingScrollLayer(layerHost);
    }

    @Override
    public boolean shouldIntercept(MotionEvent ev) {
        if (!isScrollable() || !isEnabled()) {
            return super.shouldIntercept(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && isDragging) {
            return true;
        }

        float xPosition = ev.getX();
        float yPosition = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                stopFling();
                startVelocityTracking();
                trackVelocity(ev);
                // The down point is the reference for the slop test below, and this method never
                // moves it on later moves, so the test measures total travel since the down.
                // Example: slop 8, down at y=100, move to y=106 and x=101: 6 > 1 but 6 < 8, so no
                // drag yet.
                lastTouchX = xPosition;
                lastTouchY = yPosition;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging
                        // 垂直方向移动大于水平方向
                        && Math.abs(yPosition - lastTouchY) > Math.abs(xPosition - lastTouchX)
                        // 当前Y轴移动距离大于一个阈值
                        && Math.abs(yPosition - lastTouchY) > touchSlop) {
                    isDragging = true;
                }
        }
        // A down event always returns false here, so the down itself goes on to the children.
        return isDragging;
    }

    @Override
    public boolean handleTouch(MotionEvent ev) {
        if (!isScrollable() || !isEnabled()) {
            return super.handleTouch(ev);
        }
        final int action = ev.getAction();
        float xPosition = ev.getX();
        float yPosition = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = xPosition;
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                int negativeHeight = -getHeight();
                // The offset this move would produce: the current offset plus the finger's travel
                // since the last reference point.
                float targetScrollY = yPosition + getOffsetY() - lastTouchY;
                // 向下滑动边界限制
                int minScrollY = negativeHeight + getHost().getBounds().height();
                // With content 2000 px tall in an 800 px host the lowest offset is -1200; from
                // -1100, a 150 px upward move gives -1250, so the offset pins at -1200. Both early
                // returns skip the lastTouchY update at the end, so the next move is still
                // measured from the old reference point.
                if (targetScrollY < minScrollY) {
                    scrollTo(0, minScrollY);
                    return true;
                }
                if (yPosition + getOffsetY() - lastTouchY > 0) {
                    // 向上边界限制
                    scrollTo(0, 0);
                    return true;
                }
                // Within range only the delta is applied; lastTouchY is then updated after the
                // switch.
                scrollBy(0, (int) (yPosition - lastTouchY));
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                trackVelocity(ev);
                stopFling();
                if (null != velocityTracker) {
                    // 1000 (1 sec) 为单位速度
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    // A positive velocity means the finger moved down, which raises the offset
                    // toward 0, the same sign convention scrollBy uses.
                    float velocity = velocityTracker.getYVelocity();
                    //判断是否达到fling速度
                    if (Math.abs(velocity) > minFlingVelocity) {
                        negativeHeight = -getHeight();
                        int minFlingY = negativeHeight + getHost().getBounds().height();
                        // The fling starts at the current offset with x fixed at 0 and y bounded
                        // to the same range as dragging; advance applies the resulting positions.
                        scroller.fling(0, getOffsetY(), 0, (int) velocity, 0,
                                0, minFlingY, 0);
                    }
                }
                // The tracker is released on every up event, whether or not a fling started; the
                // next down obtains a new one.
                recycleVelocityTracker();
                return true;
            // Other actions, such as cancel, are consumed without moving the layer or clearing
            // isDragging.
            default:
                return true;
        }
        lastTouchY = yPosition;
        return true;
    }

    /**
     * 初始化Scroller
     */
    private void initScroller() {
        scroller = new Scroller(getHost().getContext(), new DecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getHost().getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 停止fling动画
     */
    private void stopFling() {
        if (null != scroller && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    /**
     * 开始速度跟踪
     */
    private void startVelocityTracking() {
        if (null == velocityTracker) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    /**
     * 释放速度计算器
     */
    private void recycleVelocityTracker() {
        if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 速度计算
     *
     * @param ev 触摸事件
     */
    private void trackVelocity(MotionEvent ev) {
        if (null != velocityTracker) {
            velocityTracker.addMovement(ev);
        }
    }

    @Override
    public synchronized void advance(float dt) {
        super.advance(dt);
        // computeScrollOffset returns true while the fling is running and updates getCurrY; once
        // it finishes, the offset is left alone.
        if (null != scroller && scroller.computeScrollOffset()) {
            int newScrollY = 0;
            int pos = scroller.getCurrY();
            int min = -getHeight() + getHost().getBounds().height();
            // Positions are clamped to the same range as dragging: below min becomes min, and
            // above 0 becomes 0.
            if (pos < min) {
                pos = min;
                newScrollY = pos;
            } else {
                newScrollY = pos;
            }
            if (newScrollY > 0) {
                newScrollY = 0;
            }
            scrollTo(0, newScrollY);
        }
    }

}
