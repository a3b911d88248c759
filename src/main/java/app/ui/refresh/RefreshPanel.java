/*
 * Status panel for the top or bottom of a pull-to-refresh layout. It holds one centred text that
 * fills the panel. The text is picked from a string array by status code, and its alpha follows
 * the pull distance. The geometry methods give the layout its trigger height, pull limit and
 * animation length.
 */
package app.ui.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.R;
import app.util.UiUtils;

/**
 * Header or footer of a PullRefreshLayout. It shows the pull status as text: 1 idle, 2 pulling,
 * 3 release to start, 4 refreshing or loading.
 */
public class RefreshPanel extends FrameLayout {
    private final TextView statusView;
    /** Read once: setStatus runs on every move of a pull. */
    private final String[] statusTexts;

    public RefreshPanel(Context context) {
        super(context);
        statusTexts = getResources().getStringArray(R.array.refresh_panel_status);
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Height in px; the pull starts the action once it reaches this offset. */
    public int panelHeight() {
        return UiUtils.dpToPx(getContext(), 60);
    }

    /** Farthest the content can be pulled, in px. */
    public int maxOffset() {
        // At density 2 the panel is 120 px, so the pull limit is 360 px.
        return panelHeight() * 3;
    }

    /** Milliseconds for the finishing animations. */
    public int duration() {
        return 300;
    }

    public void setStatus(int status) {
        // The status is 1-based, so status 1 reads element 0. The array needs at least four
        // entries, and a status outside its range throws ArrayIndexOutOfBoundsException.
        statusView.setText(statusTexts[status - 1]);
    }

    /** The text fades in with the pull: offset is negative for the header. */
    public void updateOffset(float offset, int panelHeight) {
        // Only the magnitude counts. At -60 px on a 120 px panel the alpha is 0.5, and from 120 px
        // on it stays at 1.
        statusView.setAlpha(Math.min(1f, Math.abs(offset) / panelHeight));
    }
}
