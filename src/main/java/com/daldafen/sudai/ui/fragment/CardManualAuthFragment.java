/*
 * Collects the three photos needed for manual identity verification (card front, card back,
 * selfie), uploads each one, and submits their server URLs together in one request. Tapping a
 * photo slot opens a guide dialog that launches a capture activity with a file type of 1, 2 or 3;
 * the captured path comes back through the TAKE_CAMERA_FILE_PATH local broadcast. Front photos
 * (type 1) first pass an OCR check against the stored real-name record, and only then go through
 * the same upload as the others. A successful upload writes the returned URL into the shared
 * submitRequest and into UserSession, so saved URLs can be restored later by fillCardInfo.
 * Submitting sends submitRequest, broadcasts REFRESH_STATE_CHANGED and closes the host activity.
 */
package com.daldafen.sudai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ImageLoader;
import com.daldafen.sudai.common.util.CacheDirUtil;
import com.daldafen.sudai.common.util.DensityUtil;
import com.daldafen.sudai.common.util.HtmlTextUtil;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.JsonParser;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.ImageCompressor;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.AnalysisIDCardResp;
import com.daldafen.sudai.common.http.model.CardAuthSubmitReq;
import com.daldafen.sudai.common.http.model.CardInfoResp;
import com.daldafen.sudai.common.http.model.UserRealAuthResp;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.ui.activity.IdCardAuthActivity;
import com.daldafen.sudai.ui.activity.ManualIDCardScanActivity;
import com.daldafen.sudai.ui.activity.ManualLivenessActivity;

import java.io.File;
import java.util.Map;

import library.xutils.HttpUtils;
import library.xutils.http.HttpException;
import library.xutils.http.RequestParams;
import library.xutils.http.ResponseInfo;
import library.xutils.http.callback.RequestCallBack;

/**
 * Screen-level fragment whose lifecycle hooks (getLayoutId, initViews, initData, loadData,
 * initListeners) are driven by BaseDataFragment, with clicks routed to onViewClick and broadcasts
 * to onReceive.
 */
public class CardManualAuthFragment extends BaseDataFragment {

    private ImageView frontImage, backImage, selfieImage;
    private Button submitButton;
    private TextView frontStateText, backStateText, selfieStateText;
    /**
     * Index into stateLabels and stateIcons, so it must stay within 0 to 3; it is set only from
     * the server in fillCardInfo.
     */
    private int identityState = 0;
    /**
     * Target size in pixels for the placeholders, the compressed upload files and the displayed
     * photos; it is computed once in updateImageSize.
     */
    private int imageWidth, imageHeight;
    /**
     * Request shared by the whole screen: each upload fills one of its three identity URL fields,
     * and isManualOk gates the submit button on it.
     */
    private CardAuthSubmitReq submitRequest = new CardAuthSubmitReq();
    /**
     * Kept as a field so every submit click hands the same task to ApiServiceFactory's executor.
     */
    private Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            submitAuth();
        }
    };

    public static CardManualAuthFragment newInstance(Bundle b) {
        CardManualAuthFragment fragment = new CardManualAuthFragment();
        // Arguments are never left null, so later getArguments calls always return a Bundle.
        fragment.setArguments(b == null ? new Bundle() : b);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_manual_auth;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        frontImage = (ImageView) rootView.findViewById(R.id.take_card_front);
        backImage = (ImageView) rootView.findViewById(R.id.take_card_back);
        selfieImage = (ImageView) rootView.findViewById(R.id.take_card_selfie);
        submitButton = (Button) rootView.findViewById(R.id.manual_auth_submit);
        frontStateText = (TextView) rootView.findViewById(R.id.take_card_front_state);
        backStateText = (TextView) rootView.findViewById(R.id.take_card_back_state);
        selfieStateText = (TextView) rootView.findViewById(R.id.take_card_selfie_state);
    }

    @Override
    public void initData() {
        // The image size must be known before loadData runs, because every image load and
        // compression uses imageWidth and imageHeight.
        updateImageSize();
        // Marks the request as the manual type 1, the same value that loadCardInfo requires before
        // it restores saved data.
        submitRequest.setUser_identity_type(1);
    }

    private void updateImageSize() {
        // Two thirds of the screen width, using integer division. For example, a width of 1080
        // gives 720, and the next line gives (int)(720 * 54 / 85.6) = (int)454.2 = 454.
        imageWidth = DensityUtil.getScreenWidth(getHostContext()) * 2 / 3;
        // keep the ID card aspect ratio (85.6 mm x 54 mm)
        imageHeight = (int) (imageWidth * 54 / 85.6);
    }

    @Override
    public void loadData() {
        // Shows the default drawables in all three slots until fillCardInfo replaces them with any
        // server-side photos.
        ImageLoader.getInstance(getHostActivity()).loadUrl("a", R.drawable.ic_identityau_id_n, imageWidth, imageHeight, frontImage);
        ImageLoader.getInstance(getHostActivity()).loadUrl("b", R.drawable.ic_identityau_id2_n, imageWidth, imageHeight, backImage);
        ImageLoader.getInstance(getHostActivity()).loadUrl("c", R.drawable.ic_identityau_selfie_n, imageWidth, imageHeight, selfieImage);
        loadCardInfo();
    }

    @Override
    public void initListeners() {
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        selfieImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * The three photo slots share one flow: check the static camera-permission flag, then open the
     * guide for file type 1 (front), 2 (back) or 3 (selfie); that type travels through the capture
     * activity and comes back in the broadcast.
     */
    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == frontImage.getId()) {
            if (IdCardAuthActivity.cameraPermissionGranted) {
                showFrontGuide(1);
            } else {
                ToastHelper.getInstance(getHostContext()).show("你已拒绝使用相机权限，当前功能不可用。");
            }
        } else if (id == backImage.getId()) {
            if (IdCardAuthActivity.cameraPermissionGranted) {
                showBackGuide(2);
            } else {
                ToastHelper.getInstance(getHostContext()).show("你已拒绝使用相机权限，当前功能不可用。");
            }
        } else if (id == selfieImage.getId()) {
            if (IdCardAuthActivity.cameraPermissionGranted) {
                showFaceGuide(3);
            } else {
                ToastHelper.getInstance(getHostContext()).show("你已拒绝使用相机权限，当前功能不可用。");
            }
        } else if (id == submitButton.getId()) {
            // Submission goes ahead only when submitRequest reports all required fields filled;
            // the loading indicator is then hidden by submitAuth's callbacks.
            if (submitRequest.isManualOk()) {
                showLoading(null);
                ApiServiceFactory.getInstance().execute(submitRunnable);
            } else {
                ToastHelper.getInstance(getHostContext()).show("请完成未编辑项目");
            }
        }
    }

    /**
     * Registers for the single action that carries a captured photo's path and file type back to
     * this fragment.
     */
    @Override
    public String[] getBroadcastActions() {
        return new String[]{"TAKE_CAMERA_FILE_PATH"};
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // The broadcast is ignored when the fragment is inactive, so no upload starts behind a
        // hidden screen.
        if (action.contentEquals("TAKE_CAMERA_FILE_PATH") && intent != null && isActive()) {
            showLoading("正在上传...");
            String filePath = intent.getStringExtra("KEY_CAMERA_FILE_PATH");
            // A missing type extra falls back to 1, which sends the photo down the front-of-card
            // OCR path.
            int fileType = intent.getIntExtra("KEY_CAMERA_FILE_TYPE", 1);
            if (1 == fileType) {
                uploadIdCardOcr(fileType, filePath);
            } else {
                uploadIdCardImage(fileType, filePath);
            }
        }
    }

    /**
     * Front-card check: compresses the photo to a temporary copy and posts it to an external OCR
     * service with the legality option on. The photo moves on to uploadIdCardImage only if the
     * stored real-name record exists, a legality score is above 0.5, and the OCR card number
     * matches the stored one. On every rejection path the original capture file is deleted.
     */
    private void uploadIdCardOcr(final int fileType, final String filePath) {
        try {
            // The name depends only on the file type, for example tmp_identity_upload_1_1.png for
            // a front photo, so a new capture overwrites the earlier temporary copy.
            final File tmpFile = new File(CacheDirUtil.getCacheDir(getHostContext()),
                    String.format("tmp_identity_upload_%d_%d.png", 1, fileType));
            final File dstFile = ImageCompressor.compress(filePath,
                    imageWidth, imageHeight, tmpFile.getAbsolutePath());

            RequestParams params = new RequestParams();
            params.addBodyParameter("api_key", "YOUR_API_KEY");
            params.addBodyParameter("api_secret", "YOUR_API_SECRET");
            params.addBodyParameter("legality", String.valueOf(1));
            params.addBodyParameter("image", dstFile);

            HttpUtils.getInstance().post("https://api.faceid.com/faceid/v1/ocridcard", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // Any parse failure, or a missing legality or card-number field, throws
                        // here and lands in the catch below, which rejects the photo and deletes
                        // the capture.
                        AnalysisIDCardResp resp = JsonParser.parse(responseInfo.result, AnalysisIDCardResp.class);
                        UserRealAuthResp realAuthResp = AuthStateStore.getInstance(getHostContext()).get(UserRealAuthResp.class);
                        // Without a stored name and ID number there is nothing to compare the OCR
                        // result with, so the photo is rejected.
                        if (realAuthResp == null || TextUtils.isEmpty(realAuthResp.getUser_identity_card()) || TextUtils.isEmpty(realAuthResp.getUser_name())) {
                            ToastHelper.getInstance(getHostContext()).show("嘿，请联系客服确认是否已实名认证成功");
                            new File(filePath).delete();
                        } else {
                            float idPhotoScore = resp.getLegality().getIdPhoto();
                            float temporaryIdPhotoScore = resp.getLegality().getTemporaryIdPhoto();
                            // only an original or temporary ID card is accepted
                            if (idPhotoScore > 0.5f || temporaryIdPhotoScore > 0.5f) {
                                // The comparison ignores case, so a trailing check letter in upper
                                // or lower case still matches.
                                if (resp.getId_card_number().equalsIgnoreCase(realAuthResp.getUser_identity_card())) {
                                    // The original capture path is passed on, because
                                    // uploadIdCardImage compresses it again under its own file
                                    // name and deletes it afterwards.
                                    uploadIdCardImage(fileType, filePath);
                                } else {
                                    ToastHelper.getInstance(getHostContext()).show("嘿，请使用本人身份证认证...");
                                    new File(filePath).delete();
                                }
                            } else {
                                ToastHelper.getInstance(getHostContext()).show("警告：请不要使用他人证件做违法事情...");
                                new File(filePath).delete();
                            }
                        }
                    } catch (Exception e) {
                        ToastHelper.getInstance(getHostContext()).show("嘿，请使用本人身份证认证...");
                        new File(filePath).delete();
                    } finally {
                        // Runs after every outcome, including the hand-off to uploadIdCardImage,
                        // and only the OCR copy is deleted; the original file is left for the
                        // upload step.
                        hideLoading();
                        dstFile.delete();
                    }
                }

                // A network failure gets the same message as a card-number mismatch, and both the
                // compressed copy and the original capture are removed.
                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoading();
                    ToastHelper.getInstance(getHostContext()).show("嘿，请使用本人身份证认证...");
                    dstFile.delete();
                    new File(filePath).delete();
                }
            });

        } catch (Exception e) {
            hideLoading();
            ToastHelper.getInstance(getHostContext()).show("身份证审核失败，请确认图像是否清晰");
            new File(filePath).delete();
        }
    }

    /**
     * Uploads one compressed photo to the identity upload URL with token and signature headers. A
     * response code of 1 hands the returned data (the stored image URL) and the local compressed
     * file to setIdentityImage; any other code only shows the server message.
     */
    private void uploadIdCardImage(final int fileType, final String filePath) {
        String url = ApiServiceFactory.getInstance().getIdentityUploadUrl();
        try {
            final File tmpFile = new File(CacheDirUtil.getCacheDir(getHostContext()),
                    String.format("identity_upload_%d_%d.png", 1, fileType));
            final File dstFile = ImageCompressor.compress(filePath,
                    imageWidth, imageHeight, tmpFile.getAbsolutePath());
            // The original capture is deleted as soon as the compressed copy exists; that copy is
            // kept because setIdentityImage shows it in the slot.
            new File(filePath).delete();

            RequestParams params = new RequestParams();
            HeaderReq headerReq = new HeaderReq();
            headerReq.setToken(UserSession.getToken(getHostContext()));
            // The signature is built from the file type, for example fileType2 for the back of the
            // card.
            headerReq.setSignature("fileType" + fileType);
            Map<String, String> headerMap = headerReq.getHeaders();
            // Every header HeaderReq produces is copied onto the multipart request, and an empty
            // or null map adds nothing.
            if (headerMap != null && !headerMap.isEmpty()) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    params.addHeader(entry.getKey(), entry.getValue());
                }
            }
            params.addBodyParameter("fileType", String.valueOf(fileType));
            params.addBodyParameter("file", dstFile);

            HttpUtils.getInstance().post(url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        BaseResp resp = JsonParser.parse(responseInfo.result, BaseResp.class);
                        ToastHelper.getInstance(getHostContext()).show(resp.getMsg());
                        if (1 == resp.getCode()) {
                            // The response data is cast to String, so a code of 1 with non-string
                            // data throws and shows the failure message instead.
                            setIdentityImage(fileType, dstFile, (String) resp.getData());
                        }
                    } catch (Exception e) {
                        ToastHelper.getInstance(getHostContext()).show("身份证审核失败，请确认图像是否清晰");
                    } finally {
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoading();
                    ToastHelper.getInstance(getHostContext()).show("身份证审核失败，请确认图像是否清晰");
                }
            });
        } catch (Exception e) {
            hideLoading();
            ToastHelper.getInstance(getHostContext()).show("身份证审核失败，请确认图像是否清晰");
        }
    }

    /**
     * Maps the file type to its slot and submitRequest field, and also saves the URL in
     * UserSession under type 1 so fillCardInfo can restore it. Types other than 1 to 3 leave
     * everything unchanged.
     */
    private void setIdentityImage(int type, File file, String url) {
        ImageView target = null;
        switch (type) {
            case 1: {
                target = frontImage;
                submitRequest.setUser_identity_a(url);
                UserSession.saveIdentityFront(getHostContext(), 1, url);
            }
            break;
            case 2: {
                target = backImage;
                submitRequest.setUser_identity_b(url);
                UserSession.saveIdentityBack(getHostContext(), 1, url);
            }
            break;
            case 3: {
                target = selfieImage;
                submitRequest.setUser_identity_c(url);
                UserSession.saveIdentitySelfie(getHostContext(), 1, url);
            }
            break;
        }
        // Shows the local compressed file rather than the remote URL, so the slot updates without
        // downloading the image again.
        if (target != null) {
            ImageLoader.getInstance(getHostContext()).load(file, imageWidth, imageHeight, target);
        }
    }

    /**
     * The front and back guides differ only in the dialog layout; both launch the same scan
     * activity, and the fileType passed in tells the two photos apart.
     */
    private void showFrontGuide(final int fileType) {
        View dialogView = View.inflate(getHostContext(), R.layout.layout_card_auto_auth_desc_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getHostContext());
        dialog.setView(dialogView)
                .setText(R.id.dialog_txt_1_desc, Html.fromHtml(getResources().getString(R.string.dialog_card_auto_auth_desc_1_str)))
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The first launch value of 1 is the camera type and the second is the
                        // file type; it is returned as KEY_CAMERA_FILE_TYPE in the broadcast.
                        ActivityLauncher.getInstance(getHostContext())
                                .start(ManualIDCardScanActivity.class,
                                        new String[]{"KEY_CAMERA_TYPE", "KEY_CAMERA_FILE_TYPE"},
                                        new int[]{1, fileType});
                    }
                })
                .setOnClickListener(R.id.dialog_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    private void showBackGuide(final int fileType) {
        View dialogView = View.inflate(getHostContext(), R.layout.layout_card_auto_auth_desc_back_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getHostContext());
        dialog.setView(dialogView)
                .setText(R.id.dialog_txt_1_desc, Html.fromHtml(getResources().getString(R.string.dialog_card_auto_auth_desc_1_str)))
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityLauncher.getInstance(getHostContext())
                                .start(ManualIDCardScanActivity.class,
                                        new String[]{"KEY_CAMERA_TYPE", "KEY_CAMERA_FILE_TYPE"},
                                        new int[]{1, fileType});
                    }
                })
                .setOnClickListener(R.id.dialog_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Selfie guide: it launches the liveness activity instead of the card scanner, with the same
     * two launch values.
     */
    private void showFaceGuide(final int fileType) {
        View dialogView = View.inflate(getHostContext(), R.layout.layout_face_detect_auth_desc_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getHostContext());
        dialog.setView(dialogView)
                .setText(R.id.dialog_txt_1_desc, Html.fromHtml(getResources().getString(R.string.dialog_face_detect_auth_desc_1_str)))
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityLauncher.getInstance(getHostContext())
                                .start(ManualLivenessActivity.class,
                                        new String[]{"KEY_CAMERA_TYPE", "KEY_CAMERA_FILE_TYPE"},
                                        new int[]{1, fileType});
                    }
                })
                .setOnClickListener(R.id.dialog_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The signature is set before the token, then the request encrypts itself as the body and is
     * sent with its own headers. Success and error both clear the loading state started in
     * onViewClick.
     */
    private void submitAuth() {
        submitRequest.setSignature();
        submitRequest.setToken(UserSession.getToken(getHostContext()));
        ApiServiceFactory.getInstance()
                .createService(getHostContext(), submitRequest.getHeaders(), "basci")
                .submitIdentityAuth(submitRequest.encryptConent(submitRequest))
                .enqueue(new BaseRespCallback(getHostContext()) {
                    @Override
                    public void onSuccess(Object o) {
                        hideLoading();
                        ToastHelper.getInstance(getHostContext()).show("身份证认证成功");
                        // Other screens listening for REFRESH_STATE_CHANGED can reload the
                        // verification state before this activity closes.
                        LocalBroadcaster.getInstance(getHostContext()).send(new Intent("REFRESH_STATE_CHANGED"));
                        getHostActivity().finish();
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        hideLoading();
                        ToastHelper.getInstance(getHostContext()).show(errMsg);
                    }
                });
    }

    /**
     * The loading indicator shown here is hidden by CardInfoTask's callbacks on both success and
     * error.
     */
    private void loadCardInfo() {
        showLoading(null);
        ApiServiceFactory.getInstance().execute(new CardInfoTask());
    }

    /**
     * Fetches the user's current identity record with a signed, encrypted token request; only a
     * record of identity type 1 is applied to the screen.
     */
    class CardInfoTask implements Runnable {
        @Override
        public void run() {
            HeaderReq requestBody = new HeaderReq();
            requestBody.setToken(UserSession.getToken(getHostContext()));
            requestBody.setSignature();
            ApiServiceFactory.getInstance().createService(getHostContext(), requestBody.getHeaders(), "basci")
                    .getIdentityInfo(requestBody.encryptConent(requestBody))
                    .enqueue(new BaseRespCallback<CardInfoResp>(getHostContext()) {
                        @Override
                        public void onSuccess(CardInfoResp info) {
                            hideLoading();
                            if (info != null && info.getUser_identity_type() == 1) {
                                fillCardInfo(info);
                            }
                        }

                        @Override
                        public void onError(int code, String errMsg) {
                            hideLoading();
                            ToastHelper.getInstance(getHostContext()).show(errMsg);
                        }
                    });
        }
    }

    /**
     * Restores the three URLs saved by setIdentityImage into submitRequest, so a user with earlier
     * uploads can submit without taking new photos. It shows the same state line under all three
     * slots and loads the server's photos, falling back to the default drawables.
     */
    private void fillCardInfo(CardInfoResp info) {
        submitRequest.setUser_identity_a(UserSession.getIdentityFront(getHostContext(), 1));
        submitRequest.setUser_identity_b(UserSession.getIdentityBack(getHostContext(), 1));
        submitRequest.setUser_identity_c(UserSession.getIdentitySelfie(getHostContext(), 1));
        identityState = info.getUser_identity_state();
        // The auth_statu format gets a label and a drawable resource id; the id ends up as an
        // image source and is resolved by imageGetter. For example, a state of 2 uses the third
        // label with ic_tabau_success_n.
        SpannableStringBuilder spannable = HtmlTextUtil
                .fromHtml(String.format(getString(R.string.auth_statu),
                        stateLabels[identityState],
                        stateIcons[identityState]),
                        imageGetter);
        frontStateText.setText(spannable);
        backStateText.setText(spannable);
        selfieStateText.setText(spannable);
        ImageLoader.getInstance(getHostActivity())
                .loadUrl(info.getUser_identity_a(), R.drawable.ic_identityau_id_n,
                        imageWidth, imageHeight, frontImage);
        ImageLoader.getInstance(getHostActivity())
                .loadUrl(info.getUser_identity_b(), R.drawable.ic_identityau_id2_n,
                        imageWidth, imageHeight, backImage);
        ImageLoader.getInstance(getHostActivity())
                .loadUrl(info.getUser_identity_c(), R.drawable.ic_identityau_selfie_n,
                        imageWidth, imageHeight, selfieImage);
    }

    /**
     * Indexed in parallel with stateIcons by identityState: 0 not submitted, 1 submitted, 2
     * succeeded, 3 failed.
     */
    String[] stateLabels = {"前往提交", "已提交", "认证成功", "认证失败"};
    int[] stateIcons = {
            R.drawable.ic_tabau_edit_n,
            R.drawable.ic_tabau_submit_n,
            R.drawable.ic_tabau_success_n,
            R.drawable.ic_tabau_fail_n
    };

    // resolves <img src="resId"> tags in the state text to drawables
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            // The source must be a decimal resource id, otherwise parseInt throws
            // NumberFormatException.
            int resId = Integer.parseInt(source);
            // A non-positive id returns null, so no drawable is created for that tag; a real id
            // gets its intrinsic size as bounds.
            if (resId > 0) {
                drawable = getResources().getDrawable(resId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }
    };

}
