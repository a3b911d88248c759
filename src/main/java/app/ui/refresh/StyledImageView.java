package app.ui.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import c.b.l0;
import c.b.p0;

/**
 * Adds no behaviour of its own.
 */
public class StyledImageView extends ImageView {
    public StyledImageView(Context context) {
        super(context);
    }

    public StyledImageView(Context context, @l0 AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledImageView(Context context, @l0 AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The platform constructor taking defStyleRes exists from API level 21 on, so use the others
     * below it.
     */
    @p0(api = 21)
    public StyledImageView(Context context, @l0 AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
