/*
 * A state-saving pager base with the same fragment and page lists as BaseFragmentPagerAdapter, but
 * no method to fill them. Subclasses must fill both lists in step, since the page count comes from
 * pageInfos and the pages from fragments.
 */
package com.daldafen.sudai.common.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    protected final List<Fragment> fragments = new ArrayList<>();

    protected final List<PageInfo> pageInfos = new ArrayList<>();

    public BaseFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageInfos.get(position).title;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged rebuilds all pages, with FragmentStatePagerAdapter saving and
        // restoring each fragment's state.
        return POSITION_NONE;
    }
}
