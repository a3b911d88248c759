package ui.base.callback;

/**
 * Held by the application for the activity that set it; no member is called on it.
 */
public interface InitCallback {
}
