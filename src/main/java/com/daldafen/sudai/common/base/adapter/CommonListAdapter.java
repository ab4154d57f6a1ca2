/*
 * A generic list adapter that holds the rows, builds each row's view through ViewHolder and passes
 * the row to the subclass's convert with a scrolling flag. The public constructors make the
 * adapter the list's scroll listener. The flag is true while the list moves; when the list comes
 * to rest it is cleared and notifyDataSetChanged binds the visible rows again, so convert can put
 * off heavy work until scrolling stops. An optional viewTypes array gives the layouts for non-zero
 * view types.
 */
package com.daldafen.sudai.common.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

    protected final Context context;

    protected final int layoutId;

    protected List<T> items;

    /**
     * Its length is reported as the view type count; getView reads it for type numbers above 0
     * only, and type 0 uses layoutId.
     */
    protected int[] viewTypes;

    protected boolean scrolling;

    private AbsListView.OnScrollListener scrollListener;

    private CommonListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
    }

    public CommonListAdapter(AbsListView listView, int layoutId) {
        this(listView.getContext(), layoutId);
        // This replaces any scroll listener the list had before.
        listView.setOnScrollListener(this);
    }

    private CommonListAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        this.layoutId = layoutId;
        // A null list becomes an empty one, so later addItems and clear calls have a list to work
        // on.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public CommonListAdapter(AbsListView listView, int layoutId, List<T> items) {
        this(listView.getContext(), layoutId, items);
        listView.setOnScrollListener(this);
    }

    public void setItems(List<T> items) {
        // The given list is kept as it is, with no copy; getCount treats a null list as empty.
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        // A null or empty batch changes nothing and causes no redraw.
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        return items;
    }

    public void removeItem(T object) {
        getItems().remove(object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return position > items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypes == null ? super.getViewTypeCount() : viewTypes.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // BaseAdapter's getItemViewType answers 0, so unless a subclass overrides it every row
        // uses layoutId.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            holder = ViewHolder.get(context, layoutId, position, convertView, parent);
        } else {
            holder = ViewHolder.get(context, viewTypes[itemViewType], position, convertView, parent);
        }
        convert(holder, getItem(position), scrolling);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder viewHolder, T item, boolean scrolling);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Back at idle, the visible rows are bound again with scrolling false.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrolling = false;
            notifyDataSetChanged();
        } else {
            scrolling = true;
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
