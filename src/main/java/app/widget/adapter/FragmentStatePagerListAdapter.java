/*
 * Serves FragmentPagerAdapter pages straight from a list handed in through setFragments, with a
 * count of 0 until one is set; getItem indexes that list directly, so it must still hold every
 * position the pager asks for.
 */
package app.widget.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentStatePagerListAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private List<T> fragments;

    public FragmentStatePagerListAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public FragmentStatePagerListAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    @Override
    public T getItem(int position) { return fragments.get(position); }

    public void setFragments(List<T> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {return fragments == null ? 0 : fragments.size(); }
}
