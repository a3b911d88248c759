package e.k.a.c.animation;

import android.graphics.Point;

import app.view.node.AnimatedNode;

public class BoundsAnimator extends Animator {

	public BoundsAnimator() {
		super();
	}

	private int lastX;
	private int lastY;

	/**
	 * 更新.<br/>
	 * superclass: No update.&lt;br&gt;
	 * 
	 * 
	 * @param dt
	 */
	@Override
	public void update(float dt) {
	}

	/**
	 * 変化判定付きupdate.<br/>
	 *
	 * @param dt
	 */
	public void updateBounds(float dt, int x, int y, int width, int height) {
		// 位置が変化した時だけ適用する.
		if (x != lastX || y != lastY) {
			// Needs target set by start. Only an x or y change triggers this; width or height
			// alone is ignored, and a first call at (0, 0) matches the initial last values and is
			// skipped.
			applyBounds(this.target.getPosition(), x, y, width, height);
			lastX = x;
			lastY = y;
		}
	}

	/**
	 * 可視範囲適用.<br/>
	 * 
	 * @param pos
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public void applyBounds(Point pos, int x, int y, int width, int height) {
		
	}

	/**
	 * 初期化.<br/>
	 */
	@Override
	public void reset() {
		super.reset();
	}
	
	@Override
	public void start(AnimatedNode node) {
		super.start(node);
	}

	/**
	 * 停止.<br/>
	 * superclass: No update.&lt;br&gt;
	 */
	@Override
	public void stop() {
	}
	
	/**
	 * 終了判定.<br/>
	 * superclass: No update.&lt;br&gt;
	 */
	@Override
	public boolean isFinished() {
		// Never finishes, and stop leaves running unchanged.
		return false;
	}

}
