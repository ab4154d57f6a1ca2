/*
 * Shows locally stored push messages in a pageable list and syncs new server messages into the
 * database. fetchPushMessages is started once from initHandler on the ApiServiceFactory executor
 * and enqueues the push-list request. On success, PushSyncTask compares the remote items with
 * local rows by push id in the background, saves the new ones and calls loadMessages. loadMessages
 * replaces the shared messages list and messageCount and posts the first rows, and loadPage later
 * slices further pages from that same list, so paging depends on a prior load. Pull-to-refresh and
 * the DB_DATA_CHANGED broadcast also reload from the database.
 */
package com.daldafen.sudai.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.adapter.ViewHolder;
import com.daldafen.sudai.common.base.fragment.BaseXListViewFragment;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.TaskExecutor;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.db.DatabaseHelper;
import com.daldafen.sudai.common.db.model.MessageTable;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.PushResq;
import com.daldafen.sudai.common.http.model.base.HeaderReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MsgCenterFragment extends BaseXListViewFragment<MessageTable> {
    /**
     * Full result of the last database query; loadPage copies page slices out of it.
     */
    private List<MessageTable> messages = new ArrayList<>();
    /**
     * Size of messages at the last load; loadPage uses it as the paging bound.
     */
    private int messageCount;
    /**
     * Title background colors chosen in convert by a keyword in the title; index 3 is used when no
     * keyword matches.
     */
    private final int[] titleColors = new int[]{R.color.colorPrimary, R.color.auth_title_option, R.color.colorPrimaryDark, R.color.auth_title_bg};

    @Override
    public int getItemLayoutId() {
        return R.layout.layout_msg_center_item;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The gap between items is the dp16 dimension, and the divider itself is transparent.
        getListView().setDividerHeight((int) getContext().getResources().getDimension(R.dimen.dp16));

        // The loading state stays on until data is first posted.
        setLoading(true);
    }

    @Override
    public void initHandler() {
        super.initHandler();

        // The request is started from the factory's executor, not directly on this thread.
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchPushMessages();
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Refresh rereads the database and does not call the server.
        loadMessages(10);
    }

    @Override
    public void loadPage(int currentPage, int pageSize) {
        // Page 1 always passes, and later pages pass only if items remain beyond the earlier
        // pages. Example: with 25 messages and a page size of 10, page 3 passes (25 > 20) but page
        // 4 fails (25 > 30 is false).
        if (1 == currentPage || messageCount > (currentPage - 1) * pageSize) {
            int end = currentPage * pageSize;
            int start = (currentPage - 1) * pageSize;
            List<MessageTable> subMessages = new ArrayList<>();
            // The last partial page stops at messageCount; with 25 messages, page 3 copies indexes
            // 20 to 24.
            if (messageCount <= end) {
                for (int i = start; i < messageCount; i++) {
                    subMessages.add(messages.get(i));
                }
            } else {
                for (int i = start; i < end; i++) {
                    subMessages.add(messages.get(i));
                }
            }
            showMessages(subMessages);
        } else {
            // No items remain, so the list is marked complete and null is posted to end the
            // load-more state.
            setAllDataLoaded(true);
            postData(null);
        }
    }

    @Override
    public void convert(ViewHolder viewHolder, final MessageTable msgItem, boolean isLastItem) {
        // A "T" separator becomes a space; otherwise any text from the first dot on is dropped, so
        // "10:00:00.123" shows as "10:00:00". A value with both a T and a dot keeps its fraction,
        // because the first branch wins.
        final String time;
        if (msgItem.getTime().contains("T")) {
            time = msgItem.getTime().replace("T", " ");
        } else if (msgItem.getTime().contains(".")) {
            time = msgItem.getTime().substring(0, msgItem.getTime().indexOf("."));
        } else {
            time = msgItem.getTime();
        }

        viewHolder.setText(R.id.msg_center_msg_title, msgItem.getTitle())
                .setText(R.id.msg_center_msg_content, msgItem.getMessage())
                .setText(R.id.msg_center_msg_time, time);

        // Keywords are tested in order, so a title containing both 借款 and 认证 gets the first color;
        // the detail link is hidden in every branch.
        if (msgItem.getTitle().contains("借款")) {
            viewHolder.setBackgroundRes(R.id.msg_center_msg_title, titleColors[0]).setVisible(R.id.msg_center_see_detail, false);
        } else if (msgItem.getTitle().contains("认证")) {
            viewHolder.setBackgroundRes(R.id.msg_center_msg_title, titleColors[1]).setVisible(R.id.msg_center_see_detail, false);
        } else if (msgItem.getTitle().contains("活动")) {
            viewHolder.setBackgroundRes(R.id.msg_center_msg_title, titleColors[2]).setVisible(R.id.msg_center_see_detail, false);
        } else {
            viewHolder.setBackgroundRes(R.id.msg_center_msg_title, titleColors[3]).setVisible(R.id.msg_center_see_detail, false);
        }
    }

    @Override
    public void onItemClicked(MessageTable data) {

    }

    /**
     * A long press asks for confirmation before deleting, and a plain click does nothing.
     */
    @Override
    public void onItemLongClicked(final MessageTable data) {
        confirmDelete(data);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public String[] getBroadcastActions() {
        return new String[]{"DB_DATA_CHANGED"};
    }

    @Override
    public void onReceive(Context context, final String action, Intent intent) {
        // The broadcast is ignored while the fragment is inactive.
        if (isActive() && action.equals("DB_DATA_CHANGED")) {
            loadMessages(10);
        }
    }

    /**
     * Requeries all rows and resets the paging source, then posts the whole list when it has at
     * most maxRows rows; otherwise it posts only the first ten.
     */
    private void loadMessages(int maxRows) {
        messages = DatabaseHelper.getInstance(getContext()).query(MessageTable.class);
        messageCount = messages.size();
        if (messages.size() <= maxRows) {
            postData(messages);
        } else {
            final List<MessageTable> subMessages = new ArrayList<>();
            for (int i = 0; i < 10; i++) {
                subMessages.add(messages.get(i));
            }
            postData(subMessages);
        }
    }

    /**
     * Posts a page and then broadcasts LIST_DATA_CHANGED.
     */
    private void showMessages(List<MessageTable> messages) {
        postData(messages);
        LocalBroadcaster.getInstance(getContext()).send(new Intent("LIST_DATA_CHANGED"));
    }

    /**
     * The OK button dismisses the dialog and then deletes; Cancel only dismisses.
     */
    private void confirmDelete(final MessageTable data) {
        final View view = View.inflate(getContext(), R.layout.layout_common_txt_2btn_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getContext());
        dialog.setView(view).setText(R.id.dialog_txt_desc, getString(R.string.delete_this_msg_str))
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteMessage(data);
                    }
                }).setOnClickListener(R.id.dialog_btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Removes the row from storage and from the adapter; messages and messageCount keep their old
     * contents until the next loadMessages.
     */
    private void deleteMessage(MessageTable data) {
        DatabaseHelper.getInstance(getContext()).delete(data);
        getAdapter().removeItem(data);
    }

    private void fetchPushMessages() {
        // The request headers carry a signature and the session token.
        HeaderReq req = new HeaderReq();
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));
        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci").getPushList()
                .enqueue(new BaseRespCallback<PushResq>(getContext()) {
            @Override
            public void onSuccess(PushResq pushResult) {
                // The diff and the save run in PushSyncTask through TaskExecutor.
                TaskExecutor.execute(new PushSyncTask(pushResult));
            }

            @Override
            public void onError(int code, String message) {
                // On failure only the server message is shown, and the list keeps its current
                // rows.
                ToastHelper.getInstance(MsgCenterFragment.this.getContext()).show(message);
            }
        });
    }

    /**
     * Raw AsyncTask: doInBackground computes the unsaved messages, and onPostExecute saves them
     * and reloads the list.
     */
    private class PushSyncTask extends AsyncTask {

        private PushResq pushResult;

        public PushSyncTask(PushResq pushResult) {
            this.pushResult = pushResult;
        }

        @Override
        protected Object doInBackground(Object[] objs) {
            return loadAndDiff(objs);
        }

        // Returns the pushed messages that are not stored locally yet.
        protected List<MessageTable> loadAndDiff(Object... args) {
            // Local rows are sorted by numeric push id so that the binarySearch below can look
            // them up.
            List<MessageTable> localMsgs = DatabaseHelper.getInstance(getContext()).queryAll(MessageTable.class);
            Collections.sort(localMsgs, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByPushId((MessageTable) o1, (MessageTable) o2);
                }

                public int compareByPushId(MessageTable o1, MessageTable o2) {
                    // Returns 1 when o1's id is numerically greater than or equal to o2's, else
                    // -1; an id that fails to parse also yields -1. Example: "7" vs "3" gives 1,
                    // and "x" vs "3" gives -1.
                    int result = -1;
                    try {
                        if (Integer.parseInt(o1.getPushid()) >= Integer.parseInt(o2.getPushid())) {
                            result = 1;
                        }
                    } catch (Exception e) {
                    }
                    return result;
                }
            });

            List<PushResq.ItemBean> remoteMsgs = pushResult.getItem();
            List<MessageTable> newMsgs = new ArrayList<>();
            MessageTable newMsg;
            for (PushResq.ItemBean msg : remoteMsgs) {
                // The search passes no comparator, so it uses MessageTable's own ordering; a
                // negative result means no local row matched, and the item is copied into a new
                // row.
                if (Collections.binarySearch(localMsgs, new MessageTable(String.valueOf(msg.getPush_id()))) < 0) {
                    newMsg = new MessageTable();
                    newMsg.setPushid(String.valueOf(msg.getPush_id()));
                    newMsg.setTitle(msg.getPush_title());
                    newMsg.setMessage(msg.getPush_msg());
                    newMsg.setTime(msg.getPush_time());
                    newMsgs.add(newMsg);
                }
            }

            return newMsgs;
        }

        @Override
        protected void onPostExecute(Object messages) {
            onSaveResult((List<MessageTable>) messages);
        }

        protected void onSaveResult(List<MessageTable> newMsgs) {
            // Passes the list to AsyncTask's own onPostExecute before handling it.
            super.onPostExecute(newMsgs);

            // Saves only when there are new messages; the reload below runs either way.
            if (null != newMsgs && !newMsgs.isEmpty()) {
                DatabaseHelper.getInstance(getContext()).save(newMsgs);
            }

            loadMessages(10);
        }
    }
}
