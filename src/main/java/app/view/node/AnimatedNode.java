/*
 * Keeps a per-node list of Animator objects and drives them from the frame loop. addAnimation
 * registers an animator and starts it against this node. Each advance call steps every live
 * animator and then drops those that report finished. Concrete subclasses supply the transform
 * setters that animators act on.
 */
package app.view.node;

import e.k.a.c.animation.Animator;
import e.k.a.c.animation.BoundsAnimator;
import app.anim.view.AnimationController;
import app.anim.view.LayerGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示需要执行动画的节点
 */
public abstract class AnimatedNode extends BaseNode {
    /**
     * Created on the first non-null addAnimation. Until then it stays null and advance skips all
     * animator work.
     */
    private List<Animator> animations;

    public AnimatedNode(AnimationController host) {
        super(host);
    }

    public abstract void setTranslation(float translateX, float translateY);

    public abstract void setScale(float scaleX, float scaleY);

    public abstract void setPivot(float pivotX, float pivotY);

    public abstract void setY(float baseY);

    public abstract void setAlpha(int alpha);

    public synchronized void addAnimation(Animator animation) {
        if (animation == null) {
            return;
        }

        if (animations == null) {
            this.animations = new ArrayList<Animator>();
        }

        animations.add(animation);

        // The animator is already in the list when it starts, so the next advance call steps it.
        animation.start(this);
    }

    @Override
    public synchronized void advance(float elapsed) {
        super.advance(elapsed);

        if (animations != null) {
            int offsetX = 0, offsetY = 0;
            int width = 0, height = 0;

            // Bounds animators get the parent layer's offset and size. Without a LayerGroup
            // parent, all four values stay 0.
            if (getParent() instanceof LayerGroup) {
                LayerGroup layer = (LayerGroup) getParent();

                offsetX = layer.getOffsetX();
                offsetY = layer.getOffsetY();
                width = layer.getWidth();
                height = layer.getHeight();
            }

            // Finished animators are collected here and removed after the loop, so the list is not
            // changed while it is being indexed.
            List<Animator> removeWhenFinished = new ArrayList<Animator>();

            for (int i = 0; i < animations.size(); i++) {
                Animator animation = animations.get(i);

                if (animation != null) {
                    if (!(animation instanceof BoundsAnimator)) {
                        animation.update(elapsed);
                    } else {
                        ((BoundsAnimator) animation).updateBounds(elapsed, offsetX, offsetY, width, height);
                    }

                    if (animation.isFinished()) {
                        removeWhenFinished.add(animation);
                    }
                }
            }

            animations.removeAll(removeWhenFinished);
        }
    }
}
