/*
 * Abstracts the drawing surface that a controller attaches to: the controller registers itself, a
 * bounds listener and a touch listener, and then drives drawing through the start, prepare and
 * stop calls.
 */
package app.anim.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * 动画框架的绘制接口，使用接口，解耦
 */
public interface AnimHost {
    void setController(AnimationController controller);

    void setBoundsListener(BoundsListener listener);

    /**
     * 开始绘制
     */
    void startDrawing();

    /**
     * 准备绘制
     */
    void prepareDrawing();

    /** 
     * 停止绘制 
    */
    void stopDrawing();

    Context getContext();

    boolean isShown();

    void setOnTouchListener(View.OnTouchListener l);

    interface BoundsListener {
        void onBoundsChanged(Rect bounds);
    }
}
