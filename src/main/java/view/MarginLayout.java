/*
 * ViewGroup that stacks every child at its top-left corner. Each child sits inside the padding,
 * shifted only by its left and top margins, and keeps its measured size. onMeasure sizes the group
 * to the largest child plus its margins, plus padding, and never below the suggested minimum. A
 * 100×50 child with margins left 10, right 5, top 8, bottom 2 and padding 4 on every side gives
 * 123×68, with the child laid out at (14, 12)-(114, 62).
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MarginLayout extends ViewGroup {

    public MarginLayout(Context context) {
        super(context);
    }

    public MarginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarginLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 0);
    }

    public MarginLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Children show their pressed state at once, since this group does not scroll.
        return false;
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other type is converted through generateLayoutParams when a child is added; the
        // MarginLayoutParams casts in onLayout and onMeasure depend on that.
        return p instanceof MarginLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the group.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Right and bottom margins play no part in placement here; they only enlarge the
            // measured size.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childLeft = getPaddingLeft() + lp.leftMargin;
            int childTop = getPaddingTop() + lp.topMargin;
            int childRight = childLeft + child.getMeasuredWidth();
            int childBottom = childTop + child.getMeasuredHeight();
            child.layout(childLeft, childTop, childRight, childBottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            // GONE children are left out of the size, but onLayout still lays them out.
            if (child.getVisibility() != GONE) {
                // No width or height is marked as used, so each child is measured against the full
                // spec as if it were alone.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams lp =
                        (MarginLayoutParams) child.getLayoutParams();
                maxWidth = Math.max(maxWidth,
                        child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
                maxHeight = Math.max(maxHeight,
                        child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                // Collects the children's too-small flags to pass on with the group's own size.
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }
        maxHeight = getPaddingTop() + getPaddingBottom() + maxHeight;
        maxWidth = getPaddingLeft() + getPaddingRight() + maxWidth;

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // getMeasuredState keeps the height flag in its low bits; shifting by
        // MEASURED_HEIGHT_STATE_SHIFT moves it to where resolveSizeAndState looks for it, as it
        // already is for the width.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                resolveSizeAndState(maxHeight, heightMeasureSpec,
                        childState << MEASURED_HEIGHT_STATE_SHIFT));
    }
}
