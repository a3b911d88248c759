package app.widget.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages come from the list passed to setFragments. The count stays 0 until one is set.
 * Made for an activity, pages are added one by one; only the current page is resumed, and the
 * ViewPager keeps every page alive.
 */
public class FragmentPagerListAdapter<T extends Fragment> extends FragmentStatePagerAdapter {

    private List<T> fragments;

    public FragmentPagerListAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public FragmentPagerListAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    public FragmentPagerListAdapter(FragmentActivity activity) {
        this(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragments = new ArrayList<>();
    }

    public void addFragment(T fragment) {
        fragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        super.startUpdate(container);
        ((ViewPager) container).setOffscreenPageLimit(Math.max(1, getCount()));
    }

    /**
     * Keeps the page the pager shows in the list: after a recreation that is the fragment the
     * FragmentManager restored, not the new one the list was given.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        T fragment = (T) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public T getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The list itself is held, so getCount follows its current size.
     */
    public void setFragments(List<T> fragments) {
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
