/*
 * getAttachedActivity prefers the real activity and falls back to the one setParent stored.
 * getHostContext builds on it and falls back to getContext, which can be null when neither exists.
 * The lifecycle overrides turn resume, view teardown and destruction into the onPanelReady and
 * onRelease hooks.
 */
package app.sliding.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.sdk.log.Logger;
import app.service.ServiceRegistry;

/**
 * Base of the sliding fragments: the host context, the attached activity (or, before attaching,
 * the parent activity that setParent gave), the app's services by name, and hooks for the shown
 * panel, keys the host activity forwards, errors and release.
 */
public class BaseSlidingFragment extends Fragment {
    private Activity parentActivity;
    /**
     * Tracked per view: set on the first resume with a view and cleared when that view is
     * destroyed.
     */
    private boolean panelReady;

    public Context getHostContext() {
        Activity activity = getAttachedActivity();
        return activity != null ? activity : getContext();
    }

    public Activity getAttachedActivity() {
        Activity activity = getActivity();
        return activity != null ? activity : parentActivity;
    }

    /**
     * Set on a fragment about to be shown by the parent fragment, so that its lookups reach the
     * parent's activity before it is attached itself.
     */
    public void setParent(Activity activity, BaseSlidingFragment parent) {
        parentActivity = activity;
    }

    /**
     * A service registered with the app's registry under that name, else null.
     */
    public Object getSystemService(String name) {
        ServiceRegistry registry = ServiceRegistry.getInstance();
        // Also null when the registry hasn't been created yet.
        return registry != null ? registry.get(name) : null;
    }

    /**
     * Called once per view, the first time the fragment is resumed with it.
     */
    public void onPanelReady(View panel) {
    }

    /**
     * Called when the fragment is destroyed.
     */
    public void onRelease() {
    }

    /**
     * A key the host activity forwards to its top fragment; true when handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onError(Throwable e) {
        Logger.error(getClass().getSimpleName(), e);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume calls onPanelReady and later resumes don't; after onDestroyView and a
        // new view, the next resume calls it again.
        if (!panelReady && getView() != null) {
            panelReady = true;
            onPanelReady(getView());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        panelReady = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs once per destruction, after the framework's own onDestroy.
        onRelease();
    }
}
