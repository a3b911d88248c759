package app.anim.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import app.anim.view.engine.AnimationEngine;

import java.util.Stack;

/**
 * 动画控制器
 */
public class AnimationController implements AnimHost.BoundsListener, View.OnTouchListener {
    /**
     * Tick message for the animation thread, separate from the view's draw thread.
     */
    private static final int MSG_ANIMATE = 1; // 消息标识
    private Stack<FpsLayerGroup> animationStack; // 动画堆栈
    /**
     * Starts true; only startLoop clears it, while stopLoop and reset set it again.
     */
    private volatile boolean paused = true; // 暂停标识
    private Handler handler; // 动画线程handler
    private FpsLayerGroup currentAnimation; //当前动画
    private int designWidth; // 设计的宽度
    private Context context; // 上下文对象
    private AnimationEngine engine; // 动画引擎
    private int frameDelay; // 帧间隔

    public AnimHost view = null; // 动画框架控件
    private Rect bounds; // 壳子范围

    public AnimationController(Context context) {
        bounds = new Rect(); // 初始化壳子范围
        // dpToPx scales by screenWidth / designWidth; e.g. 10 on a 1080-pixel screen gives 10 *
        // 1080 / 320 = 33.75, truncated to 33.
        designWidth = 320; // 设定的设计界面宽度，所有显示都会按照屏幕单位宽度折算
        this.context = context;

        // 初始化动画堆栈
        animationStack = new Stack<>();
        engine = AnimationEngine.getInstance();

        // 创建动画异步线程，动画是分帧处理，所以不能阻塞
        HandlerThread animationThread = new HandlerThread("io_framework_handler_anim");
        animationThread.start();
        handler = new Handler(animationThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onAnimationTick(msg);
            }
        };
    }

    /**
     * 异步处理动画帧绘制
     * @param msg action
     */
    private void onAnimationTick(Message msg) {
        if (msg.what == MSG_ANIMATE) {
            FpsLayerGroup animation = getCurrentAnimation();
            if (animation != null) {
                animation.updateFps();
            }
            // Drops any queued tick first, so only one tick is ever pending on this handler. Under
            // the lock stopLoop takes, so a tick running while the loop stops does not post again.
            synchronized (this) {
                if (paused) return;
                handler.removeMessages(MSG_ANIMATE);
                Message message = handler.obtainMessage(MSG_ANIMATE);
                handler.sendMessageDelayed(message, getFrameDelay());
            }
        }
    }

    @Override
    public void onBoundsChanged(Rect bounds) {
        updateBounds(bounds);
        // Any bounds change restarts the loop, but only when there is a current animation.
        stopLoop();
        if (getCurrentAnimation() != null) {
            startLoop();
        }
    }

    /**
     * 停止，并播放下一个动画
     */
    public synchronized void popAndStartNext() {
        if (animationStack != null && animationStack.size() > 0) {
            // The popped animation gets onStop and onPause, the same pair reset and
            // removeAnimation give discarded ones; the new top gets onStart, as playAnimation gives
            // the animation it makes current.
            FpsLayerGroup popped = animationStack.pop();
            if (popped != null) {
                popped.onStop();
                popped.onPause();
            }
            if (animationStack.size() > 0) {
                currentAnimation = animationStack.peek();
                currentAnimation.onStart();
            } else {
                currentAnimation = null;
            }
        }
    }

    public FpsLayerGroup getCurrentAnimation() {
        return currentAnimation;
    }

    public AnimationEngine getEngine() {
        return engine;
    }

    public Context getContext() {
        return this.context;
    }

    public int dpToPx(float dp) {
        int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        return (int) (dp * screenWidth / designWidth);
    }

    public int getFrameDelay() {
        int delay = AnimConfig.defaultFrameDelay;
        // Zero or negative frameDelay falls back to AnimConfig.defaultFrameDelay.
        if (this.frameDelay > 0) {
            delay = this.frameDelay;
        }
        return delay;
    }

    public Rect getBounds() {
        return bounds;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean canDraw() {
        // Drawing needs non-empty bounds, an attached view that is shown, and a current animation.
        return bounds != null && bounds.width() > 0 && bounds.height() > 0 && view != null && getCurrentAnimation() != null && view.isShown();
    }

    public synchronized void stopCurrent() {
        if (currentAnimation != null) {
            currentAnimation.onStop();
        }
    }

    public void reset() {
        // Stops the loop before view is cleared, so view.stopDrawing is still reached.
        stopLoop();
        view = null;
        if (animationStack != null && !animationStack.isEmpty()) {
            for (int i = 0; i < animationStack.size(); i++) {
                FpsLayerGroup animation = animationStack.get(i);
                animation.onStop();
                animation.onPause();
            }
            animationStack.clear();
        }
        currentAnimation = null;
        paused = true;
    }

    public synchronized void removeAnimation(FpsLayerGroup animation) {
        // After reset or once the stack is empty there is nothing left to remove.
        if (animation != null && !animationStack.isEmpty()) {
            if (animation == animationStack.peek()) {
                popAndStartNext();
            } else {
                animationStack.remove(animation);
                animation.onStop();
                animation.onPause();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FpsLayerGroup animation = getCurrentAnimation();
        if (animation != null) {
            animation.dispatchTouch(event);
        }
        return true;
    }

    public synchronized void resume() {
        if (!isPaused()) {
            if (currentAnimation != null) {
                currentAnimation.onStart();
            }
        }
    }

    public void setDesignWidth(int designWidth) {
        this.designWidth = designWidth;
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    /**
     * With a null host the view is detached and nothing is registered.
     */
    public void attachView(AnimHost host) {
        this.view = host;
        if (this.view == null) return;
        this.view.setController(this);
        // AnimSurfaceView reports its size from setBoundsListener if already laid out, so
        // updateBounds can run during attach.
        this.view.setBoundsListener(this);
        this.view.setOnTouchListener(this);
    }

    public void updateBounds(Rect bounds) {
        // Copies into the controller's own Rect; the caller's Rect is not kept.
        this.bounds.set(bounds);
        if (currentAnimation != null) {
            currentAnimation.onLayout(this.view, this.bounds);
        }
    }

    public synchronized void playAnimation(FpsLayerGroup animation) {
        if (animation == null) {
            return;
        }
        // The previous animation gets onStop but stays on the stack beneath the new one.
        if (this.currentAnimation != null) {
            currentAnimation.onStop();
        }
        this.currentAnimation = animation;
        animationStack.push(currentAnimation);
        currentAnimation.onResume();
        currentAnimation.onStart();
    }

    /**
     * 启动动画播放
     */
    public synchronized void startLoop() {
        // Removing first keeps repeated startLoop calls from queuing extra ticks and speeding up
        // the loop.
        handler.removeMessages(MSG_ANIMATE);
        // Before the tick is sent, so its thread sees it whether it runs before or after paused
        // is cleared: the first frame after a pause only records the time.
        if (currentAnimation != null) {
            currentAnimation.resetFrameTime();
        }
        Message msg = handler.obtainMessage(MSG_ANIMATE);
        msg.sendToTarget();
        if (view != null) {
            view.startDrawing();
        }
        paused = false;
    }

    /**
     * 停止动画播放
     */
    public synchronized void stopLoop() {
        handler.removeMessages(MSG_ANIMATE);
        if (view != null) {
            view.stopDrawing();
        }
        paused = true;
    }

}
