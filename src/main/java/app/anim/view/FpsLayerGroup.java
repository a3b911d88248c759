/*
 * Root layer that drives animation time. updateFps measures the milliseconds since its previous
 * call and passes them to advance, which reaches the children only while the host can draw. When
 * AnimConfig.enabled is set, it also shows a label with the frame rate computed from the same
 * interval.
 */
package app.anim.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.view.node.BaseNode;
import e.k.a.c.widget.LabelView;
import app.util.UiUtils;

/**
 * 计算 Fps
 */
public class FpsLayerGroup extends LayerGroup {

    /**
     * 20 dp in pixels; onLayout places the label this far above the group's bottom edge.
     */
    private final static int MARGIN = UiUtils.dpToPx(20.0F);

    private LabelView fpsLabel;

    private long lastFrameTime = -1;

    public FpsLayerGroup(AnimationController layerHost) {
        super(layerHost);
        if (AnimConfig.enabled) {
            fpsLabel = LabelView.create(layerHost);
            fpsLabel.setGravity(BaseNode.Anchor.BOTTOM_LEFT);
            fpsLabel.setOverrideSize(100, 40);
            // This starting offset holds only until onLayout replaces it.
            fpsLabel.setOffset(new Point(layerHost.getBounds().left + 10, layerHost.getBounds().bottom - 60));
            // Integer.MAX_VALUE sorts the label last among the children, so it is drawn after, and
            // therefore over, every other layer.
            addChild(fpsLabel, Integer.MAX_VALUE);
        }
    }

    public static FpsLayerGroup create(AnimationController layerHost) {
        return new FpsLayerGroup(layerHost);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    @Override
    public boolean dispatchTouch(MotionEvent ev) {
        // Unlike LayerGroup, every child receives every event whatever earlier children return,
        // and the group always reports the event as consumed.
        if (getChildren() != null) {
            for (int i = 0; i < getChildren().size(); i++) {
                getChildren().get(i).dispatchTouch(ev);
            }
        }
        return true;
    }

    @Override
    public synchronized void advance(float dt) {
        AnimationController layerHost = getHost();
        if (layerHost == null || !layerHost.canDraw()) {
            return;
        }
        super.advance(dt);
    }

    /**
     * 推进一帧并计算帧率
     */
    public void updateFps() {
        // Call once per frame. The first call after start or a pause only records the time; later
        // calls advance children by the elapsed milliseconds. Each start of the loop resets the
        // timestamp (resetFrameTime), so paused time never reaches advance.
        AnimationController layerHost = getHost();
        if (layerHost == null || !layerHost.canDraw()) {
            return;
        }
        if (layerHost.isPaused()) {
            lastFrameTime = -1;
            return;
        }
        long now = System.currentTimeMillis();
        if (lastFrameTime > 0) {
            long deltaInMs = now - lastFrameTime;
            // dt is passed in milliseconds, as a float.
            advance(deltaInMs);
            if (AnimConfig.enabled) {
                if (null != fpsLabel && now != lastFrameTime) {
                    // 当前的帧率: 1000 / 每帧的ms数
                    long fps = 1000L / (now - lastFrameTime);
                    fpsLabel.setText(fps + " FPS");
                }
            }
        }
        lastFrameTime = now;
    }

    /**
     * The next updateFps only records the time.
     */
    void resetFrameTime() {
        lastFrameTime = -1;
    }

    @Override
    public void onLayout(AnimHost host, Rect bounds) {
        super.onLayout(host, bounds);
        if (fpsLabel != null) {
            // Keeps the label MARGIN pixels above the bottom edge for the group's current height.
            fpsLabel.setOffset(new Point(0, getHeight() - MARGIN));
        }
    }

}
