/*
 * Horizontal, centred row built in code: an icon slot, a percent label and a message label. Each
 * label is padded a third of the icon size from its left neighbour. Callers change the texts
 * through the setters and fetch the icon view to run their own animation on it.
 */
package app.ui.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.R;
import app.util.UiUtils;

/**
 * Loading row, e.g. the load-more footer of a LoadMoreListView: an icon for an animation, the
 * progress in percent and a message.
 */
public class StatusView extends LinearLayout {
    private final ImageView animationView;
    private final TextView progressView;
    private final TextView messageView;

    public StatusView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // The 48 dp minimum keeps the row's height even when both labels are empty.
        setMinimumHeight(UiUtils.dpToPx(context, 48));
        int iconSize = UiUtils.dpToPx(context, 24);
        animationView = new ImageView(context);
        animationView.setImageResource(R.drawable.status_view_loading);
        addView(animationView, new LayoutParams(iconSize, iconSize));
        progressView = new TextView(context);
        // At density 2 the icon is 48 px, so each label gets 16 px of left padding.
        progressView.setPadding(iconSize / 3, 0, 0, 0);
        addView(progressView);
        messageView = new TextView(context);
        messageView.setPadding(iconSize / 3, 0, 0, 0);
        addView(messageView);
    }

    public void setProgress(int progress) {
        // Shows the number as given, without clamping: 42 becomes "42%".
        progressView.setText(progress + "%");
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public View getAnimationView() {
        return animationView;
    }
}
