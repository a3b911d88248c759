/*
 * Holds the state that every scene node shares: size, position, anchor, z-order, visibility, a tap
 * listener and an accumulated elapsed time. Size falls back from an explicit override, to the
 * parent's size, to the host controller's bounds. Position is the parent's position plus either an
 * anchor placement or a fixed offset. Touch handling converts event coordinates into the parent
 * layer's space and reports a tap through TapListener. Subclasses hook in through onPress,
 * onRelease, onDraw and advance.
 */
package app.view.node;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.anim.view.AnimHost;
import app.anim.view.AnimationController;
import app.anim.view.LayerGroup;
import app.util.UiUtils;

import java.util.Random;

/**
 * 场景图(Scene Graph)是用于管理视觉图形中的逻辑和空间表示
 *
 * AnimatedNode 需要满足一定的动画行为，比如默认实现为 TransformNode
 * TransformNode 实现几何变换，并委托 SpriteFrame 绘画
 */
public abstract class BaseNode {
    /**
     * Sentinel for overrideWidth and overrideHeight meaning no size was given; getWidth and
     * getHeight then inherit from the parent.
     */
    public static final int UNSET = -1;     // 表示width、height的一个状态

    /**
     * When non-null, updatePosition places the node by this anchor and ignores the offset.
     */
    public Anchor anchor = null;            // 锚点：使用用于描述一个点
    /**
     * Hit rectangle captured on ACTION_DOWN and reused to test the later UP or CANCEL point.
     */
    private Rect bounds;
    /**
     * Absolute position, recomputed only by setOffset and setAnchor through updatePosition.
     * getPosition returns it as stored, so it does not follow later moves or resizes of the
     * parent.
     */
    private Point position;
    private boolean pressed;
    private TapListener listener;

    private AnimationController host;
    private boolean enabled;
    private boolean visible;
    /**
     * Sum of every elapsed value passed to advance since construction or the last resetElapsed.
     */
    private float elapsed;

    private int offsetX;
    private int offsetY;

    private int zOrder;
    private int overrideWidth;
    private int overrideHeight;

    private Paint paint;
    private BaseNode parent;

    private String name;
    private String tag;

    private static Random random = new Random();

    public BaseNode(AnimationController animationController) {
        host = animationController;
        offsetX = 0;
        offsetY = 0;
        overrideWidth = UNSET;
        overrideHeight = UNSET;
        elapsed = 0.0f;
        position = new Point();
        bounds = new Rect();
        pressed = false;
        visible = true;
        enabled = false;
    }

    /**
     * Anchored placement uses the parent's size when there is a parent, otherwise the host's
     * bounds. For example, a CENTER_CENTER node 40 wide in a parent 100 wide at x 10 lands at x 10
     * + (100 - 40) / 2 = 40. Integer division rounds odd gaps down, so a gap of 59 gives 29.
     */
    private void updatePosition() {
        int parentWidth = host.getBounds().width();
        int parentHeight = host.getBounds().height();
        int parentX = 0;
        int parentY = 0;

        if (parent != null) {
            parentX = parent.getPosition().x;
            parentY = parent.getPosition().y;
        }

        // 如果设置了锚点
        if (anchor != null) {
            if (parent != null) {
                parentWidth = parent.getWidth();
                parentHeight = parent.getHeight();
            }

            switch (anchor) {
                case TOP_LEFT:
                    position.set(parentX + 0,
                                 parentY + 0);
                    break;
                case TOP_CENTER:
                    position.set(parentX + (parentWidth - getWidth()) / 2,
                                 parentY + 0);
                    break;
                case TOP_RIGHT:
                    position.set(parentX + parentWidth - getWidth(),
                                 parentY + 0);
                    break;
                case CENTER_LEFT:
                    position.set(parentX + 0,
                                 parentY + (parentHeight - getHeight()) / 2);
                    break;
                case CENTER_CENTER:
                    position.set(parentX + (parentWidth - getWidth()) / 2,
                                 parentY + (parentHeight - getHeight()) / 2);
                    break;
                case CENTER_RIGHT:
                    position.set(parentX + parentWidth - getWidth(),
                                 parentY + (parentHeight - getHeight()) / 2);
                    break;
                case BOTTOM_LEFT:
                    position.set(parentX + 0,
                                 parentY + parentHeight - getHeight());
                    break;
                case BOTTOM_CENTER:
                    position.set(parentX + (parentWidth - getWidth()) / 2,
                                 parentY + parentHeight - getHeight());
                    break;
                case BOTTOM_RIGHT:
                    position.set(parentX + parentWidth - getWidth(),
                                 parentY + parentHeight - getHeight());
                    break;
                default:
                    position.set(parentX + offsetX,
                                 parentY + offsetY);
                    break;
            }
        } else {
            // Without an anchor, the node sits at the parent's position plus the offset, or at the
            // bare offset when there is no parent.
            position.set(parentX + offsetX,
                         parentY + offsetY);
        }
    }

    public static Random getRandom() {
        if (random == null) {
            random = new Random();
        }

        return random;
    }

    public void setListener(TapListener listener) {
        this.listener = listener;
    }

    public void setParent(BaseNode parent) {
        this.parent = parent;
    }

    /**
     * The offset is stored and the position recomputed at once. When an anchor is set, the new
     * offset has no effect on the result.
     */
    public void setOffset(Point offset) {
        offsetX = offset.x;
        offsetY = offset.y;

        // 这里实际上call了updatePosition
        updatePosition();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // 设置宽和高
    public void setOverrideSize(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isTouchable() {
        return true;
    }

    public boolean isVisible() {
        return visible;
    }

    public synchronized void advance(float elapsed) {
        this.elapsed += elapsed;
    }

    public boolean dispatchTouch(MotionEvent event) {
        return handleTouch(event);
    }

    /**
     * Returns whether the node is pressed after this event. It is true after a DOWN inside its
     * bounds and false after UP or CANCEL; other actions such as MOVE leave it unchanged. With no
     * listener, it returns false and tracks nothing.
     */
    public boolean handleTouch(MotionEvent event) {
        if (listener == null) {
            return false;
        }

        // Children of a LayerGroup are positioned relative to that layer, so its offset is
        // subtracted from the event point before hit testing. Example: a node at (10,20) sized
        // 50x30 with layer offset (5,0) and a touch at (20,25) tests (15,25), which is inside.
        int layerOffsetX = 0, layerOffsetY = 0;
        if (parent != null && parent instanceof LayerGroup) {
            layerOffsetX = ((LayerGroup) parent).getOffsetX();
            layerOffsetY = ((LayerGroup) parent).getOffsetY();
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                bounds.set(getPosition().x,
                           getPosition().y,
                           getPosition().x + getWidth(),
                           getPosition().y + getHeight());
                pressed = bounds.contains(x - layerOffsetX, y - layerOffsetY);
                if (pressed) {
                    onPress();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Tests against the rectangle stored on the last DOWN, so a node that moves
                // between down and up is hit tested where it was pressed.
                if (bounds.contains(x - layerOffsetX, y - layerOffsetY)) {
                    if (listener != null) {
                        listener.onTap(this);
                    }
                }

                // Runs for every UP or CANCEL, whether or not a tap was delivered.
                onRelease();
                pressed = false;
        }

        return pressed;
    }

    /**
     * UP or CANCEL
     */
    public void onRelease() {
    }

    public void onPress() {
    }

    public void onLayout(AnimHost host, Rect bounds) {
    }

    public void onDraw(Canvas canvas) {
    }

    public boolean isRenderable() {
        return true;
    }

    public AnimationController getHost() {
        return host;
    }

    public float getElapsed() {
        return elapsed;
    }

    public void resetElapsed() {
        elapsed = 0.0f;
    }

    public int getHeight() {
        // 如果覆盖设置的高度大于0
        if (overrideHeight > 0) {
            return overrideHeight;
        }   // 如果存在parent，但是又没有设置overrideHeight时，从parent获取
        if (parent != null) {
            if (overrideHeight == UNSET) {
                // The parent's height is copied into overrideHeight on the first call, and later
                // calls return that stored value without asking the parent again. An override of 0
                // with a parent therefore returns 0.
                overrideHeight = parent.getHeight();
            }

            return overrideHeight;
        }
        // 当前Node不存在parent且没有设置高度，则从host的bounds中得到高度
        if (host != null && host.getBounds() != null) {
            return host.getBounds().height();
        }

        return 0;
    }

    public String getName() {
        return name;
    }

    public BaseNode getParent() {
        return parent;
    }

    public Point getPosition() {
        // Without a host or host bounds, the position falls back to the raw offset, ignoring
        // parent and anchor.
        if (host == null || host.getBounds() == null) {
            position.set(offsetX, offsetY);
        }

        return position;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Same rules as getHeight, applied to width.
     */
    public int getWidth() {
        if (overrideWidth > 0) {
            return overrideWidth;
        }

        if (parent != null) {
            if (overrideWidth == UNSET) {
                overrideWidth = parent.getWidth();
            }

            return overrideWidth;
        }

        if (host != null && host.getBounds() != null) {
            return host.getBounds().width();
        }

        return 0;
    }

    public int getZOrder() {
        return zOrder;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Matches only this node itself. A null name never matches, even when this node's name is
     * null.
     */
    public BaseNode findByName(String name) {
        if (name != null && name.equals(getName())) {
            return this;
        }

        return null;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public int toPixels(float dp) {
        return UiUtils.dpToPx(dp);
    }

    /**
     * The Paint is allocated on the first color set and kept for later calls.
     */
    public void setColor(int color) {
        if (paint == null) {
            paint = new Paint();
        }

        paint.setColor(color);
    }

    /**
     * Null is ignored, so this setter never clears an existing anchor. A non-null value
     * repositions the node at once.
     */
    public void setAnchor(Anchor anchor) {
        if (anchor == null) {
            return;
        }

        this.anchor = anchor;
        updatePosition();
    }


    public interface TapListener {
        void onTap(BaseNode node);
    }

    // 锚点枚举
    public enum Anchor {
        TOP_LEFT(0),          TOP_CENTER(1),          TOP_RIGHT(2),
        CENTER_LEFT(3),       CENTER_CENTER(4),       CENTER_RIGHT(5),
        BOTTOM_LEFT(6),       BOTTOM_CENTER(7),       BOTTOM_RIGHT(8);

        private int type;

        Anchor(int type) {
            this.type = type;
        }

        /**
         * Codes run 0 to 8 in row order, from top-left to bottom-right.
         */
        public int getValue() {
            return this.type;
        }
    }
}
