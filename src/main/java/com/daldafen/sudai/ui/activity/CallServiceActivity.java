/*
 * Fetches the support contact on a background thread when the screen loads, fills in the phone and
 * weixin text from format strings, and lets the dial button open the phone dialer. The loaded
 * reply is kept in a field that the click handler depends on: until a successful reply arrives,
 * clicks on the dial button do nothing.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.ContactResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;

/**
 * Description：联系客服 页，显示客服电话与微信，拨打客服电话
 */
public class CallServiceActivity extends BaseTitleActivity {

    private TextView mobileText;
    private TextView weixinText;
    private Button dialButton;

    /**
     * Null until getContact succeeds. It is set in the UI callback and read by onOtherClick to
     * build the tel: URI.
     */
    private ContactResp contact;

    @Override
    public int getLayoutId() {
        return R.layout.activity_call_service;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        mobileText = (TextView) contentView.findViewById(R.id.call_service_mobile);
        weixinText = (TextView) contentView.findViewById(R.id.call_service_weixin);
        dialButton = (Button) contentView.findViewById(R.id.call_service_dial);
    }

    @Override
    public void loadData() {
        showLoading(null);
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The request carries only the session token. setSignature runs after the token is
                // set, and the headers and the encryptConent body are read last.
                HeaderReq req = new HeaderReq();
                req.setToken(UserSession.getToken(getContext()));
                req.setSignature();
                ApiServiceFactory.getInstance()
                        .createService(getContext(), req.getHeaders(), "basci")
                        .getContact(req.encryptConent(req))
                        .enqueue(new BaseRespCallback<ContactResp>(getContext()) {
                            @Override
                            public void onSuccess(ContactResp data) {
                                hideLoading();
                                contact = data;
                                mobileText.setText(getString(R.string.call_service_mobile_str, data.getContact_tel()));
                                weixinText.setText(getString(R.string.call_service_weixin_str, data.getContact_weixin()));
                                // The button is enabled only after a reply has been stored, which
                                // matches the null check in onOtherClick.
                                dialButton.setEnabled(true);
                            }

                            @Override
                            public void onError(int errorCode, String errorDesc) {
                                hideLoading();
                                ToastHelper.getInstance(getContext()).show(errorDesc);
                            }
                        });
            }
        });
    }

    @Override
    public void initListeners() {
        dialButton.setOnClickListener(this);
    }

    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {

    }

    @Override
    public void onOtherClick(View view) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed. The tel: prefix makes Uri.parse produce a
        // phone URI.
        if (view == dialButton && contact != null) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getContact_tel())));
        }
    }
}
