/*
 * Runs Robolectric checks of the home activity on a fixed 360x640 dp xhdpi screen: tab and role
 * counts with PNG screenshots of two tabs, the storage-permission denial paths, and the
 * double-back exit. Each test builds a new activity with setup(), which takes it through create,
 * start and resume. Work the activity posts to the main looper runs only when a test idles the
 * looper, so most steps are followed by idle or idleFor before anything is checked.
 */
package com.mivitor.gpt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivitor.gpt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GptHomeActivityTest {

    /** The start command of the README: the main screen, then the "创作" tab, as PNG screenshots. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsThreeTabsAndTheRoleGrid() throws Exception {
        GptHomeActivity activity = Robolectric.buildActivity(GptHomeActivity.class).setup().get();
        // Twenty rounds of 100 ms advance both real time and looper time by about two seconds
        // before the counts and the screenshot are taken.
        for (int i = 0; i < 20; i++) { // the role's introduction is typed out in real time
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        RecyclerView navigation = activity.findViewById(R.id.rv_home_navigation);
        ViewPager pager = activity.findViewById(R.id.vp_home_pager);
        // The role list lives in the view of pager page 1, and requireView fails the test if that
        // fragment has no view yet.
        RecyclerView roles = GptHomeActivity.pagerAdapter.getItem(1).requireView().findViewById(R.id.rv_status_list);
        assertEquals(3, navigation.getAdapter().getItemCount());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(4, roles.getAdapter().getItemCount());
        screenshot(activity.getWindow().getDecorView(), "home");

        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this click relies on all three navigation items being on screen.
        navigation.findViewHolderForAdapterPosition(1).itemView.performClick();
        // One second of looper time runs the work the click posted before the pager position and
        // the icon state are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(navigation.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_home_navigation_icon).isSelected());
        screenshot(activity.getWindow().getDecorView(), "create");
    }

    /**
     * Renders the view into an ARGB_8888 bitmap of its current size and writes it as a PNG under
     * target/screenshots, relative to the working directory. createBitmap throws for a zero width
     * or height, so the view must already be laid out. The quality of 100 has no effect on PNG,
     * which is lossless.
     */
    private static void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
        // mkdirs creates the folder on the first run; its result is ignored because it is false
        // when the folder already exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Printing the absolute path shows in the test output where each image was written.
        System.out.println("screenshot: " + file);
    }

    @Test
    public void storageDenialToastsAndPermanentDenialOpensSettings() {
        GptHomeActivity activity = Robolectric.buildActivity(GptHomeActivity.class).setup().get();
        // The shadow package manager answers false for the rationale check by default. With that
        // answer, a denial must produce the permanent-denial toast and open this app's details
        // settings.
        deny(activity);
        assertEquals("被永久拒绝授权，请手动授予权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the rationale flag set for both permissions, the same denial counts as an ordinary
        // one: a failure toast and a fresh request, seen as the started REQUEST_PERMISSIONS
        // intent.
        activity = Robolectric.buildActivity(GptHomeActivity.class).setup().get();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        deny(activity);
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());

        // Once both permissions are granted, a newly created activity must not request anything.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(GptHomeActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    /**
     * Answers the activity's last permission request with -1, the value of
     * PackageManager.PERMISSION_DENIED, for two permissions, then idles so that the resulting
     * toast and activity start take place. The array assumes the request asked for exactly two
     * permissions.
     */
    private static void deny(GptHomeActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondBackWithinTheWindowFinishesAllActivities() {
        GptHomeActivity activity = Robolectric.buildActivity(GptHomeActivity.class).setup().get();
        // The first press only shows the exit hint, and the activity must still be running after
        // 1000 ms of looper time.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.home_exit_hint), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(activity.isFinishing());

        // This press falls within the window, so it must finish the activity within 300 ms of
        // looper time.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }
}
