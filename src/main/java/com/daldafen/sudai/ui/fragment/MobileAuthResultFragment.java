/*
 * Renders the outcome of a carrier auth from its arguments. A task id of "error" means failure:
 * the passed message and a retry button are shown, and the button returns the host to tab 0. Any
 * other id shows success, and the button closes the host activity.
 */
package com.daldafen.sudai.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.fragment.BaseDataFragment;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.ui.activity.MobileAuthActivity;

/**
 * 运营商认证 结果界面（成功，或者显示失败原因）
 */
public class MobileAuthResultFragment extends BaseDataFragment {

    private TextView resultText;
    private TextView messageText;
    private Button actionButton;

    private boolean failed; // KEY_AUTH_TASK_ID 为 "error" 时认证失败

    public static MobileAuthResultFragment newInstance(Bundle args) {
        MobileAuthResultFragment fragment = new MobileAuthResultFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mobile_auth_result;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        resultText = (TextView) rootView.findViewById(R.id.txt_auth_result);
        messageText = (TextView) rootView.findViewById(R.id.txt_auth_message);
        actionButton = (Button) rootView.findViewById(R.id.do_action_result);
    }

    @Override
    public void initData() {
        String taskId = getArguments().getString("KEY_AUTH_TASK_ID");
        // A null id, or any id other than "error", counts as success.
        failed = "error".equals(taskId);
        if (failed) {
            String message = getArguments().getString("KEY_AUTH_TASK_MESSAGE");
            resultText.setText("手机认证失败");
            // Falls back to a fixed hint when no failure message was passed.
            messageText.setText(TextUtils.isEmpty(message) ? "认证未完成，请重新认证" : message);
            actionButton.setText("重新认证");
        } else {
            resultText.setText("手机认证成功");
            messageText.setText("您的手机运营商信息已认证");
            actionButton.setText("完成");
            // A null id means the screen was opened without a fresh task, so no refresh broadcast
            // is sent.
            if (taskId != null) {
                // 本次认证刚完成，刷新认证状态
                LocalBroadcaster.getInstance(getHostContext()).send(new Intent("REFRESH_STATE_CHANGED"));
            }
        }
    }

    @Override
    public void initListeners() {
        actionButton.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == actionButton.getId()) {
            // Retry opens the init tab with empty arguments, so it starts from scratch.
            if (failed) {
                ((MobileAuthActivity) getHostActivity()).showTab(new Bundle(), 0);
            } else {
                getHostActivity().finish();
            }
        }
    }
}
