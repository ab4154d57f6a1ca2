package com.daldafen.sudai.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.daldafen.sudai.common.AppResources;

/**
 * 下拉刷新、上拉加载更多的 ListView, 头部是 XListViewHeader, 尾部是 XListViewFooter.
 * 外部通过 setOnScrollListener 设置的监听照常收到滚动事件.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 头部状态: 0 普通, 1 松开可刷新, 2 刷新中 */
    private static final int HEADER_NORMAL = 0;
    private static final int HEADER_READY = 1;
    private static final int HEADER_LOADING = 2;

    /** 尾部状态: 0 普通, 1 松开可加载, 2 加载中, 3 已全部加载 */
    private static final int FOOTER_NORMAL = 0;
    private static final int FOOTER_READY = 1;
    private static final int FOOTER_LOADING = 2;
    private static final int FOOTER_ALL_DATA = 3;

    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** 上拉超过这个距离 (px) 松开即加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /** 手指移动距离与头尾伸展距离之比 */
    private static final float OFFSET_RATIO = 1.8f;

    private float lastY = -1;
    private Scroller scroller;
    private int scrollBack;

    private OnScrollListener outerScrollListener;
    private RefreshListener refreshListener;

    private XListViewHeader headerView;
    private View headerContent;
    private TextView headerTimeView;
    private int headerHeight;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing = false;

    private XListViewFooter footerView;
    private boolean pullLoadEnabled;
    private boolean loadingMore;
    private boolean footerAdded = false;
    private boolean allDataLoaded = false;

    private int totalItemCount;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);

        headerView = new XListViewHeader(context);
        headerContent = headerView.findViewById(AppResources.Id.xlistview_header_content);
        headerTimeView = (TextView) headerView.findViewById(AppResources.Id.xlistview_header_time);
        addHeaderView(headerView, null, false);

        footerView = new XListViewFooter(context);

        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerHeight = headerContent.getHeight();
                if (headerHeight > 0) {
                    headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footerView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!enable) {
            footerView.hideContent();
            footerView.setOnClickListener(null);
        } else {
            loadingMore = false;
            footerView.showContent();
            footerView.setState(allDataLoaded ? FOOTER_ALL_DATA : FOOTER_NORMAL);
            footerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 数据是否已全部加载: 是则尾部显示"已加载全部数据"且不再加载更多
     */
    public void setLoadedAllData(boolean loadedAll) {
        allDataLoaded = loadedAll;
        if (pullLoadEnabled && !loadingMore) {
            footerView.setState(loadedAll ? FOOTER_ALL_DATA : FOOTER_NORMAL);
        }
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            footerView.setState(allDataLoaded ? FOOTER_ALL_DATA : FOOTER_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        headerTimeView.setText(time);
    }

    public void setXListViewListener(RefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        outerScrollListener = listener;
    }

    private void updateHeaderHeight(float delta) {
        headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
        if (pullRefreshEnabled && !refreshing) {
            headerView.setState(headerView.getVisiableHeight() > headerHeight ? HEADER_READY : HEADER_NORMAL);
        }
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = headerView.getVisiableHeight();
        if (height == 0) {
            return;
        }
        if (refreshing && height <= headerHeight) {
            return;
        }
        int finalHeight = 0;
        if (refreshing && height > headerHeight) {
            finalHeight = headerHeight;
        }
        scrollBack = SCROLL_BACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        int height = footerView.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !loadingMore && !allDataLoaded) {
            footerView.setState(height > PULL_LOAD_MORE_DELTA ? FOOTER_READY : FOOTER_NORMAL);
        }
        footerView.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footerView.getBottomMargin();
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loadingMore || allDataLoaded) {
            return;
        }
        loadingMore = true;
        footerView.setState(FOOTER_LOADING);
        if (refreshListener != null) {
            refreshListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (getFirstVisiblePosition() == 0 && (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉: 拉出头部
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (getLastVisiblePosition() == totalItemCount - 1
                        && (footerView.getBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部上拉: 拉出尾部
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (pullRefreshEnabled && !refreshing && headerView.getVisiableHeight() > headerHeight) {
                        refreshing = true;
                        headerView.setState(HEADER_LOADING);
                        if (refreshListener != null) {
                            refreshListener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                headerView.setVisiableHeight(scroller.getCurrY());
            } else {
                footerView.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 下拉刷新和上拉加载更多的回调
     */
    public interface RefreshListener {

        void onRefresh();

        void onLoadMore();
    }
}
