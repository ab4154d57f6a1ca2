/*
 * Renders the account page: the login line, the coupon and invite counts, and entries that open a
 * screen, require login first or show a not-yet-open dialog. initViews binds the views and shows
 * zero counts. initData and the USER_DATA_CHANGED and AUTH_STATE_CHANGED broadcasts call
 * refreshUserInfo, which builds the login text from UserSession and the cached real-name state.
 * When the user is logged in, refreshUserInfo also starts UserInfoLoader to fill the counts from
 * the server. onClick dispatches by comparing the clicked view's id with each bound view's id.
 */
package com.daldafen.sudai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseActivity;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.HtmlTextUtil;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.UserInfoResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.widget.CircleImageView;
import com.daldafen.sudai.ui.activity.HelpCenterActivity;
import com.daldafen.sudai.ui.activity.LoanHistoryActivity;
import com.daldafen.sudai.ui.activity.LoginActivity;
import com.daldafen.sudai.ui.activity.PersonalSettingActivity;

public class MyFragment extends BaseDataFragment {
    private View userLayoutView;
    private CircleImageView userIconView;
    private TextView loginInfoText;

    private View couponView;
    private TextView couponCountText;
    private View inviteView;
    private TextView inviteCountText;
    private View loanHistoryView;

    private View activeCenterView;
    private View inviteFriendsView;
    private View helpCenterView;
    private View settingView;
    /**
     * Shown or hidden in initViews by the host activity's channel-controller flag.
     */
    private View channelControllerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        userLayoutView = view.findViewById(R.id.layout_user);
        userIconView = (CircleImageView) view.findViewById(R.id.my_user_icon);
        loginInfoText = (TextView) view.findViewById(R.id.my_login_info);

        couponView = view.findViewById(R.id.my_coupon_parent);
        couponCountText = (TextView) view.findViewById(R.id.coupon_count);
        inviteView = view.findViewById(R.id.my_invite_parent);
        inviteCountText = (TextView) view.findViewById(R.id.invite_count);
        loanHistoryView = view.findViewById(R.id.my_loan_history);

        channelControllerView = view.findViewById(R.id.channel_controller_view);
        activeCenterView = view.findViewById(R.id.my_active_center);
        inviteFriendsView = view.findViewById(R.id.my_invite_friends);
        helpCenterView = view.findViewById(R.id.my_help_center);
        settingView = view.findViewById(R.id.my_setting);

        // Placeholder counts until UserInfoLoader's response replaces them.
        couponCountText.setText(String.format("%d张", 0));
        inviteCountText.setText(String.format("已邀%d位", 0));

        // Assumes the host activity is a BaseActivity; the cast throws otherwise.
        channelControllerView.setVisibility(((BaseActivity) getActivity()).isChannelControllerHidden() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initHandler() {
    }

    @Override
    public void initData() {
        refreshUserInfo();
    }

    @Override
    public String[] getBroadcastActions() {
        return new String[]{"USER_DATA_CHANGED", "AUTH_STATE_CHANGED"};
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Either action, matched case-insensitively, triggers the same refresh, and only while the
        // fragment is active.
        if (action.equalsIgnoreCase(getBroadcastActions()[0]) || action.equalsIgnoreCase(getBroadcastActions()[1])) {
            if (isActive()) {
                refreshUserInfo();
            }
        }
    }

    private void refreshUserInfo() {
        boolean isLogin = UserSession.isLogin(getContext());
        if (isLogin) {
            // Cached real-name result; when it is null, the unverified text is shown with an empty
            // name.
            final UserRealAuthResp authState = AuthStateStore.getInstance(getContext()).get(UserRealAuthResp.class);
            String phoneStr = UserSession.getPhone(getContext());
            if (null == authState) {
                loginInfoText.setText(HtmlTextUtil.fromHtml(String.format(getString(R.string.my_login_info_login_str_no), phoneStr, ""), null));
            } else {
                // State 2 uses the verified text and passes the drawable resource id as a format
                // argument; the ImageGetter parses an image source back into a resource id.
                if (2 == authState.getUser_realname_state()) {
                    loginInfoText.setText(HtmlTextUtil.fromHtml(String.format(getString(R.string.my_login_info_login_str), phoneStr, authState.getUser_name(), R.drawable.ic_realname_n), new Html.ImageGetter() {
                        @Override
                        public Drawable getDrawable(String source) {
                            int resId = Integer.parseInt(source);
                            Drawable icon;
                            // A non-positive id yields no image.
                            if (resId > 0) {
                                icon = getResources().getDrawable(resId);
                                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                            } else {
                                icon = null;
                            }
                            return icon;
                        }
                    }));
                } else {
                    // Other states show the unverified text with the stored name, or an empty
                    // string if it has none.
                    loginInfoText.setText(HtmlTextUtil.fromHtml(String.format(getString(R.string.my_login_info_login_str_no), phoneStr, TextUtils.isEmpty(authState.getUser_name()) ? "" : authState.getUser_name()), null));
                }
            }

            fetchUserInfo();
        } else {
            loginInfoText.setText(getString(R.string.my_login_info_unlogin_str));
        }

        // The dark rounded background appears only when the user is logged out.
        loginInfoText.setBackgroundResource(isLogin ? 0 : R.drawable.shape_coners_bg_light_black);

        // When logged out, the whole user block opens login; when logged in, that listener is
        // cleared and only the icon listens.
        userLayoutView.setOnClickListener(isLogin ? null : this);
        userIconView.setOnClickListener(!isLogin ? null : this);
    }

    @Override
    public void initListeners() {
        // Set once here; refreshUserInfo then reassigns it according to the login state.
        userLayoutView.setOnClickListener(this);

        couponView.setOnClickListener(this);
        inviteView.setOnClickListener(this);
        loanHistoryView.setOnClickListener(this);

        activeCenterView.setOnClickListener(this);
        inviteFriendsView.setOnClickListener(this);
        helpCenterView.setOnClickListener(this);
        settingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views are matched by id, so the bound views need distinct ids for each branch to be
        // reachable.
        if (id == userLayoutView.getId()) {
            openActivity(LoginActivity.class);
        } else if (id == couponView.getId()) {
            showNotOpenDialog();
        } else if (id == inviteView.getId()) {
            showNotOpenDialog();
        } else if (id == loanHistoryView.getId()) {
            openPageOrLogin(LoanHistoryActivity.class);
        } else if (id == activeCenterView.getId()) {
            showNotOpenDialog();
        } else if (id == inviteFriendsView.getId()) {
            showNotOpenDialog();
        } else if (id == helpCenterView.getId()) {
            openPageOrLogin(HelpCenterActivity.class);
        } else if (id == settingView.getId()) {
            openPageOrLogin(PersonalSettingActivity.class);
        }
    }

    /**
     * A logged-out user is sent to LoginActivity with the target class name under
     * KEY_ACTIVITY_CLASS and KEY_LOGIN_CHECK_REAL_AUTH_STATE set to false.
     */
    private void openPageOrLogin(Class<?> clazz) {
        if (UserSession.isLogin(getContext())) {
            openActivity(clazz);
        } else {
            Bundle b = new Bundle();
            b.putString("KEY_ACTIVITY_CLASS", clazz.getName());
            b.putBoolean("KEY_LOGIN_CHECK_REAL_AUTH_STATE", false);
            ActivityLauncher.getInstance(getContext()).start(LoginActivity.class, b);
        }
    }

    private void showNotOpenDialog() {
        View view = View.inflate(getContext(), R.layout.not_open_dialog, null);
        // Shows a fixed not-yet-open message, and its only button dismisses the dialog.
        final DialogBuilder dialog = DialogBuilder.create(getActivity());
        dialog.setView(view).setText(R.id.txtMsg, "暂未开放敬请期待")
                .setOnClickListener(R.id.btnSure, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void fetchUserInfo() {
        // The request is started from the factory's executor; UserInfoLoader builds the headers
        // and enqueues the call.
        ApiServiceFactory.getInstance().execute(new UserInfoLoader());
    }

    class UserInfoLoader implements Runnable {
        @Override
        public void run() {
            HeaderReq req = new HeaderReq();
            // The request headers carry the session token and a signature.
            req.setToken(UserSession.getToken(getContext()));
            req.setSignature();
            ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci").getUserInfo()
                    .enqueue(new BaseRespCallback<UserInfoResp>(getContext()) {
                @Override
                public void onSuccess(UserInfoResp user) {
                    // Any exception while setting the counts is swallowed, leaving the previous
                    // text.
                    try {
                        couponCountText.setText(String.format("%d张", user.getUser_coupon()));
                        inviteCountText.setText(String.format("已邀%d位", user.getUser_invite()));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
    }
}
