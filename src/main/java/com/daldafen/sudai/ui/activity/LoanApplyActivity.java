/*
 * Lets the user pick a loan amount and duration from projects fetched from the server, shows the
 * resulting fees and due repayment, and submits an application. loadData runs LoadProjectsTask,
 * whose callback sorts the projects by amount, labels the two amount and two duration radio
 * buttons from the first two projects, and checks the first button of each group. Each check
 * reaches onCheckedChanged, which sets selectedProject and loanPeriod, writes amount, duration and
 * fees into the static FeeState holder and redraws the totals. The next button sends
 * selectedProject and loanPeriod through SubmitLoanTask, which broadcasts the new loan state and
 * closes the screen.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.LoanApplyReq;
import com.daldafen.sudai.common.http.model.LoanApplyResp;
import com.daldafen.sudai.common.http.model.LoanProjectResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description：申请借款
 */
public class LoanApplyActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup loanSumGroup;  /**借款总数 */

    private RadioButton loan500Radio; /**500块 */

    private RadioButton loan1000Radio; /**1000块 */

    private RadioGroup durationGroup; /**借款期限 */

    private RadioButton duration7DayRadio; /**7天按钮 */

    private RadioButton duration14DayRadio; /**14天按钮 */

    private View chooseCouponView;  /**选择优惠卷 */

    private TextView creditView;  /**信用费用 */

    private TextView interestView;  /**利息 */

    private TextView monthlyAccountView;  /**月账支出 */

    private TextView couponView; /**优惠卷面值 */

    private TextView dueRepaymentView; /**到期信息 */

    private Button nextButton; /**下一步 */

    /**
     * Sorted ascending by amount in loadProjects; the index of the checked amount button is used
     * as an index into this list, so the button order must match the sort order.
     */
    private List<LoanProjectResp> projectList = null;  /*List {@link LoanProjectResp LoanProjectResp} 项目集合*/

    /**
     * Stays null until the amount group first fires, and while it is null the next button does
     * nothing.
     */
    private LoanProjectResp selectedProject = null;  /**当前选择的项目*/

    /**
     * Read from the launching intent in initData, 0 when absent, and sent as project_amount when
     * loading projects.
     */
    private int quotaType; /**借款档位*/

    /**
     * Multiplier applied to every fee: the index of the checked duration button plus one, so the
     * first button gives 1 and the second gives 2.
     */
    int loanPeriod = 1;    /**借款周期 */

    /**
     * 放置Loan数据 money、duration
     */
    static class FeeState{

        /**
         * These static fields are shared by every instance of this activity; they are written only
         * inside onCheckedChanged and read back there to compute the due repayment.
         */
        static int amount;  /** 借款总额*/
        static int duration;  /** 借款期限*/

        /**
         * Each value is the selected project's per-period fee multiplied by loanPeriod.
         */
        static class FeeValues {
            static double trialFee; /** 信用费用*/
            static double interestFee; /** 利息*/
            static double adminFee; /** 月帐支出*/
        }

    }

    /**
     * ContentView
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_loan_apply;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        initTitleBar();
        setTitleText("十万火急");
        loanSumGroup = (RadioGroup) findViewById(R.id.loan_apply_loan_sum_rg);
        loan500Radio = (RadioButton) findViewById(R.id.loan_apply_loan_500_rb);
        loan1000Radio = (RadioButton) findViewById(R.id.loan_apply_loan_1000_rb);

        durationGroup = (RadioGroup) findViewById(R.id.loan_apply_loan_duration_rg);
        duration7DayRadio = (RadioButton) findViewById(R.id.loan_apply_duartion_7_day_rb);
        duration14DayRadio = (RadioButton) findViewById(R.id.loan_apply_duartion_14_day_rb);

        chooseCouponView = findViewById(R.id.loan_apply_choose_coupon_view);

        creditView = (TextView) findViewById(R.id.loan_apply_credit_view);
        interestView = (TextView) findViewById(R.id.loan_apply_interest_view);
        monthlyAccountView = (TextView) findViewById(R.id.loan_apply_monthly_account_view);
        couponView = (TextView) findViewById(R.id.loan_apply_coupon_view);
        dueRepaymentView = (TextView) findViewById(R.id.loan_apply_due_repayment_view);

        nextButton = (Button) findViewById(R.id.loan_apply_next_btn);

        //设置1000元和14天为不可用
        loan1000Radio.setEnabled(false);
        duration14DayRadio.setEnabled(false);
    }

    @Override
    public void initData() {
        try {
            // getExtras returns null when the activity was started without extras; the catch then
            // leaves quotaType at its default 0.
            quotaType = getIntent().getExtras().getInt("KEY_LOAN_QUOTA_TYPE", 0);
        } catch (Exception ex) {
        }
    }

    @Override
    public void loadData() {
        // When offline, no request is made and no loading indicator shows, so the radios keep
        // their layout labels, selectedProject stays null and the next button does nothing.
        if (isNetworkConnected()) {
            showLoading(null);
            ApiServiceFactory.getInstance().execute(new LoadProjectsTask());
        }
    }

    @Override
    public void initListeners() {
        loanSumGroup.setOnCheckedChangeListener(this);
        durationGroup.setOnCheckedChangeListener(this);
        chooseCouponView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public String[] getBroadcastActions() {
        return new String[0];
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {

    }

    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {

    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == chooseCouponView.getId()) {
            showCouponDialog();

        } else if (id == nextButton.getId() && selectedProject != null) {
            // Reached only with a selected project, which exists only after the projects have
            // loaded and an amount button has been checked.
            if (isNetworkConnected()) {
                showLoading(null);
                ApiServiceFactory.getInstance().execute(new SubmitLoanTask());
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any exception in this block, for example projectList or selectedProject still being
        // null, is swallowed and leaves the fee views as they were.
        try{
            int id = group.getId();
            RadioButton radioBtn = (RadioButton) group.findViewById(checkedId);
            if (id == loanSumGroup.getId()) {  /**如果是借款总额RadioGroup*/
                // The checked button's position among the group's children indexes the sorted
                // list, so the second amount button selects the second-cheapest project.
                selectedProject = projectList.get(group.indexOfChild(radioBtn));
                // The assignment inside the format call stores the amount in FeeState.amount while
                // also labelling the button.
                radioBtn.setText(String.format("%d元", FeeState.amount = selectedProject.getProject_amount()));
            }

            else if (id == durationGroup.getId()) { /**如果是借款期限RadioGroup*/
                loanPeriod = group.indexOfChild(radioBtn) + 1;
                // The label is interval times loanPeriod followed by the period unit: an interval
                // of 7 with loanPeriod 2 gives 14 followed by that unit's text.
                radioBtn.setText(String.format("%d%s", FeeState.duration = selectedProject.getProject_inierval() * loanPeriod, selectedProject.getProject_period().str()));
            }

            // All fees are recomputed on every check in either group from the current
            // selectedProject and loanPeriod: a trial fee of 10, interest of 5 and admin fee of 3
            // with loanPeriod 2 give 20, 10 and 6.
            creditView.setText(Html.fromHtml(String.format(getString(R.string.loan_apply_credit_fee_str), FeeState.FeeValues.trialFee = selectedProject.getProject_trialfee() * loanPeriod)));
            interestView.setText(Html.fromHtml(String.format(getString(R.string.loan_apply_interest_fee_str), FeeState.FeeValues.interestFee = selectedProject.getProject_inierest() * loanPeriod)));
            monthlyAccountView.setText(Html.fromHtml(String.format(getString(R.string.loan_apply_monthly_account_fee_str), FeeState.FeeValues.adminFee = selectedProject.getProject_adminfee() * loanPeriod)));
            couponView.setText(Html.fromHtml(String.format(getString(R.string.loan_apply_coupon_fee_str), selectedProject.getProject_coupon())));
            // Amount plus the three scaled fees minus the coupon, which is not scaled: 500 + 20 +
            // 10 + 6 − 8 = 528.
            double dueRepayment = FeeState.amount + FeeState.FeeValues.trialFee + FeeState.FeeValues.interestFee + FeeState.FeeValues.adminFee - selectedProject.getProject_coupon();
            dueRepaymentView.setText(Html.fromHtml(String.format(getString(R.string.loan_apply_due_repayment_fee_str), dueRepayment)));
        } catch (Exception ex) {
        }
    }

    /**
     * 选择优惠卷
     */
    private void showCouponDialog() {
        View dialogView = View.inflate(getContext(), R.layout.layout_common_list_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getContext());

        dialog.setView(dialogView)
                .setText(R.id.dialog_txt_desc, "优惠券")
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 加载可用项目，借款
     */
    private class LoadProjectsTask implements Runnable {
        @Override
        public void run() {
            loadProjects();
        }
    }

    /**
     * 加载可用项目，借款
     */
    private void loadProjects() {
        HeaderReq req = new HeaderReq();
        // The signature input and the encrypted body both carry quotaType: for quotaType 2 the
        // signature is built from "project_amount2" and the body is {"project_amount":2}.
        req.setSignature(String.format("project_amount%d", quotaType));
        req.setToken(UserSession.getToken(getContext()));
        ApiServiceFactory.getInstance().createService(getContext(),
                req.getHeaders(),
                "basci"
        ).getLoanProjects(req.encryptConent(String.format("{\"project_amount\":%d}", quotaType)))
                .enqueue(new BaseRespCallback<List<LoanProjectResp>>(getContext()) {
            @Override
            public void onSuccess(List<LoanProjectResp> result) {
                try{
                    // For a null or empty result only a toast is shown, no button is checked and
                    // selectedProject stays null.
                    if (result != null && !result.isEmpty()) {
                        // sort
                        Collections.sort(projectList = result, new Comparator() {
                            //按照Amount从小到大排序
                            @Override
                            public int compare(Object object1, Object object2) {
                                LoanProjectResp project1 = (LoanProjectResp) object1;
                                LoanProjectResp project2 = (LoanProjectResp) object2;

                                return compareByAmount(project1, project2);
                            }

                            public int compareByAmount(LoanProjectResp project1, LoanProjectResp project2) {

                                int orderBy = 0;

                                // Returns -1, 0 or 1; Collections.sort is stable, so projects with
                                // equal amounts keep their server order.
                                if (project1.getProject_amount() < project2.getProject_amount())
                                    orderBy = -1;
                                else if (project1.getProject_amount() > project2.getProject_amount()) {
                                    orderBy = 1;
                                }

                                return orderBy;
                            }
                        });

                        // Only the first two projects label buttons; the loop breaks once index 1
                        // has been handled.
                        for (int i = 0; i < projectList.size(); i++) {
                            LoanProjectResp project = projectList.get(i);
                            String money = String.format("%d元", project.getProject_amount());
                            // The duration label for row i is (i + 1) times that project's
                            // interval: with an interval of 7, row 0 shows 7 and row 1 shows twice
                            // the second project's interval.
                            String duration = String.format("%d%s", (1 + i) * project.getProject_inierval(), project.getProject_period().str());

                            // With a single project, the second amount button gets a fixed label
                            // and stays disabled, and the second duration button is labelled with
                            // twice the only project's interval.
                            if(projectList.size() == 1){
                                loan1000Radio.setText(String.format("%d元", 1000));
                                loan1000Radio.setEnabled(false);

                                duration14DayRadio.setText(String.format("%d%s", project.getProject_inierval() * 2, project.getProject_period().str()));
                            }

                            if (i == 0) {
                                loan500Radio.setText(money);
                                duration7DayRadio.setText(duration);

                            } else if (1 == i) {
                                loan1000Radio.setText(money);
                                duration14DayRadio.setText(duration);

                                break;
                            }
                        }

                        // The amount button is checked first so selectedProject is set before the
                        // duration check computes fees from it.
                        loan500Radio.setChecked(true);
                        duration7DayRadio.setChecked(true);


                    } else {
                        showToast("无可用借款额度");
                    }

                } catch (Exception ex) {
                    showToast("无可用借款额度");
                }

                // Runs after either branch and after a caught exception, so the loading indicator
                // is always cleared on success.
                hideLoading();
            }

            @Override
            public void onError(int code, String message) {
                // The same message is shown for server errors as for an empty list.
                showToast("无可用借款额度");
                hideLoading();
            }
        });
    }

    /**
     * 提交借款
     */
    private class SubmitLoanTask implements Runnable {
        @Override
        public void run() {
            submitLoanApply();
        }
    }

    /**
     * 提交借款
     */
    private void submitLoanApply() {
        LoanApplyReq req = new LoanApplyReq();
        // The loan type sent is the selected project's id, the period is loanPeriod and the device
        // code is the constant 1.
        req.setLoan_type(selectedProject.getProject_id());
        req.setLoan_period(loanPeriod);
        req.setLoan_device(1);
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));

        ApiServiceFactory.getInstance().createService(getContext(),
                req.getHeaders(),
                "basci"
        ).applyLoan(req.encryptConent(req))
                .enqueue(new BaseRespCallback<LoanApplyResp>(getContext()) {
            @Override
            public void onSuccess(LoanApplyResp result) {
                hideLoading();

                // A null result hides the loading indicator but sends no broadcast and keeps the
                // screen open.
                if (result != null) {
                    final Intent intent = new Intent("LOAN_STATE_CHANGED");

                    // On success the state type is LOAN_STEP; otherwise it is LOAN_LOANS and
                    // LoanMustAuthActivity opens with the returned loan number.
                    if (result.isState()) {
                        ToastHelper.getInstance(getContext()).show("借款申请成功");
                        intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_STEP.value());

                    } else {
                        intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_LOANS.value());
                        ActivityLauncher.getInstance(getContext()).start(LoanMustAuthActivity.class, "KEY_LOAN_NUMBER", result.getLoan_number());
                    }

                    // The broadcast goes out in both outcomes before finishing, so receivers of
                    // LOAN_STATE_CHANGED learn which state to show.
                    LocalBroadcaster.getInstance(getContext()).send(intent);
                    finish();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors only clear the loading indicator; no message is shown and the screen
                // stays open for another attempt.
                hideLoading();
            }
        });
    }
}
