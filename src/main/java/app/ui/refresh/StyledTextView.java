/*
 * A TextView subclass that adds no behavior: each constructor passes its arguments unchanged to
 * TextView.
 */
package app.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class StyledTextView extends TextView {
    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument form needs API 21, where TextView gained the defStyleRes constructor, so
     * older platforms must use the other three.
     */
    @RequiresApi(api = 21)
    public StyledTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
