/*
 * Loads the user's personal info from the server through the shared executor, fills the form and
 * caches the result in AuthStateStore, where the profession screen reads and updates it. Choice
 * fields are stored as spinner positions. On commit the form is merged into the cached object and
 * three completeness flags are checked in order: basic, contacts, then profession. Only when all
 * three pass is the object encrypted and submitted; success re-caches it, broadcasts
 * REFRESH_STATE_CHANGED and closes the screen.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.SelfInfoReq;
import com.daldafen.sudai.common.http.model.SelfInfoResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;

/**
 * 个人信息认证：基本信息、联系人信息，职业信息在 SelfProfessionInfoAuthActivity 中填写
 * 选项的取值即下拉框的位置，0 为“请选择”
 */
public class SelfInfoAuthActivity extends BaseTitleActivity {

    private EditText qqEdit, emailEdit, addressEdit;
    private Spinner educationSpinner, marriageSpinner, childrenSpinner, addressTimeSpinner;
    private Spinner contactOneSpinner, contactTwoSpinner;
    private EditText contactOneName, contactOneTel, contactTwoName, contactTwoTel;
    private TextView professionState;
    private View professionLayout;
    private View commitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_self_info_auth;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        setTitleText("个人信息");
        initTitleBar();
        qqEdit = (EditText) findViewById(R.id.edit_qq);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        educationSpinner = (Spinner) findViewById(R.id.spinner_education);
        marriageSpinner = (Spinner) findViewById(R.id.spinner_marriage);
        childrenSpinner = (Spinner) findViewById(R.id.spinner_children);
        addressTimeSpinner = (Spinner) findViewById(R.id.spinner_address_time);
        contactOneSpinner = (Spinner) findViewById(R.id.spinner_contact_one);
        contactOneName = (EditText) findViewById(R.id.edit_contact_one_name);
        contactOneTel = (EditText) findViewById(R.id.edit_contact_one_tel);
        contactTwoSpinner = (Spinner) findViewById(R.id.spinner_contact_two);
        contactTwoName = (EditText) findViewById(R.id.edit_contact_two_name);
        contactTwoTel = (EditText) findViewById(R.id.edit_contact_two_tel);
        professionLayout = findViewById(R.id.ly_profession);
        professionState = (TextView) findViewById(R.id.txt_profession_state);
        commitButton = findViewById(R.id.btn_commit);
    }

    @Override
    public void loadData() {
        // The loading indicator stays up until one of the two callbacks in loadSelfInfo hides it.
        showLoading("正在加载");
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadSelfInfo();
            }
        });
    }

    @Override
    public void initListeners() {
        professionLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public String[] getBroadcastActions() {
        // Subscribing to SELF_INFO_CHANGED lets the profession status row refresh from the cache
        // while this screen stays open.
        return new String[]{"SELF_INFO_CHANGED"};
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("SELF_INFO_CHANGED".equals(action)) {
            // Reads the cached copy rather than refetching, so whatever was last saved under
            // SelfInfoResp decides the label.
            showProfessionState(AuthStateStore.getInstance(getContext()).get(SelfInfoResp.class));
        }
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == professionLayout.getId()) {
            // Profession details are edited on their own screen; this row only shows whether they
            // are complete.
            startActivity(new Intent(getContext(), SelfProfessionInfoAuthActivity.class));
        } else if (id == commitButton.getId()) {
            commit();
        }
    }

    // 先取服务器上的个人信息并缓存，职业信息界面从缓存读取
    private void loadSelfInfo() {
        HeaderReq req = new HeaderReq();
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));
        // The call itself takes no arguments; the user is identified only through the signed
        // headers built just above.
        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                .getSelfInfo().enqueue(new BaseRespCallback<SelfInfoResp>(getContext()) {
            @Override
            public void onSuccess(SelfInfoResp info) {
                hideLoading();
                // A null body is treated as an empty profile so the form and the cache are still
                // initialised.
                if (info == null) {
                    info = new SelfInfoResp();
                }
                // The profession flag is derived locally. For example, unit "X", unit address "Y",
                // profession 2 and income 0 give false, because income must be above 0.
                info.setProfessionOk(!TextUtils.isEmpty(info.getUser_unit())
                        && !TextUtils.isEmpty(info.getUser_unit_address())
                        && info.getUser_profession() > 0 && info.getUser_income() > 0);
                // Saved before display, so the profession screen and commit() both start from this
                // server copy.
                AuthStateStore.getInstance(getContext()).save(info, SelfInfoResp.class);
                showSelfInfo(info);
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
                ToastHelper.getInstance(getContext()).show(message);
            }
        });
    }

    private void showSelfInfo(SelfInfoResp info) {
        qqEdit.setText(info.getUser_qq());
        emailEdit.setText(info.getUser_email());
        addressEdit.setText(info.getUser_address());
        select(educationSpinner, info.getUser_education());
        select(marriageSpinner, info.getUser_marriage());
        select(childrenSpinner, info.getUser_children());
        select(addressTimeSpinner, info.getUser_address_time());
        select(contactOneSpinner, info.getUser_contact_one());
        contactOneName.setText(info.getUser_contact_one_name());
        contactOneTel.setText(info.getUser_contact_one_tel());
        select(contactTwoSpinner, info.getUser_contact_two());
        contactTwoName.setText(info.getUser_contact_two_name());
        contactTwoTel.setText(info.getUser_contact_two_tel());
        showProfessionState(info);
    }

    private void showProfessionState(SelfInfoResp info) {
        professionState.setText(info != null && info.isProfessionOk() ? "已填写" : "未完善");
    }

    /**
     * Position 0 and out-of-range values leave the spinner untouched; for example, value 5 on a
     * 4-item spinner keeps the current selection.
     */
    private static void select(Spinner spinner, int value) {
        if (value > 0 && value < spinner.getCount()) {
            spinner.setSelection(value);
        }
    }

    /**
     * Trimmed, so whitespace-only input counts as empty in the completeness checks.
     */
    private static String text(EditText edit) {
        return edit.getText().toString().trim();
    }

    private void commit() {
        // Starts from the cached object so the profession fields, which this form does not show,
        // are kept and sent along.
        SelfInfoResp info = AuthStateStore.getInstance(getContext()).get(SelfInfoResp.class);
        if (info == null) {
            info = new SelfInfoResp();
        }
        info.setUser_qq(text(qqEdit));
        info.setUser_email(text(emailEdit));
        info.setUser_address(text(addressEdit));
        // Positions are stored as they are; 0 means nothing was chosen.
        info.setUser_education(educationSpinner.getSelectedItemPosition());
        info.setUser_marriage(marriageSpinner.getSelectedItemPosition());
        info.setUser_children(childrenSpinner.getSelectedItemPosition());
        info.setUser_address_time(addressTimeSpinner.getSelectedItemPosition());
        info.setUser_contact_one(contactOneSpinner.getSelectedItemPosition());
        info.setUser_contact_one_name(text(contactOneName));
        info.setUser_contact_one_tel(text(contactOneTel));
        info.setUser_contact_two(contactTwoSpinner.getSelectedItemPosition());
        info.setUser_contact_two_name(text(contactTwoName));
        info.setUser_contact_two_tel(text(contactTwoTel));
        // All seven basic fields must be set: three non-empty texts and four spinners above
        // position 0.
        info.setBasicOk(!TextUtils.isEmpty(info.getUser_qq()) && !TextUtils.isEmpty(info.getUser_email())
                && !TextUtils.isEmpty(info.getUser_address()) && info.getUser_education() > 0
                && info.getUser_marriage() > 0 && info.getUser_children() > 0 && info.getUser_address_time() > 0);
        // Both contacts need a relation choice above 0 plus a non-empty name and phone.
        info.setContactsOk(info.getUser_contact_one() > 0 && info.getUser_contact_two() > 0
                && !TextUtils.isEmpty(info.getUser_contact_one_name()) && !TextUtils.isEmpty(info.getUser_contact_one_tel())
                && !TextUtils.isEmpty(info.getUser_contact_two_name()) && !TextUtils.isEmpty(info.getUser_contact_two_tel()));

        // The checks run in this order, so only the first incomplete section is reported.
        if (!info.isBasicOk()) {
            ToastHelper.getInstance(getContext()).show("请完善基本信息");
        } else if (!info.isContactsOk()) {
            ToastHelper.getInstance(getContext()).show("请完善联系人信息");
        } else if (!info.isProfessionOk()) {
            ToastHelper.getInstance(getContext()).show("请完善职业信息");
        } else {
            showLoading("正在保存");
            // Copied into a final local so the Runnable can capture it.
            final SelfInfoResp submitInfo = info;
            ApiServiceFactory.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    submitSelfInfo(submitInfo);
                }
            });
        }
    }

    private void submitSelfInfo(final SelfInfoResp info) {
        SelfInfoReq req = new SelfInfoReq();
        // Form data is copied into the request first, then the token is added, and setSignature is
        // called last.
        info.addSignatureData(req);
        req.setToken(UserSession.getToken(getContext()));
        req.setSignature();
        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                .submitSelfInfo(req.encryptConent(req)).enqueue(new BaseRespCallback(getContext()) {
            @Override
            public void onSuccess(Object object) {
                hideLoading();
                // The cache is written only in this success branch; on error the activity stays
                // open with the form intact.
                AuthStateStore.getInstance(getContext()).save(info, SelfInfoResp.class);
                ToastHelper.getInstance(getContext()).show("个人信息提交成功");
                // Tells other screens that auth state changed before this one closes.
                LocalBroadcaster.getInstance(getContext()).send(new Intent("REFRESH_STATE_CHANGED"));
                finish();
            }

            @Override
            public void onError(int code, String message) {
                hideLoading();
                ToastHelper.getInstance(getContext()).show(message);
            }
        });
    }
}
