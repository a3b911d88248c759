/*
 * FrameLayout placeholder that starts GONE and inflates the layout named by its android:layout
 * attribute the first time it gets any other visibility. The inflated root takes the stub's own
 * width and height and is centred unless it already has a gravity. The listener hears about the
 * inflation once and about every visibility change made through setVisibility.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.base.R;

/**
 * 自定义StubView
 */
public final class StubView extends FrameLayout {

    /**
     * Resource id read from the CustomViewStub styleable; 0 when the attribute is absent.
     */
    private final int layoutRes;
    /**
     * null until the first non-GONE setVisibility, then kept for the life of the stub.
     */
    private View inflatedView;
    @Nullable
    private InflateListener listener;

    public StubView(Context context) {
        this(context, null);
    }

    public StubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StubView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public StubView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomViewStub);
        layoutRes = array.getResourceId(
                R.styleable.CustomViewStub_android_layout, 0);
        array.recycle();
        // Runs the override below; with GONE and no listener yet, it neither inflates nor
        // notifies.
        setVisibility(GONE);
    }

    public View getInflatedView() {
        return inflatedView;
    }

    public void setVisibilityDirect(int visibility) {
        // Changes visibility without inflating or notifying the listener.
        super.setVisibility(visibility);
    }

    /**
     * 设置添加进view层级中的监听
     *
     * @param listener listener
     */
    public void setInflateListener(@Nullable InflateListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE also inflates; only GONE defers. This runs after super.setVisibility, so
        // onInflate fires before onVisibilityChanged.
        if (inflatedView == null && visibility != GONE) {
            // Inflating against this FrameLayout without attaching yields
            // FrameLayout.LayoutParams, which the cast below relies on.
            inflatedView = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);

            LayoutParams layoutParams = (LayoutParams) inflatedView.getLayoutParams();
            // The stub must already have layout params here, because its width and height are
            // copied from them.
            layoutParams.width = getLayoutParams().width;
            layoutParams.height = getLayoutParams().height;
            //默认居中显示
            if (layoutParams.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
                layoutParams.gravity = Gravity.CENTER;
            }
            inflatedView.setLayoutParams(layoutParams);
            addView(inflatedView);

            if (null != listener) {
                listener.onInflate(this, inflatedView);
            }
        }
        if (null != listener) {
            listener.onVisibilityChanged(this, visibility);
        }
    }

    public interface InflateListener {

        void onInflate(StubView stubView, View inflatedView);

        void onVisibilityChanged(StubView stubView, int visibility);

    }

}
