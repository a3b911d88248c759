/*
 * Drives two widgets directly inside a Robolectric activity: the status layout's show and hide
 * state, icon, text and retry callback, and the collapsing toolbar's pinned-change notifications.
 * Each test builds its own activity, so no state passes between them.
 */
package com.hjq.pre.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitor.gpt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreWidgetsTest {

    @Test
    public void statusLayoutShowsIconTextAndARetryThatCallsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatusLayout layout = new StatusLayout(activity);
        // A freshly built layout must report not showing until show() is called.
        assertFalse(layout.isShowing());
        layout.show();
        assertTrue(layout.isShowing());
        TextView retry = layout.findViewById(R.id.iv_status_retry);
        // The retry view stays invisible while no retry listener is set, and the later visibility
        // check proves that setting one reveals it.
        assertEquals(TextView.INVISIBLE, retry.getVisibility());

        layout.setIconResource(android.R.drawable.ic_delete);
        assertNotNull(((ImageView) layout.findViewById(R.id.iv_status_icon)).getDrawable());
        layout.setText("网络错误");
        assertEquals("网络错误", ((TextView) layout.findViewById(R.id.iv_status_text)).getText().toString());
        List<StatusLayout> retries = new ArrayList<>();
        // The method reference appends whatever layout the listener receives, so the list records
        // both how many retries fired and with which layout.
        layout.setRetryListener(retries::add);
        assertEquals(TextView.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Exactly one click must reach the listener, and it must carry the layout itself.
        assertEquals(List.of(layout), retries);

        layout.hide();
        assertFalse(layout.isShowing());
    }

    @Test
    public void collapsingToolbarReportsEachPinnedChangeOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XCollapsingToolbarLayout layout = new XCollapsingToolbarLayout(activity);
        List<Boolean> changes = new ArrayList<>();
        layout.setOnPinnedChangeListener((l, pinned) -> changes.add(pinned));
        // The second call repeats the same shown state, so it must not notify again; the list
        // therefore ends as true then false, one entry for each real change.
        layout.setScrimsShown(true, false);
        layout.setScrimsShown(true, false);
        assertTrue(layout.isPinned());
        layout.setScrimsShown(false, false);
        assertEquals(List.of(true, false), changes);
    }
}
