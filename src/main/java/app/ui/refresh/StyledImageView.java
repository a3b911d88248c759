/*
 * An ImageView subclass that adds no behavior: each constructor passes its arguments unchanged to
 * ImageView.
 */
package app.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class StyledImageView extends ImageView {
    public StyledImageView(Context context) {
        super(context);
    }

    public StyledImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument form needs API 21, where ImageView gained the defStyleRes constructor, so
     * older platforms must use the other three.
     */
    @RequiresApi(api = 21)
    public StyledImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
