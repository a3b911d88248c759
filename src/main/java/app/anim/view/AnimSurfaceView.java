/*
 * A SurfaceView that draws the controller's current layer group on its own looper thread.
 * surfaceCreated starts a HandlerThread whose handler redraws on each MSG_DRAW and then posts the
 * next one after the controller's frame delay. surfaceDestroyed removes pending draws and quits
 * that looper, and surfaceChanged reports the new size to the bounds listener. When the controller
 * says it cannot draw, the frame is skipped but the loop keeps ticking.
 */
package app.anim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 动画显示框架控件，实现AnimHost接口，主要负责显示当前动画内容
 */
public class AnimSurfaceView extends SurfaceView implements SurfaceHolder.Callback, AnimHost {
    private static final int MSG_DRAW = 1; // 消息标识
    private SurfaceHolder holder; //holder
    private AnimationController controller; // 动画控制器
    private Handler drawHandler; // 独立线程的handler
    private PaintFlagsDrawFilter drawFilter; // 绘制过滤器
    private BoundsListener boundsListener; // 边界回调

    public AnimSurfaceView(Context context) {
        super(context);
        initView();
    }

    public AnimSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AnimSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // 设置view
        holder = getHolder();
        holder.addCallback(this);
        // Clears no flags and sets bitmap filtering, so scaled bitmaps are drawn smoothed.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public void setController(AnimationController controller) {
        this.controller = controller;
    }

    @Override
    public void setBoundsListener(BoundsListener listener) {
        boundsListener = listener;
        // A listener attached after layout learns the current size at once, without waiting for
        // the next surfaceChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            Rect bounds = new Rect(0, 0, getWidth(), getHeight());
            if (boundsListener != null) {
                boundsListener.onBoundsChanged(bounds);
            }
        }
    }

    @Override
    public void startDrawing() {
        // The handler is null before the first surfaceCreated, so the call then does nothing;
        // surfaceCreated starts the loop itself.
        if (drawHandler != null) {
            drawHandler.sendEmptyMessage(MSG_DRAW);
        }
    }

    @Override
    public void prepareDrawing() {
    }

    @Override
    public void stopDrawing() {
        if (drawHandler != null) {
            // Removing the pending draw ends the loop, because each draw schedules the next one.
            drawHandler.removeMessages(MSG_DRAW);
        }
    }

    public void drawFrame(Canvas canvas) {
        try {
            // Clears to fully transparent first so the previous frame does not show through; any
            // exception from the frame is swallowed.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (drawFilter != null) {
                // 设置画板的位图过滤属性
                canvas.setDrawFilter(drawFilter);
            }
            drawAnimations(canvas);
        } catch (Throwable e) {
            // 忽略绘制异常
        }
    }

    /**
     * 绘制当前动画
     */
    public void drawAnimations(Canvas canvas) {
        // Nothing is drawn until a controller is set; the current animation is read once and then
        // used for both the null check and the draw.
        if (controller == null) return;
        LayerGroup animation = controller.getCurrentAnimation();
        if (animation != null) {
            animation.onDraw(canvas);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Bounds always start at 0,0 in view coordinates and take the view's own size.
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        if (boundsListener != null) {
            boundsListener.onBoundsChanged(bounds);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new looper thread is started on every surfaceCreated, and drawHandler is replaced by a
        // handler bound to it; surfaceDestroyed quits it.
        HandlerThread thread = new HandlerThread("cSurfaceView");
        thread.start();

        // 异步绘制
        drawHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_DRAW) {
                    // canDraw needs non-empty bounds, an attached and visible host and a current
                    // animation; if it fails, the frame is skipped but the next one is still
                    // scheduled.
                    if (controller != null && controller.canDraw()) {
                        try {
                            Canvas canvas = AnimSurfaceView.this.holder.lockCanvas(null);
                            drawFrame(canvas);
                            AnimSurfaceView.this.holder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            // 忽略绘制异常
                        }
                    }
                    // Falls back to the global delay only when there is no controller; a
                    // controller's getFrameDelay applies its own positive override or that same
                    // default.
                    int delay = AnimConfig.defaultFrameDelay;
                    if (controller != null) {
                        delay = controller.getFrameDelay();
                    }
                    // Rescheduling from inside the handler keeps the loop going until stopDrawing
                    // removes the message or the looper quits.
                    sendEmptyMessageDelayed(MSG_DRAW, delay);
                }
            }
        };
        startDrawing();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopDrawing();
        if (drawHandler != null) {
            // Quits the looper of the current handler, ending that thread; the next surfaceCreated
            // builds a new one.
            drawHandler.getLooper().quit();
        }
    }

}
