package com.hjq.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Stand-in for the widget library's {@code SubmitButton} (not served): a button that shows a
 * progress state while a submission runs, an error state for a while, or a success state, each
 * by its text and a tint of its background.
 */
public class SubmitButton extends AppCompatButton {

    private final CharSequence normalText;
    private final Runnable reset = () -> show(null, 0);

    public SubmitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalText = getText();
    }

    public void showProgress() {
        // Only the text and a background tint change in this stub, whereas the library's
        // SubmitButton animates into a spinning progress circle.
        show("提交中…", Color.GRAY);
    }

    /** Shows the error state, back to normal after the delay. */
    public void showError(long delay) {
        show("失败", Color.RED);
        postDelayed(reset, delay);
    }

    public void showSucceed() {
        show("成功", Color.rgb(0x43, 0xA0, 0x47));
    }

    /** The state's text and tint; no text is the normal state. */
    private void show(CharSequence text, int color) {
        removeCallbacks(reset);
        setText(text != null ? text : normalText);
        if (getBackground() != null) {
            if (text != null) {
                getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                getBackground().clearColorFilter();
            }
        }
    }
}
