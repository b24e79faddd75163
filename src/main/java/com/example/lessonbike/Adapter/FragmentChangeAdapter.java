/*
 * Feeds a list of fragments built by the caller to a ViewPager: page position n shows list element
 * n, and the page count is the list size.
 */
package com.example.lessonbike.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The app's tab adapter: pages the main screen's tab fragments in list
 * order.
 */
public class FragmentChangeAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> list;

    public FragmentChangeAdapter(FragmentManager fm, ArrayList<Fragment> list) {
        // With this behavior only the visible page is resumed; the other pages are held at the
        // started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The list is kept by reference, not copied, so later edits by the caller change what is
        // paged.
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
