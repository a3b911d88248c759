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
import kotlin.jvm.JvmField;

/**
 * 支持侧滑
 */
public class SlidingPaneFragment extends BaseSlidingFragment implements PanelSlideListener {

    private boolean isSlideable;
    @JvmField
    @Nullable
    public LayoutInflater inflater;
    @Nullable
    private PanelSlideListener panelSlideListener;
    private boolean isOpened;
    private SlidingPanelLayout slidingPaneLayout;
    private View shadowView;
    private boolean disableTouch;
    private final PanelSlideListener slideListener = new PanelSlideListener() {
        @Override
        public void onPanelSlide(@NotNull View panel, float pSlideOffset) {
            Intrinsics.checkNotNullParameter(panel, "panel");
            SlidingPaneFragment.this.onPanelSlide(panel, pSlideOffset);
        }

        @Override
        public void onPanelOpened(@NotNull View panel) {
            Intrinsics.checkNotNullParameter(panel, "panel");
            SlidingPaneFragment.this.onPanelClosed(panel);
        }

        @Override
        public void onPanelClosed(@NotNull View panel) {
            Intrinsics.checkNotNullParameter(panel, "panel");
            SlidingPaneFragment.this.onPanelOpened(panel);
        }
    };

    @Override
    public void onPanelSlide(@Nullable View panel, float pSlideOffset) {
        PanelSlideListener panelSlideListener = this.panelSlideListener;
        if (panelSlideListener != null) {
            if (panelSlideListener == null) {
                Intrinsics.throwNpe();
            }
            panelSlideListener.onPanelSlide(panel, pSlideOffset);
        }
        View view = this.shadowView;
        if (view != null) {
            if (view == null) {
                Intrinsics.throwNpe();
            }
            // 滑动时阴影随偏移淡出
            view.setBackgroundColor(Color.argb((int) ((1 - pSlideOffset) * 150), 0, 0, 0));
        }
    }

    @Override
    @Nullable
    public View onCreateView(@Nullable LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        this.inflater = layoutInflater;
        if (this.isSlideable) {
            this.shadowView = new View(getHostContext());
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            View contentView = onCreateContentView(viewGroup, savedInstanceState);
            this.slidingPaneLayout = new SlidingPanelLayout(getHostContext());
            SlidingPanelLayout slidingPanelLayout = this.slidingPaneLayout;
            if (slidingPanelLayout == null) {
                Intrinsics.throwNpe();
            }
            slidingPanelLayout.setPanelSlideListener(this.slideListener);
            SlidingPanelLayout slidingPanelLayout2 = this.slidingPaneLayout;
            if (slidingPanelLayout2 == null) {
                Intrinsics.throwNpe();
            }
            slidingPanelLayout2.setSliderFadeColor(0);
            SlidingPanelLayout slidingPanelLayout3 = this.slidingPaneLayout;
            if (slidingPanelLayout3 == null) {
                Intrinsics.throwNpe();
            }
            slidingPanelLayout3.addView(this.shadowView, layoutParams);
            SlidingPanelLayout slidingPanelLayout4 = this.slidingPaneLayout;
            if (slidingPanelLayout4 == null) {
                Intrinsics.throwNpe();
            }
            slidingPanelLayout4.addView(contentView, layoutParams);
            SlidingPanelLayout slidingPanelLayout5 = this.slidingPaneLayout;
            if (slidingPanelLayout5 == null) {
                Intrinsics.throwNpe();
            }
            slidingPanelLayout5.setContentView(contentView);
            if (this.disableTouch) {
                SlidingPanelLayout slidingPanelLayout6 = this.slidingPaneLayout;
                if (slidingPanelLayout6 == null) {
                    Intrinsics.throwNpe();
                }
                slidingPanelLayout6.closePane();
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
        this.disableTouch = true;
        SlidingPanelLayout slidingPanelLayout = this.slidingPaneLayout;
        if (slidingPanelLayout != null) {
            if (slidingPanelLayout == null) {
                Intrinsics.throwNpe();
            }
            slidingPanelLayout.closePane();
        }
    }

    public void setDragable(boolean dragable) {
        SlidingPanelLayout slidingPanelLayout = this.slidingPaneLayout;
        if (slidingPanelLayout != null) {
            if (slidingPanelLayout == null) {
                Intrinsics.throwNpe();
            }
            slidingPanelLayout.setDragEnabled(dragable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @Nullable KeyEvent event) {
        if (keyCode != 4) {
            return super.onKeyDown(keyCode, event);
        }
        slideBack();
        return true;
    }

    public void slideBack() {
        SlidingPanelLayout slidingPanelLayout = this.slidingPaneLayout;
        if (slidingPanelLayout != null) {
            if (slidingPanelLayout == null) {
                Intrinsics.throwNpe();
            }
            slidingPanelLayout.closePane();
            setDragable(true);
            SlidingPanelLayout slidingPanelLayout2 = this.slidingPaneLayout;
            if (slidingPanelLayout2 == null) {
                Intrinsics.throwNpe();
            }
            slidingPanelLayout2.openPane();
            return;
        }
        onPanelClosed(null);
    }

    @Override
    public void onPanelOpened(@Nullable View pPanel) {
        PanelSlideListener panelSlideListener = this.panelSlideListener;
        if (panelSlideListener != null) {
            if (panelSlideListener == null) {
                Intrinsics.throwNpe();
            }
            panelSlideListener.onPanelOpened(pPanel);
        }
        this.isOpened = true;
    }

    @Override
    public void onPanelClosed(@Nullable View pPanel) {
        PanelSlideListener panelSlideListener = this.panelSlideListener;
        if (panelSlideListener != null) {
            if (panelSlideListener == null) {
                Intrinsics.throwNpe();
            }
            panelSlideListener.onPanelClosed(pPanel);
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
        return slidingPanelLayout != null ? slidingPanelLayout.isDragEnabled() : false;
    }

    public final boolean isOpened() {
        return this.isOpened;
    }

    public final boolean isSlideable() {
        return this.isSlideable;
    }

    public final void setSlideable(boolean z) {
        this.isSlideable = z;
    }

    @Override
    public void onError(@NotNull Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "e");
        super.onError(throwable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.shadowView = null;
        this.slidingPaneLayout = null;
        this.panelSlideListener = null;
    }
}
