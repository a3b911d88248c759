/*
 * Time-based animator: each update adds dt to elapsed, and the animation ends once elapsed reaches
 * duration or stop clears running. start and reset both zero elapsed and set first, so the next
 * update only clears elapsed instead of adding the frame gap since the previous call. getProgress
 * feeds elapsed over duration through the interpolator, which is linear unless replaced.
 */
package e.k.a.c.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import app.view.node.AnimatedNode;

public class InterpolatedAnimator extends DurationAnimator {
	
	public volatile Interpolator interpolator;
	public volatile float elapsed = 0.f;
	public volatile boolean first = true;

	/**
	 * @param duration 実行時間
	 */
	public InterpolatedAnimator(float duration) {
		super(duration);
		interpolator = new LinearInterpolator();
		elapsed = 0.f;
		first = true;
	}

	/**
	 * 終了判定.<br/>
	 */
	@Override
	public synchronized boolean isFinished() {
		return super.isFinished() || elapsed >= duration;
	}
	
	/**
	 * リセット処理.<br/>
	 * <pre>経過(elapsed)時間を0にして動かし始める
	 *  </pre>
	 *
	 */
	@Override
	public synchronized void reset() {
		elapsed = 0.f;
		first = true;
	}

	/**
	 * 処理開始.<br/>
	 *
	 */
	@Override
	public synchronized void start(AnimatedNode node) {
		super.start(node);
		elapsed = 0.f;
		first = true;
	}

	/**
	 * 処理停止.<br/>
	 */
	@Override
	public void stop() {
		super.stop();
	}

	/**
	 * 更新処理.<br/>
	 * inheritance: super update.&lt;br&gt;
	 */
	@Override
	public synchronized void update(float dt) {
		super.update(dt);

		// Example: duration 1 and updates of 0.4, 0.4 and 0.4 give elapsed 0, 0.4 and 0.8, so a
		// fourth update is needed before isFinished turns true.
		if (first) {
			first = false;

			elapsed = 0.f;

		} else {
			elapsed += dt;
		}
	}
	
	/**
	 * 進捗割合計算
	 *
	 * @return
	 */
	public float getProgress() {
		float result = 0.0f;
		if (interpolator != null) {
			// The ratio is not clamped, because the last update can push elapsed past duration.
			result = interpolator.getInterpolation(getElapsed() / getDuration());
		} else {
			result = getElapsed() / getDuration();
		}
		return result;
	}

	/**
	 * get Elapsed position.<br/>
	 * 
	 * 
	 * @return
	 */
	public float getElapsed() {
		return elapsed;
	}
	
	/**
	 * interpolator define.<br/>
	 *
	 * @param interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}
}
