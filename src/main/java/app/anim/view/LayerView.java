/*
 * Android View that hosts the animation. A main-looper Handler keeps posting itself a refresh
 * message; each one invalidates the view while the controller can draw and reschedules after the
 * controller's frame delay. onDraw then turns on bitmap filtering and draws the controller's
 * current LayerGroup. Size changes reach the bounds listener as a Rect at the origin.
 */
package app.anim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class LayerView extends View implements AnimHost {

    // 刷新渲染消息
    private static final int MSG_REFRESH = 1;
    // 抗锯齿过滤器
    private PaintFlagsDrawFilter drawFilter;
    // 总控制器
    private AnimationController layerHost;
    // 刷新驱动
    private Handler handler;

    // 控件的尺寸变化监听
    private BoundsListener sizeListener;

    public LayerView(Context context) {
        super(context);
        initView();
    }

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_REFRESH) {
                    // invalidate()会引起onDraw
                    if (layerHost != null && layerHost.canDraw()) {
                        invalidate();
                    }
                    // The message reposts itself even while the controller cannot draw or is
                    // absent, so only stopDrawing ends the loop. The delay is in milliseconds and
                    // falls back to AnimConfig.defaultFrameDelay.
                    sendEmptyMessageDelayed(MSG_REFRESH, layerHost != null
                            ? layerHost.getFrameDelay() : AnimConfig.defaultFrameDelay);
                }
            }
        };
        // Adds bitmap filtering to every paint drawn on the canvas and clears no flags.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public void setController(AnimationController controller) {
        layerHost = controller;
    }

    @Override
    public void setBoundsListener(BoundsListener listener) {
        sizeListener = listener;
        // A listener set after layout would otherwise miss the current size, so it receives it at
        // once.
        if (getWidth() > 0 && getHeight() > 0) {
            Rect bounds = new Rect(0, 0, getWidth(), getHeight());
            if (sizeListener != null) {
                sizeListener.onBoundsChanged(bounds);
            }
        }
    }

    @Override
    public void startDrawing() {
        if (handler != null) {
            // Each call adds another self-reposting message; stopDrawing removes all pending ones
            // together.
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public void prepareDrawing() {
        // postInvalidate can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    public void stopDrawing() {
        if (handler != null) {
            handler.removeMessages(MSG_REFRESH);
        }
    }

    /**
     * 画层node
     *
     * @param canvas 画布
     */
    public void drawLayers(Canvas canvas) {
        if (layerHost == null) {
            return;
        }
        LayerGroup layer = layerHost.getCurrentAnimation();
        if (layer != null) {
            layer.onDraw(canvas);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // 抗锯齿，会影响效率找不到该方法情况
            if (drawFilter != null) {
                canvas.setDrawFilter(drawFilter);
            }
            drawLayers(canvas);
        } catch (Throwable t) {
            // ignore 找不到抗锯齿滤镜
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds always start at the origin and carry the new size.
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        if (sizeListener != null) {
            sizeListener.onBoundsChanged(bounds);
        }
    }
}
