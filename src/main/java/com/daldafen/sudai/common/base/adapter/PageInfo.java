/*
 * An immutable description of one pager page: its title, tag, fragment class and arguments. The
 * pager adapters show the title as the page title and build the fragment from the class name and
 * the arguments.
 */
package com.daldafen.sudai.common.base.adapter;

import android.os.Bundle;

public class PageInfo {

    public final String title;

    public final String tag;

    public final Class<?> fragmentClass;

    public final Bundle args;

    public PageInfo(String title, String tag, Class<?> fragmentClass, Bundle args) {
        this.title = title;
        this.tag = tag;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }
}
