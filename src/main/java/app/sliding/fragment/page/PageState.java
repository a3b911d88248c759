/*
 * The two state views are added in the constructor, so BaseFragment's content, inserted at index
 * 0, sits under them. The show methods only toggle their visibility, never the content's.
 */
package app.sliding.fragment.page;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The root of a BaseFragment page: the content at the bottom and, over it, the page's state: a
 * progress while loading, a message when empty, nothing while the content shows.
 */
public class PageState extends FrameLayout {
    private final ProgressBar progressView;
    private final TextView messageView;

    public PageState(Context context) {
        super(context);
        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starts with both views hidden, so the content shows until a load begins.
        showContent();
    }

    public void showLoading() {
        progressView.setVisibility(VISIBLE);
        messageView.setVisibility(GONE);
    }

    public void showEmpty(String title, String message) {
        progressView.setVisibility(GONE);
        // title must be non-null. An empty title shows only the message; otherwise "No data" and
        // "Try later" become two lines.
        messageView.setText(title.isEmpty() ? message : title + "\n" + message);
        messageView.setVisibility(VISIBLE);
    }

    public void showContent() {
        progressView.setVisibility(GONE);
        messageView.setVisibility(GONE);
    }
}
