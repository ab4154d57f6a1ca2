/*
 * Displays the current repayment from a RePayResp passed in the arguments: a countdown or overdue
 * line, the due date and the amount. Optional late-fee and overdue-penalty rows, plus a total row,
 * appear only when at least one fee is non-zero. Help icons open dialogs that explain each fee or
 * list the full breakdown. The repay button launches PayActivity with the loan number, the total
 * and pay type 0. Nothing is fetched here; every value comes from the serialized response read in
 * initData.
 */
package com.daldafen.sudai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.enums.TimeType;
import com.daldafen.sudai.common.http.model.RePayResp;
import com.daldafen.sudai.ui.activity.PayActivity;

/**
 * 还款页面的还款详情界面
 */
public class RepaymentDetailFragment extends BaseDataFragment {


    /**
     * Set once in fillData; the click handlers dereference it, so they rely on the argument having
     * been present.
     */
    private RePayResp repayResp;
    private TextView repaymentDayText,repaymentDateText,repaymentMoneyText,znjMoneyText,yqMoneyText,needPayMoneyText;
    private ImageView helpRepaymentImg,helpZnjImg,helpYqImg,helpPayImg;
    private LinearLayout znjLayout,yqLayout,needPayLayout;
    private View znjSeparator,yqSeparator,needPaySeparator;
    private Button repayButton;

    //逾期类型
    private String[] overdueLabels = {"还款倒计时", "容时天数", "逾期天数"};


    /**
     * A null bundle is replaced so getArguments() returns a Bundle in fillData.
     */
    public static RepaymentDetailFragment newInstance(Bundle bundle) {

        RepaymentDetailFragment fragment = new RepaymentDetailFragment();
        if (bundle == null)
            bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_repayment_a;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {

        //时间金额
        repaymentDateText=(TextView)rootView.findViewById(R.id.tvRepaymentDate);
        repaymentDayText=(TextView)rootView.findViewById(R.id.tvRepaymentDay);
        repaymentMoneyText=(TextView)rootView.findViewById(R.id.tvRepaymentMoney);
        znjMoneyText=(TextView)rootView.findViewById(R.id.tvZhiNaMoney);
        yqMoneyText=(TextView)rootView.findViewById(R.id.tvYuQiMoney);
        needPayMoneyText=(TextView)rootView.findViewById(R.id.tvNeedPayMoney);
        //图标
        helpRepaymentImg=(ImageView)rootView.findViewById(R.id.imgRepaymentHelp);
        helpZnjImg=(ImageView)rootView.findViewById(R.id.imgHelpZNJ);
        helpYqImg=(ImageView)rootView.findViewById(R.id.imgHelpYQ);
        helpPayImg=(ImageView)rootView.findViewById(R.id.imgHelpPay);
        //布局
        znjLayout=(LinearLayout)rootView.findViewById(R.id.llZNJ);
        yqLayout=(LinearLayout)rootView.findViewById(R.id.llYQ);
        needPayLayout=(LinearLayout)rootView.findViewById(R.id.llNeedPay);
        //分割线
        znjSeparator=rootView.findViewById(R.id.v1);
        yqSeparator=rootView.findViewById(R.id.v2);
        needPaySeparator=rootView.findViewById(R.id.v3);
        //还款按钮
        repayButton=(Button)rootView.findViewById(R.id.btnRepayment);
    }

    @Override
    public String[] getPermissions() {
        // No runtime permissions are needed.
        return new String[0];
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void initData() {
        // All views are filled once here; onRefresh does nothing, so new figures need a new
        // fragment instance with new arguments.
        fillData();
    }

    private void fillData() {

        // Read under the key exactly as spelled here; a missing value leaves every view at its
        // layout defaults.
        repayResp = (RePayResp)getArguments().getSerializable("KEY_LOAN_NUMBER_DETIAL");
       if(repayResp!=null)
       {
           // The overdue state indexes overdueLabels: 0 gives the countdown label, 1 the
           // grace-days label and 2 the overdue-days label. For example, state 2 with loan_day 3
           // fills the template with the overdue-days label, 3 and the TimeType unit text.
           String dayStr=String.format(getString(R.string.repayment_day_txt), overdueLabels[repayResp.getLoan_repay_detailed().getLoan_overdue()], repayResp.getLoan_repay_detailed().getLoan_day(), TimeType.valueOf(repayResp.getLoan_repay_detailed().getLoan_type()).str());
           // The formatted template is parsed as HTML so any markup in the string resource is
           // rendered.
           repaymentDayText.setText(Html.fromHtml(dayStr));
           repaymentDateText.setText(repayResp.getLoan_repay_detailed().getLoan_enddate());
           String totleStr=String.format(getString(R.string.repayment_money_txt),repayResp.getLoan_repay_detailed().getLoan_actual());
           repaymentMoneyText.setText(Html.fromHtml(totleStr));
           int znjMoneyN=repayResp.getLoan_repay_detailed().getLoan_tearfee();
           // The late-fee row and its divider show only for a non-zero fee.
           if(znjMoneyN!=0)
           {
               znjSeparator.setVisibility(View.VISIBLE);
               znjLayout.setVisibility(View.VISIBLE);
               znjMoneyText.setText(Html.fromHtml(String.format(getString(R.string.repayment_money_txt),znjMoneyN)));
           }else
           {
               znjSeparator.setVisibility(View.GONE);
               znjLayout.setVisibility(View.GONE);
           }
           int yqMoneyN=repayResp.getLoan_repay_detailed().getLoan_tearfee_overdue();
           // The same rule applies to the overdue-penalty row.
           if(yqMoneyN!=0)
           {
               yqSeparator.setVisibility(View.VISIBLE);
               yqLayout.setVisibility(View.VISIBLE);
               yqMoneyText.setText(Html.fromHtml(String.format(getString(R.string.repayment_money_txt),yqMoneyN)));
           }else
           {
               yqSeparator.setVisibility(View.GONE);
               yqLayout.setVisibility(View.GONE);
           }
           // With both fees at zero, all three optional rows and their dividers are hidden; the
           // first two were already hidden by the checks above. Otherwise the total row shows
           // loan_amount_total; for example, a fee of 20 with a penalty of 0 still shows it.
           if(znjMoneyN==0&&yqMoneyN==0)
           {
               znjSeparator.setVisibility(View.GONE);
               znjLayout.setVisibility(View.GONE);
               yqSeparator.setVisibility(View.GONE);
               yqLayout.setVisibility(View.GONE);
               needPaySeparator.setVisibility(View.GONE);
               needPayLayout.setVisibility(View.GONE);
           }else
           {
               needPaySeparator.setVisibility(View.VISIBLE);
               needPayLayout.setVisibility(View.VISIBLE);
               needPayMoneyText.setText(Html.fromHtml(String.format(getString(R.string.repayment_money_txt),repayResp.getLoan_repay_detailed().getLoan_amount_total())));
           }
       }
    }

    @Override
    public void initListeners() {
        // All five clickable views route to onViewClick.
        helpRepaymentImg.setOnClickListener(this);
        helpZnjImg.setOnClickListener(this);
        helpYqImg.setOnClickListener(this);
        helpPayImg.setOnClickListener(this);
        repayButton.setOnClickListener(this);
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {

    }

    @Override
    public void onViewClick(View v) {

        if(v==helpRepaymentImg)
        {

        }else if(v==helpZnjImg)
        {
            // The dialog text is the server-supplied explanation of the late fee.
            showDialog("滞纳金:\n\n"+repayResp.getLoan_repay_detailed().getLoan_tearfee_value(),"明白了");
        }else if(v==helpYqImg)
        {
            showDialog("逾期罚金:\n\n"+repayResp.getLoan_repay_detailed().getLoan_tearfee_overdue_value(),"我明白了");
        }else if(v==helpPayImg)
        {
            // Passes the detail bean so the dialog can list each fee line.
            showLoanDetailDialog(repayResp.getLoan_repay_detailed());
        }else if(v==repayButton){
                // Pay type 0 sets this apart from the renewal screen, which sends 1 together with
                // a period.
                Bundle bundle=new Bundle();
                bundle.putString("KEY_LOAN_NUMBER",repayResp.getLoan_number());
                // The amount is the same loan_amount_total that the total row shows.
                bundle.putInt("KEY_PAY_TOTLE", repayResp.getLoan_repay_detailed().getLoan_amount_total());
                bundle.putInt("KEY_PAY_Type",0);
                ActivityLauncher.getInstance(getContext()).start(PayActivity.class,bundle);
        }
    }

    /**
     * Shared by the fee help icons: a left-aligned message area plus a button that only dismisses
     * the dialog.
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


    /**
     * 显示本期借款明细对话框
     */
    private void showLoanDetailDialog(RePayResp.LoanRepayDetailedBean detailData){
        // Fills nine fixed rows of the breakdown layout; the amounts are whole numbers formatted
        // with %d.
        View view = View.inflate(getContext(), R.layout.payment_dialog_layout_hint, null);
        TextView tvInfp1 = (TextView) view.findViewById(R.id.tvInfp1);
        TextView tvInfp2 = (TextView) view.findViewById(R.id.tvInfp2);
        TextView tvInfp3 = (TextView) view.findViewById(R.id.tvInfp3);
        TextView tvInfp4 = (TextView) view.findViewById(R.id.tvInfp4);
        TextView tvInfp5 = (TextView) view.findViewById(R.id.tvInfp5);
        TextView tvInfp6 = (TextView) view.findViewById(R.id.tvInfp6);
        TextView tvInfp7 = (TextView) view.findViewById(R.id.tvInfp7);
        TextView tvInfp8 = (TextView) view.findViewById(R.id.tvInfp8);
        TextView tvInfp9 = (TextView) view.findViewById(R.id.tvInfp9);

        tvInfp1.setText(String.format("%d元", detailData.getLoan_amount()));
        tvInfp2.setText(String.format("%d天",detailData.getLoan_interval()));
        tvInfp3.setText(detailData.getLoan_enddate());
        tvInfp4.setText(String.format("%d元", detailData.getLoan_trialfee()));
        tvInfp5.setText(String.format("%d元", detailData.getLoan_adminfee()));
        tvInfp6.setText(String.format("%d元", detailData.getLoan_tearfee()));
        tvInfp7.setText(String.format("%d元", detailData.getLoan_tearfee_overdue()));
        tvInfp8.setText(String.format("%d元", detailData.getLoan_interest()));
        // The total line goes through an HTML string template, like the amounts on the main
        // screen.
        tvInfp9.setText(Html.fromHtml(String.format(getString(R.string.loan_repayment_totle), detailData.getLoan_amount_total())));

        final DialogBuilder dialog = DialogBuilder.create(getActivity());
        // The button only dismisses the dialog; no state changes.
        dialog.setView(view).setText(R.id.dialog_txt_desc, "本期借款明细")
                .setText(R.id.dialog_btn_ok, "明白了")

                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

}
