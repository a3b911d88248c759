/*
 * Wraps a SpriteFrame and forwards every transform, alpha, press-state, timing and drawing call to
 * it, while keeping its own copy of each transform value. Those copies let setDelegate replay the
 * full state onto a newly attached frame. Size comes from the frame, so anchoring and hit testing
 * use the sprite's dimensions rather than the size overrides in the base class.
 */
package app.view.node;

import android.graphics.Canvas;
import android.graphics.Point;

import app.anim.view.sprite.SpriteFrame;
import app.anim.view.AnimationController;

/**
 * 表示一个执行动画的节点
 * A {@link TransformNode} delegates its method calls to a {@link SpriteFrame}.
 * 其中spriteFrame能绘画，控制图片透明度等
 */
public class TransformNode extends AnimatedNode {

    /**
     * Read once from the constructor's delegate and multiplied into every setScale call;
     * setDelegate does not re-read them.
     */
    private float baseScaleX = 1.0f;
    private float baseScaleY = 1.0f;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float posY;
    /**
     * Starts at 0xff, which applyState replays if setAlpha was never called.
     */
    private int alpha = 0xff;
    private float translateX;
    private float translateY;
    private float pivotX;
    private float pivotY;
    private SpriteFrame delegate;  // 负责绘制的委托

    /**
     * The delegate is dereferenced here, so it must be non-null. create substitutes a default
     * frame for null.
     */
    public TransformNode(AnimationController host, SpriteFrame delegate) {
        super(host);
        this.delegate = delegate;
        baseScaleX = delegate.getBaseScaleX();
        baseScaleY = delegate.getBaseScaleY();
    }

    public static TransformNode createDefault(AnimationController host) {
        return TransformNode.create(host, null);
    }

    public static TransformNode create(AnimationController host, SpriteFrame delegate) {
        if (delegate == null) {
            delegate = SpriteFrame.createDefault(host, null);
        }
        return new TransformNode(host, delegate);
    }

    /**
     * Replays every stored value through the public setters, so a new delegate receives the scale
     * already multiplied by baseScaleX and baseScaleY.
     */
    private void applyState() {
        setY(posY);
        setScale(scaleX, scaleY);
        setAlpha(alpha);
        setTranslation(translateX, translateY);
        setPivot(pivotX, pivotY);
    }

    @Override
    public synchronized void advance(float elapsed) {
        // The parent class steps its animators before the delegate advances by the same elapsed
        // time.
        super.advance(elapsed);
        if (delegate != null) {
            delegate.advance(elapsed);
        }
    }

    /**
     * set the y coordinate of the sprite.
     */
    @Override
    public void setY(float posY) {
        this.posY = posY;
        if (delegate != null) {
            delegate.setY(posY);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (delegate != null) {
            delegate.setAlpha(alpha);
        }
    }

    @Override
    public void setTranslation(float translateX, float translateY) {
        this.translateX = translateX;
        this.translateY = translateY;
        if (delegate != null) {
            delegate.setTranslation(translateX, translateY);
        }
    }

    /**
     * set the scale factor of the node; it is multiplied by the delegate's base scale.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        if (delegate != null) {
            // For example, with a base scale of 2.0, setScale(0.5f, 0.5f) gives the delegate 1.0.
            // The stored scaleX stays 0.5, so replays do not compound.
            delegate.setScale(scaleX * baseScaleX, scaleY * baseScaleY);
        }
    }

    /**
     * set the pivot coordinate of the node.
     */
    @Override
    public void setPivot(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        if (delegate != null) {
            delegate.setPivot(pivotX, pivotY);
        }
    }

    public SpriteFrame getDelegate() {
        return delegate;
    }

    public void setDelegate(SpriteFrame delegate) {
        // A null frame is accepted. The setters then only store values, sizes return 0 and drawing
        // returns early.
        this.delegate = delegate;
        applyState();
    }

    @Override
    public int getHeight() {
        if (delegate != null) {
            return delegate.getHeight();
        }

        return 0;
    }

    @Override
    public int getWidth() {
        if (delegate != null) {
            return delegate.getWidth();
        }

        return 0;
    }

    @Override
    public void onPress() {
        super.onPress();

        if (delegate != null) {
            delegate.onPress();
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();

        if (delegate != null) {
            delegate.onRelease();
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isRenderable() || !isVisible() || delegate == null) {
            return;
        }

        Point position = getPosition();

        // save and restore bracket the translation, so the delegate draws in node-local
        // coordinates and the canvas is left unchanged for the next node.
        canvas.save();

        if (position == null) {
            canvas.translate(0, 0);
        } else {
            canvas.translate(position.x, position.y);
        }

        delegate.onDraw(canvas);

        canvas.restore();
    }
}
