package app.sliding.fragment;

/**
 * Marker for the presenter type a sliding fragment is declared with.
 */
public interface BasePresenter {
}
