/*
 * Shows the user's loan history as a paged, pull-to-refresh list built on BaseXListViewActivity.
 * loadPage decides whether to fetch: page 1 is always fetched, and later pages only while they
 * fall within the page count from the last response; otherwise the list is marked fully loaded and
 * null is posted. Fetching runs LoanHistoryPageTask through ApiServiceFactory, which calls
 * requestPage, and its callback stores the page count, flags the last page and posts the items. A
 * tap opens LoanDetailActivity, and a "LIST_DATA_CHANGED" broadcast triggers onRefresh.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseXListViewActivity;
import com.daldafen.sudai.common.base.adapter.ViewHolder;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.LoanItemResp;
import com.daldafen.sudai.common.http.model.LoanListReq;
import com.daldafen.sudai.common.http.model.base.ListResp;
import com.daldafen.sudai.common.util.UserSession;

import java.util.List;

/**
 * 微贷历史列表页面
 * 
 */
public class LoanHistoryActivity extends
    BaseXListViewActivity<LoanItemResp> {

  // ------------------------------------------------------------------------------------------------------------------ Fields
  private int pageCount;

  // ------------------------------------------------------------------------------------------------------------------ Methods
  
  @Override
  public void initHandler() {
    super.initHandler();
    
    // The transparent 16dp divider shows as a gap between rows instead of a line.
    getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
    getListView().setDividerHeight(
        (int) getContext().getResources().getDimension(
            R.dimen.dp16));
  }

  @Override
  public int getItemLayoutId() {
    return R.layout.layout_loan_history_item;
  }

  @Override
  public void loadPage(int pageIndex, int stepSize) {
    // pageCount starts at 0, so before any response only page 1 passes. With pageCount 3, pages 1
    // to 3 are fetched, and page 4 marks everything loaded and posts null without a request.
    if (1 == pageIndex // 刷新页面
        || pageCount >= pageIndex) // 页面在合理范围内
    {
      ApiServiceFactory.getInstance().execute(new LoanHistoryPageTask(pageIndex, stepSize));
    } else {
      setAllDataLoaded(true);
      postData(null);
    }
  }
  
  @Override
  public void convert(ViewHolder holder, LoanItemResp item, boolean scrolling) {
    // The day-limit cell joins the integer interval with the loan type's str() text, as the detail
    // screen does.
    holder.setText(R.id.loan_number, item.getLoan_number())
          .setText(R.id.loan_sum, String.format("%d元", item.getLoan_amount()))
          .setText(R.id.loan_day_limit, String.format("%d%s", item.getLoan_interval(), item.getLoan_type().str()))
          .setText(R.id.loan_desc_info, item.getLoan_name())
          .setText(R.id.loan_state, item.getLoan_msg()); 
    // A fresh icon is loaded and bounded on each bind, because setCompoundDrawables needs bounds
    // set to show the drawable at the min_size square.
    Drawable drawable = getResources().getDrawable(R.drawable.ic_launcher);
    drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.min_size), (int) getResources()
        .getDimension(R.dimen.min_size));
    TextView textView = (TextView) holder.getView(R.id.loan_desc_info);
    textView.setCompoundDrawables(drawable, null, null, null);
  }

  @Override
  public void onItemClicked(LoanItemResp item) {
    // The extra key matches the one LoanDetailActivity reads in initHandler.
    openActivity(LoanDetailActivity.class, "KEY_LOAN_NUMBER",
        item.getLoan_number());
  }
  
  @Override
  public void onItemLongClicked(LoanItemResp t) {}

  @Override
  public boolean isPullRefreshEnabled() {
    return true;
  }

  @Override
  public boolean isPullLoadEnabled() {
    return true;
  }

  // ------------------------------------------------------------------------------------------------------------------ Internal Handlers - Receiver
  @Override
  public String[] getBroadcastActions() {
    return new String[] { "LIST_DATA_CHANGED" };
  }

  @Override
  public void onReceive(Context context, String action, Intent intent) {
    // Refreshing starts again from page 1, which loadPage always lets through whatever pageCount
    // holds.
    if (action.equalsIgnoreCase(getBroadcastActions()[0])) {
      // 事件：列表数据改变通知
      onRefresh();
    }
  }

  // ------------------------------------------------------------------------------------------------------------------ Internal Handlers - others

  // 请求加载分页数据
  private void requestPage(final int page, final int pageSize) {

    // 请求获取贷款记录数据
    LoanListReq req = new LoanListReq();
    req.setPage(page);
    req.setPagesize(pageSize);
    req.setSignature();
    req.setToken(UserSession.getToken(getContext()));
    ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci").getLoanList(
        req.encryptConent(req)).enqueue(new BaseRespCallback<ListResp<LoanItemResp>>(getContext()) {

          @Override
          public void onSuccess(ListResp<LoanItemResp> listResp) {
            // The stored count gates later calls to loadPage. When the fetched page reaches it,
            // for example page 2 of 2, the list is marked fully loaded.
            pageCount = listResp.getPageCount();
            if (pageCount <= page) {
              setAllDataLoaded(true);
            }
            updateList(listResp.getItem());
          }

          @Override
          public void onError(int respCode, String message) {
            showToast(message);
            // Posts null, as the out-of-range branch of loadPage does, after showing the server
            // message.
            postData(null);
          }

        });
  }

  // 根据响应数据更新列表
  private void updateList(List<LoanItemResp> respList) {
    postData(respList);
  }

  // ------------------------------------------------------------------------------------------------------------------ Internal Classes
  // 请求加载分页数据
  private class LoanHistoryPageTask implements Runnable {

    /**
     * Holds the arguments from loadPage until the executor runs the task and passes them to
     * requestPage.
     */
    private int page, pageSize;

    private LoanHistoryPageTask(int page, int pageSize) {
      this.page = page;
      this.pageSize = pageSize;
    }

    @Override
    public void run() {
      requestPage(page, pageSize);
    }
  }
}
