/*
 * Implements the FAQ screen: an ExpandableListView fed by QuestionAdapter, three shortcut buttons
 * that open HelperWebActivity, and a right title button that opens CallServiceActivity.
 * loadData shows a loading indicator and runs QuestionLoader on the factory's executor.
 * QuestionLoader posts a signed request and, on success, hands the returned items to the adapter.
 * The expand and collapse listeners keep at most one group open and keep the adapter told which
 * one it is.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.QuestionResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.ui.widget.QuestionAdapter;

public class QuestionActivity extends BaseTitleActivity {

    private ExpandableListView questionListView;
    private QuestionAdapter questionAdapter;
    private Button loanRaiderButton;
    private Button authRaiderButton;
    private Button repayRaiderButton;

    @Override
    public int getLayoutId() {
        return R.layout.layout_question;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        questionListView = (ExpandableListView) contentView.findViewById(R.id.elv);
        loanRaiderButton = (Button) contentView.findViewById(R.id.btnQ1);
        authRaiderButton = (Button) contentView.findViewById(R.id.btnQ2);
        repayRaiderButton = (Button) contentView.findViewById(R.id.btnQ3);
        questionAdapter = new QuestionAdapter(this);
        questionListView.setAdapter(questionAdapter);
        // A null indicator removes the default expand arrow, so the adapter's group views alone
        // show the state.
        questionListView.setGroupIndicator(null);
    }

    @Override
    public void setupTitle() {
        setTitleText("常见问题");
        showRightButton();
        setRightText("联系客服");
    }

    /**
     * Starts the question download. The loading indicator is shown first so that either callback
     * in QuestionLoader can dismiss it.
     */
    @Override
    public void loadData() {
        showLoading(null);
        ApiServiceFactory.getInstance().execute(new QuestionLoader());
    }

    @Override
    public void initListeners() {
        questionListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                int count = questionListView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (i != groupPosition) {
                        questionListView.collapseGroup(i);
                    }
                }
                questionAdapter.setExpandedGroup(groupPosition);
            }
        });
        questionListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // -1 means no group is expanded.
                questionAdapter.setExpandedGroup(-1);
            }
        });
        loanRaiderButton.setOnClickListener(this);
        authRaiderButton.setOnClickListener(this);
        repayRaiderButton.setOnClickListener(this);
    }

    @Override
    public String[] getBroadcastActions() {
        return new String[0];
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {

    }

    @Override
    public void leftClick(View leftView) {
        finish();
    }

    @Override
    public void rightClick(View rightView) {
        openActivity(CallServiceActivity.class);
    }

    @Override
    public void onOtherClick(View otherView) {
        // Each button passes its own KEY_RAIDER_TYPE value (100, 101, 102) to the same
        // HelperWebActivity. An ID that matches none of them is ignored.
        int id = otherView.getId();
        if (loanRaiderButton.getId() == id) {
            openActivity(HelperWebActivity.class, "KEY_RAIDER_TYPE", 100);
        } else if (authRaiderButton.getId() == id) {
            openActivity(HelperWebActivity.class, "KEY_RAIDER_TYPE", 101);
        } else if (repayRaiderButton.getId() == id) {
            openActivity(HelperWebActivity.class, "KEY_RAIDER_TYPE", 102);
        }
    }

    /**
     * Inner class so its callbacks can reach the adapter and the loading indicator. The request
     * carries only the session token and signature, with no other fields.
     */
    class QuestionLoader implements Runnable {
        @Override
        public void run() {
            HeaderReq request = new HeaderReq();
            request.setToken(UserSession.getToken(getContext()));
            request.setSignature();
            ApiServiceFactory.getInstance().createService(getContext(), request.getHeaders(), "basci")
                    .fetchQuestions(request.encryptConent(request)).enqueue(new BaseRespCallback<QuestionResp>(getContext()) {
                @Override
                public void onSuccess(QuestionResp data) {
                    hideLoading();
                    // Assumes data is non-null on success. The adapter's contents are replaced by
                    // the response's item list.
                    questionAdapter.setItems(data.getItem());
                }

                @Override
                public void onError(int errno, String errstr) {
                    hideLoading();
                    // The indicator is dismissed on both paths, so a failed load does not leave it
                    // showing; the server's error text is shown.
                    ToastHelper.getInstance(getContext()).show(errstr);
                }
            });

        }
    }
}
