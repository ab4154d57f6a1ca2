/*
 * Runs the automatic identity check, where the user captures the card front, the card back and a
 * liveness face scan, and then submits all three. A click opens a guide dialog or a scan activity
 * and passes a file type code: 1 for the front, 2 for the back, 4 for the face. The capture result
 * comes back as the AUTO_CAMERA_FILE_PATH broadcast. onReceive routes it to an upload, and a
 * successful upload feeds applyUploadedImage, which stores the returned URL in submitReq and in
 * UserSession. On load, the fragment fetches existing card info to prefill state and checks the
 * SDK licenses in the background.
 */
package com.daldafen.sudai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.util.ConUtil;
import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.bean.AutoIDAuthBean;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.CacheDirUtil;
import com.daldafen.sudai.common.util.DensityUtil;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.HtmlTextUtil;
import com.daldafen.sudai.common.util.ImageCompressor;
import com.daldafen.sudai.common.util.ImageLoader;
import com.daldafen.sudai.common.util.JsonParser;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.TaskExecutor;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.CardAuthSubmitReq;
import com.daldafen.sudai.common.http.model.CardInfoResp;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.ui.activity.AutoIDCardScanActivity;
import com.daldafen.sudai.ui.activity.AutoLivenessActivity;
import com.daldafen.sudai.ui.activity.IdCardAuthActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import library.xutils.HttpUtils;
import library.xutils.http.HttpException;
import library.xutils.http.RequestParams;
import library.xutils.http.ResponseInfo;
import library.xutils.http.callback.RequestCallBack;

public class CardAutoAuthFragment extends BaseDataFragment {
    /**
     * Index into the four-entry statusTexts and statusIcons arrays, so it must stay in 0..3;
     * applyCardInfo sets it from the server.
     */
    private int userIdentityState = 0;

    /**
     * Collects the three uploaded image URLs, from fresh uploads or from the session cache;
     * isAutoOk decides whether submit may proceed.
     */
    private CardAuthSubmitReq submitReq = new CardAuthSubmitReq();
    private ImageView frontImageView, backImageView, faceImageView;
    private TextView frontStateView, backStateView, faceStateView;
    private Button submitButton;

    /**
     * Target size of the card box, used for placeholders, for the compression bounds and for
     * display; it stays 0 until calcImageSize runs.
     */
    private int imageWidth, imageHeight;

    /**
     * A null argument bundle is replaced with an empty one, so getArguments never returns null for
     * this fragment.
     */
    public static CardAutoAuthFragment newInstance(Bundle args) {
        CardAutoAuthFragment frag = new CardAutoAuthFragment();
        frag.setArguments(args == null ? new Bundle() : args);
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_auto_auth;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        frontImageView = (ImageView) view.findViewById(R.id.scan_card_front);
        backImageView = (ImageView) view.findViewById(R.id.scan_card_back);
        faceImageView = (ImageView) view.findViewById(R.id.scan_face_detect);
        submitButton = (Button) view.findViewById(R.id.auto_auth_submit);

        frontStateView = (TextView) view.findViewById(R.id.scan_card_front_state);
        backStateView = (TextView) view.findViewById(R.id.scan_card_back_state);
        faceStateView = (TextView) view.findViewById(R.id.scan_face_detect_state);
    }

    @Override
    public void initData() {
        // Sizes must be set before any image load or compression reads imageWidth and imageHeight.
        calcImageSize();
        // Type 2 marks the automatic path; the same 2 keys the UserSession image cache and filters
        // the loaded card info.
        submitReq.setUser_identity_type(2);
    }

    /**
     * Width is two thirds of the screen, and height keeps the ID-1 card ratio of 85.6 by 54 mm.
     */
    private void calcImageSize() {
        int screenWidth = DensityUtil.getScreenWidth(getHostContext());
        imageWidth = screenWidth * 2 / 3;
        // With a 1080 px screen: width 720, then 720*54 = 38880, and 38880 / 85.6 ≈ 454.2,
        // truncated to 454.
        imageHeight = (int) (imageWidth * 54 / 85.6);
    }

    @Override
    public void loadImages() {
        // Shows each slot's placeholder drawable at card size with a fixed short string as the
        // URL; applyCardInfo may later reload these views with server images.
        ImageLoader.getInstance(getHostActivity()).loadUrl("a", R.drawable.ic_identityau_id_n, imageWidth, imageHeight, frontImageView);
        ImageLoader.getInstance(getHostActivity()).loadUrl("b", R.drawable.ic_identityau_id2_n, imageWidth, imageHeight, backImageView);
        ImageLoader.getInstance(getHostActivity()).loadUrl("c", R.drawable.ic_identityau_selfie_n, imageWidth, imageHeight, faceImageView);

        loadCardInfo();
        // The license check only produces a toast when it fails; it does not block scanning or
        // upload.
        TaskExecutor.execute(new LicenseCheckTask(getHostContext()));
    }

    @Override
    public void initListeners() {
        frontImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        faceImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Every capture path needs the static camera permission flag on IdCardAuthActivity; the code
     * passed on becomes the file type that returns in the broadcast.
     */
    @Override
    public void onViewClick(View v) {
        int id = v.getId();
        if (id == frontImageView.getId()) {
            if (IdCardAuthActivity.cameraPermissionGranted) {
                showCardFrontDialog(1);
            } else {
                ToastHelper.getInstance(getHostContext()).show("你已拒绝使用相机权限，当前功能不可用。");
            }
        } else if (id == backImageView.getId()) {
            if (IdCardAuthActivity.cameraPermissionGranted) {
                showCardBackDialog(2);
            } else {
                ToastHelper.getInstance(getHostContext()).show("你已拒绝使用相机权限，当前功能不可用。");
            }
        } else if (id == faceImageView.getId()) {
            if (IdCardAuthActivity.cameraPermissionGranted) {
                startLivenessScan(4);
            } else {
                ToastHelper.getInstance(getHostContext()).show("你已拒绝使用相机权限，当前功能不可用。");
            }
        } else if (id == submitButton.getId()) {
            // 提交
            if (submitReq.isAutoOk()) {
                // The loading indicator is cleared by submitAuth's callbacks, not here.
                showLoading(null);
                ApiServiceFactory.getInstance().execute(submitRunnable);
            } else {
                ToastHelper.getInstance(getHostContext()).show("请完成未编辑项目");
            }
        }
    }

    @Override
    public String[] getBroadcastActions() {
        return new String[]{
                "AUTO_CAMERA_FILE_PATH"
        };
    }

    /**
     * The action, a non-null intent and isActive must all hold; without the isActive check a late
     * broadcast would update a detached fragment.
     */
    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if (
                action.contentEquals("AUTO_CAMERA_FILE_PATH")
                        && intent != null && isActive()
                ) {
            // Loading is shown before dispatch, so each branch below must hide it, either directly
            // or through the upload callbacks.
            showLoading("正在上传...");
            // A missing type extra defaults to 1 and is treated as the card front.
            int fileType = intent.getIntExtra("KEY_CAMERA_FILE_TYPE", 1);
            switch (fileType) {
                case 1:
                case 2:
                    String filePath = intent.getStringExtra("KEY_CAMERA_FILE_PATH");
                    uploadImage(fileType, filePath);
                    break;
                case 4:
                    // The face scan returns an AutoIDAuthBean of image paths instead of a single
                    // file path, and it must pass isValid before upload.
                    AutoIDAuthBean authBean = intent.getParcelableExtra("KEY_LIVENESS_FILE_PATH");
                    if (authBean != null && authBean.isValid()) {
                        uploadLivenessImages(fileType, authBean);
                    } else {
                        hideLoading();
                        ToastHelper.getInstance(getHostContext()).show("请重新进行人脸识别");
                    }
                    break;
                default:
                    hideLoading();
                    break;
            }
        }
    }

    /**
     * Compresses the capture into the cache directory, deletes the original, and posts it as
     * multipart with the token and a type signature; on server code 1 it applies the returned URL.
     */
    private void uploadImage(final int fileType, String filePath) {
        String imageUrl = ApiServiceFactory.getInstance().getIdentityUploadUrl();
        try {
            File cacheDir = CacheDirUtil.getCacheDir(getHostContext());
            // Name example: the card back gives identity_upload_2_2.png, so a retake of the same
            // side overwrites its earlier file.
            String outputFile = new File(cacheDir, String.format("identity_upload_%d_%d.png",
                    2, fileType)).getAbsolutePath();

            final File imageFile = ImageCompressor.compress(filePath, imageWidth, imageHeight, outputFile);
            File inputFile = new File(filePath);
            // Only the raw capture is deleted; the compressed imageFile must survive because
            // applyUploadedImage displays it later.
            inputFile.delete();
            RequestParams params = new RequestParams();
            HeaderReq header = new HeaderReq();
            header.setToken(UserSession.getToken(getHostContext()));
            // For the front this gives the signature "fileType1".
            header.setSignature("fileType" + fileType);
            Map<String, String> mapHeaders = header.getHeaders();
            if (mapHeaders != null && !mapHeaders.isEmpty()) {
                for (Map.Entry<String, String> entry : mapHeaders.entrySet()) {
                    params.addHeader(entry.getKey(), entry.getValue());
                }
            }
            params.addBodyParameter("fileType", String.valueOf(fileType));
            params.addBodyParameter("file", imageFile);

            HttpUtils.getInstance().post(imageUrl, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        // The server message is shown whatever the code; only code 1 applies the
                        // result, and data must be the image URL string, or the cast fails into
                        // the catch.
                        BaseResp resp = JsonParser.parse(responseInfo.result, BaseResp.class);
                        ToastHelper.getInstance(getHostContext()).show(resp.getMsg());

                        if (1 == resp.getCode()) {
                            applyUploadedImage(fileType, imageFile, (String) resp.getData());
                        }
                    } catch (Exception ex) {
                        ToastHelper.getInstance(getHostContext()).show("身份证审核失败，请确认图像是否清晰");
                    } finally {
                        // The finally block hides loading on every outcome of the success
                        // callback, including a parse failure.
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoading();
                    ToastHelper.getInstance(getHostContext()).show("身份证审核失败，请确认图像是否清晰");
                }
            });
        } catch (Exception ex) {
            hideLoading();
            ToastHelper.getInstance(getHostContext()).show("身份证审核失败，请确认图像是否清晰");
        }
    }

    /**
     * Uploads the liveness images from the bean with the same header scheme; on success it shows
     * the best image in the face slot.
     */
    private void uploadLivenessImages(final int fileType, AutoIDAuthBean authBean) {
        String imageUrl = ApiServiceFactory.getInstance().getLivingUploadUrl();
        try {
            Map<String, String> imageMap = authBean.getImages();

            // The array is sized by the map, while keys go to fixed slots: image_best 0, image_env
            // 1, image_action1 to 3 go to 2 to 4. With three entries, image_action2 targets slot 3
            // and throws, which the outer catch reports as the failure toast. An unrecognised key
            // leaves its slot null.
            final File[] files = new File[imageMap.size()];
            for (Map.Entry<String, String> e : imageMap.entrySet()) {
                String key = e.getKey();
                String filePath = e.getValue();
                if (key.equalsIgnoreCase("image_best")) {
                    files[0] = new File(filePath);
                } else if (key.equalsIgnoreCase("image_env")) {
                    files[1] = new File(filePath);
                } else if (key.equalsIgnoreCase("image_action1")) {
                    files[2] = new File(filePath);
                } else if (key.equalsIgnoreCase("image_action2")) {
                    files[3] = new File(filePath);
                } else if (key.equalsIgnoreCase("image_action3")) {
                    files[4] = new File(filePath);
                }
            }

            RequestParams params = new RequestParams();
            HeaderReq header = new HeaderReq();
            header.setToken(UserSession.getToken(getHostContext()));
            header.setSignature("fileType" + fileType);
            Map<String, String> mapHeaders = header.getHeaders();
            if (mapHeaders != null && !mapHeaders.isEmpty()) {
                for (Map.Entry<String, String> entry : mapHeaders.entrySet()) {
                    params.addHeader(entry.getKey(), entry.getValue());
                }
            }
            params.addBodyParameter("fileType", String.valueOf(fileType));

            HttpUtils.getInstance().upload(imageUrl, params, Arrays.asList(files), new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        BaseResp resp = JsonParser.parse(responseInfo.result, BaseResp.class);
                        ToastHelper.getInstance(getHostContext()).show(resp.getMsg());

                        if (1 == resp.getCode()) {
                            // files[0] holds image_best and serves as the local face preview.
                            applyUploadedImage(fileType, files[0], (String) resp.getData());
                        }
                    } catch (Exception ex) {
                        ToastHelper.getInstance(getHostContext()).show("人像审核失败，请确认图像是否清晰");
                    } finally {
                        hideLoading();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    hideLoading();
                    ToastHelper.getInstance(getHostContext()).show("人像审核失败，请确认图像是否清晰");
                }
            });
        } catch (Exception ex) {
            hideLoading();
            ToastHelper.getInstance(getHostContext()).show("人像审核失败，请确认图像是否清晰");
        }
    }

    /**
     * For codes 1, 2 and 4, stores the URL in the matching submitReq field and in the session
     * cache under type 2, then shows the local file; any other code changes nothing.
     */
    private void applyUploadedImage(int fileType, File imageFile, String imageUrl) {
        ImageView imageView = null;

        switch (fileType) {
            case 1:
                imageView = frontImageView;
                submitReq.setUser_identity_a(imageUrl);
                UserSession.saveIdentityFront(getHostContext(), 2, imageUrl);
                break;
            case 2:
                imageView = backImageView;
                submitReq.setUser_identity_b(imageUrl);
                UserSession.saveIdentityBack(getHostContext(), 2, imageUrl);
                break;
            case 4:
                imageView = faceImageView;
                submitReq.setUser_identity_d(imageUrl);
                UserSession.saveFaceImage(getHostContext(), 2, imageUrl);
                break;
        }
        if (imageView != null) {
            ImageLoader.getInstance(getHostContext()).load(imageFile, imageWidth, imageHeight, imageView);
        }
    }

    /**
     * Explains the capture, then on OK launches the scan activity with the file type; the result
     * returns through the broadcast, not through this dialog.
     */
    private void showCardFrontDialog(final int fileType) {
        View view = View.inflate(getHostContext(), R.layout.layout_card_auto_auth_desc_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getHostContext());
        dialog.setView(view)
                .setText(R.id.dialog_txt_1_desc, Html.fromHtml(getResources().getString(R.string.dialog_card_auto_auth_desc_1_str)))
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityLauncher.getInstance(getHostContext())
                                .start(AutoIDCardScanActivity.class,
                                        "KEY_CAMERA_FILE_TYPE", fileType);
                    }
                })
                .setOnClickListener(R.id.dialog_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    private void showCardBackDialog(final int fileType) {
        // The back uses its own layout but the same description string as the front.
        View view = View.inflate(getHostContext(), R.layout.layout_card_auto_auth_desc_back_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getHostContext());
        dialog.setView(view)
                .setText(R.id.dialog_txt_1_desc, Html.fromHtml(getResources().getString(R.string.dialog_card_auto_auth_desc_1_str)))
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ActivityLauncher.getInstance(getHostContext())
                                .start(AutoIDCardScanActivity.class,
                                        "KEY_CAMERA_FILE_TYPE", fileType);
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
     * The liveness activity reports back through the same broadcast, carrying an AutoIDAuthBean
     * under type 4.
     */
    private void startLivenessScan(int fileType) {
        ActivityLauncher.getInstance(getHostContext()).start(AutoLivenessActivity.class, "KEY_CAMERA_FILE_TYPE", fileType);
    }

    /**
     * Runs through submitRunnable on the ApiServiceFactory executor after isAutoOk passed. The
     * encrypted request body is built from submitReq, and on success the activity finishes.
     */
    private void submitAuth() {
        submitReq.setSignature();
        submitReq.setToken(UserSession.getToken(getHostContext()));
        ApiServiceFactory.getInstance().createService(getHostContext(), submitReq.getHeaders(), "basci").submitIdentityAuth(submitReq.encryptConent(submitReq))
                .enqueue(new BaseRespCallback(getHostContext()) {
            @Override
            public void onSuccess(Object result) {
                hideLoading();
                ToastHelper.getInstance(getHostContext()).show("身份证认证成功");
                // State 2 matches statusTexts[2], the success text; the refresh broadcast lets
                // other screens reread it.
                UserSession.setUserIdentityState(getHostContext(), 2);
                LocalBroadcaster.getInstance(getHostContext()).send(new Intent("REFRESH_STATE_CHANGED"));
                getHostActivity().finish();
            }

            @Override
            public void onError(int code, String error) {
                hideLoading();
                ToastHelper.getInstance(getHostContext()).show(error);
            }
        });
    }

    private void loadCardInfo() {
        // CardInfoLoadTask's callbacks hide this loading indicator.
        showLoading(null);
        ApiServiceFactory.getInstance().execute(new CardInfoLoadTask());
    }

    /**
     * Fetches both SDK licenses off the main thread; onPostExecute then warns when either one is
     * unusable.
     */
    private class LicenseCheckTask extends AsyncTask<Object, Object, Boolean> {
        /**
         * Holds the context passed in at creation; the UUID lookup below uses getHostContext
         * instead.
         */
        private Context context;

        public LicenseCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            return runLicenseCheck(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showExpiredTip(result);
        }

        protected Boolean runLicenseCheck(Object[] params) {
            return checkLicense();
        }

        private Boolean checkLicense() {
            // 网络授权核身sdk的核心类
            Manager manager = new Manager(context);
            IDCardQualityLicenseManager idcardLicenseManager = new IDCardQualityLicenseManager(context);
            // Both license managers must be registered before takeLicenseFromNetwork so one
            // network call can serve both.
            manager.registerLicenseManager(idcardLicenseManager);
            LivenessLicenseManager faceLicenseManager = new LivenessLicenseManager(context);
            manager.registerLicenseManager(faceLicenseManager);

            manager.takeLicenseFromNetwork(ConUtil.getUUIDString(getHostContext()));

            // Valid only if both cached license values are positive; a zero or negative value for
            // either gives false.
            return idcardLicenseManager.checkCachedLicense() > 0L && faceLicenseManager.checkCachedLicense() > 0L;
        }

        protected void showExpiredTip(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                ToastHelper.getInstance(context).show("授权已过期，请使用人工审核");
            }
        }
    }

    /**
     * Requests the user's stored identity info with a signed token header; only results of type 2
     * are applied, so data from another identity type is not shown here.
     */
    class CardInfoLoadTask implements Runnable {
        @Override
        public void run() {
            HeaderReq reqData = new HeaderReq();
            reqData.setToken(UserSession.getToken(getHostContext()));
            reqData.setSignature();

            ApiServiceFactory.getInstance().createService(getHostContext(), reqData.getHeaders(), "basci").getIdentityInfo(reqData.encryptConent(reqData))
                    .enqueue(new BaseRespCallback<CardInfoResp>(getHostContext()) {
                @Override
                public void onSuccess(CardInfoResp result) {
                    hideLoading();
                    if (result != null) {
                        if (result.getUser_identity_type() == 2) {
                            applyCardInfo(result);
                        }
                    }
                }

                @Override
                public void onError(int code, String error) {
                    hideLoading();
                    ToastHelper.getInstance(getHostContext()).show(error);
                }
            });
        }
    }

    /**
     * Prefills submitReq from the session cache rather than from the response, so earlier uploads
     * count toward isAutoOk. The response supplies the state and the displayed images.
     */
    private void applyCardInfo(CardInfoResp cardInfoResp) {
        submitReq.setUser_identity_a(UserSession.getIdentityFront(getHostContext(), 2));
        submitReq.setUser_identity_b(UserSession.getIdentityBack(getHostContext(), 2));
        submitReq.setUser_identity_d(UserSession.getFaceImage(getHostContext(), 2));

        userIdentityState = cardInfoResp.getUser_identity_state();

        // The state picks a text and an icon resource id; for example, state 3 gives the failure
        // text and the fail icon's id. imageGetter turns the numeric image source back into that
        // drawable.
        String statu = String.format(getString(R.string.auth_statu),
                statusTexts[userIdentityState], statusIcons[userIdentityState]);
        SpannableStringBuilder ss = HtmlTextUtil.fromHtml(statu, imageGetter);

        // All three slots show the same overall state.
        frontStateView.setText(ss);
        backStateView.setText(ss);
        faceStateView.setText(ss);

        ImageLoader.getInstance(getHostActivity()).loadUrl(cardInfoResp.getUser_identity_a(), R.drawable.ic_identityau_id_n, imageWidth, imageHeight, frontImageView);
        ImageLoader.getInstance(getHostActivity()).loadUrl(cardInfoResp.getUser_identity_b(), R.drawable.ic_identityau_id2_n, imageWidth, imageHeight, backImageView);
        ImageLoader.getInstance(getHostActivity()).loadUrl(cardInfoResp.getUser_identity_d(), R.drawable.ic_identityau_selfie_n, imageWidth, imageHeight, faceImageView);
    }

    /**
     * Wraps submitAuth so it can go to the same executor as CardInfoLoadTask.
     */
    private Runnable submitRunnable = new Runnable() {
        @Override
        public void run() {
            submitAuth();
        }
    };

    /**
     * Parallel to statusIcons by index; the order 0 to 3 must match the server's state values and
     * stay aligned between both arrays.
     */
    String[] statusTexts = new String[]{
            "前往提交", "已提交", "认证成功", "认证失败"
    };
    int[] statusIcons = new int[]{
            R.drawable.ic_tabau_edit_n,
            R.drawable.ic_tabau_submit_n,
            R.drawable.ic_tabau_success_n,
            R.drawable.ic_tabau_fail_n
    };

    /**
     * Parses the img source as a resource id; a value of zero or below returns null and shows no
     * image, and a non-numeric source throws NumberFormatException.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable d = null;
            int resId = Integer.parseInt(source);
            if (resId > 0) {
                d = getResources().getDrawable(resId);
                // Html image spans need explicit bounds; the drawable's intrinsic size is used.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            return d;
        }
    };
}
