/*
 * Hub screen with three rows, each of which opens another activity through openActivity. The back
 * button in the title bar closes the hub.
 */
package com.daldafen.sudai.ui.activity;

import android.view.View;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;

/**
 * Description：帮助中心 页（常见问题、意见反馈、联系客服）
 */
public class HelpCenterActivity extends BaseTitleActivity {

    /**
     * These rows are set in onContentViewCreated and must exist before initListeners registers
     * clicks on them.
     */
    private View questionView;
    private View leaveMsgView;
    private View callServiceView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_center;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        questionView = contentView.findViewById(R.id.help_center_question);
        leaveMsgView = contentView.findViewById(R.id.help_center_leave_msg);
        callServiceView = contentView.findViewById(R.id.help_center_call_service);
    }

    @Override
    public void initListeners() {
        questionView.setOnClickListener(this);
        leaveMsgView.setOnClickListener(this);
        callServiceView.setOnClickListener(this);
    }

    @Override
    public void leftClick(View leftView) {
        finish();
    }

    @Override
    public void rightClick(View rightView) {

    }

    /**
     * Clicks are matched by comparing the view against the three rows saved earlier, so a click on
     * any other view does nothing.
     */
    @Override
    public void onOtherClick(View otherView) {
        if (otherView == questionView) {
            openActivity(QuestionActivity.class);
        } else if (otherView == leaveMsgView) {
            openActivity(LeaveMsgActivity.class);
        } else if (otherView == callServiceView) {
            openActivity(CallServiceActivity.class);
        }
    }
}
