/*
 * Shows the steps of a loan application and one action button for the current step, reloading on
 * first display and on pull-to-refresh. Each load fetches the loan quota in the background and,
 * when allowed by a stored two-minute interval, also starts a credit rating sync. A frozen account
 * or quota types 1, 2 and 4 lead only to a LOAN_STATE_CHANGED broadcast. Type 3 rebuilds the step
 * list from the response's flow data. The button is then enabled for some state and schedule
 * pairs, with the chosen step node and the loan number stored as view tags that the click handler
 * reads to pick the next screen.
 */
package com.daldafen.sudai.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.TimeIntervalUtil;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.LoanQuotaResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.util.HtmlTextUtil;
import com.daldafen.sudai.credit.CreditRatingSync;
import com.daldafen.sudai.ui.activity.BankCardAuthActivity;
import com.daldafen.sudai.ui.activity.RePaymentActivity;
import com.daldafen.sudai.ui.activity.SignActivity;
import com.daldafen.sudai.view.LoanVerifyItemView;

import java.util.List;

public class LoanVerifyFragment extends BaseDataFragment {
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout stepContainer;
    private Button resultButton;
    private TextView careView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loan_verify;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The layout's root view is the SwipeRefreshLayout itself.
        refreshLayout = (SwipeRefreshLayout) view;
        stepContainer = (LinearLayout) view.findViewById(R.id.loan_verify_step_container);
        resultButton = (Button) view.findViewById(R.id.loan_verify_result_btn);
        careView = (TextView) view.findViewById(R.id.loan_verify_care_view);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void initData() {
        // The drawable's resource id is formatted into the string resource before it is turned
        // into styled text.
        careView.setText(HtmlTextUtil.fromHtml(getHostContext(),
                String.format(getString(R.string.loan_verify_care_str), R.drawable.ic_timeline_warning_n)));
        loadAll();
    }

    /**
     * Used for both first load and pull-to-refresh; logged out, it only stops the spinner.
     */
    private void loadAll() {
        if (isLoggedIn()) {
            showLoading(null);
            loadQuota();
            // credit rating sync runs at most once every two minutes
            boolean isCanGetCreditRatingSync = TimeIntervalUtil.isElapsed(getHostContext(),
                    2 * 60 * 1000L);
            if (isCanGetCreditRatingSync) {
                CreditRatingSync.getInstance(getHostContext()).sync();
            }
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void initListeners() {
        resultButton.setOnClickListener(this);
        // Refresh goes through loadAll, so a pull may also start a credit rating sync.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAll();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == resultButton.getId()) {
            // tag_first holds the NodeStep and tag_second the loan number, both set by
            // updateActionButton only when it enables the button.
            LoanQuotaResp.QuotaFlow.NodeStep step = (LoanQuotaResp.QuotaFlow.NodeStep) resultButton.getTag(R.id.tag_first);
            // Routing follows the stored node's own flow number: 2 opens bank card auth, 3
            // signing, 5 repayment; other numbers do nothing.
            switch (step.getFlow_number()) {
                case 2:
                    ActivityLauncher.getInstance(getHostContext())
                            .start(BankCardAuthActivity.class,
                                    "KEY_LOAN_NUMBER", resultButton.getTag(R.id.tag_second).toString());
                    break;
                case 3:
                    ActivityLauncher.getInstance(getHostContext())
                            .start(SignActivity.class,
                                    "KEY_LOAN_NUMBER", resultButton.getTag(R.id.tag_second).toString());
                    break;
                case 5:
                    openActivity(RePaymentActivity.class,
                            "KEY_LOAN_NUMBER", resultButton.getTag(R.id.tag_second).toString());

                    break;
            }
        }
    }

    @Override
    public String[] getPermissions() {
        // READ_CONTACTS is the only permission this fragment reports.
        return new String[]{Manifest.permission.READ_CONTACTS};
    }

    @Override
    public String[] getBroadcastActions() {
        // An empty array means this fragment lists no broadcast actions to receive.
        return new String[0];
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if (isActive()) {

        }
    }

    /**
     * The quota request runs from the factory's executor.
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
        req.setSignature();
        req.setToken(UserSession.getToken(getHostContext()));

        ApiServiceFactory.getInstance()
                .createService(getHostContext(), req.getHeaders(), "basci")
                .getLoanQuota()
                .enqueue(new BaseRespCallback<LoanQuotaResp>(getHostContext()) {
                    @Override
                    public void onSuccess(LoanQuotaResp resp) {
                        refreshLayout.setRefreshing(false);
                        if (resp != null) {
                            // A frozen loan wins over the quota type and only LOAN_LIMIT is
                            // broadcast.
                            if (resp.isLoanfrozen()) {
                                Intent intent = new Intent("LOAN_STATE_CHANGED");
                                intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE",
                                        UIType.LOAN_LIMIT.value());
                                LocalBroadcaster.getInstance(getHostContext()).send(intent);
                            } else {
                                // Types 1 and 2 map to LOAN_LOANS and 4 to LOAN_REPAYMENT; only
                                // type 3 keeps this screen and draws the step flow.
                                switch (resp.getQuota_type()) {
                                    case 1:
                                    case 2:
                                        Intent intent = new Intent("LOAN_STATE_CHANGED");
                                        intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE",
                                                UIType.LOAN_LOANS.value());
                                        LocalBroadcaster.getInstance(getHostContext()).send(intent);
                                        break;
                                    case 3:
                                        renderFlow(resp.getQuota_flow());
                                        break;
                                    case 4:
                                        // This reuses the intent variable declared under case 1,
                                        // which shares the switch block's scope.
                                        intent = new Intent("LOAN_STATE_CHANGED");
                                        intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE",
                                                UIType.LOAN_REPAYMENT.value());
                                        LocalBroadcaster.getInstance(getHostContext()).send(intent);
                                        break;
                                }
                            }
                        } else {
                            showError(0, "暂无数据");
                        }
                        // The loading view is hidden after every success branch, including the
                        // null-response case.
                        hideLoading();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        hideLoading();
                        refreshLayout.setRefreshing(false);
                        showError(0, msg);
                    }
                });
    }

    /**
     * Any exception here, such as null flow data or a step index past the list end in
     * updateActionButton, is caught and printed, so the step list may stay partly built and the
     * button unchanged.
     */
    private void renderFlow(LoanQuotaResp.QuotaFlow quotaFlow) {
        try {
            List<LoanQuotaResp.QuotaFlow.NodeStep> flowData = quotaFlow.getLoan_flowdata();
            // Old step views are cleared first so a reload does not append a second copy of the
            // flow.
            stepContainer.removeAllViews();
            int stepTotal = flowData.size();
            for (int i = 0; i < stepTotal; i++) {
                LoanQuotaResp.QuotaFlow.NodeStep step = flowData.get(i);
                LoanVerifyItemView itemView = new LoanVerifyItemView(getHostContext());
                // Each item gets the overall loan state and schedule plus a flag that is true only
                // for the last step.
                itemView.showStep(quotaFlow.getLoan_state(),
                        quotaFlow.getLoan_schedule(), step, i + 1 == stepTotal);
                stepContainer.addView(itemView);
            }
            updateActionButton(quotaFlow.getLoan_state(),
                    quotaFlow.getLoan_schedule(), flowData, quotaFlow.getLoan_number());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the loan state and schedule to a 1-based step index into flowData and decides whether
     * the button is enabled; every pair not listed falls back to step 1, disabled.
     */
    private void updateActionButton(int loanState, int loanSchedule,
                                    List<LoanQuotaResp.QuotaFlow.NodeStep> flowData,
                                    String loanNumber) {
        int step;
        boolean enable = false;
        // For example, state 2 with schedule 1 gives step 3, enabled, so flowData index 2 becomes
        // the button's node; state 5 needs schedule 2 instead of 1 to enable step 5.
        switch (loanState) {
            case 1:
                if (1 == loanSchedule) {
                    enable = true;
                    step = 2;
                } else {
                    step = 1;
                }
                break;
            case 2:
                if (1 == loanSchedule) {
                    enable = true;
                    step = 3;
                } else {
                    step = 1;
                }
                break;
            case 4:
                if (1 == loanSchedule) {
                    enable = true;
                    step = 5;
                } else {
                    step = 1;
                }
                break;
            case 5:
                if (2 == loanSchedule) {
                    enable = true;
                    step = 5;
                } else {
                    step = 1;
                }
                break;
            default:
                step = 1;
                break;
        }

        // Step 1 is still read when disabled, so flowData must hold at least one entry, and at
        // least five for the state 4 and 5 cases.
        LoanQuotaResp.QuotaFlow.NodeStep node = flowData.get(step - 1);
        resultButton.setEnabled(enable);
        if (enable) {
            // Step 5 gets a fixed repay-or-renew label; other steps show the node's flow name.
            resultButton.setText(5 == step ? "还款/续期" : node.getFlow_name());
            // When the button is disabled the tags keep their previous values.
            resultButton.setTag(R.id.tag_first, node);
            resultButton.setTag(R.id.tag_second, loanNumber);
        }
    }

}
