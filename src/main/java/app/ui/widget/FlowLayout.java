/*
 * Scrollable flow layout whose children come entirely from a FlowAdapter. Each onMeasure pass
 * removes all views, asks the adapter for a fresh view per position, and wraps views into FlowLine
 * rows of FlowChild records, stopping after maxLines rows. onLayout then places each recorded
 * child, shifting it horizontally according to justifyMode, and rebinds item clicks. The measure
 * pass also sets totalHeight and maxScrollY, which the touch handling, Scroller flings and the
 * scrollTo* methods use to keep vertical scrolling inside the content.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import app.ui.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc   : 流式布局控件
 */
public class FlowLayout extends ViewGroup {
    /**
     * onLayout only shifts children for values 1 to 3, so any other mode value lays rows out like
     * JUSTIFY_START.
     */
    public static final int JUSTIFY_START = 0;
    public static final int JUSTIFY_END = 1;
    public static final int JUSTIFY_SPACE_BETWEEN = 2;
    public static final int JUSTIFY_CENTER = 3;

    /**
     * One row built by onMeasure; lineWidth is the sum of its children's margin-inclusive widths
     * plus the horizontal spacing between them, and lineIndex counts from 1.
     */
    public static class FlowLine {
        private List<FlowChild> children;
        private int lineWidth;
        private int lineIndex;
        private int lineHeight;

        private FlowLine() {
        }
    }

    /**
     * Bounds are computed by onMeasure in this view's coordinates, already including the left and
     * top padding but not the justify shift; index is the adapter position.
     */
    public static class FlowChild {
        private View view;
        private int lineIndex;
        private int index;
        private int left;
        private int right;
        private int top;
        private int bottom;

        /**
         * Called on every layout pass, so each pass replaces the view's click listener with one
         * holding the listener current at that time; a null listener makes clicks do nothing.
         */
        private void bindClickListener(FlowLayout.OnItemClickListener listener, FlowLayout flowLayout, FlowAdapter adapter) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(flowLayout, adapter, lineIndex, index);
                    }
                }
            });
        }

        /**
         * Only the horizontal position moves; top and bottom stay as measured.
         */
        private void layoutWithOffset(int offset) {
            view.layout(left + offset, top, right + offset, bottom);
        }

        private FlowChild(View view, int lineIndex, int index) {
            this.view = view;
            this.lineIndex = lineIndex;
            this.index = index;
        }
    }

    /** 最大行数 */
    private int maxLines = Integer.MAX_VALUE;
    /** 适配器 */
    private FlowAdapter adapter;
    /** 适配器的数据项是否全部显示 */
    private boolean allItemsShown = true;
    /** 水平间距 */
    private int horizontalSpacing;
    /** 垂直间距 */
    private int verticalSpacing;

    /**
     * Cleared and rebuilt on every measure pass, then read by onLayout and scrollToLine.
     */
    private List<FlowLine> lines = new ArrayList<>();

    /**
     * childCount counts only children placed into rows, so it can be lower than the adapter count
     * when items are GONE or cut off by maxLines.
     */
    private int childCount;
    private int lineCount;
    /**
     * Width and height minus padding; contentWidth is the wrap limit for each row.
     */
    private int contentWidth;
    private int contentHeight;

    public float touchSlop;
    /**
     * Written on ACTION_DOWN by both onInterceptTouchEvent and onTouchEvent, and read by both to
     * measure the vertical drag.
     */
    private int lastTouchY;
    /**
     * Recycled and set to null on ACTION_UP; onTouchEvent obtains a new one when it is null.
     */
    private VelocityTracker velocityTracker;

    private Scroller scroller;
    /**
     * Equals totalHeight minus the measured height size; for example 500 px of content in a 300 px
     * view gives 200, and it is zero or negative when the content fits.
     */
    private int maxScrollY;
    private int totalHeight;

    private int justifyMode = JUSTIFY_START;

    private OnLayoutListener layoutListener;
    private OnItemClickListener itemClickListener;

    public interface OnLayoutListener {
        void onLayoutFinished(FlowLayout layout, int childCount);
    }

    public interface OnItemClickListener {
        void onItemClick(FlowLayout layout, FlowAdapter adapter, int lineIndex, int index);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5F);
    }


    private void init(Context context, AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        scroller = new Scroller(context);
        velocityTracker = VelocityTracker.obtain();

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        // maxLines defaults to unlimited and both spacings default to 0 px.
        maxLines = array.getInteger(R.styleable.FlowLayout_flowMaxLines, Integer.MAX_VALUE);
        // These attributes set the starting values that setMaxLines, setJustifyMode and setSpacing
        // can later change.
        justifyMode = array.getInteger(R.styleable.FlowLayout_flowGravity, JUSTIFY_START);
        horizontalSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_flowHorizontalSpacing, 0);
        verticalSpacing = array.getDimensionPixelSize(R.styleable.FlowLayout_flowVerticalSpacing, 0);

        array.recycle();
    }

    private void animateScrollBy(int startY, int dy) {
        // The duration is |dy| milliseconds clamped to 300..600, e.g. dy 120 gives 300 ms and dy
        // -1000 gives 600 ms.
        int duration = Math.min(600, Math.max(300, Math.abs(dy)));
        scroller.startScroll(0, startY, 0, dy, duration);
        postInvalidate();
    }

    public FlowAdapter getAdapter() {
        return this.adapter;
    }

    public int getLineCount() {
        return this.lineCount;
    }

    @Override
    public void computeScroll() {
        // Clamps each animation frame to maxScrollY and stops the Scroller there; the lower bound
        // comes from the fling's minimum of 0 or from callers passing only non-negative targets.
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            int maxY = this.maxScrollY;
            if (currY > maxY) {
                scrollTo(0, maxY);
                scroller.abortAnimation();
                currY = maxY;
            }

            scrollTo(0, currY);
            postInvalidate();
        }
    }

    public boolean isAllItemsShown() {
        return this.allItemsShown;
    }

    public void removeLayoutListener() {
        this.layoutListener = null;
    }

    public void scrollToBottom(boolean smooth) {
        int scrollY = getScrollY();
        int maxY = this.maxScrollY;
        // Does nothing when the view is already at or past maxScrollY, which includes content that
        // fits and gives a maxScrollY of zero or less.
        if (maxY > scrollY) {
            if (smooth) {
                this.animateScrollBy(scrollY, maxY - scrollY);
            } else {
                this.scrollTo(0, maxY);
            }
        }

    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // All three overrides return MarginLayoutParams, which onMeasure relies on when it casts
        // each child's params to read its margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(this.getContext(), attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    public void scrollToPosition(int position, boolean smooth) {
        // position is a scroll offset in pixels, not an adapter position; values at or beyond
        // maxScrollY are routed to scrollToBottom.
        if (position <= 0) {
            scrollToTop(smooth);
        } else if (position >= this.maxScrollY) {
            scrollToBottom(smooth);
        } else if (smooth) {
            int scrollY = getScrollY();
            animateScrollBy(scrollY, position - scrollY);
        } else {
            scrollTo(0, position);
        }

    }

    /**
     * Lines count from 1. The offset is the sum of lineHeight plus verticalSpacing for each line up
     * to and including the one whose lineIndex equals line.
     */
    public void scrollToLine(int line, boolean smooth) {
        if (line <= 0) {
            scrollToTop(smooth);
        } else if (line < this.lineCount) {
            int offset = 0;

            // 累加到目标行为止的行高
            for (FlowLine flowLine : lines) {
                offset += flowLine.lineHeight + verticalSpacing;
                if (flowLine.lineIndex == line) {
                    break;
                }
            }
            this.scrollToPosition(offset, smooth);
        } else {
            this.scrollToBottom(smooth);
        }

    }

    /** 滑动至顶部 */
    public void scrollToTop(boolean smooth) {
        int scrollY = getScrollY();
        if (scrollY > 0) {
            if (smooth) {
                this.animateScrollBy(scrollY, -scrollY);
            } else {
                this.scrollTo(0, 0);
            }
        }

    }

    public void setAdapter(FlowAdapter adapter) {
        // A null adapter is ignored and the previous one stays attached; attachTo must run before
        // notifyDataChanged can reach this layout.
        if (adapter != null) {
            this.adapter = adapter;
            adapter.attachTo(this);
            requestLayout();
        }

    }

    public void setJustifyMode(int mode) {
        if (justifyMode != mode) {
            justifyMode = mode;
            requestLayout();
        }

    }

    /**
     * Equal values do nothing; negative counts mean unlimited (Integer.MAX_VALUE) but are skipped
     * when every item is already shown, as are counts above lineCount. For example, with maxLines
     * 2 and items hidden, setMaxLines(-1) sets unlimited, resets scroll to 0 and requests layout.
     */
    public void setMaxLines(int count) {
        int maxLinesTemp = count;

        if (maxLines != count) {
            if (count < 0) {
                if (maxLines < 0) {
                    return;
                }
            }

            if (allItemsShown && count > lineCount) {
                return;
            }

            if (allItemsShown && count < 0) {
                return;
            }

            // 负数表示不限制行数
            if (count < 0) {
                maxLinesTemp = Integer.MAX_VALUE;
            }

            maxLines = maxLinesTemp;
            if (getScrollY() > 0) {
                this.scrollTo(0, 0);
            }

            this.requestLayout();
        }

    }


    public void setOnLayoutListener(FlowLayout.OnLayoutListener listener) {
        this.layoutListener = listener;
    }

    public void setOnItemClickListener(FlowLayout.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true from a MOVE hands the rest of the gesture to onTouchEvent, while
        // lastTouchY still holds the down position.
        int action = event.getAction();
        // Intercepts once the finger has moved vertically more than touchSlop since ACTION_DOWN.
        // Until then children receive the events. The drag then scrolls from the down point.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_MOVE) {
                float distance = Math.abs(event.getY() - this.lastTouchY);
                if (distance > this.touchSlop) {
                    return true;
                }
            }
        } else {
            this.lastTouchY = (int) event.getY();
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Items that are GONE or fall beyond maxLines make childCount differ from getCount(), so
        // isAllItemsShown() reports false after this layout.
        boolean shown = true;
        if (adapter != null) {
            if (adapter.getCount() != this.childCount) {
                shown = false;
            }
        }
        this.allItemsShown = shown;

        // Empty when there is no adapter or maxLines is 0; the layout listener is still notified
        // with a childCount of 0.
        if (this.lines.isEmpty()) {
            OnLayoutListener listener = this.layoutListener;
            if (listener != null) {
                listener.onLayoutFinished(this, this.childCount);
            }
            return;
        }

        // For contentWidth 100 and a row of 3 children 70 wide: JUSTIFY_END shifts all by 30,
        // JUSTIFY_CENTER by 15, and JUSTIFY_SPACE_BETWEEN uses a gap of 15, shifting the children
        // by 0, 15 and 30.
        int offset = 0;
        for (FlowLine line : this.lines) {
            List<FlowChild> children = line.children;
            int mode = this.justifyMode;
            if (mode == JUSTIFY_END) {
                offset = this.contentWidth - line.lineWidth;
            } else if (mode == JUSTIFY_SPACE_BETWEEN) {
                if (children.size() > 1) {
                    offset = (this.contentWidth - line.lineWidth) / (children.size() - 1);
                } else {
                    // A row with a single child stays at the start edge in JUSTIFY_SPACE_BETWEEN
                    // mode, since there is no gap to spread the space into.
                    offset = 0;
                }
            } else if (mode == JUSTIFY_CENTER) {
                offset = (this.contentWidth - line.lineWidth) / 2;
            }

            for (int i = 0; i < children.size(); ++i) {
                FlowChild child = children.get(i);
                if (this.justifyMode == JUSTIFY_SPACE_BETWEEN) {
                    child.layoutWithOffset(i * offset);
                } else {
                    child.layoutWithOffset(offset);
                }

                // Rebinding here means a listener set with setOnItemClickListener only reaches the
                // children on the next layout pass.
                child.bindClickListener(this.itemClickListener, this, this.adapter);
            }
        }

        OnLayoutListener listener = this.layoutListener;
        if (listener != null) {
            listener.onLayoutFinished(this, this.childCount);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every measure pass discards all child views and asks the adapter for new ones, so view
        // state held by children does not survive a relayout.
        this.removeAllViews();

        this.lines.clear();

        this.childCount = 0;
        this.lineCount = 0;

        // 获取宽度大小以及高度的模式和大小
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // With no adapter or maxLines of 0, the else branch sizes the view to its padding unless
        // the height is EXACTLY.
        if (adapter != null && maxLines != 0) {
            contentWidth = widthSize - getPaddingLeft() - getPaddingRight();
            contentHeight = heightSize - getPaddingTop() - getPaddingBottom();

            int currentTop = getPaddingTop();
            int itemCount = adapter.getCount();
            if (itemCount > 0) {
                // Rows are numbered from 1, and FlowChild.lineIndex and FlowLine.lineIndex share
                // this numbering.
                lineCount = 1;
                childCount = 0;
                List<FlowChild> lineChildren = new ArrayList<>();
                int lineWidth = 0;
                // No spacing precedes the first child of a row; after each placed child it becomes
                // horizontalSpacing.
                int spacing = 0;
                int lineHeight = 0;

                for (int position = 0; position < itemCount; ++position) {
                    View child = adapter.getView(getContext(), this, position);
                    // GONE views are never added or measured, and they take no space in a row.
                    if (child.getVisibility() != View.GONE) {
                        this.addView(child);
                        this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
                        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                        int leftMarginDimen;
                        int topMarginDimen;
                        int rightMarginDimen;
                        int bottomMarginDimen;
                        if (params != null) {
                            leftMarginDimen = params.leftMargin;
                            topMarginDimen = params.topMargin;
                            rightMarginDimen = params.rightMargin;
                            bottomMarginDimen = params.bottomMargin;
                        } else {
                            rightMarginDimen = 0;
                            leftMarginDimen = 0;
                            topMarginDimen = 0;
                            bottomMarginDimen = 0;
                        }

                        int childWidthMeasured = child.getMeasuredWidth();
                        int childHeightMeasured = child.getMeasuredHeight();
                        int childWidth = childWidthMeasured + leftMarginDimen + rightMarginDimen;
                        int childWidthWithSpacing = spacing + childWidth;
                        // With contentWidth 100, spacing 10 and child widths 40, 40, 30, lineWidth
                        // grows 40, 90, then 130, which exceeds 100 and wraps the third child.
                        lineWidth += childWidthWithSpacing;
                        int childHeight = childHeightMeasured + topMarginDimen + bottomMarginDimen;
                        // 超出可用宽度时换行. A child wider than an empty line stays on it.
                        if (lineWidth > contentWidth && !lineChildren.isEmpty()) {
                            currentTop += lineHeight;
                            FlowLine line = new FlowLine();
                            line.children = lineChildren;
                            line.lineIndex = lineCount;
                            line.lineHeight = lineHeight;
                            // The overflowing child and its leading spacing are subtracted, so in
                            // the example the closed row records 90, and the new row starts at 30
                            // without spacing.
                            line.lineWidth = lineWidth - childWidthWithSpacing;
                            lines.add(line);
                            lineWidth = childWidth;

                            lineChildren = new ArrayList<>();
                            lineCount++;
                            // The child that would open a row past maxLines is already added as a
                            // view but placed in no row; the final row appended after the loop is
                            // then empty, and lineHeight 0 keeps it from adding height.
                            if (lineCount > maxLines) {
                                lineCount--;
                                lineHeight = 0;
                                break;
                            }
                            currentTop += verticalSpacing;

                            // The new row's height starts from the wrapping child instead of
                            // carrying over the previous row's height.
                            lineHeight = childHeight;
                        }
                        lineHeight = Math.max(childHeight, lineHeight);

                        FlowChild flowChild = new FlowChild(child, lineCount, position);
                        // lineWidth already ends at this child's outer right edge, so removing the
                        // right margin and then the measured width gives its content bounds; in
                        // the example the third child's right is paddingLeft + 30 - rightMargin.
                        flowChild.right = this.getPaddingLeft() + (lineWidth - rightMarginDimen);
                        flowChild.left = flowChild.right - childWidthMeasured;
                        flowChild.top = topMarginDimen + currentTop;
                        flowChild.bottom = flowChild.top + childHeightMeasured;
                        lineChildren.add(flowChild);
                        childCount += 1;
                        spacing = this.horizontalSpacing;
                    }

                }

                // Closes the last row, which the loop never closes itself because only an overflow
                // ends a row.
                currentTop += lineHeight;
                FlowLine lastLine = new FlowLine();
                lastLine.children = lineChildren;
                lastLine.lineIndex = lineCount;
                lastLine.lineHeight = lineHeight;
                lastLine.lineWidth = lineWidth;
                lines.add(lastLine);
            }

            // currentTop began at paddingTop, so totalHeight spans both paddings plus all rows and
            // the spacing between them.
            totalHeight = this.getPaddingBottom() + currentTop;
            int finalHeightSpec;
            // An EXACTLY height is kept as given; otherwise the view takes its full content
            // height, so maxScrollY is positive only when the height is EXACTLY.
            if (modeHeight == MeasureSpec.EXACTLY) {
                finalHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else {
                finalHeightSpec = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);
            }

            maxScrollY = totalHeight - contentHeight - getPaddingBottom() - getPaddingTop();
            this.setMeasuredDimension(widthMeasureSpec, finalHeightSpec);
        } else {
            if (modeHeight == MeasureSpec.EXACTLY) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(this.getPaddingTop() + this.getPaddingBottom(), MeasureSpec.EXACTLY);
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 内容超出可见区域时才处理滑动
        if (totalHeight > getPaddingBottom() + contentHeight + getPaddingTop()) {
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            velocityTracker.addMovement(event);
            int y = (int) event.getY();
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP) {
                    // Velocity is in pixels per second; flings need more than 200 px/s, and the
                    // sign is flipped because an upward swipe (negative velocity) must raise
                    // scrollY.
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > 200) {
                        scroller.fling(0, this.getScrollY(), 0, -velocityY, 0, 0, 0, 10000);
                    }

                    if (velocityTracker != null) {
                        velocityTracker.clear();
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (!scroller.isFinished()) {
                        scroller.abortAnimation();
                    }

                    // A finger moving down gives a negative dy and scrolls toward the top; each
                    // edge is clamped with scrollTo so scrollY stays within 0..maxScrollY.
                    int dy = lastTouchY - y;
                    int scrollY = this.getScrollY();
                    if (dy < 0) {
                        // At an edge, a drag toward that edge is passed to the default handling
                        // instead of being consumed.
                        if (scrollY == 0) {
                            return super.onTouchEvent(event);
                        }
                        if (this.getScrollY() + dy < 0) {
                            this.scrollTo(0, 0);
                            return true;
                        }
                    } else {
                        if (scrollY == maxScrollY) {
                            return super.onTouchEvent(event);
                        }

                        if (this.getScrollY() + dy > maxScrollY) {
                            this.scrollTo(0, maxScrollY);
                            return true;
                        }
                    }

                    this.scrollBy(0, dy);
                    // lastTouchY only advances after an unclamped scroll, so each step measures
                    // movement since the last applied scroll.
                    lastTouchY = y;
                }
            } else {
                lastTouchY = y;
            }

            this.postInvalidate();
            // Consuming every event while scrolling is possible keeps ACTION_MOVE and ACTION_UP
            // coming to this view.
            return true;

        } else {
            return super.onTouchEvent(event);
        }
    }

    /** 设置间距 */
    public void setSpacing(int horizontalSpacingDp, int verticalSpacingDp) {
        // Negative values make the call a no-op; values are dp, converted with rounding, and an
        // unchanged pixel result skips the relayout.
        if (horizontalSpacingDp >= 0 && verticalSpacingDp >= 0) {
            int horizontalSpacingPx = dpToPx(getContext(), horizontalSpacingDp);
            int verticalSpacingPx = dpToPx(getContext(), verticalSpacingDp);
            if (horizontalSpacing != horizontalSpacingPx || verticalSpacing != verticalSpacingPx) {
                horizontalSpacing = horizontalSpacingPx;
                verticalSpacing = verticalSpacingPx;
                requestLayout();
            }

        }
    }
}
