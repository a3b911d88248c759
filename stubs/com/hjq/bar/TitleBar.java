package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivitor.gpt.R;

/**
 * Stand-in for the TitleBar library (not served): a bar with a left button, a centred title and
 * a right button (texts from the {@code leftTitle}, {@code title}, {@code rightTitle} attributes),
 * whose button clicks go to an {@link OnTitleBarListener}.
 */
public class TitleBar extends FrameLayout {

    private OnTitleBarListener listener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        addText(array.getString(R.styleable.TitleBar_leftTitle), Gravity.START | Gravity.CENTER_VERTICAL)
                .setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        // The title view gets no click listener in this stub, whereas the library's TitleBar
        // reports title taps through onTitleClick.
        addText(array.getString(R.styleable.TitleBar_title), Gravity.CENTER);
        addText(array.getString(R.styleable.TitleBar_rightTitle), Gravity.END | Gravity.CENTER_VERTICAL)
                .setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
        array.recycle();
    }

    private TextView addText(CharSequence text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(16);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }
}
