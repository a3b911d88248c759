/*
 * Lays a status panel with a Lottie icon, a message text and a retry button over this
 * FrameLayout's other children, inflating it on the first show(). Once inflated the panel stays in
 * the layout; show() and hide() only switch it between VISIBLE and INVISIBLE, and isShowing()
 * reads that visibility. The icon and text setters act on views that exist only after the first
 * show(), so calls made before then do nothing. Retry clicks pass through one internal click
 * listener to whichever RetryListener is set when the click happens.
 */
package com.hjq.pre.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import app.core.common.R;

/**
 *    desc   : 通用状态提示布局
 */
public final class StatusLayout extends FrameLayout {

    /**
     * Null until the first show(); hide() and isShowing() use that null to tell that nothing has
     * been inflated yet.
     */
    private ViewGroup rootView;
    private LottieAnimationView iconView;
    private TextView textView;
    private TextView retryView;

    /** 重试监听器 */
    private RetryListener retryListener;

    public StatusLayout(@NonNull Context context) {
        this(context, null);
    }

    public StatusLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void addStatusView() {
        // Inflated with attachToRoot false so the child views can be looked up and configured
        // first; addView at the end attaches the panel once, on top of the existing children.
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.widget_status_layout, this, false);
        iconView = rootView.findViewById(R.id.iv_status_icon);
        textView = rootView.findViewById(R.id.iv_status_text);
        retryView = rootView.findViewById(R.id.iv_status_retry);
        if (rootView.getBackground() == null) {
            // 拦截所有触摸事件
            // 需要设置背景和可以点击属性，这样才能拦截事件的往下传递
            TypedArray typedArray = getContext().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            // Index 0 is the only attribute requested, windowBackground, so the panel takes the
            // theme's window background when its layout sets none.
            rootView.setBackground(typedArray.getDrawable(0));
            rootView.setClickable(true);
            typedArray.recycle();
        }
        // The listener field is bound once here, so setRetryListener can later change the target
        // without rebinding the button.
        retryView.setOnClickListener(retryClickListener);
        addView(rootView);
    }

    /**
     * 显示
     */
    public void show() {
        if (rootView == null) {
            addStatusView();
        }
        // If the panel is already visible nothing is refreshed; while shown, setRetryListener
        // keeps the retry button's visibility in step instead.
        if (isShowing()) {
            return;
        }
        // INVISIBLE rather than GONE keeps the retry button's space, so the panel layout does not
        // shift when a listener is added or removed.
        retryView.setVisibility(retryListener == null ? INVISIBLE : VISIBLE);
        rootView.setVisibility(VISIBLE);
    }

    public void hide() {
        if (rootView == null) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        // The panel is only made invisible, not removed, so the next show() reuses the same views.
        rootView.setVisibility(INVISIBLE);
    }

    /**
     * 是否正在显示
     */
    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == VISIBLE;
    }

    public void playIconAnimation(@RawRes int resId) {
        if (iconView == null) {
            return;
        }
        iconView.setAnimation(resId);
        // playAnimation is called only when no animation is running.
        if (!iconView.isAnimating()) {
            iconView.playAnimation();
        }
    }

    public void setTextRes(@StringRes int id) {
        setText(getResources().getString(id));
    }

    public void setText(CharSequence text) {
        if (textView == null) {
            return;
        }
        // Null is turned into an empty string, so passing null clears the message.
        textView.setText(text == null ? "" : text);
    }

    /**
     * 设置图标资源
     *
     * @param resId 图标的资源id
     */
    public void setIconResource(@DrawableRes int resId) {
        setIconDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * 设置图标
     *
     * @param drawable 图标对象
     */
    public void setIconDrawable(Drawable drawable) {
        if (iconView == null) {
            return;
        }
        // A running animation is stopped before the static drawable replaces the icon content.
        if (iconView.isAnimating()) {
            iconView.cancelAnimation();
        }
        iconView.setImageDrawable(drawable);
    }

    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
        // While hidden, the visibility is left for show() to apply from the current listener.
        if (isShowing()) {
            retryView.setVisibility(retryListener == null ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Reads retryListener at click time and ignores the click when none is set.
     */
    private final OnClickListener retryClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (retryListener == null) {
                return;
            }
            retryListener.onRetry(StatusLayout.this);
        }
    };

    public interface RetryListener {

        /**
         * 重试回调
         */
        void onRetry(StatusLayout layout);
    }
}
