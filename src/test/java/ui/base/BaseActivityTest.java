/*
 * Drives a bare BaseActivity through Robolectric. It checks the visibility flag across pause and
 * resume, the fixed portrait orientation, and the scopes of the two view-model getters.
 */
package ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import androidx.lifecycle.ViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Public and static with the implicit no-argument constructor, so the default view-model
     * factory can create it by reflection.
     */
    public static class Counter extends ViewModel {
    }

    @Test
    public void baseActivityTracksVisibilityAndServesViewModels() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity activity = controller.get();
        BaseActivity other = Robolectric.buildActivity(BaseActivity.class).setup().get();

        assertTrue(activity.isVisible());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        controller.pause();
        assertFalse(activity.isVisible());
        controller.resume();
        assertTrue(activity.isVisible());

        // Activity-scoped models are cached per activity, so the second activity gets its own. The
        // application-scoped model is one instance shared by both activities.
        Counter own = activity.getActivityViewModel(Counter.class);
        assertSame(own, activity.getActivityViewModel(Counter.class));
        assertNotSame(own, other.getActivityViewModel(Counter.class));
        assertSame(activity.getApplicationViewModel(Counter.class), other.getApplicationViewModel(Counter.class));
    }
}
