/*
 * Switches Fragments inside one container as a RadioGroup's checked button changes: the button id
 * at position i of getTabIds() shows the fragment stored under key i. The constructor registers
 * itself as the listener, then selects selectedIndex. It calls showTab directly when that button
 * is already checked, since checking it again fires no change, and otherwise checks it so that
 * onCheckedChanged does the work. Each showTab commits one transaction that adds the chosen
 * fragment the first time, later only shows it, and hides every other added fragment, so each
 * keeps its views and state.
 */
package com.daldafen.sudai.ui.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.widget.RadioGroup;

import com.daldafen.sudai.common.base.fragment.BaseFragment;

/**
 * 用 RadioGroup 切换容器中的 Fragment：第 i 个标签 (getTabIds()[i]) 对应 fragments.get(i)。
 * 选中的 Fragment 第一次显示时加入容器，之后只显示/隐藏，保留各自的状态。
 */
public abstract class TabPagerController implements RadioGroup.OnCheckedChangeListener {

    private final FragmentManager fragmentManager;
    private final SparseArray<BaseFragment> fragments;
    private final int containerId;
    private final int[] tabIds;
    /**
     * added[i] records whether fragment i was already put in the container by this controller; it
     * decides between add and show.
     */
    private final boolean[] added;

    public TabPagerController(FragmentManager fragmentManager, SparseArray<BaseFragment> fragments,
                              int containerId, RadioGroup radioGroup, int selectedIndex) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.containerId = containerId;
        // getTabIds runs inside this constructor, before any subclass field initializers, so it
        // must return its ids without reading subclass fields.
        this.tabIds = getTabIds();
        this.added = new boolean[tabIds.length];

        radioGroup.setOnCheckedChangeListener(this);
        if (radioGroup.getCheckedRadioButtonId() == tabIds[selectedIndex]) {
            showTab(selectedIndex);
        } else {
            radioGroup.check(tabIds[selectedIndex]);
        }
    }

    /**
     * 标签按钮的 id，顺序与 fragments 的键一致
     */
    public abstract int[] getTabIds();

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id that is not in tabIds is ignored and nothing changes.
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == checkedId) {
                showTab(i);
                return;
            }
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabIds.length; i++) {
            BaseFragment fragment = fragments.get(i);
            // A key with no fragment is skipped, so choosing that tab only hides the others.
            if (fragment == null) {
                continue;
            }
            if (i == index) {
                if (added[i]) {
                    transaction.show(fragment);
                } else {
                    // Added with the tag "tab_" plus its index.
                    transaction.add(containerId, fragment, "tab_" + i);
                    added[i] = true;
                }
            } else if (added[i]) {
                transaction.hide(fragment);
            }
        }
        // commitAllowingStateLoss lets a switch run even after the host saved its state, at the
        // cost that such a switch is not part of the restored state.
        transaction.commitAllowingStateLoss();
    }
}
