/*
 * Shows renewal options from a RePayResp passed in the arguments. Two radio buttons pick the
 * shorter (min) or longer (max) renewal period, and each choice drives the amount, new due date,
 * service fee, total and a derived principal figure. The late-fee and overdue rows are shown or
 * hidden from the current repayment's fee and overdue state. The repay button launches PayActivity
 * with the selected option's total, pay type 1, and period 1 for min or 2 for max.
 */
package com.daldafen.sudai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.enums.TimeType;
import com.daldafen.sudai.common.http.model.RePayResp;
import com.daldafen.sudai.ui.activity.PayActivity;

/**
 * 还款页面的续期界面
 */
public class RepaymentRenewalFragment extends BaseDataFragment {

    /**
     * Read once in initData; the radio listener and the click handlers use it afterwards.
     */
    private RePayResp repayResp;
    private RadioGroup periodGroup;
    private LinearLayout znjLayout,yqLayout;
    private RadioButton firstPeriodRadio,secondPeriodRadio;
    private TextView serviceFeeDateText,periodMoneyText,principalText,serviceFeeText,repaymentAllText,znjMoneyText,yqMoneyText;
    private Button repayButton;
    private ImageButton insuranceHelpButton,znjHelpButton,serviceFeeHelpButton,yqHelpButton;
    private View znjSeparator,yqSeparator;
    //本金
    private int remainingAmount=0;

    /**
     * A null bundle is replaced so getArguments() returns a Bundle.
     */
    public static RepaymentRenewalFragment newInstance(Bundle bundle) {

        RepaymentRenewalFragment fragment = new RepaymentRenewalFragment();
        if (bundle == null)
            bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_repayment_b;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

        //radiogroup以及其中的radiobutton
        periodGroup=(RadioGroup)rootView.findViewById(R.id.rg);
        znjLayout=(LinearLayout)rootView.findViewById(R.id.llZNJ);
        yqLayout=(LinearLayout)rootView.findViewById(R.id.llYQ);
        firstPeriodRadio=(RadioButton)rootView.findViewById(R.id.tvRepaymentDate1);
        secondPeriodRadio=(RadioButton)rootView.findViewById(R.id.tvRepaymentDate2);

        //续期日期、续期金额及各项费用
        serviceFeeDateText=(TextView)rootView.findViewById(R.id.tvXQRepaymentDate);
        periodMoneyText=(TextView)rootView.findViewById(R.id.tvXQRepaymentMoney);
        principalText=(TextView)rootView.findViewById(R.id.tvBenQiMoney);
        serviceFeeText=(TextView)rootView.findViewById(R.id.tvXQServiceMoney);
        repaymentAllText=(TextView)rootView.findViewById(R.id.tvRepaymentAll);
        znjMoneyText=(TextView)rootView.findViewById(R.id.tvZhiNaMoney);
        yqMoneyText=(TextView)rootView.findViewById(R.id.tvYQMoney);

        //按钮
        repayButton=(Button)rootView.findViewById(R.id.btnRepayment);
        insuranceHelpButton=(ImageButton)rootView.findViewById(R.id.imgBtnBX);
        znjHelpButton=(ImageButton)rootView.findViewById(R.id.imgBtnZNJ);
        serviceFeeHelpButton=(ImageButton)rootView.findViewById(R.id.imgBtnXQF);
        yqHelpButton=(ImageButton)rootView.findViewById(R.id.imgBtnYQ);
        //分割线
        znjSeparator=rootView.findViewById(R.id.v1);
        yqSeparator=rootView.findViewById(R.id.v2);
    }

    /**
     * Empty: the figures are computed only from the arguments, so nothing reloads here.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void initData() {

        // Uses the same argument key as the detail screen; when the value is absent, the views
        // keep their layout defaults.
        repayResp = (RePayResp)getArguments().getSerializable("KEY_LOAN_NUMBER_DETIAL");
        if(repayResp!=null)
        {
            //滞纳金
            if(repayResp.getLoan_repay_detailed().getLoan_tearfee()>0)
            {
                // The late-fee row shows only for a positive fee; over_due 0 below hides it
                // regardless.
                znjLayout.setVisibility(View.VISIBLE);
                znjSeparator.setVisibility(View.VISIBLE);
                znjMoneyText.setText(String.format("%d元",repayResp.getLoan_repay_detailed().getLoan_tearfee()));
            }else
            {
                znjLayout.setVisibility(View.GONE);
                znjSeparator.setVisibility(View.GONE);
            }
            //设置续期天数选项
            firstPeriodRadio.setText(String.format("%d%s",repayResp.getLoan_delay_detailed_min().getLoan_interval(),TimeType.valueOf(repayResp.getLoan_delay_detailed_min().getLoan_type()).str()));
            // Each label joins the option's interval with the unit string of its loan type, for
            // example interval 7 followed by that unit.
            secondPeriodRadio.setText(String.format("%d%s",repayResp.getLoan_delay_detailed_max().getLoan_interval(),TimeType.valueOf(repayResp.getLoan_delay_detailed_max().getLoan_type()).str()));
            //默认选中天数最少的
            firstPeriodRadio.setChecked(true);
            //设置续期金额、日期、续期服务费、总计
            periodMoneyText.setText(String.format("￥%d元",repayResp.getLoan_delay_detailed_min().getLoan_actual()));
            // The initial values mirror the min option because the first radio is checked just
            // above.
            serviceFeeDateText.setText(repayResp.getLoan_delay_detailed_min().getLoan_enddate());
            serviceFeeText.setText(String.format("%d元",repayResp.getLoan_delay_detailed_min().getLoan_delay()));
            repaymentAllText.setText(String.format("%d元",repayResp.getLoan_delay_detailed_min().getLoan_amount_total()));
            //设置待还金额
            remainingAmount=repayResp.getLoan_delay_detailed_min().getLoan_amount_total()-repayResp.getLoan_repay_detailed().getLoan_tearfee()-repayResp.getLoan_repay_detailed().getLoan_tearfee_overdue()-repayResp.getLoan_delay_detailed_min().getLoan_delay();
            // Derived rather than read: the option total minus the late fee, the overdue penalty
            // and the renewal service fee. For example, total 1200, late fee 50, penalty 30 and
            // service fee 100 give 1200-50-30-100 = 1020.
            principalText.setText(String.format("%d元",remainingAmount));
            //设置逾期费用
            int yqMoneyN=repayResp.getLoan_repay_detailed().getLoan_tearfee_overdue();
            yqMoneyText.setText(String.format("%d元",yqMoneyN));
            //是否逾期(0不逾期，1容时,2逾期)
            int over_due=repayResp.getLoan_repay_detailed().getLoan_overdue();
            if(over_due==1)
            {
                yqLayout.setVisibility(View.VISIBLE);
                yqSeparator.setVisibility(View.VISIBLE);
                yqLayout.setVisibility(View.GONE);
                yqSeparator.setVisibility(View.GONE);
            }else if(over_due==2)
            {
                // State 2 shows the penalty row; the late-fee row keeps whatever the fee check
                // set.
                yqLayout.setVisibility(View.VISIBLE);
                yqSeparator.setVisibility(View.VISIBLE);
            }else if(over_due==0)
            {
                // State 0 hides both fee rows, even when a positive late fee made its row visible
                // above. Values outside 0 to 2 leave visibility as set earlier.
                yqLayout.setVisibility(View.GONE);
                yqSeparator.setVisibility(View.GONE);
                znjLayout.setVisibility(View.GONE);
                znjSeparator.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public void initListeners() {
        //选择续期天数的监听事件
        periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Switching option recomputes every figure from the chosen detail object with the same
            // formula as initData.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two radio ids are handled; any other id changes nothing.
                switch (checkedId){
                    case R.id.tvRepaymentDate1:
                    {
                        periodMoneyText.setText(String.format("￥%d元",repayResp.getLoan_delay_detailed_min().getLoan_actual()));
                        serviceFeeDateText.setText(repayResp.getLoan_delay_detailed_min().getLoan_enddate());
                        serviceFeeText.setText(String.format("%d元",repayResp.getLoan_delay_detailed_min().getLoan_delay()));
                        repaymentAllText.setText(String.format("%d元",repayResp.getLoan_delay_detailed_min().getLoan_amount_total()));
                        //设置待还金额
                        remainingAmount=repayResp.getLoan_delay_detailed_min().getLoan_amount_total()-repayResp.getLoan_repay_detailed().getLoan_tearfee()-repayResp.getLoan_repay_detailed().getLoan_tearfee_overdue()-repayResp.getLoan_delay_detailed_min().getLoan_delay();
                        // Same derivation as in initData, for the min option.
                        principalText.setText(String.format("%d元",remainingAmount));
                        break;
                    }
                    case R.id.tvRepaymentDate2:
                    {
                        periodMoneyText.setText(String.format("￥%d元",repayResp.getLoan_delay_detailed_max().getLoan_actual()));
                        serviceFeeDateText.setText(repayResp.getLoan_delay_detailed_max().getLoan_enddate());
                        serviceFeeText.setText(String.format("%d元",repayResp.getLoan_delay_detailed_max().getLoan_delay()));
                        repaymentAllText.setText(String.format("%d元",repayResp.getLoan_delay_detailed_max().getLoan_amount_total()));
                        //设置待还金额
                        remainingAmount=repayResp.getLoan_delay_detailed_max().getLoan_amount_total()-repayResp.getLoan_repay_detailed().getLoan_tearfee()-repayResp.getLoan_repay_detailed().getLoan_tearfee_overdue()-repayResp.getLoan_delay_detailed_max().getLoan_delay();
                        principalText.setText(String.format("%d元",remainingAmount));

                        break;
                    }
                }
            }
        });
        insuranceHelpButton.setOnClickListener(this);
        znjHelpButton.setOnClickListener(this);
        serviceFeeHelpButton.setOnClickListener(this);
        yqHelpButton.setOnClickListener(this);
        repayButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        // The service-fee help uses fixed text, while the two fee dialogs show server-supplied
        // explanations.
        if(v==serviceFeeHelpButton)
        {
            showDialog("续期服务费:\n\n是指在续期过程中产生的包括信用复审，合同修改以及技术支持等在内的人工服务费用。","我明白了");
        }else if(v==znjHelpButton)
        {
            showDialog("滞纳金:\n\n"+repayResp.getLoan_repay_detailed().getLoan_tearfee_value(),"明白了");
        }else if(v==yqHelpButton)
        {
            showDialog("逾期罚金:\n\n"+repayResp.getLoan_repay_detailed().getLoan_tearfee_overdue_value(),"我明白了");
        }else if(v==repayButton)
        {
            Bundle bundle=new Bundle();
            bundle.putString("KEY_LOAN_NUMBER",repayResp.getLoan_number());
            // The total sent follows the radio that is checked at tap time, and it is the option
            // total, not remainingAmount.
            bundle.putInt("KEY_PAY_TOTLE", firstPeriodRadio.isChecked()?repayResp.getLoan_delay_detailed_min().getLoan_amount_total():repayResp.getLoan_delay_detailed_max().getLoan_amount_total());
            // Pay type 1 marks this as a renewal payment, against 0 on the detail screen.
            bundle.putInt("KEY_PAY_Type",1);
            // Period 1 means the min option and 2 the max option.
            bundle.putInt("KEY_PAY_PERIOD",firstPeriodRadio.isChecked()?1:2);

            ActivityLauncher.getInstance(getContext()).start(PayActivity.class,bundle);
        }
    }

    @Override
    public String[] getPermissions() {
        // No runtime permissions are needed.
        return new String[0];
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {

    }

    /**
     * Same dialog helper as on the detail screen: a left-aligned message and a button that only
     * dismisses.
     */
    private void showDialog(String msg, String okMsg){
        View view = View.inflate(getContext(), R.layout.not_open_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getActivity());
        dialog.setView(view).setGravity(R.id.txtMsg, Gravity.LEFT)
                .setText(R.id.txtMsg, msg)
                .setText(R.id.btnSure, okMsg)
                .setOnClickListener(R.id.btnSure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }



}
