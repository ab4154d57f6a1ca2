/*
 * Shows a loan agreement passed in as a serializable ContractResp extra, rendering its HTML text
 * with Html.fromHtml in a TextView under a fixed title.
 */
package com.daldafen.sudai.ui.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.http.model.ContractResp;

/**
 * 电子合同：显示 SignActivity 传来的合同 ("KEY_XY_RESP", ContractResp) 的借款协议正文
 */
public class EContarctActivity extends BaseTitleActivity {

    private TextView contractView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_e_contract;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        initTitleBar();
        setTitleText("借款协议");
        contractView = (TextView) contentView.findViewById(R.id.e_contract_content);
    }

    @Override
    public void initHandler() {
        // If the extra is missing or has no agreement text, the view keeps its layout content and
        // nothing throws. HTML tags become styled spans rather than being shown as literal markup.
        ContractResp contractResp = (ContractResp) getIntent().getSerializableExtra("KEY_XY_RESP");
        if (contractResp != null && contractResp.getLoan_agreement() != null) {
            contractView.setText(Html.fromHtml(contractResp.getLoan_agreement()));
        }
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

    }
}
