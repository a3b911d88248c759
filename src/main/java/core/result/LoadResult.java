package core.result;

/**
 * The result of one data load, handed from BaseFragment.createLoadResult to onDataLoaded and to a
 * list's parseItems; a page's own result type extends it with its data.
 */
public class LoadResult {
}
