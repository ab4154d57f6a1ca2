/*
 * Runs the repayment confirmation window for one loan. The loan number, amount, repayment type and
 * period come from the launching Intent. On a background executor it fetches the available pay
 * types, and the pull button stays disabled until a non-empty list arrives. The user picks a type
 * from a list dialog; picking the last entry opens OtherBankActivity, whose result is turned into
 * a prepared OtherPayReq. The confirm button sends either a freshly built RePayReq or that stored
 * OtherPayReq. A successful submission hands LOAN_REPAY_ACTION to the local broadcast manager and
 * closes this window.
 */
package com.daldafen.sudai.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.adapter.CommonListAdapter;
import com.daldafen.sudai.common.base.adapter.ViewHolder;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.OtherPayReq;
import com.daldafen.sudai.common.http.model.PayPlanResp;
import com.daldafen.sudai.common.http.model.PayType;
import com.daldafen.sudai.common.http.model.PayTypeReq;
import com.daldafen.sudai.common.http.model.RePayReq;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.sign.SignManager;
import com.daldafen.sudai.sign.SignResult;

import java.util.List;

public class PayActivity extends Activity implements View.OnClickListener {

    private TextView payTypeView;
    private TextView repayHintView;
    private ImageButton pullButton;
    private Button sureButton;
    private Button cancelButton;
    /**
     * Rebuilt on every confirm click for pay numbers 1 and 2, so each submission carries the
     * current selection and a new signature.
     */
    private RePayReq repayReq = null;
    private String loanNumber;
    private int loanPeriod;
    private int totalAmount = 0;
    private int repayType;
    /**
     * Stays null until OtherBankActivity returns card data; confirming with pay number 3 before
     * then only shows a toast.
     */
    private OtherPayReq otherPayReq;
    private List<PayType> payTypes = null;
    /**
     * Starts at 2; loading the pay types sets it to the first type, the one the label shows, so
     * confirming without opening the dialog submits that type.
     */
    private int selectedPayNumber = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Touches outside the window must not dismiss it, because a submission may be running in
        // the background.
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_pay);

        // The window is stretched to full width, sized to its content in height and centered, so
        // the activity appears as a centered dialog.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        repayHintView = (TextView) findViewById(R.id.tvRepayHint);
        payTypeView = (TextView) findViewById(R.id.tvPayType);
        pullButton = (ImageButton) findViewById(R.id.imgBtnPull);
        loanNumber = getIntent().getStringExtra("KEY_LOAN_NUMBER");
        totalAmount = getIntent().getIntExtra("KEY_PAY_TOTLE", 0);
        repayType = getIntent().getIntExtra("KEY_PAY_Type", 0);
        loanPeriod = getIntent().getIntExtra("KEY_PAY_PERIOD", 0);
        // loadPayTypes runs on the factory's executor rather than inline. The views it touches in
        // its callback are all looked up before this point or just after it.
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadPayTypes();
            }
        });
        // The string resource is a format whose placeholder receives the integer total from the
        // Intent, defaulting to 0. The result is rendered as HTML markup.
        repayHintView.setText(Html.fromHtml(String.format(getString(R.string.repayment_money_hint), totalAmount)));
        // Stays disabled until loadPayTypes receives at least one pay type, so showPayTypeDialog
        // is never reached with an empty list from a click.
        pullButton.setEnabled(false);
        sureButton = (Button) findViewById(R.id.btnSure);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        bindClickListeners();
    }

    public void bindClickListeners() {
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        pullButton.setOnClickListener(this);
    }

    /**
     * Shows the pay types in a list dialog with its OK button hidden, so choosing a row is the
     * only way to confirm. The checked item is drawn in the highlight colour and the others in the
     * normal text colour.
     */
    private void showPayTypeDialog(List<PayType> data) {
        View dialogView = View.inflate(getHostContext(), R.layout.layout_common_list_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getHostContext());
        dialogView.findViewById(R.id.dialog_btn_ok).setVisibility(View.GONE);
        ListView listView = (ListView) dialogView.findViewById(R.id.dialog_list);

        if (data != null) {
            listView.setAdapter(new CommonListAdapter<PayType>(listView, R.layout.layout_choose_item, data) {
                @Override
                public void convert(ViewHolder helper, PayType item, boolean scrolling) {
                    helper.setText(R.id.tv_choose_item,
                            item.getPay_name()).setTextColorRes(R.id.tv_choose_item,
                            item.isCheck() ? R.color.common_btn_bg_color : R.color.text_color_01);
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayType item = (PayType) parent.getItemAtPosition(position);
                // The choice is stored before anything else, so onClick sees it even if the
                // other-bank screen is then opened and abandoned.
                selectedPayNumber = item.getPay_number();

                CommonListAdapter adapter = (CommonListAdapter) parent.getAdapter();
                List<PayType> payTypes = adapter.getItems();
                // Every entry with the same pay number is checked and all others are cleared. The
                // adapter therefore keeps one highlighted row per pay number across dialog
                // openings.
                for (PayType payType : payTypes) {
                    if (item.getPay_number() == payType.getPay_number()) {
                        payType.setCheck(true);
                        payTypeView.setText(item.getPay_name());
                    } else {
                        payType.setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();

                dialog.dismiss();

                // The last entry asks for another bank card
                if (position == (payTypes.size() - 1)) {
                    Intent otherBankIntent = new Intent(getHostContext(), OtherBankActivity.class);
                    startActivityForResult(otherBankIntent, 1);
                }
            }
        });

        dialog.show(dialogView, 1.0f).setText(R.id.dialog_txt_desc, "还款方式");
    }

    private Context getHostContext() {
        return this;
    }

    /**
     * Sends either request type through the same submitRepayPlan call. The confirm button is
     * disabled here and enabled again only in the callbacks, which blocks a second submission
     * while one is pending.
     */
    private void submitRepayment(final HeaderReq request) {
        sureButton.setEnabled(false);
        final int payNumber = selectedPayNumber;
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiServiceFactory.getInstance().createService(getHostContext(), request.getHeaders(), "basci")
                        .submitRepayPlan(request.encryptConent(request)).enqueue(new BaseRespCallback<PayPlanResp>(getHostContext()) {
                    @Override
                    public void onSuccess(PayPlanResp data) {
                        // payNumber is the one submitted, whatever is selected now. Pay number 1 first
                        // passes the plan's sign data to SignManager and finishes only after its
                        // listener fires. Every other number finishes at once with a processing
                        // toast.
                        if (payNumber == 1) {
                           SignManager.getInstance(PayActivity.this).sign(data.getPlan_sign(), new SignManager.SignListener() {
                               @Override
                               public void onSignResult(SignResult result) {
                                   // LOAN_REPAY_ACTION is the action RePaymentActivity finishes
                                   // on, so the repayment screen behind this window closes as
                                   // well.
                                   LocalBroadcastManager.getInstance(getHostContext()).sendBroadcast(new Intent("LOAN_REPAY_ACTION"));
                                   sureButton.setEnabled(true);
                                   finish();
                               }
                           });

                        } else {
                            LocalBroadcastManager.getInstance(getHostContext()).sendBroadcast(new Intent("LOAN_REPAY_ACTION"));
                            sureButton.setEnabled(true);
                            ToastHelper.getInstance(getHostContext()).show("银行代扣处理中");
                            finish();
                        }
                    }

                    @Override
                    public void onError(int errno, String errstr) {
                        // The server's message is shown, and the button is enabled again so the
                        // user can retry with the same request.
                        ToastHelper.getInstance(getHostContext()).show(errstr);
                        sureButton.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * An empty loan number only shows a toast, leaving payTypes null and the pull button disabled.
     */
    private void loadPayTypes() {
        PayTypeReq request = new PayTypeReq();
        if (TextUtils.isEmpty(loanNumber)) {
            ToastHelper.getInstance(getHostContext()).show("未能获取到订单号");
        } else {
            request.setLoan_number(loanNumber);
            request.setToken(UserSession.getToken(getHostContext()));
            request.setSignature();
            ApiServiceFactory.getInstance().createService(getHostContext(), request.getHeaders(), "basci")
                    .fetchPayTypes(request.encryptConent(request)).enqueue(new BaseRespCallback<List<PayType>>(getHostContext()) {
                @Override
                public void onSuccess(List<PayType> datas) {
                    // A null or empty list is ignored and the window stays on its defaults. The
                    // first entry becomes the label and selectedPayNumber.
                    if (datas != null && !datas.isEmpty()) {
                        payTypes = datas;
                        payTypeView.setText(datas.get(0).getPay_name());
                        selectedPayNumber = datas.get(0).getPay_number();
                        pullButton.setEnabled(true);
                    }
                }

                @Override
                public void onError(int errno, String errstr) {
                    ToastHelper.getInstance(getHostContext()).show(errstr);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sureButton) {
            // Pay numbers 1 and 2 build the same RePayReq and differ only in the value copied into
            // loan_pay. Pay number 3 needs onActivityResult to have run first. Any other value
            // makes the click do nothing.
            switch (selectedPayNumber) {
                case 1: {
                    repayReq = new RePayReq();
                    repayReq.setLoan_number(loanNumber);
                    repayReq.setLoan_pay(selectedPayNumber);
                    repayReq.setLoan_repay(repayType);
                    repayReq.setLoan_period(loanPeriod);
                    repayReq.setSignature();
                    repayReq.setToken(UserSession.getToken(getHostContext()));
                    submitRepayment(repayReq);
                }
                break;
                case 2: {
                    repayReq = new RePayReq();
                    repayReq.setLoan_number(loanNumber);
                    repayReq.setLoan_pay(selectedPayNumber);
                    repayReq.setLoan_repay(repayType);
                    repayReq.setLoan_period(loanPeriod);
                    repayReq.setSignature();
                    repayReq.setToken(UserSession.getToken(getHostContext()));
                    submitRepayment(repayReq);
                }
                break;
                case 3: {
                    if (otherPayReq != null) {
                        submitRepayment(otherPayReq);
                    } else {
                        ToastHelper.getInstance(getHostContext()).show("请先添加其他银行卡信息");
                    }
                }
                break;
            }
        } else if (v == cancelButton) {
            finish();
        } else if (v == pullButton) {
            // The null check covers clicks before loadPayTypes has stored a list.
            if (payTypes != null) showPayTypeDialog(payTypes);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from the last dialog entry, is handled. A null Intent shows a toast
        // and leaves any earlier otherPayReq in place.
        switch (requestCode) {
            case 1: {
                if (data != null) {
                    OtherPayReq otherReq = (OtherPayReq) data.getSerializableExtra("OtherPayReq");
                    if (otherReq != null) {
                        // A new request is assembled rather than reusing the returned object. Only
                        // the four bank fields are taken from it; loan_pay is fixed at 3, and the
                        // loan fields come from this activity, the mobile from UserSession. It is
                        // signed before the token is set, matching the order used for RePayReq.
                        otherPayReq = new OtherPayReq();
                        otherPayReq.setLoan_number(loanNumber);
                        otherPayReq.setLoan_pay(3);
                        otherPayReq.setLoan_repay(repayType);
                        otherPayReq.setLoan_period(loanPeriod);
                        otherPayReq.setUser_bank(otherReq.getUser_bank());
                        otherPayReq.setUser_bank_province(otherReq.getUser_bank_province());
                        otherPayReq.setUser_bank_city(otherReq.getUser_bank_city());
                        otherPayReq.setUser_bank_card(otherReq.getUser_bank_card());
                        otherPayReq.setUser_bank_mobile(UserSession.getPhone(getHostContext()));
                        otherPayReq.setSignature();
                        otherPayReq.setToken(UserSession.getToken(getHostContext()));

                        // The label shows the returned bank extra instead of the dialog entry's
                        // name.
                        payTypeView.setText(data.getStringExtra("bank"));
                    }
                } else ToastHelper.getInstance(getHostContext()).show("未完善银行卡信息");
            }
            break;
        }
    }
}
