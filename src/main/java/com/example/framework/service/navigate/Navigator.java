/*
 * Pushes NavFragments onto an activity's support fragment manager and keeps a weak reference to
 * the last host activity. navigateTo prefers the fragment's own activity, falls back to the stored
 * host, and does nothing if neither is alive. Each pushed fragment pops itself when its pane
 * closes. back pops the host's stack in the same way.
 */
package com.example.framework.service.navigate;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;

import app.sliding.fragment.NavFragment;
import app.ui.refresh.SlidingPanelLayout;

/**
 * Fragment navigation, registered as "navigate_svs": a fragment navigated to is added over the
 * whole content of the host activity, on the activity's back stack, and can slide back; once slid
 * away, or sent back, it is popped and the one beneath shows again.
 */
public class Navigator {
    /**
     * Weak, so the navigator keeps no finished activity alive. It starts empty, so back does
     * nothing before the first attach.
     */
    private WeakReference<FragmentActivity> host = new WeakReference<>(null);

    /**
     * The activity of the fragment shown last becomes the host of the next navigation.
     */
    public void attach(NavFragment fragment) {
        host = new WeakReference<>((FragmentActivity) fragment.getAttachedActivity());
    }

    public void navigateTo(NavFragment fragment) {
        FragmentActivity activity = (FragmentActivity) fragment.getAttachedActivity();
        if (activity == null) {
            // A fragment that is not yet attached has no activity, so the host recorded by the
            // last attach is used.
            activity = host.get();
        }
        if (activity == null) {
            return;
        }
        final FragmentManager manager = activity.getSupportFragmentManager();
        // Only fragments opened through this method are made slideable and get the popping
        // listener.
        fragment.setSlideable(true);
        fragment.setPanelSlideListener(new SlidingPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
            }

            // The fragment has slid away; it is the top of the back stack, as only the top one
            // can be dragged or gets Back.
            @Override
            public void onPanelClosed(View panel) {
                manager.popBackStack();
            }
        });
        // Adding rather than replacing keeps the fragment beneath in place, so popping this
        // transaction shows it again.
        manager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    public void back() {
        FragmentActivity activity = host.get();
        if (activity != null) {
            // Pops whatever is on top of the host's back stack, the same step that onPanelClosed
            // takes.
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
