/*
 * Drives a paged XListView: initData shows the loading overlay and requests page 1, while
 * pull-to-refresh and load-more each schedule a task two seconds later that reloads from page 1 or
 * moves to the next page. loadPage runs from the DataLoader background callback, and the subclass
 * returns results through postData, which applies them on the main thread. The refreshing,
 * loading, firstLoad and allDataLoaded flags decide whether items are replaced or appended, which
 * overlay shows and whether the list stops its header and footer.
 */
package com.daldafen.sudai.common.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.base.adapter.CommonListAdapter;
import com.daldafen.sudai.common.base.adapter.ViewHolder;
import com.daldafen.sudai.common.utils.ClickGuard;
import com.daldafen.sudai.common.utils.DataLoader;
import com.daldafen.sudai.common.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页下拉刷新列表的页面片段 (BaseXListViewActivity 的片段版): 每页 10 条, 第一次加载、下拉刷新、上拉加载更多
 */
public abstract class BaseXListViewFragment<T> extends BaseDataFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.RefreshListener {

    private DefaultListAdapter adapter;

    private XListView listView;

    private Handler mainHandler;

    /**
     * True means the next request replaces the list from page 1; false means it appends the next
     * page.
     */
    private boolean refreshing = true;

    /**
     * Set when a request starts and cleared only when postData's update runs; while true, refresh
     * and load-more tasks do nothing.
     */
    private boolean loading = false;

    /**
     * Cleared on each refresh, set by the subclass, and passed to the list after every update.
     */
    private boolean allDataLoaded = false;

    /**
     * True only until the first update, which hides the loading overlay instead of stopping the
     * list's header and footer.
     */
    private boolean firstLoad;

    /**
     * Page last requested; loadInBackground resets it to 1 on refresh and increments it on
     * load-more.
     */
    private int page = 1;

    private int pageSize = 10;

    private DataLoader dataLoader = new DataLoader();

    @Override
    protected int getLayoutId() {
        return AppResources.Layout.layout_xlistview;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        listView = (XListView) view.findViewById(AppResources.Id.xlistView);
        listView.setPullLoadEnable(isLoadMoreEnabled());
        listView.setPullRefreshEnable(isRefreshEnabled());
    }

    @Override
    public void initHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public abstract int getItemLayoutId();

    @Override
    public void initListeners() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void initData() {
        adapter = new DefaultListAdapter(getItemLayoutId(), null);
        listView.setAdapter(adapter);
        firstLoad = true;
        // The first load counts as a refresh, so page becomes 1 and the list is cleared before
        // data is added.
        setRefreshing(true);
        setAllDataLoaded(false);
        showLoading(null);
        // The bare status view stays up until updateList chooses between the content and the
        // status message.
        showStatusView(0, null);
        requestPageData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fast repeated taps are dropped before the item is looked up.
        if (ClickGuard.isFastClick()) {
            return;
        }
        // The position is resolved through the list rather than the adapter; a null item is
        // ignored.
        Object item = parent.getItemAtPosition(position);
        if (item != null) {
            onItemClicked((T) item);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item != null) {
            onItemLongClicked((T) item);
        }
        // Returning true consumes the long press so no item click follows it.
        return true;
    }

    @Override
    public void onRefresh() {
        // The reload starts two seconds after the pull; onDestroyView removes any task still
        // pending.
        mainHandler.postDelayed(refreshTask, 2000);
    }

    @Override
    public void onLoadMore() {
        mainHandler.postDelayed(loadMoreTask, 2000);
    }

    private void requestPageData() {
        dataLoader.load(256, new LoaderCallback());
    }

    /**
     * 交付一页数据 (任意线程), null 表示没有数据
     */
    public void postData(final List<T> data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the main handler lets loadPage deliver from the loader's background
                // thread.
                updateList(data);
            }
        });
    }

    private void updateList(List<T> data) {
        // A result that arrives after the view is destroyed is discarded.
        if (getView() == null) {
            return;
        }
        if (isRefreshing()) {
            adapter.getItems().clear();
        }
        if (data == null) {
            data = new ArrayList<T>();
        }
        // Reads as (not refreshing and not first load) or data not empty: a load-more that returns
        // nothing keeps the content shown, while an empty refresh or first load shows the status
        // view with its message.
        if (!isRefreshing() && !firstLoad || !data.isEmpty()) {
            showContentView();
        } else {
            showStatusView(0, "\u6682\u65e0\u6570\u636e");
        }
        // Items are appended after the optional clear, so a refresh replaces the list and a
        // load-more extends it.
        adapter.addItems(data);
        adapter.notifyDataSetChanged();
        setLoading(false);
        // The first load only hides the loading overlay; later loads stop the pull header and the
        // load-more footer.
        if (firstLoad) {
            firstLoad = false;
            hideLoading();
        } else {
            finishLoad();
        }
        listView.setLoadedAllData(isAllDataLoaded());
    }

    private void finishLoad() {
        listView.setRefreshTime("\u521a\u521a");
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public abstract void loadPage(int page, int pageSize);

    public abstract void convert(ViewHolder holder, T item, boolean scrolling);

    public abstract void onItemClicked(T item);

    public abstract void onItemLongClicked(T item);

    public abstract boolean isRefreshEnabled();

    public abstract boolean isLoadMoreEnabled();

    public boolean isRefreshing() {
        return refreshing;
    }

    private void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isAllDataLoaded() {
        return allDataLoaded;
    }

    public void setAllDataLoaded(boolean allDataLoaded) {
        this.allDataLoaded = allDataLoaded;
    }

    public int getPageSize() {
        return pageSize;
    }

    public XListView getListView() {
        return listView;
    }

    public CommonListAdapter<T> getAdapter() {
        return adapter;
    }

    @Override
    public void onDestroyView() {
        // Pending tasks and the loader are stopped before the base class tears the view down, so
        // no new request starts for a destroyed view.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.removeCallbacks(loadMoreTask);
        dataLoader.cancel();
        super.onDestroyView();
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Skipped while a request is in flight, so a pull during loading does not start a
            // second request.
            if (!isLoading()) {
                setRefreshing(true);
                setAllDataLoaded(false);
                requestPageData();
            }
        }
    };

    private Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            if (!isLoading()) {
                // allDataLoaded is left as it is here; only a refresh clears it.
                setRefreshing(false);
                requestPageData();
            }
        }
    };

    public class DefaultListAdapter extends CommonListAdapter<T> {

        public DefaultListAdapter(int layoutId, List<T> items) {
            // Uses listView, so the adapter can only be created after initViews has found it, as
            // initData is.
            super(listView, layoutId, items);
        }

        @Override
        public void convert(ViewHolder holder, T item, boolean scrolling) {
            BaseXListViewFragment.this.convert(holder, item, scrolling);
        }
    }

    private class LoaderCallback implements DataLoader.LoadCallback {

        @Override
        public void onStart() {
            setLoading(true);
        }

        @Override
        public Object loadInBackground() {
            if (isRefreshing()) {
                // Example: after pages 1 and 2, a load-more requests page 3, and a refresh resets
                // it to 1.
                page = 1;
            } else {
                page++;
            }
            loadPage(page, pageSize);
            // Always returns null; data comes back through postData instead, and onResult does
            // nothing with it.
            return null;
        }

        @Override
        public void onResult(Object result) {
        }
    }
}
