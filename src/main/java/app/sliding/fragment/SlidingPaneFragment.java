/*
 * Wraps a fragment's content in a draggable SlidingPanelLayout, with a dimming view behind it,
 * when slideable is set before the view is built; otherwise the content from onCreateContentView
 * is returned unwrapped. Layout events pass through a private listener into this class's own slide
 * methods, which forward them to an optional outer listener, update isOpened and fade the shadow.
 * The back key is taken over by slideBack. onDestroyView drops the layout, the shadow and the
 * outer listener, so methods that touch the layout do nothing until a new view is built.
 */
package app.sliding.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.ui.refresh.SlidingPanelLayout;
import app.ui.refresh.SlidingPanelLayout.PanelSlideListener;

import kotlin.jvm.internal.Intrinsics;

/**
 * 支持侧滑
 */
public class SlidingPaneFragment extends BaseSlidingFragment implements PanelSlideListener {

    /**
     * Read only in onCreateView, so it must be set through setSlideable before the view is created
     * to take effect.
     */
    private boolean isSlideable;
    @Nullable
    public LayoutInflater inflater;
    @Nullable
    private PanelSlideListener panelSlideListener;
    private boolean isOpened;
    private SlidingPanelLayout slidingPaneLayout;
    private View shadowView;
    /**
     * Stays true once disableSlide is called, so a view created later is built with its pane
     * closed.
     */
    private boolean slideDisabled;
    /**
     * The layout's open event is sent to onPanelClosed and its close event to onPanelOpened, so
     * the outer listener and isOpened get the reverse of the layout's own event names.
     */
    private final PanelSlideListener slideListener = new PanelSlideListener() {
        @Override
        public void onPanelSlide(@NotNull View panel, float slideOffset) {
            SlidingPaneFragment.this.onPanelSlide(panel, slideOffset);
        }

        @Override
        public void onPanelOpened(@NotNull View panel) {
            SlidingPaneFragment.this.onPanelClosed(panel);
        }

        @Override
        public void onPanelClosed(@NotNull View panel) {
            SlidingPaneFragment.this.onPanelOpened(panel);
        }
    };

    @Override
    public void onPanelSlide(@Nullable View panel, float slideOffset) {
        PanelSlideListener panelSlideListener = this.panelSlideListener;
        if (panelSlideListener != null) {
            panelSlideListener.onPanelSlide(panel, slideOffset);
        }
        View view = this.shadowView;
        if (view != null) {
            // 滑动时阴影随偏移淡出
            view.setBackgroundColor(Color.argb((int) ((1 - slideOffset) * 150), 0, 0, 0));
        }
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        this.inflater = layoutInflater;
        if (this.isSlideable) {
            this.shadowView = new View(getHostContext());
            // Shadow and content share full-size params, and the shadow is added first so it sits
            // under the content.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // In both branches the content comes from onCreateContentView, which returns null
            // unless a subclass overrides it.
            View contentView = onCreateContentView(viewGroup, savedInstanceState);
            this.slidingPaneLayout = new SlidingPanelLayout(getHostContext());
            this.slidingPaneLayout.setPanelSlideListener(this.slideListener);
            this.slidingPaneLayout.setSliderFadeColor(Color.TRANSPARENT);
            this.slidingPaneLayout.addView(this.shadowView, layoutParams);
            this.slidingPaneLayout.addView(contentView, layoutParams);
            this.slidingPaneLayout.setContentView(contentView);
            if (this.slideDisabled) {
                this.slidingPaneLayout.closePane();
            }
            return this.slidingPaneLayout;
        }
        return onCreateContentView(viewGroup, savedInstanceState);
    }

    @Nullable
    public View onCreateContentView(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    public void disableSlide() {
        // The flag is kept for a layout built later, and an existing layout is closed at once.
        this.slideDisabled = true;
        SlidingPanelLayout slidingPanelLayout = this.slidingPaneLayout;
        if (slidingPanelLayout != null) {
            slidingPanelLayout.closePane();
        }
    }

    public void setDragable(boolean dragable) {
        SlidingPanelLayout slidingPanelLayout = this.slidingPaneLayout;
        if (slidingPanelLayout != null) {
            slidingPanelLayout.setDragEnabled(dragable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @Nullable KeyEvent event) {
        // Every back key press is consumed, returning true, and handled by slideBack; other keys
        // go to super.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        slideBack();
        return true;
    }

    public void slideBack() {
        SlidingPanelLayout slidingPanelLayout = this.slidingPaneLayout;
        if (slidingPanelLayout != null) {
            slidingPanelLayout.closePane();
            // Drag is re-enabled before opening, so an earlier setDragable(false) is no longer in
            // force after this call.
            setDragable(true);
            slidingPanelLayout.openPane();
            return;
        }
        // With no layout, as when not slideable or after onDestroyView, closing is reported
        // straight away: the outer listener gets a null panel and isOpened becomes false.
        onPanelClosed(null);
    }

    @Override
    public void onPanelOpened(@Nullable View panel) {
        PanelSlideListener panelSlideListener = this.panelSlideListener;
        if (panelSlideListener != null) {
            panelSlideListener.onPanelOpened(panel);
        }
        this.isOpened = true;
    }

    @Override
    public void onPanelClosed(@Nullable View panel) {
        PanelSlideListener panelSlideListener = this.panelSlideListener;
        if (panelSlideListener != null) {
            panelSlideListener.onPanelClosed(panel);
        }
        this.isOpened = false;
    }

    @Nullable
    public final PanelSlideListener getPanelSlideListener() {
        return this.panelSlideListener;
    }

    public final void setPanelSlideListener(@Nullable PanelSlideListener panelSlideListener) {
        this.panelSlideListener = panelSlideListener;
    }

    public boolean isDragable() {
        SlidingPanelLayout slidingPanelLayout = this.slidingPaneLayout;
        // False when no layout exists, whether the fragment is not slideable or its view has been
        // destroyed.
        return slidingPanelLayout != null ? slidingPanelLayout.isDragEnabled() : false;
    }

    public final boolean isOpened() {
        return this.isOpened;
    }

    public final boolean isSlideable() {
        return this.isSlideable;
    }

    public final void setSlideable(boolean slideable) {
        this.isSlideable = slideable;
    }

    @Override
    public void onError(@NotNull Throwable throwable) {
        // Throws before super runs if throwable is null; the name passed is the one the error
        // message shows.
        Intrinsics.checkNotNullParameter(throwable, "e");
        super.onError(throwable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.shadowView = null;
        this.slidingPaneLayout = null;
        // The outer listener is cleared too, so it must be set again for a recreated view.
        this.panelSlideListener = null;
    }
}
