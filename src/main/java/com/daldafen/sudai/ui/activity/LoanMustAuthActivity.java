/*
 * Lets the user complete missing authentication in an embedded AuthFragment, then resubmit the
 * loan application identified by the order number passed in. The continue button starts a
 * background request. A positive reply broadcasts LOAN_STATE_CHANGED with the LOAN_STEP type and
 * closes the screen; a negative reply keeps the user here.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.LoanApplyContinueReq;
import com.daldafen.sudai.common.http.model.LoanApplyResp;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.ui.fragment.AuthFragment;

/**
 * 借款必备认证：借款申请提交后，缺少的认证在这里 (AuthFragment) 完成，然后继续申请 ("KEY_LOAN_NUMBER")
 */
public class LoanMustAuthActivity extends BaseTitleActivity {

    private String loanNumber; // 借款订单号
    private Button continueButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_loan_must_auth;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        initTitleBar();
        setTitleText("完善必备认证");
        continueButton = (Button) contentView.findViewById(R.id.loan_must_auth_continue_btn);
        // The fragment manager restores the AuthFragment after recreation, so it is added only
        // when the container is empty. Without this check, a rotated screen would hold two copies.
        if (getSupportFragmentManager().findFragmentById(R.id.loan_must_auth_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.loan_must_auth_container, new AuthFragment())
                    .commit();
        }
    }

    @Override
    public void initHandler() {
        // May be null if the caller omitted the extra; it is passed unchanged into the continue
        // request.
        loanNumber = getIntent().getStringExtra("KEY_LOAN_NUMBER");
    }

    @Override
    public void initListeners() {
        continueButton.setOnClickListener(this);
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
        if (v == continueButton) {
            // The loading indicator is shown on the UI thread before the work moves to the
            // background executor, and both callback outcomes hide it again.
            showLoading(null);
            ApiServiceFactory.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    requestContinue();
                }
            });
        }
    }

    // 继续借款申请
    private void requestContinue() {
        LoanApplyContinueReq req = new LoanApplyContinueReq();
        req.setLoan_number(loanNumber);
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));
        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                .continueLoan(req.encryptConent(req))
                .enqueue(new BaseRespCallback<LoanApplyResp>(getContext()) {
                    @Override
                    public void onSuccess(LoanApplyResp resp) {
                        hideLoading();
                        // A null reply and a reply whose state is false both fall to the else
                        // branch and are reported as missing required authentication.
                        if (resp != null && resp.isState()) {
                            ToastHelper.getInstance(getContext()).show("借款申请成功");
                            // LoanTabFragment in MainActivity listens for this action and passes
                            // the type to showPanel, so the loan tab updates once this screen
                            // finishes.
                            Intent intent = new Intent("LOAN_STATE_CHANGED");
                            intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_STEP.value());
                            LocalBroadcaster.getInstance(getContext()).send(intent);
                            finish();
                        } else {
                            ToastHelper.getInstance(getContext()).show("请先完成必备认证");
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        hideLoading();
                        ToastHelper.getInstance(getContext()).show(message);
                    }
                });
    }
}
