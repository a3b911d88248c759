/*
 * Wraps an InterpolatedAnimator and forwards start, stop and update to it, calling its reset each
 * time it finishes so that it plays again. A negative repeatCount loops forever. A positive one
 * counts finished cycles in count, and start, stop and reset all clear that count.
 */
package e.k.a.c.animation;

import app.view.node.AnimatedNode;

public class RepeatingAnimator extends Animator {
	private InterpolatedAnimator animator;
	private volatile int count = 0;
	private int repeatCount = -1; // -1 = forever.

	/**
	 * constructor.<br/>
	 *
	 * @param animator
	 * @param repeatCount
	 */
	public RepeatingAnimator(InterpolatedAnimator animator, int repeatCount) {
		super();
		this.animator = animator;
		this.repeatCount = repeatCount;
	}

	/**
	 * Instance生成.<br/>
	 * Repeat -1
	 * 
	 * @param animator
	 * @return
	 */
	public static RepeatingAnimator create(InterpolatedAnimator animator) {
		return new RepeatingAnimator(animator, -1);
	}

	/**
	 * Instance生成.<br/>
	 *
	 * @param animator
	 * @return
	 */
	public static RepeatingAnimator createRepeating(InterpolatedAnimator animator, int repeatCount) {
		return new RepeatingAnimator(animator, repeatCount);
	}

	/**
	 * 終了判定.<br/>
	 */
	@Override
	public boolean isFinished() {
		// Only count and repeatCount matter here, not running, and with repeatCount 0 this is true
		// at once.
		if (repeatCount < 0) {
			return false;
		}
		return count >= repeatCount;
	}

	/**
	 * 実行状態リセット.<br/>
	 */
	@Override
	public void reset() {
		count = 0;
		if (animator != null) {
			animator.reset();
		}
	}

	/**
	 * 実行開始.<br/>
	 */
	@Override
	public void start(AnimatedNode node) {
		super.start(node);
		count = 0;
		if (animator != null) {
			animator.start(node);
		}
	}

	/**
	 * 実行停止.<br/>
	 */
	@Override
	public void stop() {
		super.stop();
		count = 0;
		if (animator != null) {
			animator.stop();
		}
	}

	/**
	 * 更新処理.<br/>
	 * inheritance: super update.&lt;br&gt;
	 */
	@Override
	public void update(float dt) {
		super.update(dt);

		if (!running) {
			return;
		}

		if (animator == null) {
			return;
		}

		if (animator != null) {
			animator.update(dt);

			if (animator.isFinished()) {
				// Example with repeatCount 2: the first finish raises count to 1 and resets, and
				// the second raises it to 2 and resets. Any later finish returns before reset, so
				// the inner animator stays finished. Zero or negative counts skip counting and
				// always reset.
				if (repeatCount > 0) {
					// 回数指定がある場合だけカウント.
					if (count >= repeatCount) {
						return;
					}
					count++;
				}
				animator.reset();
			}
		}
	}
}
