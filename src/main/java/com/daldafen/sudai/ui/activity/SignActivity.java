/*
 * Shows a loan contract for the loan number passed in the intent, then signs and submits it once
 * the user ticks the agreement box. initData reads the stored real-name auth result and starts
 * requestContract, whose success fills the summary views and caches the response in contractResp.
 * The fee and overdue dialogs read that cached response. The commit button chains requestSign into
 * submitLoan, and submitLoan ends the screen and broadcasts a loan state change. All three
 * requests build an EHeadReq the same way: loan number, then signature, then token.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.model.ContractResp;
import com.daldafen.sudai.common.http.model.EHeadReq;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;

import java.text.DecimalFormat;

public class SignActivity extends BaseTitleActivity {

    /**
     * Null until the contract request succeeds; the fee and overdue clicks check for null, but the
     * agreement click passes it on as-is.
     */
    private ContractResp contractResp;
    private UserRealAuthResp userRealAuthResp;

    /**
     * Read from the "KEY_LOAN_NUMBER" intent extra and sent with the contract, sign and submit
     * requests.
     */
    private String loanNumber;

    private TextView loanAgreementView;
    private TextView userNameView;
    private TextView loanAmountView;
    private TextView daysView;
    private TextView feeView;
    private TextView infoView;
    private TextView repaymentDateView;
    private TextView overdueInfoView;

    private View commitButton;
    private CheckBox loanCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign;
    }

    @Override
    public void onContentViewCreated(View v) {
        loanAgreementView = (TextView) v.findViewById(R.id.tvLoanXieyi);
        userNameView = (TextView) v.findViewById(R.id.tvLoanUserName);
        loanAmountView = (TextView) v.findViewById(R.id.tvLoanMoney);
        daysView = (TextView) v.findViewById(R.id.tvLoanDays);
        feeView = (TextView) v.findViewById(R.id.tvLoanFeiyong);
        infoView = (TextView) v.findViewById(R.id.tvLoanInfo);
        repaymentDateView = (TextView) v.findViewById(R.id.tvLoanRepaymentDate);
        overdueInfoView = (TextView) v.findViewById(R.id.tvLoanYQInfo);

        commitButton = v.findViewById(R.id.btn_commit_loan);
        loanCheckBox = (CheckBox) v.findViewById(R.id.loanCheckBox);
    }

    @Override
    public void initData() {
        showLoading("");
        initTitleBar();

        // A missing extra leaves this null, and the null is sent in every request.
        loanNumber = getIntent().getStringExtra("KEY_LOAN_NUMBER");
        // The stored auth result must exist, because its user name is read right away and again in
        // showContract.
        userRealAuthResp = AuthStateStore.getInstance(getContext()).get(UserRealAuthResp.class);

        // The layout's own text is the template: the user name is filled in with String.format,
        // and Html.fromHtml then renders any markup in it.
        loanAgreementView.setText(Html.fromHtml(String.format(loanAgreementView.getText().toString(), userRealAuthResp.getUser_name())));

        showLoading(null);
        // The loading indicator stays up until the contract callback calls hideLoading on either
        // success or error.
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestContract();
            }
        });
    }

    private void requestContract() {
        EHeadReq req = new EHeadReq();
        req.setLoan_number(loanNumber);
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));

        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                .getContract(req.encryptConent(req))
                .enqueue(new BaseRespCallback<ContractResp>(getContext()) {
                    @Override
                    public void onSuccess(ContractResp resp) {
                        hideLoading();
                        // A null body is ignored, so contractResp stays null and the views keep
                        // their layout text.
                        if (resp != null) {
                            contractResp = resp;
                            showContract(resp);
                        }
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        hideLoading();
                        ToastHelper.getInstance(getContext()).show(message);
                    }
                });
    }

    private void showContract(ContractResp resp) {
        userNameView.setText(userRealAuthResp.getUser_name());
        loanAmountView.setText(String.format("", resp.getLoan_amount()));
        daysView.setText(String.format("", resp.getLoan_interval(), resp.getLoan_type().str()));
        // The total fee is trial fee plus admin fee plus interest; for example 10 + 5 + 2.5 gives
        // 17.5. showFeeDialog totals the same three values.
        double fee = resp.getLoan_trialfee() + resp.getLoan_adminfee() + resp.getLoan_interest();
        feeView.setText(String.format("", fee));
        // The %1$.2f pattern rounds to two decimals, so a loan_actual of 1017.5 shows as 1017.50.
        infoView.setText(String.format("一次性还款%1$.2f元", resp.getLoan_actual()));
        repaymentDateView.setText(resp.getLoan_enddate());
        overdueInfoView.setText(String.format("", resp.getVolume_amount(), resp.getOverdue_amount()));
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initListeners() {
        loanAgreementView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        feeView.setOnClickListener(this);
        overdueInfoView.setOnClickListener(this);
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {

    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void leftClick(View left) {
        finish();
    }

    @Override
    public void rightClick(View right) {

    }

    @Override
    public void onOtherClick(View v) {
        // Views are matched by identity against the fields bound in onContentViewCreated.
        if (v == loanAgreementView) {
            openActivity(EContarctActivity.class, "KEY_XY_RESP", contractResp);
        } else if (v == commitButton) {
            // Nothing is sent unless the agreement box is checked; otherwise a toast asks the user
            // to agree.
            if (loanCheckBox.isChecked()) {
                showLoading("");
                ApiServiceFactory.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        requestSign();
                    }
                });
            } else {
                ToastHelper.getInstance(getContext()).show("未同意借款协议");
            }
        } else if (v == feeView && contractResp != null) {
            showFeeDialog(contractResp);
        } else if (v == overdueInfoView && contractResp != null) {
            showOverdueDialog(contractResp.getVolume_text(), contractResp.getOverdue_text());
        }
    }

    private void requestSign() {
        EHeadReq req = new EHeadReq();
        req.setLoan_number(loanNumber);
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));

        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                .sign(req.encryptConent(req))
                .enqueue(new BaseRespCallback(getContext()) {
                    @Override
                    public void onSuccess(Object data) {
                        // The loading indicator from the commit click is not hidden here. It stays
                        // up until submitLoan's callback ends the flow.
                        ApiServiceFactory.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                submitLoan();
                            }
                        });
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        // If signing fails, the screen stays open so the user can try again.
                        hideLoading();
                        ToastHelper.getInstance(getContext()).show(message);
                    }
                });
    }

    private void submitLoan() {
        EHeadReq req = new EHeadReq();
        req.setLoan_number(loanNumber);
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));

        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                .submit(req.encryptConent(req))
                .enqueue(new BaseRespCallback(getContext()) {
                    @Override
                    public void onSuccess(Object data) {
                        ToastHelper.getInstance(getContext()).show("");
                        hideLoading();
                        // The screen closes before the broadcast is sent. The broadcast carries
                        // the LOAN_STEP type so receivers of "LOAN_STATE_CHANGED" can refresh.
                        finish();
                        Intent intent = new Intent("LOAN_STATE_CHANGED");
                        intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_STEP.value());
                        LocalBroadcaster.getInstance(getContext()).send(intent);
                    }

                    @Override
                    public void onError(int statusCode, String message) {
                        hideLoading();
                        ToastHelper.getInstance(getContext()).show(message);
                        // A failed submit also closes the screen and sends the same broadcast, so
                        // listeners reload the loan state either way.
                        finish();
                        //更新借款状态
                        Intent intent = new Intent("LOAN_STATE_CHANGED");
                        intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_STEP.value());
                        LocalBroadcaster.getInstance(getContext()).send(intent);
                    }
                });
    }

    private void showFeeDialog(ContractResp resp) {
        // The pattern always gives at least one integer digit and exactly two decimals, so 0.5
        // becomes "0.50" and 3 becomes "3.00".
        final DecimalFormat moneyFormat = new DecimalFormat("######0.00");
        View dialogView = View.inflate(getContext(), R.layout.loan_dialog_layout_hint, null);
        TextView info1 = (TextView) dialogView.findViewById(R.id.tvInfp1);
        TextView info2 = (TextView) dialogView.findViewById(R.id.tvInfp2);
        TextView info3 = (TextView) dialogView.findViewById(R.id.tvInfp3);
        TextView info4 = (TextView) dialogView.findViewById(R.id.tvInfp4);
        String sLoan_fuwufee = moneyFormat.format(resp.getLoan_trialfee());
        String sLoan_guanliefee = moneyFormat.format(resp.getLoan_adminfee());
        String sLoan_lixi = moneyFormat.format(resp.getLoan_interest());
        // Despite its name, this holds the sum of the three fees, the same total shown in feeView.
        String sLoan_actual = moneyFormat.format(resp.getLoan_trialfee() + resp.getLoan_adminfee() + resp.getLoan_interest());
        info1.setText(String.format("", sLoan_fuwufee));
        info2.setText(String.format("", sLoan_guanliefee));
        info3.setText(String.format("", sLoan_lixi));
        info4.setText(Html.fromHtml(String.format("", sLoan_actual)));
        final DialogBuilder dialog = DialogBuilder.create(getActivity());
        // The dialog's OK button only dismisses it and has no other effect.
        dialog.setView(dialogView)
                .setText(R.id.dialog_txt_desc, "")
                .setText(R.id.dialog_btn_ok, "")
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Both texts come straight from the cached contract response (volume text and overdue text)
     * and are set without formatting.
     */
    private void showOverdueDialog(String info, String guize) {
        View dialogView = View.inflate(getContext(), R.layout.loan_overday_dialog_layout_hint, null);
        TextView info1 = (TextView) dialogView.findViewById(R.id.tvInfp1);
        TextView info2 = (TextView) dialogView.findViewById(R.id.tvInfp2);
        info1.setText(info);
        info2.setText(guize);
        final DialogBuilder dialog = DialogBuilder.create(getActivity());
        dialog.setView(dialogView)
                .setText(R.id.dialog_txt_desc, "")
                .setText(R.id.dialog_btn_ok, "")
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }
}
