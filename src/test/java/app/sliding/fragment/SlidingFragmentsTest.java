/*
 * Robolectric tests for the sliding fragment classes: pages opened through navigateToFragment sit
 * inside a SlidingPanelLayout that a back key slides away and pops, fragments hand out view models
 * at three scopes and report storage permission results, and a LifecycleFragment's animation
 * controller follows the activity's pause, resume and destroy. Each test starts from a freshly
 * resumed BaseActivity built in setUp and adds its first fragment through show. The animation
 * tests step the main looper and the controller's own tick loopers by hand, so every frame moves
 * the clock by a known amount.
 */
package app.sliding.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.ViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.anim.view.FpsLayerGroup;
import app.anim.view.LayerView;
import app.ui.refresh.SlidingPanelLayout;
import ui.base.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class SlidingFragmentsTest {
    /**
     * Order matters: the storage request test expects the requested array to be WRITE then READ.
     */
    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";

    public static class Counter extends ViewModel {
    }

    /**
     * Builds a LayerView as its whole view, then in onViewCreated wraps the animation controller
     * in an FpsLayerGroup that records every dt it is advanced by. It attaches the host and then
     * plays the scene, so the controller's view and current animation are these two objects, which
     * the lifecycle test checks.
     */
    public static class Scene extends LifecycleFragment<BasePresenter> {
        LayerView host;
        FpsLayerGroup scene;
        /**
         * Copy-on-write because advance runs on the controller's tick thread while the test thread
         * clears and reads the list.
         */
        final List<Float> steps = new CopyOnWriteArrayList<>();

        @Override
        public View onCreateView(Bundle savedInstanceState) {
            host = new LayerView(getContext());
            return host;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            scene = new FpsLayerGroup(getAnimationController()) {
                @Override
                public synchronized void advance(float dt) {
                    steps.add(dt);
                    super.advance(dt);
                }
            };
            attachView(host);
            playAnimation(scene);
        }
    }

    private ActivityController<BaseActivity> controller;
    private BaseActivity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so fragments added later
        // reach the resumed state.
        controller = Robolectric.buildActivity(BaseActivity.class).setup();
        activity = controller.get();
    }

    private <F extends BaseFragment<?>> F show(F fragment) {
        // commitNow adds the fragment synchronously, so its view exists and its lifecycle has
        // caught up before show returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListFragmentsTest.loaded();
        return fragment;
    }

    /**
     * Gives the panel a fixed 480 x 800 size so it has a width to slide across, then runs 100
     * frames of 16 ms (1.6 s of clock), calling computeScroll after each because nothing draws in
     * the test to apply the scroller's progress.
     */
    private static void settle(SlidingPanelLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
    }

    @Test
    public void navFragmentNavigatesThroughTheRegisteredNavigatorAndSlidesBack() {
        BaseFragment<BasePresenter> home = show(new BaseFragment<>());
        BaseFragment<BasePresenter> next = new BaseFragment<>();
        home.navigateToFragment(next);
        assertSame(activity, next.getAttachedActivity());
        ListFragmentsTest.loaded();
        assertTrue(next.isResumed());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // A navigated fragment's root view is a SlidingPanelLayout; index 1 holds the fragment's
        // own root container, which is the part that slides.
        SlidingPanelLayout panel = (SlidingPanelLayout) next.getView();
        assertSame(next.getRootContainer(), panel.getChildAt(1));

        // Dragging is switched off and checked, then switched back on so the back slide below runs
        // with dragging enabled.
        next.setDragable(false);
        assertFalse(next.isDragable());
        next.setDragable(true);

        // Back from the activity slides the page away, and then it is popped
        settle(panel);
        // The activity consumes the back key, returning true, instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle(panel);
        // A positive left edge shows the page slid off to the right; only after that is it no
        // longer opened and, once the transaction runs, removed with the back stack empty.
        assertTrue(panel.getChildAt(1).getLeft() > 0);
        assertFalse(next.isOpened());
        ListFragmentsTest.loaded();
        assertFalse(next.isAdded());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        BaseFragment<BasePresenter> other = new BaseFragment<>();
        home.navigateToFragment(other);
        ListFragmentsTest.loaded();
        assertTrue(other.isAdded());
        // navigateBack pops the page without any settle step, and the page underneath is resumed
        // again.
        other.navigateBack();
        ListFragmentsTest.loaded();
        assertFalse(other.isAdded());
        assertTrue(home.isResumed());
    }

    @Test
    public void navFragmentServesViewModelsAndReportsStoragePermissions() {
        BaseFragment<BasePresenter> page = show(new BaseFragment<>());
        // Fragment-scoped models are cached per fragment: the same instance on a second call, and
        // a different one from the activity-scoped model.
        Counter own = page.getFragmentViewModel(Counter.class);
        assertSame(own, page.getFragmentViewModel(Counter.class));
        assertNotSame(own, page.getActivityViewModel(Counter.class));
        assertSame(activity.getActivityViewModel(Counter.class), page.getActivityViewModel(Counter.class));
        assertSame(activity.getApplicationViewModel(Counter.class), page.getApplicationViewModel(Counter.class));

        List<String> results = new ArrayList<>();
        // Formats each result as "success granted denied"; the granted list goes through a TreeSet
        // so its order is sorted, which is why the second result lists READ before WRITE.
        ResultListener listener = (isSuccess, bundle) -> results.add(isSuccess + " "
                + new TreeSet<>(bundle.getStringArrayList("granted")) + " " + bundle.getStringArrayList("denied"));
        page.requestStoragePermissions(listener);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(WRITE, READ), List.of(request.requestedPermissions));
        // Grants WRITE and denies READ, so the listener reports failure with WRITE granted and
        // READ denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("false [" + WRITE + "] [" + READ + "]"), results);

        // With both permissions already held, the result is only delivered after the main looper
        // runs, then reports success with nothing denied.
        shadowOf(activity.getApplication()).grantPermissions(WRITE, READ);
        page.requestStoragePermissions(listener);
        shadowOf(getMainLooper()).idle();
        assertEquals("true [" + READ + ", " + WRITE + "] []", results.get(1));
    }

    @Test
    public void lifecycleFragmentStartsAndStopsItsAnimationWithTheFragment() {
        Scene fragment = show(new Scene());
        assertSame(fragment.scene, fragment.getAnimationController().getCurrentAnimation());
        assertSame(fragment.host, fragment.getAnimationController().view);
        assertFalse(fragment.getAnimationController().isPaused());

        // Pausing the activity pauses the controller; resuming it unpauses it while the same scene
        // stays current.
        controller.pause();
        assertTrue(fragment.getAnimationController().isPaused());
        controller.resume();
        assertFalse(fragment.getAnimationController().isPaused());
        assertSame(fragment.scene, fragment.getAnimationController().getCurrentAnimation());

        // After destroy the controller holds neither the animation nor the view.
        controller.pause().stop().destroy();
        assertNull(fragment.getAnimationController().getCurrentAnimation());
        assertNull(fragment.getAnimationController().view);
        shadowOf(getMainLooper()).idle();
    }

    /** The controller's tick threads; each frame lets them run what the 50 ms made due. */
    private static List<ShadowLooper> tickThreads() {
        List<ShadowLooper> loopers = new ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Matches on thread name and liveness, so loopers of threads that have already ended
            // are skipped.
            if (looper.getThread().isAlive() && looper.getThread().getName().equals("io_framework_handler_anim")) {
                loopers.add(shadowOf(looper));
            }
        }
        return loopers;
    }

    /**
     * Each frame moves the main clock 50 ms, then drains every tick looper so the ticks made due
     * by that time run.
     */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            tickThreads().forEach(ShadowLooper::idle);
        }
    }

    @Test
    @Config(instrumentedPackages = "app.anim.view.FpsLayerGroup") // its clock is the test's
    public void aResumedSceneAdvancesByTheFrameDelayNotByThePause() {
        // Three frames get the scene running, then the activity sits paused for 2 s of clock
        // before the recorded steps are cleared.
        Scene fragment = show(new Scene());
        frames(3);
        controller.pause();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Only advances made after resume are checked from here.
        fragment.steps.clear();

        // The tick thread runs the first tick after onResume has returned, as on a device.
        List<ShadowLooper> ticks = tickThreads();
        // Pausing the tick loopers keeps any tick from running while controller.resume() is still
        // executing; unpausing and idling then runs what resume queued.
        ticks.forEach(ShadowLooper::pause);
        controller.resume();
        ticks.forEach(ShadowLooper::unPause);
        ticks.forEach(ShadowLooper::idle);
        frames(2);
        // Both frames advance the scene by the 50 ms frame delay; the 2 s spent paused never shows
        // up as a dt.
        assertEquals(List.of(50f, 50f), fragment.steps);
    }
}
