/*
 * Caches the views of one list row. get inflates a new row and stores the holder in the view's tag
 * when no recycled view is given; otherwise it takes the holder back from the recycled view's tag
 * and updates its position. Child views are found by id once and then kept in a SparseArray. Each
 * setter returns the holder, so calls can be chained.
 */
package com.daldafen.sudai.common.base.adapter;

import android.content.Context;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ViewHolder for ListView
 */
public class ViewHolder {


    private final SparseArray<View> views;
    private View convertView;
    private int position;
    private Context context;

    private ViewHolder(Context context, int layoutId, int position, ViewGroup parent) {
        this.views = new SparseArray<>();
        this.context = context;
        this.position = position;
        // Inflating against parent without attaching gives the row layout params for that parent,
        // while the list itself adds the view.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag link is what get uses to recover this holder from a recycled view.
        this.convertView.setTag(this);
    }

    public static ViewHolder get(Context context, int layoutId, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(context, layoutId, position, parent);
        } else {
            // layoutId is not consulted on reuse; the recycled view keeps the layout it was first
            // inflated with.
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }
        return holder;
    }

    public <T extends View> T getView(int viewId) {
        return findView(viewId);
    }

    private <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A stored null counts as a miss, so an id absent from the layout is searched again on
        // every call.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }


    public ViewHolder setSpannedText(int viewId, Spanned text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int color) {
        TextView view = findView(viewId);
        // color is a resource id, resolved through the context's Resources.
        view.setTextColor(context.getResources().getColor(color));
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int resId) {
        View view = findView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // Hiding uses GONE, not INVISIBLE, so the hidden view also gives up its space in the
        // layout.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public View getConvertView() {
        return convertView;
    }
}
