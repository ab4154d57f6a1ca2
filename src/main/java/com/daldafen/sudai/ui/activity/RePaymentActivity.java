/*
 * Implements the repayment screen for one loan. setupTitle loads the loan detail on the factory's
 * executor using the loan number from the Intent. When the detail arrives, it is wrapped in a
 * Bundle, and two fragments built from that same Bundle are placed under a TabPagerController
 * driven by the radio group. The screen registers for LOAN_REPAY_ACTION and finishes when it
 * arrives, so it closes once PayActivity completes a repayment.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.base.fragment.BaseFragment;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.LoanApplyContinueReq;
import com.daldafen.sudai.common.http.model.RePayResp;
import com.daldafen.sudai.ui.fragment.RepaymentDetailFragment;
import com.daldafen.sudai.ui.fragment.RepaymentRenewalFragment;
import com.daldafen.sudai.ui.widget.TabPagerController;

public class RePaymentActivity extends BaseTitleActivity {

    private RadioGroup radioGroup;
    private TabPagerController fragmentSwitcher;
    /**
     * Initial tab passed to the controller. Nothing else changes it, so the first tab is always
     * selected when the controller is created.
     */
    private int selectedTab = 0;
    /**
     * Stays null until a successful response. buildTabFragments must only run after it is set,
     * since both fragments receive it.
     */
    private Bundle loanDetailBundle = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_re_payment;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        setTitleText("还款");
        radioGroup = (RadioGroup) contentView.findViewById(R.id.rg);
    }

    @Override
    public void setupTitle() {

        // The title bar is set up before the detail request, and the tabs exist only once the
        // response arrives.
        initTitleBar();
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadLoanDetail();
            }
        });
    }

    private void loadLoanDetail() {
        LoanApplyContinueReq request = new LoanApplyContinueReq();
        String loanNo = getIntent().getStringExtra("KEY_LOAN_NUMBER");
        // An empty loan number only shows a toast. No tabs are ever created, and the content stays
        // empty.
        if (TextUtils.isEmpty(loanNo)) {
            ToastHelper.getInstance(getContext()).show("未能获取到订单号");
        } else {
            request.setLoan_number(loanNo);
            request.setToken(UserSession.getToken(getContext()));
            request.setSignature();
            ApiServiceFactory.getInstance().createService(getContext(), request.getHeaders(), "basci")
                    .getRepayInfo(request.encryptConent(request)).enqueue(new BaseRespCallback<RePayResp>(getContext()) {
                @Override
                public void onSuccess(RePayResp data) {
                    hideLoading();
                    // A null response and a response without repay details get the same toast.
                    // Only a response with details leads to tab creation.
                    if (data != null) {
                        if (data.getLoan_repay_detailed() == null) {
                            showToast("获取借款信息失败");
                        } else {
                            loanDetailBundle = new Bundle();
                            // The whole response, not just the repay details, is stored under
                            // KEY_LOAN_NUMBER_DETIAL for both fragments to read.
                            loanDetailBundle.putSerializable("KEY_LOAN_NUMBER_DETIAL", data);
                            // buildTabFragments is evaluated here, after loanDetailBundle was
                            // assigned, so both fragments share the filled Bundle.
                            fragmentSwitcher = new TabPagerController(getSupportFragmentManager(),
                                    buildTabFragments(), R.id.container, radioGroup, selectedTab) {
                                @Override
                                public int[] getTabIds() {
                                    // Button IDs pair with fragment keys in order: rbTab1 with key
                                    // 0, the RepaymentDetailFragment, and rbTab2 with key 1, the
                                    // RepaymentRenewalFragment.
                                    return new int[]{R.id.rbTab1, R.id.rbTab2};
                                }
                            };
                        }
                    } else showToast("获取借款信息失败");
                }

                @Override
                public void onError(int errno, String errstr) {
                    hideLoading();
                    showToast("获取借款信息失败");
                }
            });
        }
    }

    @Override
    public void leftClick(View leftView) {
        finish();
    }

    @Override
    public void rightClick(View rightView) {

    }

    @Override
    public void onOtherClick(View otherView) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void loadData() {

    }

    /**
     * Keys 0 and 1 are the tab positions matched against getTabIds. A fresh fragment pair is built
     * on each call.
     */
    private SparseArray<BaseFragment> buildTabFragments() {
        SparseArray<BaseFragment> fragments = new SparseArray<>();
        fragments.put(0, RepaymentDetailFragment.newInstance(loanDetailBundle));
        fragments.put(1, RepaymentRenewalFragment.newInstance(loanDetailBundle));
        return fragments;
    }

    @Override
    public String[] getBroadcastActions() {
        // The one action this screen listens for, the same action PayActivity passes to the local
        // broadcast manager after a successful submission.
        return new String[]{"LOAN_REPAY_ACTION"};
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // The action is compared against the first registered entry, so adding actions to
        // getBroadcastActions changes what finishes the screen only if the order changes.
        if (action.equals(getBroadcastActions()[0])) {
            finish();
        }
    }
}
