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

import g.b3.w.k0;
import kotlin.Metadata;
import kotlin.jvm.JvmField;

/**
 * 支持侧滑
 */
@Metadata(bv = {1, 0, 3}, d1 = "\0X\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0003\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\t\n\u0002\u0010\u0007\n\u0002\b$\n\u0002\u0018\u0002\n\u0002\b\u0005\b\u0016\u0018\u00002\u00020\u00012\u00020\u0002B\u0007\u00a2\u0006\u0004\bJ\u0010\u001bJ/\u0010\n\u001a\u0004\u0018\u00010\t2\b\u0010\u0004\u001a\u0004\u0018\u00010\u00032\b\u0010\u0006\u001a\u0004\u0018\u00010\u00052\b\u0010\b\u001a\u0004\u0018\u00010\u0007H\u0016\u00a2\u0006\u0004\b\n\u0010\u000bJ%\u0010\f\u001a\u0004\u0018\u00010\t2\b\u0010\u0006\u001a\u0004\u0018\u00010\u00052\b\u0010\b\u001a\u0004\u0018\u00010\u0007H\u0016\u00a2\u0006\u0004\b\f\u0010\rJ\u0017\u0010\u0011\u001a\u00020\u00102\u0006\u0010\u000f\u001a\u00020\u000eH\u0016\u00a2\u0006\u0004\b\u0011\u0010\u0012J!\u0010\u0018\u001a\u00020\u00172\u0006\u0010\u0014\u001a\u00020\u00132\b\u0010\u0016\u001a\u0004\u0018\u00010\u0015H\u0016\u00a2\u0006\u0004\b\u0018\u0010\u0019J\u000f\u0010\u001a\u001a\u00020\u0010H\u0016\u00a2\u0006\u0004\b\u001a\u0010\u001bJ\u000f\u0010\u001c\u001a\u00020\u0010H\u0016\u00a2\u0006\u0004\b\u001c\u0010\u001bJ\u000f\u0010\u001d\u001a\u00020\u0010H\u0016\u00a2\u0006\u0004\b\u001d\u0010\u001bJ\u0019\u0010\u001f\u001a\u00020\u00102\b\u0010\u001e\u001a\u0004\u0018\u00010\tH\u0016\u00a2\u0006\u0004\b\u001f\u0010 J!\u0010#\u001a\u00020\u00102\b\u0010\u001e\u001a\u0004\u0018\u00010\t2\u0006\u0010\"\u001a\u00020!H\u0016\u00a2\u0006\u0004\b#\u0010$J\u0019\u0010%\u001a\u00020\u00102\b\u0010\u001e\u001a\u0004\u0018\u00010\tH\u0016\u00a2\u0006\u0004\b%\u0010 R\u0018\u0010(\u001a\u0004\u0018\u00010\t8\u0002@\u0002X\u0082\u000e\u00a2\u0006\u0006\n\u0004\b&\u0010'R$\u0010.\u001a\u00020\u00172\u0006\u0010)\u001a\u00020\u00178V@VX\u0096\u000e\u00a2\u0006\f\u001a\u0004\b*\u0010+\"\u0004\b,\u0010-R$\u00103\u001a\u00020\u00172\u0006\u0010/\u001a\u00020\u00178\u0006@BX\u0086\u000e\u00a2\u0006\f\n\u0004\b0\u00101\u001a\u0004\b2\u0010+R\u0018\u00106\u001a\u0004\u0018\u00010\u00038\u0004@\u0004X\u0085\u000e\u00a2\u0006\u0006\n\u0004\b4\u00105R$\u0010=\u001a\u0004\u0018\u00010\u00028\u0006@\u0006X\u0086\u000e\u00a2\u0006\u0012\n\u0004\b7\u00108\u001a\u0004\b9\u0010:\"\u0004\b;\u0010<R\"\u0010A\u001a\u00020\u00178\u0006@\u0006X\u0086\u000e\u00a2\u0006\u0012\n\u0004\b>\u00101\u001a\u0004\b?\u0010+\"\u0004\b@\u0010-R\u0016\u0010C\u001a\u00020\u00028\u0002@\u0002X\u0082\u0004\u00a2\u0006\u0006\n\u0004\bB\u00108R\u0016\u0010E\u001a\u00020\u00178\u0002@\u0002X\u0082\u000e\u00a2\u0006\u0006\n\u0004\bD\u00101R\u0018\u0010I\u001a\u0004\u0018\u00010F8\u0002@\u0002X\u0082\u000e\u00a2\u0006\u0006\n\u0004\bG\u0010H\u00a8\u0006K", d2 = {"Le/k/a/e/e/j;", "Le/k/a/e/e/c;", "Le/k/a/e/g/o$f;", "Landroid/view/LayoutInflater;", "inflater", "Landroid/view/ViewGroup;", "container", "Landroid/os/Bundle;", "savedInstanceState", "Landroid/view/View;", "q4", "(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", "P4", "(Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;", "", "e", "Lg/k2;", "u4", "(Ljava/lang/Throwable;)V", "", "keyCode", "Landroid/view/KeyEvent;", "event", "", "E4", "(ILandroid/view/KeyEvent;)Z", "s4", "()V", "Q4", "K4", "pPanel", "c", "(Landroid/view/View;)V", "", "pSlideOffset", "a", "(Landroid/view/View;F)V", "f", "E1", "Landroid/view/View;", "mShadowView", "dragable", "M4", "()Z", "R4", "(Z)V", "isDragable", "<set-?>", "B1", "Z", "N4", "isOpened", "D1", "Landroid/view/LayoutInflater;", "mInflater", "A1", "Le/k/a/e/g/o$f;", "L4", "()Le/k/a/e/g/o$f;", "S4", "(Le/k/a/e/g/o$f;)V", "panelSlideListener", "C1", "O4", "T4", "isSlideable", "G1", "mSlideListener", "F1", "mDisableTouch", "Le/k/a/e/g/o;", "z1", "Le/k/a/e/g/o;", "mSlidingPaneLayout", "<init>", "support_release"}, k = 1, mv = {1, 4, 0})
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
            k0.q(panel, "panel");
            SlidingPaneFragment.this.onPanelSlide(panel, pSlideOffset);
        }

        @Override
        public void onPanelOpened(@NotNull View panel) {
            k0.q(panel, "panel");
            SlidingPaneFragment.this.onPanelClosed(panel);
        }

        @Override
        public void onPanelClosed(@NotNull View panel) {
            k0.q(panel, "panel");
            SlidingPaneFragment.this.onPanelOpened(panel);
        }
    };

    @Override
    public void onPanelSlide(@Nullable View panel, float pSlideOffset) {
        PanelSlideListener panelSlideListener = this.panelSlideListener;
        if (panelSlideListener != null) {
            if (panelSlideListener == null) {
                k0.L();
            }
            panelSlideListener.onPanelSlide(panel, pSlideOffset);
        }
        View view = this.shadowView;
        if (view != null) {
            if (view == null) {
                k0.L();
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
                k0.L();
            }
            slidingPanelLayout.setPanelSlideListener(this.slideListener);
            SlidingPanelLayout slidingPanelLayout2 = this.slidingPaneLayout;
            if (slidingPanelLayout2 == null) {
                k0.L();
            }
            slidingPanelLayout2.setSliderFadeColor(0);
            SlidingPanelLayout slidingPanelLayout3 = this.slidingPaneLayout;
            if (slidingPanelLayout3 == null) {
                k0.L();
            }
            slidingPanelLayout3.addView(this.shadowView, layoutParams);
            SlidingPanelLayout slidingPanelLayout4 = this.slidingPaneLayout;
            if (slidingPanelLayout4 == null) {
                k0.L();
            }
            slidingPanelLayout4.addView(contentView, layoutParams);
            SlidingPanelLayout slidingPanelLayout5 = this.slidingPaneLayout;
            if (slidingPanelLayout5 == null) {
                k0.L();
            }
            slidingPanelLayout5.setContentView(contentView);
            if (this.disableTouch) {
                SlidingPanelLayout slidingPanelLayout6 = this.slidingPaneLayout;
                if (slidingPanelLayout6 == null) {
                    k0.L();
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
                k0.L();
            }
            slidingPanelLayout.closePane();
        }
    }

    public void setDragable(boolean dragable) {
        SlidingPanelLayout slidingPanelLayout = this.slidingPaneLayout;
        if (slidingPanelLayout != null) {
            if (slidingPanelLayout == null) {
                k0.L();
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
                k0.L();
            }
            slidingPanelLayout.closePane();
            setDragable(true);
            SlidingPanelLayout slidingPanelLayout2 = this.slidingPaneLayout;
            if (slidingPanelLayout2 == null) {
                k0.L();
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
                k0.L();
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
                k0.L();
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
        k0.q(throwable, "e");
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
