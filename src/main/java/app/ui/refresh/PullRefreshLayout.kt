/*
 * Wraps one scrolling child between an optional header and footer RefreshPanel, and turns a drag
 * past either end into a refresh or load-more request. Touch interception decides when a pull
 * starts, based on whether the inner target can still scroll. onTouchEvent then scrolls this whole
 * layout by half the finger travel and updates the panel's offset and status. On release,
 * finishPull either holds the content at the panel's height and calls the RefreshListener, or
 * animates it back to zero. While a refresh or load runs, touches are not handled until
 * finishRefreshing or finishLoadingMore(false) animates the content back.
 */
package app.ui.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.AbsListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import androidx.core.view.MotionEventCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.R
import app.reflect.ReflectUtils
import app.util.HeightAnimator
import com.nineoldandroids.animation.Animator
import com.nineoldandroids.animation.ValueAnimator
import kotlin.math.abs

/**
 * A negative scrollY shows the header and a positive one shows the footer; zero is the resting
 * position.
 */
class PullRefreshLayout : RelativeLayout {
    /**
     * The view whose scroll position decides whether a pull may start; for a SwipeRefreshLayout
     * child it is that layout's own inner target.
     */
    private var mTarget: View? = null
    /**
     * The first child that is not a RefreshPanel.
     */
    private var mScrollerView: View? = null
    private var mTouchSlop = 0
    private var mInitialDownY = -1f
    /**
     * Where a drag counts from: the down position shifted by the touch slop, so the content does
     * not jump by the slop when dragging begins.
     */
    private var mInitialMotionY = -1f
    private var mIsBeingDragged = false
    /**
     * Set only when a drag starts, so after release it still names the side of the latest pull,
     * which the finish methods check.
     */
    private var mCurrentMode = MODE_PULL_FROM_NONE
    private var mRefreshing = false
    private var mLoadingMore = false
    private var mEnableRefresh = true
    private var mEnableLoadMore = true
    private var mHeaderPanel: RefreshPanel? = null
    private var mFooterPanel: RefreshPanel? = null
    private var mRefreshListener: RefreshListener? = null
    private var mScrollAnimator: ValueAnimator? = null

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private val canScrollUp: Boolean
        get() = ViewCompat.canScrollVertically(mTarget, -1)

    /**
     * Returns false when the target is at its end, which is when a pull from the footer may start.
     * A target that cannot scroll up at all counts as able to scroll down, so a pull-up never
     * starts on content that is still at its top.
     */
    private fun canScrollDown(): Boolean {
        if (!canScrollUp) return true
        if (mTarget is RecyclerView) {
            val rv = mTarget as RecyclerView
            val lm = rv.layoutManager
            // Expects the RecyclerView to have an adapter set.
            val count = rv.adapter!!.itemCount
            if (lm is LinearLayoutManager && count > 0) {
                val pos = lm.findLastVisibleItemPosition()
                // For example, with 10 items and item 9 last visible, this returns false and the
                // list is at its end.
                return pos != count - 1
            } else if (lm is StaggeredGridLayoutManager) {
                // Holds one last-visible position per span, as the layout manager needs.
                val lastPositions = IntArray(lm.spanCount)
                lm.findLastVisibleItemPositions(lastPositions)
                // Spans end at different items, so the largest last-visible position stands for
                // the whole grid.
                val max = findMax(lastPositions)
                return max != count - 1
            }
            return true
        } else if (mTarget is AbsListView) {
            val lv = mTarget as AbsListView
            val adapter = lv.adapter
            val itemCount = adapter.count
            // When the first item is shown with its top at or below the top padding, the list is
            // treated as not scrollable down.
            if (lv.firstVisiblePosition == 0) {
                val c = lv.getChildAt(0)
                if (c.top >= lv.paddingTop) return false
            }
            val lastVisibleItem = lv.lastVisiblePosition
            // Requires a last visible position above 0, so a list showing only item 0 falls
            // through to true.
            if (lastVisibleItem > 0 && itemCount > 0 && lastVisibleItem == itemCount - 1) {
                return false
            } else {
                return true
            }
        } else if (mTarget is ScrollView) {
            val sv = mTarget as ScrollView
            val child = sv.getChildAt(sv.childCount - 1)
            if (child != null) {
                // Zero distance means the end is reached: a child bottom of 1500 with height 600
                // and scrollY 900 gives 0, so the result is false.
                return child.bottom - (sv.scrollY + sv.height) != 0
            }
            return true
        }
        // Any other view type asks the view directly whether it can scroll downward.
        return ViewCompat.canScrollVertically(mTarget, 1)
    }

    private fun initView() {
        val vc = ViewConfiguration.get(context)
        mTouchSlop = vc.scaledTouchSlop
        setupPanels()
    }

    /**
     * Runs only while mTarget is null, so the reflective lookup on a SwipeRefreshLayout happens at
     * most until it yields a view.
     */
    private fun resolveTarget() {
        if (mTarget == null) {
            mTarget = if (mScrollerView is SwipeRefreshLayout) ReflectUtils.getFieldValue(
                    mScrollerView,
                    "mTarget") as View? else mScrollerView
        }
    }

    /**
     * Takes the first non-panel child as the scroller, then resolves the target from it.
     */
    private fun findScrollerView() {
        val count = childCount
        if (count > 0) {
            for (i in 0 until count) {
                val child = getChildAt(i)
                if (child !is RefreshPanel) {//it's scroller view
                    mScrollerView = child
                    break
                }
            }
        }
        resolveTarget()
    }

    /**
     * The array must be non-empty, because values[0] is read unconditionally.
     */
    private fun findMax(values: IntArray): Int {
        var max = values[0]
        for (i in 1 until values.size) if (values[i] > max) max = values[i]
        return max
    }

    /**
     * Releasing past the panel's height triggers the action. For example, with a header 80 high
     * and scrollY at -100, the status becomes 4 and the content eases from -100 to -80. When the
     * pull is shorter, it eases back to 0. With no mode set, nothing happens.
     */
    private fun finishPull() {
        var to = 0
        var startHere = 0
        var panel: RefreshPanel? = null
        when (mCurrentMode) {
            MODE_PULL_FROM_START -> {
                panel = mHeaderPanel
                to = -panel!!.panelHeight()
                startHere = scrollY
            }
            MODE_PULL_FROM_END -> {
                panel = mFooterPanel
                to = panel!!.panelHeight()
                startHere = scrollY
            }
        }
        if (panel != null) {
            if (abs(scrollY) >= panel.panelHeight()) {
                panel.setStatus(4)
                animateScrollTo(startHere.toFloat(), to.toFloat(), 300)
                // The busy flag is set before the callback, so touches are ignored from then on
                // until a finish method clears it.
                if (mCurrentMode == MODE_PULL_FROM_START) {
                    mRefreshing = true
                    mRefreshListener?.onRefresh()
                } else if (mCurrentMode == MODE_PULL_FROM_END) {
                    mLoadingMore = true
                    mRefreshListener?.onLoadMore()
                }
            } else {
                animateScrollTo(startHere.toFloat(), 0f, 300)
            }
        }
    }

    /**
     * scrollTo moves every child, so the panel slides in with the content. While dragging, status
     * is 3 once the pull would trigger on release, otherwise 2.
     */
    private fun moveContent(move: Float) {
        scrollTo(0, move.toInt())
        val panel = when (mCurrentMode) {
            MODE_PULL_FROM_START -> mHeaderPanel
            MODE_PULL_FROM_END -> mFooterPanel
            else -> null
        }
        if (panel != null) {
            panel.updateOffset(move, panel.panelHeight())
            if (!mIsBeingDragged) return
            // For example, with a header 80 high, a move of -50 gives status 2 and a move of -100
            // gives status 3.
            if (Math.abs(move) >= panel.panelHeight()) panel.setStatus(3) else panel.setStatus(2)
        }
    }

    private fun setupPanels() {
        setupHeader()
        setupFooter()
    }

    /**
     * The footer is pinned to the bottom, and a negative bottom padding of its height pushes it
     * just past the visible area. Without a footer, the bottom padding is reset to 0.
     */
    private fun setupFooter() {
        var h = 0
        val footer = mFooterPanel
        if (footer != null) {
            h = footer.panelHeight()
            val lp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h)
            lp.addRule(ALIGN_PARENT_BOTTOM)
            footer.id = R.id.refresh_footer
            addView(footer, lp)
            // The bottom padding becomes minus the footer's height, so the footer starts hidden
            // below the visible area.
            h = (-footer.panelHeight())
        }
        setPadding(
                0, paddingTop, 0, h
        )
    }

    /**
     * The header is pinned to the top, and a negative top padding of its height lifts it just
     * above the visible area. Without a header, the top padding is reset to 0.
     */
    private fun setupHeader() {
        var h = 0
        val header = mHeaderPanel
        if (header != null) {
            h = header.panelHeight()
            val lp = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h)
            lp.addRule(ALIGN_PARENT_TOP)
            header.id = R.id.refresh_header
            addView(header, lp)
            h = (-header.panelHeight())
        }
        setPadding(
                0, h, 0, paddingBottom
        )
    }

    /**
     * Drives the scroll with a linear 0-to-1 animator, interpolating between the two positions:
     * from -100 to -80 at a fraction of 0.5 gives -90.
     */
    private fun animateScrollTo(fromScroll: Float, toScroll: Float, duration: Int) {
        if (fromScroll == toScroll) return
        // Only the newest animation moves the content; cancelling the older one runs its end.
        mScrollAnimator?.cancel()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        mScrollAnimator = animator
        animator.setDuration(duration.toLong())
        animator.interpolator = LinearInterpolator()
        val listener: HeightAnimator.HeightAnimationListener = object : HeightAnimator.HeightAnimationListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
                scrollTo(0, fromScroll.toInt())
            }

            override fun onAnimationEnd(animation: Animator) {
                scrollTo(0, toScroll.toInt())
            }

            override fun onAnimationRepeat(animator: Animator) {
                scrollTo(0, toScroll.toInt())
            }

            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val value = valueAnimator.animatedValue as Float
                val scroll = (toScroll - fromScroll) * value + fromScroll
                scrollTo(0, scroll.toInt())
                // Panel offset follows every frame of the animation; the status set before it stays.
                moveContent(scroll)
            }
        }
        animator.addUpdateListener(listener)
        animator.addListener(listener)
        animator.start()
    }

    /**
     * Every addition, including the panels, may locate the scroller view. The scroller is then
     * kept between the header and footer through their ids, and its params are cast to
     * RelativeLayout.LayoutParams.
     */
    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        super.addView(child, params)
        if (mScrollerView == null) findScrollerView()
        if (mScrollerView != null) {
            val lp = mScrollerView?.layoutParams as LayoutParams
            lp.addRule(BELOW, R.id.refresh_header)
            lp.addRule(ABOVE, R.id.refresh_footer)
        }
    }

    /** Setting false also ends a running pull-up load, as finishLoadingMore(false) does. */
    var isLoadingMore: Boolean
        get() = mLoadingMore
        set(loading) {
            mLoadingMore = loading
            if (!loading) finishLoadingMore(false)
        }
    val isRefreshing: Boolean
        get() = mRefreshing

    /**
     * Inflated children are attached without this override, so the scroller view is found and
     * placed here as well.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        if (mScrollerView == null) findScrollerView()
        if (mScrollerView != null) {
            val lp = mScrollerView?.layoutParams as LayoutParams
            lp.addRule(BELOW, R.id.refresh_header)
            lp.addRule(ABOVE, R.id.refresh_footer)
        }
    }

    /**
     * Nothing is intercepted while a refresh or load runs, when no panel or side is enabled, or
     * while a nested SwipeRefreshLayout is refreshing. Once a move passes the touch slop, a
     * downward pull with the target at its top starts the header mode, and an upward pull at the
     * target's end starts the footer mode.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (mRefreshing
                || mLoadingMore
                || mHeaderPanel == null && mFooterPanel == null
                || !mEnableRefresh && !mEnableLoadMore) {
            return false
        }
        if (mScrollerView == null) findScrollerView()
        resolveTarget()
        // A SwipeRefreshLayout child that is refreshing keeps the gesture for itself.
        if (mScrollerView is SwipeRefreshLayout) {
            val swipeLayout = mScrollerView as SwipeRefreshLayout
            if (swipeLayout.isRefreshing) return false
        }
        val actionMasked = MotionEventCompat.getActionMasked(event)
        when (actionMasked) {
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> mIsBeingDragged = false

            MotionEvent.ACTION_DOWN -> {
                mIsBeingDragged = false
                mInitialDownY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaTarget = event.y - mInitialDownY
                if (abs(deltaTarget) > mTouchSlop && !mIsBeingDragged) {
                    if (mHeaderPanel != null && mEnableRefresh && !canScrollUp && deltaTarget > 1) {
                        mCurrentMode = MODE_PULL_FROM_START
                        mInitialMotionY = mInitialDownY + mTouchSlop
                        mIsBeingDragged = true
                    } else if (mFooterPanel != null && mEnableLoadMore && !canScrollDown() && deltaTarget < -1) {
                        mCurrentMode = MODE_PULL_FROM_END
                        mInitialMotionY = mInitialDownY - mTouchSlop
                        mIsBeingDragged = true
                    }
                }
            }
        }
        return mIsBeingDragged
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        resolveTarget()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        resolveTarget()
    }

    /**
     * The finger travel is halved for resistance and clamped to the active side: between
     * -maxOffset and 0 for the header, and between 0 and maxOffset for the footer. For example, an
     * initial motion Y of 108 and a finger at 208 give a move of -50. Every event is consumed
     * while pulls are possible.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (mRefreshing ||
                mLoadingMore ||
                mHeaderPanel == null && mFooterPanel == null ||
                !mEnableRefresh && !mEnableLoadMore) {
            return false
        }
        if (mScrollerView is SwipeRefreshLayout) {
            val swipeLayout = mScrollerView as SwipeRefreshLayout
            if (swipeLayout.isRefreshing) return false
        }
        val actionMasked = MotionEventCompat.getActionMasked(event)
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mIsBeingDragged = false
            }
            MotionEvent.ACTION_MOVE -> {
                val y = event.y
                val diff = (mInitialMotionY - y) * 0.5f
                if (mIsBeingDragged) {
                    var move = 0f
                    if (mCurrentMode == MODE_PULL_FROM_START) {
                        move = Math.min(move, diff)
                        move = Math.max(move, -mHeaderPanel!!.maxOffset().toFloat())
                    } else if (mCurrentMode == MODE_PULL_FROM_END) {
                        move = Math.max(move, diff)
                        move = Math.min(move, mFooterPanel!!.maxOffset().toFloat())
                    }
                    moveContent(move)
                }
            }
            // The end of the gesture decides between triggering the action and springing back.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mIsBeingDragged = false
                finishPull()
            }
        }
        return true
    }

    fun setEnableLoadMore(enableLoadMore: Boolean) {
        mEnableLoadMore = enableLoadMore
    }

    fun setEnableRefresh(enableRefresh: Boolean) {
        mEnableRefresh = enableRefresh
    }

    fun setFooterPanel(footerPanel: RefreshPanel?) {
        if (mFooterPanel != null) removeView(mFooterPanel)
        mFooterPanel = footerPanel
        setupFooter()
    }

    /**
     * Requests from a target that exists but is not yet laid out are dropped, so this layout can
     * still intercept.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        if (mTarget == null || ViewCompat.isLaidOut(mTarget!!)) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept)
        }
    }

    fun setHeaderPanel(headerPanel: RefreshPanel?) {
        if (mHeaderPanel != null) removeView(mHeaderPanel)
        mHeaderPanel = headerPanel
        setupHeader()
    }

    /**
     * Only acts when the latest pull came from the footer. True holds the content at the footer's
     * height with status 4. False animates from the current scroll back to 0 with status 1, which
     * also re-enables touch handling.
     */
    fun finishLoadingMore(loading: Boolean) {
        val panel = mFooterPanel
        if (panel == null || mCurrentMode != MODE_PULL_FROM_END) {
            return
        }
        mLoadingMore = loading
        if (loading) {
            animateScrollTo(0f, panel.panelHeight().toFloat(), panel.duration())
            panel.setStatus(4)
        } else {
            animateScrollTo(scrollY.toFloat(), 0f, panel.duration())
            panel.setStatus(1)
        }
    }

    fun setRefreshListener(listener: RefreshListener?) {
        mRefreshListener = listener
    }

    /**
     * Only acts when the latest pull came from the header. True holds the content at minus the
     * header's height with status 4. False animates from the current scroll back to 0 with status
     * 1, which also re-enables touch handling.
     */
    fun finishRefreshing(refreshing: Boolean) {
        val panel = mHeaderPanel
        if (panel == null || mCurrentMode != MODE_PULL_FROM_START) {
            return
        }
        mRefreshing = refreshing
        if (refreshing) {
            animateScrollTo(0f, -panel.panelHeight().toFloat(), panel.duration())
            panel.setStatus(4)
        } else {
            animateScrollTo(scrollY.toFloat(), 0f, panel.duration())
            panel.setStatus(1)
        }
    }

    /**
     * onRefresh fires after a header pull is released past the header's height, and onLoadMore
     * after the same for the footer.
     */
    interface RefreshListener {
        fun onRefresh()
        fun onLoadMore()
    }

    /**
     * Declares no members beyond RefreshListener.
     */
    interface OnScrollEndListener : RefreshListener

    companion object {
        /**
         * Pull modes stored in mCurrentMode.
         */
        private const val MODE_PULL_FROM_NONE = 0
        private const val MODE_PULL_FROM_START = 1
        private const val MODE_PULL_FROM_END = 2
    }
}
