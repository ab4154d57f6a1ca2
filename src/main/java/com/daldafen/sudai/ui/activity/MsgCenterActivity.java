/*
 * Hosts the message list fragment under its own back button and title, and adds a customer-service
 * panel that slides in and out from a floating button. onContentViewCreated hides the shared title
 * bar, looks up the views and places MsgCenterFragment in the container. initData sets the title
 * from the intent, and loadData requests the contact details, which fill contact and the panel
 * once the call succeeds. Taps on the panel copy the WeChat id or save the QR code, both only
 * after contact is set, and the back key closes an open panel before it finishes the activity.
 */
package com.daldafen.sudai.ui.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.util.CacheDirUtil;
import com.daldafen.sudai.common.util.ClipboardHelper;
import com.daldafen.sudai.common.util.DensityUtil;
import com.daldafen.sudai.common.util.HtmlTextUtil;
import com.daldafen.sudai.common.util.ImageLoader;
import com.daldafen.sudai.common.util.QrCodeDialog;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.ContactResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.ui.fragment.MsgCenterFragment;

import java.io.File;

public class MsgCenterActivity extends BaseTitleActivity {

    private ImageView kefuButton;
    private TextView kefuWeixinText;
    private TextView kefuMobileText;
    private View saveQrcodeView;

    /**
     * Null until the contact request succeeds; the copy and save actions do nothing while it is
     * null.
     */
    private ContactResp contact;

    /**
     * Whether the service panel is open; toggleKefuView flips it and onKeyDown reads it.
     */
    private boolean kefuExpanded = false;

    private File qrcodeFile = null;

    private View backButton;
    private TextView titleText;
    private String title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_center;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        qrcodeFile = new File(CacheDirUtil.getCacheDirPath(this) + "/qrcode.jpg");

        setRightDrawable(false);
        // The activity uses its own back button and title views from the layout, so the shared
        // title bar is hidden.
        setTitleBarVisible(false);

        backButton = findViewById(R.id.msg_center_back_btn);
        titleText = (TextView) findViewById(R.id.msg_center_title);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new MsgCenterFragment())
                .commit();
        kefuButton = (ImageView) findViewById(R.id.msg_center_show_kefu);
        kefuWeixinText = (TextView) findViewById(R.id.msg_center_kefu_weixin);
        saveQrcodeView = findViewById(R.id.msg_center_save_weixin_code_view);
        kefuMobileText = (TextView) findViewById(R.id.msg_center_kefu_mobile);
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("KEY_TITLE");
        // Falls back to the activity's own title when the intent carries no KEY_TITLE or an empty
        // one.
        titleText.setText(TextUtils.isEmpty(title) ? getTitle(): title);
    }

    @Override
    public void loadData() {
        // loadContact runs inside the Runnable passed to ApiServiceFactory.execute, and its
        // callbacks store the result and fill the panel.
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadContact();
            }
        });
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
        kefuButton.setOnClickListener(this);
        kefuWeixinText.setOnClickListener(this);
        saveQrcodeView.setOnClickListener(this);
        kefuMobileText.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {

    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void onOtherClick(View v) {
        int viewId = v.getId();
        // Each view registered in initListeners is matched here by its id.
        if (viewId == backButton.getId()) {
            finish();
        } else if (viewId == kefuButton.getId()) {
            toggleKefuView();
        } else if (viewId == kefuWeixinText.getId()) {
            // 拷贝到剪贴板
            if (contact != null) {
                ClipboardHelper.getClipboardManager(getContext())
                        .setPrimaryClip(ClipData.newPlainText(null,
                                contact.getContact_weixin()));
                ToastHelper.getInstance(getContext())
                        .show(getString(R.string.copy_to_clipboard));
            }
        } else if (viewId == saveQrcodeView.getId()) {
            // 保存二维码到相册
            if(contact != null) {
                QrCodeDialog.getInstance(getContext())
                        .save(contact.getContact_qrcode());
            }
        } else if (viewId == kefuMobileText.getId()) {
        }
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void onReceive(Context context, String action, Intent data) {

    }

    /**
     * Flips kefuExpanded first, then sets the panel visibility, the button icon and background,
     * and the slide-in or slide-out animation from the new value, so every visual follows the same
     * flag.
     */
    private void toggleKefuView() {
        kefuExpanded = !kefuExpanded;
        View kefuView = findViewById(R.id.msg_center_kefu_view);
        kefuView.setVisibility(kefuExpanded ? View.VISIBLE : View.GONE);
        kefuButton.setImageResource(kefuExpanded ? R.drawable.ic_kefumeimei_opened : R.drawable.ic_kefumeimei);
        kefuButton.setBackgroundResource(kefuExpanded ? R.drawable.shape_oval_kefu_gray: R.drawable.shape_oval_kefu_orange);
        Animation animation = AnimationUtils.loadAnimation(this,
                kefuExpanded ? R.anim.push_bottom_in : R.anim.push_bottom_out);
        kefuView.startAnimation(animation);
    }

    /**
     * Sends a request carrying the session token and a signature. On success it keeps the response
     * in contact and fills the panel, and on either outcome it hides the loading indicator.
     */
    private void loadContact() {
        HeaderReq req = new HeaderReq();
        // 设置 请求 http 通用的头部数据
        req.setToken(UserSession.getToken(getContext()));
        req.setSignature();
        ApiServiceFactory.getInstance()
                .createService(getContext(), req.getHeaders(),"basci")
                .getContact(req.encryptConent(req))
                .enqueue(new BaseRespCallback<ContactResp>(getContext()) {
                    @Override
                    public void onSuccess(ContactResp data) {
                        contact = data;
                        hideLoading();
                        showContact(data);
                    }

                    @Override
                    public void onError(int errorCode, String errorDesc) {
                        hideLoading();
                    }
                });
    }

    private void showContact(ContactResp data) {
        // 客服微信号
        TextView kefuWeixinText = (TextView) findViewById(R.id.msg_center_kefu_weixin);
        // The layout text of kefuWeixinText serves as a format string that receives the WeChat id
        // and a drawable resource id as its two arguments; the ImageGetter below turns that id
        // back into an image.
        String htmlText = String.format(kefuWeixinText.getText().toString(), data.getContact_weixin(),
                R.drawable.icon_emoji_small);
        Spanned sp = HtmlTextUtil.fromHtml(htmlText, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The image source is the resource id written into the HTML by the format call
                // above, so it parses back to an int. Bounds are set to the drawable's intrinsic
                // size so it is drawn at its natural size.
                int rid = Integer.parseInt(source);
                Drawable d = getResources().getDrawable(rid);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        });
        kefuWeixinText.setText(sp);

        TextView scanCodeTextView = (TextView) findViewById(R.id.msg_center_scan_weixin_code);
        // Reparses the layout's own text as HTML so that its markup is rendered.
        scanCodeTextView.setText(Html.fromHtml(scanCodeTextView.getText().toString()));

        ((TextView) findViewById(R.id.msg_center_kefu_mobile)).setText(data.getContact_tel() + "");

        // The QR code image is loaded from the address in the response, at 200dp converted to
        // pixels.
        ImageView kefuQrCodeImage = (ImageView) findViewById(R.id.msg_center_save_weixin_code);
        // 显示二维码图片
        ImageLoader.getInstance(getContext())
                .display(data.getContact_qrcode(), DensityUtil.dip2px(getContext(), 200.0f),
                        kefuQrCodeImage);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open service panel instead of leaving, and it finishes the activity only
        // when the panel is already closed; other keys go to the superclass.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if(kefuExpanded) {
                    toggleKefuView();
                } else {
                    finish();
                }
                handled = true;
                break;
            }
            default: {
                handled = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return handled;
    }

}
