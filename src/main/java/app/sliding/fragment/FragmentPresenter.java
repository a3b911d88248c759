package app.sliding.fragment;

/**
 * Marker for the presenter type of the list fragments.
 */
public interface FragmentPresenter extends BasePresenter {
}
