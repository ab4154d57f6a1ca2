/*
 * Collects a feedback message and posts it to the server as either a suggestion or a complaint.
 * Views are bound in onContentViewCreated, the hint text is given two clickable spans in initData,
 * and button and type taps reach onOtherClick through the listeners set in initListeners. Choosing
 * a type in the options dialog sets feedbackType, which the submit branch copies into a
 * LeaveMsgReq together with the text and session token. LeaveMsgSubmitTask sends that request
 * asynchronously; a loading indicator is shown before it runs and hidden in both callbacks, and
 * success closes the screen.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.base.adapter.CommonListAdapter;
import com.daldafen.sudai.common.base.adapter.ViewHolder;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.LeaveMsgReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：意见 页
 */
public class LeaveMsgActivity extends BaseTitleActivity {

    private Button submitButton; /**提交*/

    private EditText msgInput; /**输入信息*/

    private TextView suggestView;  /**意见输入*/

    private TextView hintView; /**提示文字*/

    private int feedbackType=0;  /**投诉：1，建议：0*/

    /**
     * Positions in this list double as type codes: initData adds the suggestion label at index 0
     * and the complaint label at index 1, so the row position tapped in the dialog is stored
     * directly as feedbackType.
     */
    private List<String> feedbackTypes = new ArrayList<>(); /* 反馈类型列表*/

    @Override
    public int getLayoutId() {
        return R.layout.activity_leave_msg;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        submitButton = (Button) contentView.findViewById(R.id.btnLeave);
        msgInput = (EditText) contentView.findViewById(R.id.et_Msg);
        suggestView = (TextView) contentView.findViewById(R.id.txtSuggest);
        hintView = (TextView) contentView.findViewById(R.id.txtHint);
    }

    @Override
    public void initData() {
        initTitleBar();
        feedbackTypes.add("建议");
        feedbackTypes.add("投诉");
        // The hint's layout text is parsed as HTML first, so the span offsets below count
        // characters of the rendered text, not of the markup.
        SpannableString ss =  new SpannableString(Html.fromHtml(hintView.getText().toString()));

        // Characters 37 to 40 (end index 41 is exclusive) open CallServiceActivity when tapped; if
        // the rendered hint is shorter than these offsets, setSpan throws an
        // IndexOutOfBoundsException.
        ss.setSpan(new ListenerSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(CallServiceActivity.class);
            }
        }), 37, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Characters 44 to 60 open the phone dialer with a fixed number filled in; ACTION_DIAL
        // only shows the dialer and does not place the call itself.
        ss.setSpan(new ListenerSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(intent);
            }
        }), 44, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        hintView.setText(ss);
        // Without LinkMovementMethod the TextView would still draw the spans but would never
        // deliver taps to their onClick.
        hintView.setMovementMethod(LinkMovementMethod.getInstance());  //设置超链接跳转

    }

    @Override
    public void loadData() {}

    @Override
    public void onReceive(Context context, String action, Intent intent) {

    }

    @Override
    public void initListeners() {
        submitButton.setOnClickListener(this);
        suggestView.setOnClickListener(this);
    }

    @Override
    public String[] getBroadcastActions() {
        return new String[0];
    }

    @Override
    public void leftClick(View view) {
        this.finish();
    }

    @Override
    public void rightClick(View view) {

    }

    @Override
    public void onOtherClick(View view) {
       // Views are matched by reference against the fields bound in onContentViewCreated, which
       // are the same objects given this activity as click listener in initListeners.
       if (view==submitButton){
           String content=msgInput.getText().toString();
           // isEmpty only rejects zero-length text, so a message made of spaces passes and is
           // sent.
           if (TextUtils.isEmpty(content)){
               ToastHelper.getInstance(getContext()).show("不能提交空的信息");
           }
           else {
               LeaveMsgReq req=new LeaveMsgReq();
               req.setFeedback_type(feedbackType);
               req.setFeedback_content(content);
               req.setToken(UserSession.getToken(getContext()));
               req.setSignature();
               showLoading(null);
               // Nothing is sent on this thread; the loading indicator shown just above stays
               // until one of LeaveMsgSubmitTask's callbacks hides it.
               ApiServiceFactory.getInstance().execute(new LeaveMsgSubmitTask(req));

           }
       }
        else if (view==suggestView){
           showOptionsDialog("请选择",feedbackTypes);
       }
    }

    /**
     * Fills the shared list dialog layout with one row per entry of list and puts title in
     * dialog_txt_desc; tapping a row dismisses the dialog and applies that choice.
     */
    private void showOptionsDialog(String title, List<String> list) {
        View dialogView = View.inflate(getContext(), R.layout.layout_common_list_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getContext());
        // The OK button is hidden, so a type can only be chosen by tapping a row.
        dialogView.findViewById(R.id.dialog_btn_ok).setVisibility(View.GONE);
        ListView dialogListView = (ListView) dialogView.findViewById(R.id.dialog_list);
        dialogListView.setAdapter(new CommonListAdapter<String>(dialogListView, R.layout.layout_choose_item) {
            @Override
            public void convert(ViewHolder holder, String item, boolean scrolling) {
                holder.setText(R.id.tv_choose_item, item);
            }
        });

        ((CommonListAdapter) dialogListView.getAdapter()).addItems(list);
        dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // The chosen label is shown as the hint rather than as text, so any text already
                // in the view would cover it.
                suggestView.setHint(feedbackTypes.get(position));
                feedbackType=position;
                // Only codes 0 and 1 exist, matching the two list entries; the submit button label
                // follows the chosen type.
                if (feedbackType==1){
                    submitButton.setText("提交投诉");
                }
                else if (feedbackType==0){
                    submitButton.setText("提交建议");
                }
            }
        });

        dialog.setView(dialogView)
                .setText(R.id.dialog_txt_desc, title)
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }
    /**
     * 定义span
     */
    class ListenerSpan extends ClickableSpan{

        /**
         * Runs the handler given at construction, letting each span in initData carry its own
         * click action.
         */
        private final View.OnClickListener listener;

        public ListenerSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super.updateDrawState is not called, so the span only sets the orange color and does
            // not get ClickableSpan's default link styling such as the underline.
            ds.setColor(Color.parseColor("#FF6600"));
        }
    }

    /**
     * 提交
     */
    class  LeaveMsgSubmitTask implements Runnable{
        /**
         * Built and signed in onOtherClick before this task is created.
         */
        LeaveMsgReq req;
        public LeaveMsgSubmitTask(LeaveMsgReq request) {
            req=request;
        }

        @Override
        public void run() {
            // The service is created from the request's headers and "basci", and the request body
            // is whatever encryptConent returns for req.
            ApiServiceFactory.getInstance().createService(
                    getContext(),
                    req.getHeaders(),
                    "basci")
                    .submitFeedback(req.encryptConent(req))
                    .enqueue(new BaseRespCallback(getApplicationContext()) {
                @Override
                public void onSuccess(Object result) {
                    hideLoading();
                    ToastHelper.getInstance(getContext()).show("信息提交成功，谢谢你的反馈！");
                    // Closing happens only on success; on error the screen stays open with the
                    // typed text kept, so the user can resend.
                    finish();
                }

                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    ToastHelper.getInstance(getContext()).show(message);
                }
            });
        }
    }


}
