/*
 * Serves pager pages from a list filled by addFragment, in the order added. The page count is the
 * list size, and nothing here notifies the pager when fragments are added.
 */
package com.mivanix.wp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(Fragment f) {
        fragments.add(f);
    }
}
