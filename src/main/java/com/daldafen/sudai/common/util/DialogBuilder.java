/*
 * Wraps a Dialog using the custom_dialog style around a View supplied by the caller. setView and
 * show(View, float) both display the dialog, and the other setters look up children of that view
 * by id, so they work only after one of those two has been called.
 */
package com.daldafen.sudai.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.daldafen.sudai.common.AppResources;

/**
 * 自定义内容的对话框: 每个设置内容的方法(setView/show(View, float))都会显示对话框
 */
public class DialogBuilder {

    private final Dialog dialog;

    /**
     * Null until setView runs; findView and every setter that uses it depend on this field.
     */
    private View contentView;

    private DialogBuilder(Context context) {
        dialog = new Dialog(context, AppResources.Style.custom_dialog);
    }

    public static DialogBuilder create(Context context) {
        return new DialogBuilder(context);
    }

    /**
     * 设置内容并显示
     */
    public DialogBuilder setView(View view) {
        contentView = view;
        dialog.setContentView(view);
        dialog.show();
        return this;
    }

    /**
     * 设置内容并显示, 窗口宽度为屏幕宽度乘以 widthRatio
     */
    public DialogBuilder show(View view, float widthRatio) {
        setView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is applied after the dialog is already showing; a 1080 px screen with ratio
        // 0.8 gives 864 px.
        params.width = (int) (DensityUtil.getScreenWidth(dialog.getContext()) * widthRatio);
        dialog.getWindow().setAttributes(params);
        return this;
    }

    /**
     * The id must refer to a TextView, because the view that is found is cast to one.
     */
    public DialogBuilder setText(int viewId, CharSequence text) {
        ((TextView) findView(viewId)).setText(text);
        return this;
    }

    public DialogBuilder setGravity(int viewId, int gravity) {
        ((TextView) findView(viewId)).setGravity(gravity);
        return this;
    }

    public DialogBuilder setOnClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    public View findView(int viewId) {
        return contentView.findViewById(viewId);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
