/*
 * Turns Retrofit results that wrap a BaseResp into two callbacks: onSuccess for business code 1
 * and onError otherwise. Code 40009 takes a separate path that asks the user to log in again.
 * Callbacks arrive on the main thread through RetrofitProvider's executor, so a dialog or toast
 * can be shown directly. After handling, the call is cancelled, and any exception thrown by the
 * subclass callbacks is caught and printed rather than passed on.
 */
package com.daldafen.sudai.common.http;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.http.model.base.BaseResp;
import com.daldafen.sudai.common.account.LoginRequester;
import com.daldafen.sudai.common.log.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseRespCallback<T> implements Callback<BaseResp<T>> {

    /**
     * Used for the relogin dialog, the toast and logout; the dialog path needs it to be an
     * Activity.
     */
    private Context context;

    private static String defaultErrorMessage = "获取数据失败,请检测网络是否正常";

    public BaseRespCallback(Context context) {
        this.context = context;
    }

    /**
     * A non-2xx status or empty body reports the HTTP status code with the generic message; a 2xx
     * body reports its own code and msg. For 40009, onError is called only if the dialog could not
     * be built, e.g. when context is not an Activity.
     */
    @Override
    public void onResponse(Call<BaseResp<T>> call, Response<BaseResp<T>> response) {
        try {
            // A call the caller has already cancelled gets no callback at all.
            if (!call.isCanceled()) {
                if (response.isSuccessful() && null != response.body()) {
                    BaseResp<T> resp = response.body();
                    Logger.debug("Response : " + resp.toString());
                    if (1 == resp.getCode()) {
                        onSuccess(resp.getData());
                    } else if (40009 == resp.getCode()) {
                        // 40009: login session expired
                        try {

                            showReloginDialog();
                        } catch (Exception e) {
                            LoginRequester.getInstance(context).logout();

                            ToastHelper.getInstance(context).show("登录超时，请重新登录！");
                            onError(resp.getCode(), resp.getMsg());
                        }

                    } else {
                        onError(resp.getCode(), resp.getMsg());
                    }
                } else {
                    onError(response.code(), defaultErrorMessage);
                    Logger.log("ERROR : " + response.code() + " " + response.message());
                }
            }
            call.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Transport failures such as timeouts report code -1, which is distinct from the HTTP status
     * codes that onResponse passes.
     */
    @Override
    public void onFailure(Call<BaseResp<T>> call, Throwable throwable) {
        try {
            if (!call.isCanceled()) {
                onError(-1, defaultErrorMessage);
                Logger.log("ERROR : -1 " + throwable.getLocalizedMessage());
            }
            call.cancel();
        } catch (Exception e) {
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onError(int code, String errMsg);

    /**
     * Throws when context is not an Activity, so onResponse falls back to logout, toast and
     * onError; on an Activity, pressing OK dismisses the dialog and logs out.
     */
    private void showReloginDialog() {
        if (context instanceof Activity) {
            View view = View.inflate(context, AppResources.Layout.layout_common_txt_btn_dialog, null);
            final DialogBuilder dialog = DialogBuilder.create(context);
            dialog.setView(view)
                    .setText(AppResources.Id.dialog_txt_desc, "登录超时，请重新登录！")
                    .setOnClickListener(AppResources.Id.dialog_btn_ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    LoginRequester.getInstance(context).logout();
                                }
                            });
        } else {
            throw new RuntimeException("Dialog 必须在Activity中显示");
        }
    }
}
