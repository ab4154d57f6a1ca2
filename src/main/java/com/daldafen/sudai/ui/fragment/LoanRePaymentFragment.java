/*
 * Shows the due date of the user's current loan and opens the repayment screen for it, refreshing
 * on pull-to-refresh, on first display and on a local repay broadcast. A refresh first asks the
 * server for the loan quota on a background executor. If the quota shows a frozen account or a
 * type other than 4, the fragment only broadcasts a LOAN_STATE_CHANGED intent so another screen
 * can take over. Type 4 triggers a second request for repayment details, whose loan number is kept
 * as the due-date view's tag and later read by the repay button.
 */
package com.daldafen.sudai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.LoanApplyContinueReq;
import com.daldafen.sudai.common.http.model.LoanQuotaResp;
import com.daldafen.sudai.common.http.model.RePayResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.ui.activity.RePaymentActivity;

public class LoanRePaymentFragment extends BaseDataFragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private Button repayButton;
    /**
     * Besides showing the due date, its tag holds the loan number from the last successful
     * repayment-info response and stays null until then.
     */
    private TextView repayDateView;

    @Override
    protected int getLayoutId() {
        return R.layout.loan_repayment_fagment;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The layout's root view is itself the SwipeRefreshLayout, so the cast fails if the layout
        // root is changed.
        refreshLayout = (SwipeRefreshLayout) view;
        repayButton = (Button) view.findViewById(R.id.btnRepayment);
        repayDateView = (TextView) view.findViewById(R.id.tvRePayDate);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void initListeners() {
        repayButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        // Posting to the view's queue sets the refresh indicator after the view is attached, then
        // runs the same path as a manual pull.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    /**
     * Shared by pull-to-refresh and the repay broadcast; when logged out it only stops the
     * spinner, so a pull never leaves it spinning.
     */
    private void loadQuotaIfLoggedIn() {
        if (isLoggedIn()) {
            showLoading(null);
            loadQuota();
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        loadQuotaIfLoggedIn();
    }

    @Override
    public void onClick(View view) {
        // A null tag means no repayment info has loaded yet, so clicks before that are ignored.
        if (view == repayButton && repayDateView.getTag() != null) {
            openActivity(RePaymentActivity.class, "KEY_LOAN_NUMBER", (String) repayDateView.getTag());
        }
    }

    @Override
    public String[] getBroadcastActions() {
        return new String[]{"LOAN_REPAY_ACTION"};
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Index 0 is the only action this fragment returns, LOAN_REPAY_ACTION; a reload happens
        // only while the fragment is active.
        if (action.equals(getBroadcastActions()[0])) {
            if (isActive()) {
                loadQuotaIfLoggedIn();
            }
        }
    }

    /**
     * The request is built and enqueued from the factory's executor rather than the calling
     * thread.
     */
    private void loadQuota() {
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestQuota();
            }
        });
    }

    private void requestQuota() {
        HeaderReq req = new HeaderReq();
        // The header is signed and then carries the session token for the quota call.
        req.setSignature();
        req.setToken(UserSession.getToken(getHostContext()));

        ApiServiceFactory.getInstance()
                .createService(getHostContext(), req.getHeaders(), "basci")
                .getLoanQuota()
                .enqueue(new BaseRespCallback<LoanQuotaResp>(getHostContext()) {
                    @Override
                    public void onSuccess(LoanQuotaResp resp) {
                        // The spinner stops on every success, but the loading view is hidden per
                        // branch below.
                        refreshLayout.setRefreshing(false);
                        if (resp != null) {
                            // A frozen loan overrides the quota type: only the LOAN_LIMIT state is
                            // broadcast and this fragment does nothing else.
                            if (resp.isLoanfrozen()) {
                                Intent intent = new Intent("LOAN_STATE_CHANGED");
                                intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_LIMIT.value());
                                LocalBroadcaster.getInstance(getHostContext()).send(intent);
                                return;
                            } else {
                                Intent intent = new Intent("LOAN_STATE_CHANGED");
                                // Types 1 and 2 map to LOAN_LOANS, 3 to LOAN_STEP, and 4 stays on
                                // this screen; any other value sends nothing.
                                switch (resp.getQuota_type()) {
                                    case 1:
                                    case 2:
                                        intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_LOANS.value());
                                        LocalBroadcaster.getInstance(getHostContext()).send(intent);
                                        hideLoading();
                                        break;
                                    case 3:
                                        intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_STEP.value());
                                        LocalBroadcaster.getInstance(getHostContext()).send(intent);
                                        hideLoading();
                                        break;
                                    case 4:
                                        // Without an in-progress loan number the repayment details
                                        // cannot be requested, so a toast is shown instead.
                                        if (TextUtils.isEmpty(resp.getInLoanNumber())) {
                                            ToastHelper.getInstance(getHostContext())
                                                    .show("未能获取到订单号");
                                        } else {
                                            loadRepayInfo(resp.getInLoanNumber());
                                        }
                                        break;
                                }
                            }
                        } else {
                            hideLoading();
                            showError(0, "暂无数据");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        refreshLayout.setRefreshing(false);
                        showError(0, msg);
                    }
                });
    }

    private void loadRepayInfo(String orderNO) {
        // The loan number is captured in a RepayInfoTask so the executor thread can use it.
        ApiServiceFactory.getInstance().execute(new RepayInfoTask(orderNO));
    }

    private void requestRepayInfo(String orderNo) {
        LoanApplyContinueReq req = new LoanApplyContinueReq();
        req.setLoan_number(orderNo);
        req.setToken(UserSession.getToken(getHostContext()));
        req.setSignature();

        ApiServiceFactory.getInstance()
                .createService(getHostContext(), req.getHeaders(), "basci")
                .getRepayInfo(req.encryptConent(req))
                .enqueue(new BaseRespCallback<RePayResp>(getHostContext()) {
                    @Override
                    public void onSuccess(RePayResp resp) {
                        hideLoading();
                        if (resp != null) {
                            String day = "到期日";
                            // With an end date of 15 this yields the due-date label, a spaced
                            // colon, then "15" with the day suffix appended.
                            String repayDate = String.format("%s : %s", day, resp.getLoan_repay_detailed().getLoan_enddate()+"日");
                            repayDateView.setText(repayDate);
                            // The tag comes from the response's loan number, not the one sent in
                            // the request.
                            repayDateView.setTag(resp.getLoan_number());
                        } else {
                            showError(0, "获取借款信息失败");
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        showError(0, "获取借款信息失败");
                    }
                });
    }


    /**
     * Carries one loan number into the executor and calls requestRepayInfo with it.
     */
    private class RepayInfoTask implements Runnable {

        private String loanNumber;

        public RepayInfoTask(String orderNo) {
            loanNumber = orderNo;
        }

        @Override
        public void run() {
            requestRepayInfo(loanNumber);
        }
    }
}
