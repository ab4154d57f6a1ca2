/*
 * Drives a paged pull-to-refresh list screen. initData installs an empty adapter and asks for the
 * first page, and the refresh and load-more gestures post delayed tasks that ask for further pages
 * through a DataLoader. The refreshing flag picks the page number in fetchPage: refresh resets it
 * to 1 and load-more advances it. The loading flag is set in onStart and cleared in updateList,
 * and while it is set the tasks start no new request. Subclasses fetch a page in loadPage and hand
 * the rows to postData, which applies them on the main thread, dropping old rows on refresh and
 * stopping the list's indicators.
 */
package com.daldafen.sudai.common.base.activity;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.daldafen.sudai.common.R;
import com.daldafen.sudai.common.base.adapter.CommonListAdapter;
import com.daldafen.sudai.common.base.adapter.ViewHolder;
import com.daldafen.sudai.common.utils.ClickGuard;
import com.daldafen.sudai.common.utils.DataLoader;
import com.daldafen.sudai.common.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseXListViewActivity<T> extends BaseTitleActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, XListView.RefreshListener {

    private DefaultListAdapter adapter;

    private XListView listView;

    private Handler mainHandler;

    /**
     * Starts true so that the request issued from initData counts as a refresh and fetchPage sets
     * page to 1.
     */
    private boolean refreshing = true;

    private boolean loading = false;

    private boolean allDataLoaded = false;

    /**
     * Set only by initData, so updateList hides the full-screen loading view for the first page
     * and stops the list's pull indicators for every later page.
     */
    private boolean firstLoad;

    /**
     * One-based page counter, written only in fetchPage.
     */
    private int page = 1;

    private int pageSize = 10;

    private DataLoader dataLoader = new DataLoader();

    @Override
    public int getLayoutId() {
        return R.layout.layout_xlistview;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        listView = (XListView) findViewById(R.id.xlistView);
        // The subclass flags are read once, here, and decide which gestures the list accepts.
        listView.setPullLoadEnable(isPullLoadEnabled());
        listView.setPullRefreshEnable(isPullRefreshEnabled());
        afterContentViewCreated();
    }

    @Override
    public void initHandler() {
        // Bound to the main looper, so the delayed tasks and the updates from postData run on the
        // UI thread.
        mainHandler = new Handler(getMainLooper());
    }

    public abstract int getItemLayoutId();

    @Override
    public void initData() {
        // Starts with no items; CommonListAdapter turns the null into an empty list, so updateList
        // can clear it and append to it.
        adapter = new DefaultListAdapter(getItemLayoutId(), null);
        listView.setAdapter(adapter);
        // The flags and the two status calls put the screen into its first-load state before the
        // request goes out.
        firstLoad = true;
        setRefreshing(true);
        setAllDataLoaded(false);
        showLoading(null);
        showStatusView(0, null);
        requestPageData();
    }

    @Override
    public void initListeners() {
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that ClickGuard reports as too fast are dropped.
        if (ClickGuard.isFastClick()) {
            return;
        }
        // A null item is skipped and no callback fires.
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
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    public void onRefresh() {
        // The task runs after 2000 ms and checks the loading flag itself, so a gesture made during
        // a running request is ignored.
        mainHandler.postDelayed(refreshTask, 2000);
    }

    @Override
    public void onLoadMore() {
        mainHandler.postDelayed(loadMoreTask, 2000);
    }

    private void requestPageData() {
        // Nothing is requested while there is no network.
        if (isNetworkConnected()) {
            dataLoader.load(256, new LoaderCallback());
        }
    }

    /**
     * Rows reach the list only through here; the update is posted to the main handler, so this may
     * be called from any thread.
     */
    public void postData(final List<T> data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateList(data);
            }
        });
    }

    private void updateList(List<T> data) {
        // On refresh the old rows are dropped before the new page is appended, so the list then
        // holds page 1 only.
        if (isRefreshing()) {
            adapter.getItems().clear();
        }
        if (data == null) {
            data = new ArrayList<T>();
        }
        // Since && binds tighter than ||, content shows when the batch has rows or when this is a
        // load-more after the first load. An empty refresh or an empty first page shows the status
        // view instead, while an empty load-more leaves the existing rows on screen.
        if (!isRefreshing() && !firstLoad || !data.isEmpty()) {
            showContentView();
        } else {
            showStatusView(0, "\u6682\u65e0\u6570\u636e");
        }
        this.adapter.addItems(data);
        // Clearing the flag lets the next refresh or load-more task go ahead.
        setLoading(false);
        if (firstLoad) {
            firstLoad = false;
            hideLoading();
        } else {
            finishLoad();
        }
        // Refresh resets allDataLoaded to false; otherwise only subclasses change it, through
        // setAllDataLoaded.
        listView.setLoadedAllData(isAllDataLoaded());
    }

    private void finishLoad() {
        listView.setRefreshTime("\u521a\u521a");
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Called from fetchPage with a one-based page number and a page size of 10.
     */
    public abstract void loadPage(int page, int pageSize);

    /**
     * Reached through DefaultListAdapter; scrolling is true while the list is not idle.
     */
    public abstract void convert(ViewHolder holder, T item, boolean scrolling);

    public abstract void onItemClicked(T item);

    public abstract void onItemLongClicked(T item);

    public abstract boolean isPullRefreshEnabled();

    public abstract boolean isPullLoadEnabled();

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending tasks and cancelling the loader keeps anything from starting a
        // request after destruction.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.removeCallbacks(loadMoreTask);
        dataLoader.cancel();
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!isLoading()) {
                setRefreshing(true);
                // A refresh clears the all-loaded mark, so loading more can work again.
                setAllDataLoaded(false);
                requestPageData();
            }
        }
    };

    private Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            if (!isLoading()) {
                // With refreshing false, fetchPage advances the page and updateList appends rather
                // than replacing.
                setRefreshing(false);
                requestPageData();
            }
        }
    };


    /**
     * Binds to listView in its constructor, so it can only be built after onContentViewCreated has
     * found the list; each row's binding goes to the activity's convert.
     */
    public class DefaultListAdapter extends CommonListAdapter<T> {

        public DefaultListAdapter(int layoutId, List<T> items) {
            super(listView, layoutId, items);
        }

        @Override
        public void convert(ViewHolder holder, T item, boolean scrolling) {
            BaseXListViewActivity.this.convert(holder, item, scrolling);
        }

    }

    /**
     * onStart sets the loading flag and loadInBackground calls fetchPage.
     */
    private class LoaderCallback implements DataLoader.LoadCallback {

        @Override
        public void onResult(Object result) {
            onPageLoaded((List<T>) result);
        }

        @Override
        public Object loadInBackground() {
            return fetchPage();
        }

        @Override
        public void onStart() {
            setLoading(true);
        }

        public List<T> fetchPage() {
            // Example: a refresh requests page 1, two load-mores then request pages 2 and 3, and
            // the next refresh goes back to page 1.
            if (isRefreshing()) {
                BaseXListViewActivity.this.page = 1;
                loadPage(BaseXListViewActivity.this.page, pageSize);
            } else {
                BaseXListViewActivity.this.page++;
                loadPage(BaseXListViewActivity.this.page, pageSize);
            }
            return null;
        }

        public void onPageLoaded(List<T> list) {
        }
    }
}
