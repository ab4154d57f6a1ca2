/*
 * Draws one row of the loan-progress timeline. It fills the name and remark from a NodeStep, then
 * picks the mark and name color by comparing the step's flow number with the current step derived
 * from loanState. Steps before the current one get the done mark and dark text. The current one
 * gets the primary color and a warning mark when loanSchedule is 2. Later steps get the pending
 * mark and light gray text.
 */
package com.daldafen.sudai.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.http.model.LoanQuotaResp;

/**
 * 借款流程时间轴的一行：节点名称、节点描述、完成/当前/未到的标记，最后一行不画连接线。
 */
public class LoanVerifyItemView extends LinearLayout {

    private ImageView markView;
    private View lineView;
    private TextView nameView;
    private TextView remarkView;

    /**
     * Inflates the row layout into this LinearLayout itself and keeps its child views for
     * showStep.
     */
    public LoanVerifyItemView(Context context) {
        super(context);
        inflate(context, R.layout.layout_loan_verify_item, this);
        markView = (ImageView) findViewById(R.id.loan_verify_item_mark);
        lineView = findViewById(R.id.loan_verify_item_line);
        nameView = (TextView) findViewById(R.id.loan_verify_item_name);
        remarkView = (TextView) findViewById(R.id.loan_verify_item_remark);
    }

    /**
     * 显示一个流程节点
     *
     * @param loanState    借款状态 (0 申请, 1 确认银行卡, 2 签约, 3 放款, 4 还款中, 5 逾期, 6 已还清)
     * @param loanSchedule 进度 (0 未完成, 1 流程中, 2 逾期)
     * @param step         节点
     * @param isLast       是否最后一个节点
     */
    public void showStep(int loanState, int loanSchedule, LoanQuotaResp.QuotaFlow.NodeStep step, boolean isLast) {
        // 当前节点：状态 0..3 对应节点 1..4，还款中/逾期为节点 5，已还清时全部完成
        int current = loanState >= 6 ? 6 : Math.min(loanState + 1, 5);
        // Example: loanState 2 gives current 3, so steps 1 and 2 show done, 3 current and 4, 5
        // pending; loanState 5 gives min(6, 5) = 5; loanState 6 gives 6, so every step numbered up
        // to 5 shows done.
        int number = step.getFlow_number();

        nameView.setText(step.getFlow_name());
        remarkView.setText(step.getFlow_remark());
        if (number < current) {
            markView.setImageResource(R.drawable.ic_timeline_done_n);
            nameView.setTextColor(Color.parseColor("#333333"));
        } else if (number == current) {
            // 逾期时当前节点用警示标记
            markView.setImageResource(2 == loanSchedule ? R.drawable.ic_timeline_warning_n : R.drawable.ic_timeline_current_n);
            nameView.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            markView.setImageResource(R.drawable.ic_timeline_pending_n);
            nameView.setTextColor(Color.parseColor("#AAAAAA"));
        }
        // INVISIBLE rather than GONE keeps the line's space on the last row, so its height matches
        // the others.
        lineView.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
    }
}
