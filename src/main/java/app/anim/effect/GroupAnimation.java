/*
 * Plays child animators one after another on the same node. Start, stop and reset are passed on to
 * every child. Each update advances only the first child that is not yet finished, and the group
 * stops running once all children report finished.
 */
package app.anim.effect;

import e.k.a.c.animation.Animator;
import e.k.a.c.animation.InterpolatedAnimator;
import app.view.node.AnimatedNode;

/**
 * 组动画（支持多个动画组合成一个动画）
 */
public class GroupAnimation extends InterpolatedAnimator {
    private Animator[] children;

    public GroupAnimation(Animator... animations) {
        // A very large duration, so the group's end comes from its children in update rather than
        // from its own elapsed time.
        super(Integer.MAX_VALUE);
        children = animations;
    }

    public static GroupAnimation group(Animator... animations) {
        return new GroupAnimation(animations);
    }

    @Override
    public synchronized boolean isFinished() {
        return super.isFinished();
    }

    @Override
    public synchronized void reset() {
        super.reset();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].reset();
            }
        }
        // Forced true after the reset, so the group goes on advancing its children without a new
        // start call.
        running = true;
    }

    @Override
    public synchronized void start(AnimatedNode node) {
        super.start(node);
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].start(node);
            }
        }
    }

    @Override
    public synchronized void stop() {
        super.stop();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                children[i].stop();
            }
        }
    }

    @Override
    public synchronized void update(float dt) {
        super.update(dt);
        if (children != null && running) {
            Animator curAnimation = null;
            for (int i = 0; i < children.length; i++) {
                Animator a = children[i];
                if (a.isFinished()) {
                    continue;
                }
                // 寻找到第一个未结束的动画
                curAnimation = a;
                break;
            }

            // 只要有未结束的动画就更新该动画
            if (curAnimation != null) {
                // Only one child advances per tick and receives the whole dt; time left over when
                // a child finishes mid-tick is not passed on to the next child.
                curAnimation.update(dt);
            } else {
                // An empty children array also ends up here on the first running update, which
                // ends the group at once.
                running = false;
            }
        }
    }
}
