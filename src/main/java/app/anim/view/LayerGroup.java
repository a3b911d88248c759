/*
 * Node in the layer tree that holds child nodes sorted by ascending z order and forwards time
 * steps, layout, drawing, name lookups and touch events to them. Drawing runs in list order on a
 * canvas translated by the group's scroll offset, so higher z layers paint over lower ones and the
 * whole subtree moves with the offset. Touch dispatch picks one child on the down event and sends
 * the rest of that gesture straight to it. Subclasses claim gestures by returning true from
 * shouldIntercept, which routes the event to handleTouch. Offsets change only through scrollBy and
 * scrollTo, which notify an optional listener.
 */
package app.anim.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.view.node.BaseNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 画层组接口, 可以添加子元素, 事件分发处理等等
 */
public class LayerGroup extends BaseNode {

    // 子元素
    private List<BaseNode> children;
    // 偏移量x
    private int scrollX;
    // 偏移量y
    private int scrollY;
    // 缩放量
    private float scale;

    public LayerGroup(AnimationController layerHost) {
        super(layerHost);
    }

    public static LayerGroup create(AnimationController layerHost) {
        return new LayerGroup(layerHost);
    }

    @Override
    public synchronized void advance(float dt) {
        super.advance(dt);
        if (children == null) {
            return;
        }
        try {
            for (BaseNode node : children) {
                node.advance(dt);
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 添加元素
     *
     * @param node   node
     * @param zOrder 排序值
     */
    public synchronized void addChild(BaseNode node, int zOrder) {
        if (node == null) {
            return;
        }
        try {
            // 添加Node
            if (children == null) {
                // Created lazily; getChildren returns null until the first child is added.
                children = new ArrayList<>();
            }
            // After each insert the list is re-sorted by ascending zOrder; the sort is stable, so
            // children with equal zOrder keep their insertion order.
            node.setZOrder(zOrder);
            children.add(node);
            node.setParent(this);
            //按照Z轴的大小对LayerNode集合进行升序排序
            Collections.sort(children, new Comparator<BaseNode>() {
                @Override
                public int compare(BaseNode lhs, BaseNode rhs) {
                    return Integer.compare(lhs.getZOrder(), rhs.getZOrder());
                }
            });
        } catch (Exception e) {
            // ignore
        }
    }

    public float getScale() {
        return scale;
    }

    /**
     * Returns the live list, or null before the first addChild; changes made through it skip the z
     * order sort.
     */
    public List<BaseNode> getChildren() {
        return children;
    }

    public int getOffsetX() {
        return scrollX;
    }

    public int getOffsetY() {
        return scrollY;
    }

    @Override
    public boolean dispatchTouch(MotionEvent ev) {
        // Only a down event clears the captured child, so a gesture stays with whichever child
        // took its down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 新的触摸序列，重置触摸目标
            lastTouchedChild = null;
        }
        if (null != children && !children.isEmpty()) {
            // Once a child holds the gesture, shouldIntercept is not consulted again until the
            // next down.
            if (null != lastTouchedChild) {
                // 事件以最后触摸的UIComponent为主
                return lastTouchedChild.dispatchTouch(ev);
            }
            // Interception is checked before any child sees the event; a true result goes to
            // handleTouch without capturing, so every later event is checked again.
            if (shouldIntercept(ev)) {
                return handleTouch(ev);
            }

            // Children are tried from lowest to highest zOrder, which is the reverse of paint
            // order; the first that returns true captures the rest of the gesture.
            for (int i = 0; i < children.size(); i++) {
                BaseNode child = children.get(i);
                if (child.dispatchTouch(ev)) {
                    lastTouchedChild = child;
                    return true;
                }
            }
            return false;
        } else {
            // With no children the event takes BaseNode's handling, so shouldIntercept is never
            // called.
            return super.dispatchTouch(ev);
        }
    }

    /**
     * Searches only the children, depth first in z order, returning the first match; this group's
     * own name is not compared here.
     */
    @Override
    public BaseNode findByName(String name) {
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                BaseNode node = children.get(i).findByName(name);
                if (node != null) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Touchable only when some child is; a group with no children reports false.
     */
    @Override
    public boolean isTouchable() {
        try {
            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    if (children.get(i).isTouchable()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * 是否需要对消息进行拦截
     *
     * @param ev event
     * @return 是否拦截
     */
    public boolean shouldIntercept(MotionEvent ev) {
        // Base groups never intercept, so children always get the first chance at an event.
        return false;
    }

    @Override
    public void onLayout(AnimHost host, Rect bounds) {
        // Every child receives the same host bounds; this override does not call
        // BaseNode.onLayout.
        try {
            if (children != null && children.size() > 0) {
                for (int i = 0; i < children.size(); i++) {
                    children.get(i).onLayout(host, bounds);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        if (!isRenderable() || !isVisible()) {
            return;
        }
        // 保存当前的画布状态
        canvas.save();
        // 改变偏移量
        canvas.translate(scrollX, scrollY);
        // This node's own drawing and its children's happen in space translated by the scroll
        // offset, so an offset of -300 shifts them 300 px up.
        super.onDraw(canvas);
        // restore must run on this path too, so every save has a matching restore.
        if (children == null) {
            canvas.restore();
            return;
        }
        try {
            for (BaseNode child : children) {
                // null and invisible children are skipped; the rest are drawn in ascending zOrder.
                if (child != null && child.isVisible()) {
                    child.onDraw(canvas);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        // 画完之后回归状态
        canvas.restore();
    }

    /**
     * 按增量改变偏移
     *
     * @param dx x方向增量
     * @param dy y方向增量
     */
    public void scrollBy(int dx, int dy) {
        // Offsets change only while the content is taller than the host bounds; otherwise the call
        // is ignored. The listener gets the new offsets followed by getWidth() and getHeight().
        if (!isScrollable()) {
            return;
        }
        scrollX += dx;
        scrollY += dy;
        if (onOffsetChangeListener != null) {
            onOffsetChangeListener.onOffsetChanged(this, scrollX, scrollY, getWidth(), getHeight());
        }
    }

    /**
     * Sets absolute offsets under the same scrollable rule as scrollBy; callers do their own
     * clamping.
     */
    public void scrollTo(int x, int y) {
        if (!isScrollable()) {
            return;
        }
        scrollX = x;
        scrollY = y;
        if (onOffsetChangeListener != null) {
            onOffsetChangeListener.onOffsetChanged(this, x, y, getWidth(), getHeight());
        }
    }

    /**
     * 图层是否可滚动
     *
     * @return 是否
     */
    public boolean isScrollable() {
        // Compares heights only; when the content is no taller than the host, both scroll methods
        // do nothing and the offsets keep their last values.
        return getHeight() > this.getHost().getBounds().height();
    }

    private OnOffsetChangeListener onOffsetChangeListener;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOnOffsetChangeListener(OnOffsetChangeListener onOffsetChangeListener) {
        this.onOffsetChangeListener = onOffsetChangeListener;
    }

    public interface OnOffsetChangeListener {
        /**
         * width and height are the group's getWidth and getHeight at the moment of the change.
         */
        void onOffsetChanged(LayerGroup layerGroup, int scrollX, int scrollY, int width, int height);
    }

    /**
     * The child that consumed the current gesture's down event, or null when no child has taken
     * it.
     */
    private BaseNode lastTouchedChild = null;
}
