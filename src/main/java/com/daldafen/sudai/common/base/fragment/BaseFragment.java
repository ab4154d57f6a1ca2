/*
 * Builds each fragment's root from fragment_base, inflating the subclass layout into the content
 * stub and leaving the loading and status overlays as stubs until first needed. The helpers show
 * and hide those overlays over the content with the same rules as BaseTitleActivity.
 */
package com.daldafen.sudai.common.base.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.daldafen.sudai.common.AppResources;

/**
 * 页面片段的基类: fragment_base 里放 getLayoutId() 的内容, 内容之上是状态页和加载提示
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;
    private View contentView;
    private View loadingView;
    private TextView loadingMsgView;
    private View statusView;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(AppResources.Layout.fragment_base, container, false);
        ViewStub contentStub = (ViewStub) rootView.findViewById(AppResources.Id.content_sub);
        contentStub.setLayoutResource(getLayoutId());
        contentView = contentStub.inflate();
        // A new root has fresh, uninflated stubs, so overlay references from an earlier view are
        // dropped; otherwise they would point into the destroyed view.
        loadingView = null;
        statusView = null;
        return rootView;
    }

    /**
     * getLayoutId() 的根 View
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * 显示加载提示; msg 为 null 时显示默认文字, 为空串时只显示转圈
     */
    public void showLoading(String msg) {
        if (loadingView == null) {
            // Looked up in rootView, which is null before onCreateView, so these helpers need the
            // view to exist.
            loadingView = ((ViewStub) rootView.findViewById(AppResources.Id.loading_sub)).inflate();
            loadingMsgView = (TextView) loadingView.findViewById(AppResources.Id.loading_msg);
        }
        String text = msg == null ? "正在加载..." : msg;
        loadingMsgView.setText(text);
        loadingMsgView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载提示; 没有显示时什么也不做
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 用状态页盖住内容; type 非 0 时显示失败图片, msg 为空时不显示文字
     */
    public void showStatusView(int type, String msg) {
        if (statusView == null) {
            statusView = ((ViewStub) rootView.findViewById(AppResources.Id.failure_sub)).inflate();
        }
        // type 0 hides the image, and an empty or null msg hides the text.
        statusView.findViewById(AppResources.Id.failure_img).setVisibility(type != 0 ? View.VISIBLE : View.GONE);
        TextView msgView = (TextView) statusView.findViewById(AppResources.Id.failure_msg);
        msgView.setText(msg);
        msgView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        statusView.setVisibility(View.VISIBLE);
    }

    public void showContentView() {
        if (statusView != null) {
            statusView.setVisibility(View.GONE);
        }
        // contentView is checked because this may be called before onCreateView sets it.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }
}
