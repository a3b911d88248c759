package e.k.a.c.animation;

public class DurationAnimator extends Animator {
	/**
	 * Uses the same time unit as the dt passed to update. It is read live, so changing it mid-run
	 * moves the finish point.
	 */
	public float duration;

	/**
	 * コンストラクタ.<br/>
	 * @param duration 実行時間
	 */
	public DurationAnimator(float duration) {
		super();
		this.duration = duration;
	}
	
	/**
	 * インスタンス作成.<br/>
	 * @param duration 実行時間
	 * @return
	 */
	public static DurationAnimator create(float duration) {
		return new DurationAnimator(duration);
	}

	/**
	 * Duration取得.<br/>
	 *
	 * @return Duration
	 */
	public float getDuration() {
		return duration;
	}

	/**
	 * Duration定義.<br/>
	 *
	 * @param duration Duration
	 */
	public void setDuration(float duration) {
		this.duration = duration;
	}
}
