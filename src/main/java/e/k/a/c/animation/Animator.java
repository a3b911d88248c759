/*
 * Base animator: start stores the target node and sets running, stop clears it, and isFinished is
 * just the negation of running. reset and update do nothing, leaving timing to subclasses.
 */
package e.k.a.c.animation;

import app.view.node.AnimatedNode;
import app.core.sdk.log.Logger;

/**
 * Animator基底クラス.<br/>
 */
public class Animator {

	private static final String TAG = "a";
	/**
	 * Starts false, so an animator that was never started reports finished.
	 */
	public volatile boolean running = false;
	
	/**
	 * 対象ノード
	 */
	public AnimatedNode target;

	/**
	 * コンストラクタ.<br/>
	 */
	public Animator() {
		Logger.log(TAG, "init");
	}

	/**
	 * インスタンス作成.<br/>
	 *
	 * @return
	 */
	public static Animator create() {
		return new Animator();
	}
	
	/**
	 * 終了判定.<br/>
	 * <pre>実行終了ならtrue</pre>
	 *
	 * @return 終了判定
	 */
	public boolean isFinished() {
		return !running;
	}

	public void reset() {
		;
	}

	public void start(AnimatedNode node) {
		Logger.log(TAG, "start");
		running = true;
		target = node;
	}
	
	/**
	 * 処理停止.<br/>
	 */
	public void stop() {
		running = false;
		Logger.log(TAG, "stop");
	}
	
	/**
	 * 更新処理
	 *
	 * @param dt deltatime
	 */
	public void update(float dt) {
		;
	}
}
