/*
 * Shows one loan order's details and the actions allowed in its current state. initHandler reads
 * the order number from the intent, and loadData runs LoanDetailLoadTask through
 * ApiServiceFactory. Its success callback fills the text views through showDetail and then chooses
 * the bottom buttons through updateButtons. Button taps open the cancel dialog, route to an auth
 * screen, or open the next step screen using the step code and order number stored as tags on
 * stateButton. A "LOAN_STATE_CHANGED" broadcast reloads the detail in mode 1, which also sends
 * "LIST_DATA_CHANGED"; a successful cancel sends both broadcasts and closes the screen.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.LoanApplyContinueReq;
import com.daldafen.sudai.common.http.model.LoanDetailResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;

/**
 * 申请贷款详情
 * 
 */
public class LoanDetailActivity extends BaseTitleActivity {

  // ------------------------------------------------------------------------------------------------------------------ Fields
  private String loanNumber; // 借款订单号
  /**
   * Replaced by each successful detail response just before that response is rendered.
   */
  private LoanDetailResp loanDetail; // 申请贷款信息

  /**
   * stateButton carries two view tags that connect updateButtons to onOtherClick: a step code
   * under tag_first and the order number under tag_second.
   */
  private Button cancelButton, continueButton, stateButton;
  private LinearLayout buttonLayout;
  private TextView nameView, applyTimeView, numView, sumView, dayLimitView,
      repaymentDayView, agreedRepaymentDayView, actualRepaymentDayView,
      auditFeeView, accountManageFeeView, interestView,
      couponReductionView, tearFeeView, dueRepaymentView,
      stateView;

  // ------------------------------------------------------------------------------------------------------------------ Methods

  @Override
  public int getLayoutId() {
    return R.layout.activity_loan_detail;
  }

  @Override
  public void onContentViewCreated(View contentView) {
    initTitleBar();

    // 基本信息
    nameView = (TextView) findViewById(R.id.loan_txt_name);
    // setCompoundDrawables draws nothing useful without bounds, so the launcher icon is first
    // given a min_size square before it is placed left of the name.
    Drawable drawable = getResources().getDrawable(R.drawable.ic_launcher);
    drawable.setBounds(0, 0, (int) getResources().getDimension(R.dimen.min_size), (int) getResources()
        .getDimension(R.dimen.min_size));
    nameView.setCompoundDrawables(drawable, null, null, null);

    // 基本信息
    applyTimeView = (TextView) findViewById(R.id.loan_apply_time);
    numView = (TextView) findViewById(R.id.loan_num);

    // 申请贷款信息
    sumView = (TextView) findViewById(R.id.loan_sum);
    dayLimitView = (TextView) findViewById(R.id.loan_day_limit);
    repaymentDayView = (TextView) findViewById(R.id.loan_repayment_day);
    agreedRepaymentDayView = (TextView) findViewById(R.id.loan_agreed_repayment_day);
    actualRepaymentDayView = (TextView) findViewById(R.id.loan_actual_repayment_day);

    // 费用
    auditFeeView = (TextView) findViewById(R.id.loan_audit_fee);
    accountManageFeeView = (TextView) findViewById(R.id.loan_account_manage_fee);
    interestView = (TextView) findViewById(R.id.loan_interest);
    couponReductionView = (TextView) findViewById(R.id.loan_coupon_reduction);
    tearFeeView = (TextView) findViewById(R.id.loan_tear_fee);

    // 还款金额
    dueRepaymentView = (TextView) findViewById(R.id.loan_due_repayment);

    // 状态
    stateView = (TextView) findViewById(R.id.loan_state);

    // 操作按钮
    cancelButton = (Button) findViewById(R.id.loan_apply_cancel);
    continueButton = (Button) findViewById(R.id.loan_apply_coutin);
    buttonLayout = (LinearLayout) findViewById(R.id.ly_btn);
    stateButton = (Button) findViewById(R.id.loan_state_btn);
  }

  @Override
  public void initHandler() {
    final Intent intent = getIntent();
    if (null != intent) {
      // loanNumber stays null if the extra is absent; showDetail later overwrites it with the
      // number returned by the server.
      loanNumber = intent.getStringExtra("KEY_LOAN_NUMBER");
    }
  }

  @Override
  public void loadData() {
    // Mode 0 is the first load, so a success here does not broadcast a list change.
    requestDetail(0);
  }

  // 向服务器请求详情信息
  // mode=0 首次获取数据 mode=1 状态改变后重新获取
  private void requestDetail(int mode) {
    // The loading indicator shown here is hidden in both the success and the error callback of
    // LoanDetailLoadTask.
    showLoading(null);
    ApiServiceFactory.getInstance().execute(new LoanDetailLoadTask(mode));
  }

  @Override
  public void initListeners() {
    cancelButton.setOnClickListener(this);
    continueButton.setOnClickListener(this);
    stateButton.setOnClickListener(this);
  }

  @Override
  public void leftClick(View v) {
    // 返回
    finish();
  }

  @Override
  public void rightClick(View v) {}

  @Override
  public void onOtherClick(final View v) {
    int id = v.getId();

    // 取消贷款申请
    if (id == cancelButton.getId()) {
      showCancelDialog();
    }

    else if (id == continueButton.getId()) {
      // The cached real-name state picks the next screen. Any state other than 0 or 3 opens
      // LoanMustAuthActivity with the order number; no cached state, or a state of 0 or 3, opens
      // BasicInfoAuthActivity. For example, state 1 goes to LoanMustAuthActivity and state 3 goes
      // to BasicInfoAuthActivity.
      final UserRealAuthResp authResp = AuthStateStore.getInstance(getContext()).get(UserRealAuthResp.class);
      if (null != authResp) {
        if (0 != authResp.getUser_realname_state()
            && 3 != authResp.getUser_realname_state()) {
          ActivityLauncher.getInstance(getContext()).start(LoanMustAuthActivity.class, "KEY_LOAN_NUMBER", loanNumber);
          return;
        }
      } else {
        openActivity(BasicInfoAuthActivity.class);
        return;
      }
      // Reached only when the cached state is 0 or 3.
      openActivity(BasicInfoAuthActivity.class);
    }

    else if (id == stateButton.getId()) {
      // tag_first holds an Integer written by updateButtons, and toString plus parseInt turns it
      // back into the step code. Codes 2, 3 and 5 open a screen, while code 1, stored whenever the
      // state button is hidden, falls to default and does nothing.
      switch (Integer.parseInt(stateButton.getTag(R.id.tag_first).toString())) {
      case 2: // 确认银行卡
        // The order number comes from tag_second, which updateButtons set from loanNumber after
        // the latest detail response.
        ActivityLauncher.getInstance(getContext())
            .start(BankCardAuthActivity.class, "KEY_LOAN_NUMBER", stateButton.getTag(R.id.tag_second).toString());
        break;

      case 3: // 签约
        ActivityLauncher.getInstance(getContext())
            .start(SignActivity.class, "KEY_LOAN_NUMBER", stateButton.getTag(R.id.tag_second).toString());
        break;

      case 5: // 还款续期
        openActivity(RePaymentActivity.class, "KEY_LOAN_NUMBER", stateButton.getTag(R.id.tag_second).toString());
        break;

      default:
        break;
      }
    }
  }

  // ------------------------------------------------------------------------------------------------------------------ Internal Handlers - Receiver
  @Override
  public String[] getBroadcastActions() {
    // There is only one action, and onReceive matches it at index 0 without regard to case.
    return new String[] {
      "LOAN_STATE_CHANGED"
    };
  }

  /**
   * Reloading in mode 1 makes a successful response also broadcast "LIST_DATA_CHANGED", so list
   * screens refresh too.
   */
  @Override
  public void onReceive(Context context, String action, Intent intent) {
    // 贷款状态改变，重新获取状态
    if (action.equalsIgnoreCase(getBroadcastActions()[0])) {

      // 事件：贷款状态改变通知
      requestDetail(1);
    }
  }

  // ------------------------------------------------------------------------------------------------------------------ Internal Handlers - others

  // 显示贷款详情信息
  private void showDetail(LoanDetailResp detailResp) {
    // 基本信息
    nameView.setText(String.format("%d元微贷", detailResp.getLoan_amount()));
    applyTimeView.setText(detailResp.getLoan_applydate());
    // The assignment inside setText replaces loanNumber with the server's value, so the cancel
    // request and the button tag use that value from then on.
    numView.setText(loanNumber = detailResp.getLoan_number());

    // 申请贷款信息
    sumView.setText(String.format("%d元", detailResp.getLoan_amount()));
    // Combines the integer interval with the text from the loan type's str(); an interval of 7
    // gives "7" followed by that text.
    dayLimitView.setText(String.format("%d%s", detailResp.getLoan_interval(), detailResp.getLoan_type().str()));
    repaymentDayView.setText(detailResp.getLoan_startdate());
    agreedRepaymentDayView.setText(detailResp.getLoan_enddate());
    // A null completion date is shown as an empty field.
    actualRepaymentDayView.setText(null == detailResp.getLoan_completedate() ? "" : detailResp.getLoan_completedate());

    // 费用
    auditFeeView.setText(String.format("%1$.2f元", detailResp.getLoan_trialfee()));
    accountManageFeeView.setText(String.format("%1$.2f元", detailResp.getLoan_adminfee()));
    interestView.setText(String.format("%1$.2f元", detailResp.getLoan_interest()));
    couponReductionView.setText(String.format("%1$.2f元", detailResp.getLoan_coupon()));
    tearFeeView.setText(String.format("%1$.2f元", detailResp.getLoan_tearfee()));

    // 还款金额
    dueRepaymentView.setText(String.format("%1$.2f元", detailResp.getLoan_actual()));

    // 状态
    stateView.setText(detailResp.getLoan_msg());
    stateView.setTag(detailResp.getLoan_state());
  }

  // 根据订单详情状态更新底部按钮界面，并设置事件
  private void updateButtons(final int loanState, final int schedule) {
    // The defaults hide both the button row and the state button, leave the text empty and set the
    // step code to 1; only the combinations matched below change them.
    String text = "";
    boolean showButtonLayout = false;
    boolean showStateButton = false;
    int first = 1;
    // The mapping is as follows. State 0 with schedule 0 shows the cancel/continue row. 1/1 shows
    // bank card confirmation (code 2), 2/1 shows signing (code 3), and 4/1 or 5/2 show repayment
    // (code 5). For example, state 2 with schedule 1 shows "签约" and a tap opens SignActivity.
    switch (loanState) {
    case 0:
      if (0 == schedule) {
        showButtonLayout = true;
      }
      break;

    case 1:
      if (1 == schedule) {
        text = "确认银行卡";
        first = 2;
        showStateButton = true;
      }
      break;

    case 2:
      if (1 == schedule) {
        text = "签约";
        first = 3;
        showStateButton = true;
      }
      break;

    case 4:
      if (1 == schedule) {
        text = "还款/续期";
        first = 5;
        showStateButton = true;
      }
      break;

    case 5:
      if (2 == schedule) {
        text = "还款/续期";
        first = 5;
        showStateButton = true;
      }
      break;

    default:
      break;
    }

    // Visibility and both tags are rewritten on every response, so a code from an earlier state
    // never survives a reload.
    buttonLayout.setVisibility(showButtonLayout ? View.VISIBLE : View.GONE);
    stateButton.setVisibility(showStateButton ? View.VISIBLE : View.GONE);
    stateButton.setText(text);
    stateButton.setTag(R.id.tag_first, first);
    // Reads loanNumber right after showDetail has set it, which is why onSuccess calls showDetail
    // before this method.
    stateButton.setTag(R.id.tag_second, loanNumber);
  }

  // 显示取消申请确认对话框
  private void showCancelDialog() {
    // Builds a two-button confirmation dialog from the shared layout. The OK button dismisses it
    // and sends the cancel request, while the cancel button only dismisses it.
    View content = View.inflate(getContext(), R.layout.layout_common_txt_2btn_dialog, null);
    final DialogBuilder dialog = DialogBuilder.create(getContext());
    dialog.setView(content).setText(
        R.id.dialog_txt_desc,
        getString(R.string.loan_applay_cancel_str)).setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // Passes the field's value as it stands at tap time, which is the number from the latest
        // response once a detail has loaded.
        cancelApply(loanNumber);
      }
    }).setOnClickListener(R.id.dialog_btn_cancel, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
  }

  // 向服务端发送取消贷款申请请求
  private void cancelApply(String loanNumber) {
    // The parameter shadows the field; the request signature is computed after the number and
    // token are set.
    LoanApplyContinueReq req = new LoanApplyContinueReq();
    req.setLoan_number(loanNumber);
    req.setToken(UserSession.getToken(getContext()));
    req.setSignature();
    showLoading("请求取消中...");
    ApiServiceFactory.getInstance().execute(new LoanCancelTask(req));
  }

  // 加载贷款申请详情数据
  class LoanDetailLoadTask implements Runnable {
    /**
     * Mode 1 means the load follows a state change, and only in that mode does a success broadcast
     * "LIST_DATA_CHANGED".
     */
    private int mode = 0;

    public LoanDetailLoadTask(int mode) {
      this.mode = mode;
    }

    @Override
    public void run() {
      // The request is built when run executes, so it uses whatever loanNumber holds at that
      // moment. Its headers and encrypted body go to the "basci" service.
      LoanApplyContinueReq req = new LoanApplyContinueReq();
      req.setLoan_number(loanNumber);
      req.setToken(UserSession.getToken(getContext()));
      req.setSignature();

      // 请求获取贷款详情
      ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci").getLoanDetail(
          req.encryptConent(req)).enqueue(
              new BaseRespCallback<LoanDetailResp>(getContext()) {

                @Override
                public void onSuccess(LoanDetailResp baseResp) {
                  // The fields are filled first and the buttons second, so the button tag picks up
                  // the order number that showDetail stores.
                  loanDetail = baseResp;
                  showDetail(loanDetail);
                  updateButtons(baseResp.getLoan_state(), baseResp.getLoan_schedule());

                  // 通知主界面更新列表状态， 1代表需要通知，0代表不需要
                  if (1 == mode) {
                    LocalBroadcaster.getInstance(getContext()).send(new Intent("LIST_DATA_CHANGED"));
                  }
                  // The loading indicator is hidden only after rendering and any broadcast are
                  // done.
                  hideLoading();
                }

                @Override
                public void onError(int respCode, String message) {
                  // On failure the views keep their previous content and the server message is
                  // shown as a toast.
                  hideLoading();
                  ToastHelper.getInstance(getContext()).show(message);
                }
              });
    }
  }

  /**
   * Sends the cancel request prepared by cancelApply.
   */
  class LoanCancelTask implements Runnable {
    LoanApplyContinueReq req;

    public LoanCancelTask(LoanApplyContinueReq req) {
      this.req = req;
    }

    @Override
    public void run() {
      ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci").cancelLoan(
          req.encryptConent(req)).enqueue(
              new BaseRespCallback<Object>(getContext()) {

                @Override
                public void onSuccess(Object baseResp) {
                  hideLoading();

                  // 事件：贷款状态发生变化
                  Intent intent = new Intent("LOAN_STATE_CHANGED");
                  intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_LOANS.value());
                  LocalBroadcaster.getInstance(getContext()).send(intent);

                  // 发送广播通知主界面刷新列表
                  LocalBroadcaster.getInstance(getContext()).send(new Intent("LIST_DATA_CHANGED"));
                  finish();
                }

                @Override
                public void onError(int respCode, String message) {
                  // On failure the screen stays open and shows the message, so the user can retry
                  // from the dialog.
                  hideLoading();
                  ToastHelper.getInstance(getContext()).show(message);
                }
              });
    }
  }
}
