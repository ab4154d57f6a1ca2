/*
 * Holds page descriptions and a parallel list of fragments, each built at once from the page's
 * class and arguments, and lets the page at a position be swapped out. replacePage marks the
 * position in pendingReplace and calls notifyDataSetChanged. Because getItemPosition always
 * answers POSITION_NONE, the pager then builds its pages again. instantiateItem removes the
 * fragment the manager still holds, adds the new one under the same tag and clears the mark.
 */
package com.daldafen.sudai.common.base.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept index-aligned with fragments: addPage and replacePage always write both lists at the
     * same position.
     */
    protected final List<PageInfo> pageInfos = new ArrayList<>();

    protected final List<Fragment> fragments = new ArrayList<>();

    /**
     * Per position, whether a replacement still waits to be applied in instantiateItem.
     */
    private SparseBooleanArray pendingReplace = new SparseBooleanArray();

    private FragmentManager fragmentManager;

    private Context context;

    public BaseFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.fragmentManager = fm;
        this.context = context;
    }

    public void addPage(String title, String tag, Class<?> clz, Bundle args) {
        PageInfo pageInfo = new PageInfo(title, tag, clz, args);
        pageInfos.add(pageInfo);
        // The fragment is created here, when the page is added, and not later in getItem.
        fragments.add(Fragment.instantiate(context, pageInfo.fragmentClass.getName(), pageInfo.args));
        pendingReplace.put(pageInfos.size() - 1, false);
    }

    public void replacePage(int position, String title, String tag, Class<?> clz, Bundle args) {
        PageInfo pageInfo = new PageInfo(title, tag, clz, args);
        // Marked before notifyDataSetChanged, so the instantiateItem calls it triggers see the
        // mark.
        pendingReplace.put(position, true);
        pageInfos.set(position, pageInfo);
        fragments.set(position, Fragment.instantiate(context, pageInfo.fragmentClass.getName(), pageInfo.args));
        notifyDataSetChanged();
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
        // Makes the pager treat every page as changed after each notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter returns the fragment the manager already holds for this position,
        // which after a replace is still the old one.
        Fragment item = (Fragment) super.instantiateItem(container, position);
        // The new fragment takes over this tag, so the base class finds it under the same tag next
        // time.
        String fragmentTag = item.getTag();
        if (pendingReplace.get(position % pendingReplace.size())) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(item);
            item = fragments.get(position % fragments.size());
            transaction.add(container.getId(), item, fragmentTag);
            transaction.attach(item);
            transaction.commit();
            pendingReplace.put(position % pendingReplace.size(), false);
        }
        return item;
    }
}
