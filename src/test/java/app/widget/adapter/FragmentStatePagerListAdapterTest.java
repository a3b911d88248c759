/*
 * Pages a ViewPager through three fragments supplied as a list and checks their lifecycle states
 * and fragment-manager tags. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page is
 * resumed, while its neighbour is added but held below resumed. The main looper is idled after
 * each change so that pending fragment transactions run.
 */
package app.widget.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentStatePagerListAdapterTest {

    @Test
    public void pagesThroughTheFragmentList() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // The pager needs an id because the fragment tags embed it, as the final assertion shows.
        pager.setId(0x7f0a7001);
        activity.setContentView(pager);
        List<Fragment> pages = Arrays.asList(new Fragment(), new Fragment(), new Fragment());
        FragmentStatePagerListAdapter<Fragment> adapter = new FragmentStatePagerListAdapter<>(
                activity.getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.setFragments(pages);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, adapter.getCount());
        assertTrue(pages.get(0).isResumed());
        assertTrue(pages.get(1).isAdded());
        assertFalse(pages.get(1).isResumed());

        // Jumping straight to page 2 without smooth scrolling moves the resumed state from page 0
        // to page 2.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pages.get(2).isResumed());
        assertFalse(pages.get(0).isResumed());
        // Fragments are registered under the android:switcher:<pager id>:<position> tags that
        // FragmentPagerAdapter uses.
        assertSame(pages.get(2), pages.get(2).getParentFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":2"));
    }
}
