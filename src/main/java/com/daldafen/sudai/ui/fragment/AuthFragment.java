/*
 * Shows the four core verification items (phone, personal info, ID card and bank card), each with
 * an icon and a status label, and routes taps to the matching verification screens. Status is read
 * from AuthStateStore when the fragment resumes, and again when an AUTH_STATE_CHANGED broadcast
 * arrives while the fragment is active. Taps on the core items pass through navigateWithAuthCheck.
 * That method requires login and refuses edits while the stored state is flowing. It also sends
 * users without a usable real-name state to the basic info screen first. Taps on the remaining
 * items lead only to login or a not-yet-open notice.
 */
package com.daldafen.sudai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseActivity;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.util.HtmlTextUtil;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.http.model.AuthStateResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.ui.activity.BankCardAuthActivity;
import com.daldafen.sudai.ui.activity.BasicInfoAuthActivity;
import com.daldafen.sudai.ui.activity.IdCardAuthActivity;
import com.daldafen.sudai.ui.activity.LoginActivity;
import com.daldafen.sudai.ui.activity.MobileAuthActivity;
import com.daldafen.sudai.ui.activity.SelfInfoAuthActivity;

/**
 * 认证管理界面
 */
public class AuthFragment extends BaseDataFragment {

    LinearLayout phoneAuthLayout, selfAuthLayout, idCardAuthLayout, bankAuthLayout; // 认证条目布局
    TextView phoneText, selfInfoText, idCardText, bankText; // 每个条目下面认证状态
    ImageView phoneIcon, selfInfoIcon, idCardIcon, bankIcon; // 每个条目的图标
    private View channelControllerView;
    private View wxLayout;
    private View alipayAuthLayout, jdLayout, questionLayout,xuexinLayout,rhLayout;

    /**
     * setStatusText indexes these labels directly by state code, so their order must match the
     * codes: 0 means not yet submitted, 1 submitted, 2 verified and 3 failed.
     */
    String[] statusLabels = new String[]{
            "前往提交",
            "已提交",
            "已认证",
            "认证失败"
    };

    /**
     * Resolves img sources for fromHtml by reading each source as a decimal drawable resource id,
     * which is what setStatusText formats into its template. A non-positive id returns null. A
     * loaded drawable gets its intrinsic size as bounds, since it would otherwise keep empty
     * bounds.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            int resId = Integer.parseInt(source);
            Drawable d = null;
            if (resId > 0) {
                d = getResources().getDrawable(resId);
                d.setBounds(0, 0, d.getIntrinsicWidth(),
                        d.getIntrinsicHeight());
            }
            return d;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth;
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        phoneText = (TextView) v.findViewById(R.id.txtPhone);
        selfInfoText = (TextView) v.findViewById(R.id.txtSelf);
        idCardText = (TextView) v.findViewById(R.id.txtIdcard);
        bankText = (TextView) v.findViewById(R.id.txtBank);

        phoneIcon = (ImageView) v.findViewById(R.id.imgPhone);
        selfInfoIcon = (ImageView) v.findViewById(R.id.imgSelfAuth);
        bankIcon = (ImageView) v.findViewById(R.id.imgBank);
        idCardIcon = (ImageView) v.findViewById(R.id.imgIdcard);

        phoneAuthLayout = (LinearLayout) v.findViewById(R.id.phoneAuth);
        selfAuthLayout = (LinearLayout) v.findViewById(R.id.selfAuth);
        idCardAuthLayout = (LinearLayout) v.findViewById(R.id.idcardAuth);
        bankAuthLayout = (LinearLayout) v.findViewById(R.id.bankAuth);

        // The view is set to INVISIBLE rather than GONE, so it keeps its space in the layout. The
        // host activity must be a BaseActivity for the cast below to work.
        channelControllerView = v.findViewById(R.id.channel_controller_view);

        wxLayout = v.findViewById(R.id.wxLayout);// 微信认证
        alipayAuthLayout = v.findViewById(R.id.alipayAuth);// 支付宝认证
        jdLayout = v.findViewById(R.id.jdLayout);// 京东认证
        questionLayout = v.findViewById(R.id.questionLayout);// 问题认证
        xuexinLayout = v.findViewById(R.id.xuexinLayout);// 学信网认证
        rhLayout = v.findViewById(R.id.rhLayout);

        // 个性化渠道控制
        channelControllerView.setVisibility(
                ((BaseActivity) getHostActivity()).isChannelControllerHidden() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onFragmentPause() {}

    /**
     * Refreshes on every resume so that changes made on other screens show when the user returns.
     * This also covers broadcasts that onReceive dropped while the fragment was inactive.
     */
    @Override
    public void onFragmentResume() {
        refreshAuthState();
    }

    @Override
    public void initListeners() {
        // Every clickable layout found in initViews uses this fragment as its listener, and
        // onViewClick tells them apart by reference.
        phoneAuthLayout.setOnClickListener(this);
        selfAuthLayout.setOnClickListener(this);
        idCardAuthLayout.setOnClickListener(this);
        bankAuthLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        alipayAuthLayout.setOnClickListener(this);
        jdLayout.setOnClickListener(this);
        questionLayout.setOnClickListener(this);
        xuexinLayout.setOnClickListener(this);
        rhLayout.setOnClickListener(this);

    }

    @Override
    public void onViewClick(View v) {
        // Views are compared by identity, not by id. The first four branches are the core items,
        // and every other registered layout falls into the else branch.
        if (v == phoneAuthLayout)
            navigateWithAuthCheck(MobileAuthActivity.class);
        else if (v == selfAuthLayout)
            navigateWithAuthCheck(SelfInfoAuthActivity.class);
        else if (v == idCardAuthLayout)
            navigateWithAuthCheck(IdCardAuthActivity.class);
        else if (v == bankAuthLayout)
            navigateWithAuthCheck(BankCardAuthActivity.class);
        else {
            // The six remaining items (wxLayout, alipayAuthLayout, jdLayout, questionLayout,
            // xuexinLayout and rhLayout) have no screen. A logged-out user is sent to login, and a
            // logged-in user sees a not-yet-open dialog that the sure button dismisses.
            if (!UserSession.isLogin(getHostContext())) {
                openActivity(LoginActivity.class);
            } else {
                View view = View.inflate(getHostContext(), R.layout.not_open_dialog, null);
                DialogBuilder dialog = DialogBuilder.create(getHostActivity());
                dialog.setView(view)
                        .setText(R.id.txtMsg, "暂未开放敬请期待")
                        .setOnClickListener(R.id.btnSure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * 认证前判断登陆，判断认证状态和当前用户状态是否为可更改认证信息的状态
     */
    private void navigateWithAuthCheck(Class<?> activityCls) {
        // Both checks read from the cached AuthStateStore, not from the network, so they are only
        // as current as the last stored response.
        if (UserSession.isLogin(getHostContext())) {
            AuthStateResp stateResp = AuthStateStore.getInstance(getHostContext()).get(AuthStateResp.class);
            // A null state counts as not flowing, so navigation goes ahead.
            if (stateResp != null && stateResp.isFlowingState()) {
                showReviewingDialog();
            } else {
                UserRealAuthResp userRealAuthResp = AuthStateStore.getInstance(getHostContext()).get(UserRealAuthResp.class);
                if (userRealAuthResp != null) {
                    // A real-name state of 0 or 3, or no stored record at all, opens
                    // BasicInfoAuthActivity instead of the requested screen. Any other state opens
                    // activityCls. For example, tapping bank card with real-name state 3 lands on
                    // basic info, while state 2 opens BankCardAuthActivity.
                    if (userRealAuthResp.getUser_realname_state() == 0 || userRealAuthResp.getUser_realname_state() == 3) {
                        openActivity(BasicInfoAuthActivity.class);
                    } else {
                        openActivity(activityCls);
                    }
                } else {
                    openActivity(BasicInfoAuthActivity.class);
                }
            }
        } else {
            // 去登录，成功后跳转到目标页面并检查实名认证状态
            Bundle bundle = new Bundle();
            // The target travels as its class name string. These two keys are the contract with
            // the login screen, which is expected to read them after a successful login.
            bundle.putString("KEY_ACTIVITY_CLASS", activityCls.getName());
            bundle.putBoolean("KEY_LOGIN_CHECK_REAL_AUTH_STATE", true);
            ActivityLauncher.getInstance(getHostContext()).start(LoginActivity.class, bundle);
        }
    }

    /**
     * 借款审核中提示
     */
    private void showReviewingDialog() {
        // Reuses the not-open dialog layout and changes only its message.
        View view = View.inflate(getHostContext(), R.layout.not_open_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getHostActivity());
        dialog.setView(view)
                .setText(R.id.txtMsg, "当前借款审核中，不能修改必备认证信息。")
                .setOnClickListener(R.id.btnSure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public String[] getBroadcastActions() {
        return new String[]{
                "AUTH_STATE_CHANGED"
        };
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Broadcasts that arrive while the fragment is inactive are ignored, and onFragmentResume
        // refreshes later instead.
        if (!isActive())
            return;
        if (action.contentEquals("AUTH_STATE_CHANGED")) {
            refreshAuthState();
        }
    }

    private void refreshAuthState() {
        // If no state is stored, nothing is updated, and the icons and labels keep their layout
        // defaults or their previous values.
        AuthStateResp stateResp = AuthStateStore.getInstance(getHostContext()).get(AuthStateResp.class);
        if (stateResp != null) {

            // Each icon separates only code 0 (the _un drawable) from every other code (the _au
            // drawable). So submitted, verified and failed items all show the same icon; only the
            // label below tells them apart.
            if (stateResp.getAuth_bank_state() == 0)
                bankIcon.setImageResource(R.drawable.ic_tabau_bankcard_un);
            else
                bankIcon.setImageResource(R.drawable.ic_tabau_bankcard_au);

            if (stateResp.getAuth_mobile_state() == 0)
                phoneIcon.setImageResource(R.drawable.ic_tabau_mobilephone_un);
            else
                phoneIcon.setImageResource(R.drawable.ic_tabau_mobilephone_au);

            if (stateResp.getAuth_basci_state() == 0)
                selfInfoIcon.setImageResource(R.drawable.ic_tabau_personaldata_un);
            else
                selfInfoIcon.setImageResource(R.drawable.ic_tabau_personaldata_au);

            if (stateResp.getAuth_identity_state() == 0)
                idCardIcon.setImageResource(R.drawable.ic_tabau_identity_un);
            else
                idCardIcon.setImageResource(R.drawable.ic_tabau_identity_au);

            // Each label is built by setStatusText from the same codes that chose the icons above.
            setStatusText(bankText, stateResp.getAuth_bank_state());
            setStatusText(phoneText, stateResp.getAuth_mobile_state());
            setStatusText(selfInfoText, stateResp.getAuth_basci_state());
            setStatusText(idCardText, stateResp.getAuth_identity_state());
        }
    }

    private void setStatusText(TextView tv, int state) {
        // Only codes 0 to 3 produce text. Any other code leaves spanned null, and setText(null)
        // clears the label. For example, state 2 formats the success drawable id and the third
        // label into auth_statu_new, and imageGetter then turns that id back into the inline icon.
        SpannableStringBuilder spanned = null;
        switch (state) {
            case 0:
                spanned = HtmlTextUtil.fromHtml(String.format(getString(R.string.auth_statu_new), R.drawable.ic_tabau_edit_n, statusLabels[state]), imageGetter);
                break;
            case 1:
                spanned = HtmlTextUtil.fromHtml(String.format(getString(R.string.auth_statu_new), R.drawable.ic_tabau_submit_n, statusLabels[state]), imageGetter);
                break;
            case 2:
                spanned = HtmlTextUtil.fromHtml(String.format(getString(R.string.auth_statu_new), R.drawable.ic_tabau_success_n, statusLabels[state]), imageGetter);
                break;
            case 3:
                spanned = HtmlTextUtil.fromHtml(String.format(getString(R.string.auth_statu_new), R.drawable.ic_tabau_fail_n, statusLabels[state]), imageGetter);
                break;
        }
        tv.setText(spanned);
    }
}
