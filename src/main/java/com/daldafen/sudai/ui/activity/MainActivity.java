/*
 * Builds the home screen from a title, a message button, and a bottom bar inflated from resource
 * arrays. The bar switches among three fragments that are kept by tag and shown or hidden rather
 * than recreated. At startup it shows the first tab, asks listeners to refresh if a user is logged
 * in, and checks for an update in the background. The nested LoanTabFragment swaps its inner panel
 * on local broadcasts, and QuotaFragment lists quotas or a pending loan.
 */
package com.daldafen.sudai.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.AppResources;
import com.daldafen.sudai.common.base.activity.BaseActivity;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.LoanQuotaResp;
import com.daldafen.sudai.common.http.model.Update;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.login.LoginManager;
import com.daldafen.sudai.common.update.UpdateManager;
import com.daldafen.sudai.common.util.ActivityLauncher;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.ui.fragment.AuthFragment;
import com.daldafen.sudai.ui.fragment.LoanRePaymentFragment;
import com.daldafen.sudai.ui.fragment.LoanVerifyFragment;
import com.daldafen.sudai.ui.fragment.MyFragment;

import java.util.List;

/**
 * 首页: 底部 借款 / 认证 / 我的 三个标签, 标题栏消息图标打开消息中心 (未登录时先登录), 连按两次返回退出, 启动时检查更新
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment tags, one per bottom tab in display order. showTab uses the index to find, add or
     * hide the matching fragment.
     */
    private static final String[] TAB_TAGS = {"tab_loan", "tab_auth", "tab_my"};

    private TextView titleView;
    private LinearLayout tabBar;
    private String[] tabLabels;
    /**
     * -1 means no tab is shown yet, so the first showTab(0) is never skipped by the same-tab
     * check.
     */
    private int currentTab = -1;
    /**
     * Time of the last back press that only showed the exit hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long lastBackTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LoginManager.getInstance(this);

        titleView = (TextView) findViewById(R.id.main_title);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        findViewById(R.id.main_msg_btn).setOnClickListener(this);

        // Labels and icons are read as parallel arrays by index, so both resources need the same
        // order. Each item's tag holds its index for onClick.
        tabLabels = getResources().getStringArray(AppResources.ArrayRes.bottom_tab_labels);
        TypedArray icons = getResources().obtainTypedArray(AppResources.ArrayRes.bottom_tab_resids);
        for (int i = 0; i < tabLabels.length; i++) {
            View item = LayoutInflater.from(this).inflate(AppResources.Layout.layout_bottom_tab_item, tabBar, false);
            ((ImageView) item.findViewById(AppResources.Id.indicate_img)).setImageResource(icons.getResourceId(i, 0));
            ((TextView) item.findViewById(AppResources.Id.item_name)).setText(tabLabels[i]);
            item.setTag(i);
            item.setOnClickListener(this);
            tabBar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        icons.recycle();
        // The bar must hold at least TAB_TAGS.length items, since showTab selects its children by
        // the same indices.
        showTab(0);

        if (UserSession.isLogin(this)) {
            // Sent only for a logged-in user, so receivers reload their state at startup.
            LocalBroadcaster.getInstance(this).send(new Intent("REFRESH_STATE_CHANGED"));
        }
        checkUpdate();
    }

    @Override
    public void onClick(View v) {
        // Logged in, the button opens the message center directly. Otherwise it starts login and
        // passes the message center's class name under KEY_ACTIVITY_CLASS.
        if (v.getId() == R.id.main_msg_btn && UserSession.isLogin(this)) {
            ActivityLauncher.getInstance(this).open(MsgCenterActivity.class);
        } else if (v.getId() == R.id.main_msg_btn) {
            ActivityLauncher.getInstance(this).start(LoginActivity.class, "KEY_ACTIVITY_CLASS", MsgCenterActivity.class.getName());
        } else if (v.getTag() instanceof Integer) {
            showTab((Integer) v.getTag());
        }
    }

    private void showTab(int index) {
        if (index == currentTab) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Example: switching from tab 0 to tab 2 hides the loan fragment, adds tab_my on first use
        // or shows it later, and marks only the third item selected. Hidden fragments keep their
        // views.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment f = fm.findFragmentByTag(TAB_TAGS[i]);
            if (i == index) {
                if (null == f) {
                    ft.add(R.id.main_container, createTab(i), TAB_TAGS[i]);
                } else {
                    ft.show(f);
                }
            } else if (null != f) {
                ft.hide(f);
            }
            tabBar.getChildAt(i).setSelected(i == index);
        }
        ft.commitAllowingStateLoss();
        currentTab = index;
        titleView.setText(tabLabels[index]);
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new LoanTabFragment();
            case 1:
                return new AuthFragment();
            default:
                return new MyFragment();
        }
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses within 2000 ms exit. Presses at 10,000 and 11,500 ms finish the activity; a
        // second press at 12,500 ms only shows the hint again.
        if (now - lastBackTime < 2000) {
            finish();
        } else {
            lastBackTime = now;
            ToastHelper.getInstance(this).show(getString(AppResources.Strings.back_exit_tips));
        }
    }

    private void checkUpdate() {
        final UpdateManager updateManager = UpdateManager.getInstance(getApplicationContext());
        // The check returns its result synchronously, so it runs on the executor. Any exception is
        // printed and dropped, so a failed check shows nothing.
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Update update = updateManager.checkUpdate();
                    // A dialog appears only when a reply exists and isOlderThan reports the app
                    // older than upgrade_version. The dialog is posted back to the UI thread.
                    if (null != update && updateManager.isOlderThan(update.getUpgrade_version())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(update);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showUpdateDialog(Update update) {
        // The result can arrive after the user has left, so a finishing activity gets no dialog.
        if (isFinishing()) return;
        View view = View.inflate(this, AppResources.Layout.layout_common_txt_btn_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(this);
        dialog.setView(view)
                .setText(AppResources.Id.dialog_txt_desc, getString(R.string.update_dialog_str,
                        update.getUpgrade_name(), update.getUpgrade_content()))
                .setOnClickListener(AppResources.Id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 借款标签: 按 "LOAN_STATE_CHANGED" 的 "KEY_LOAN_STATE_CHANGED_TYPE" (UIType) 切换面板, 登录状态变化时回到审核进度
     */
    public static class LoanTabFragment extends Fragment {

        /**
         * The loan-state action takes its panel type from the extra, defaulting to LOAN_STEP.
         * USER_DATA_CHANGED always resets the panel to LOAN_STEP.
         */
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("LOAN_STATE_CHANGED".equals(intent.getAction())) {
                    showPanel(intent.getIntExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_STEP.value()));
                } else {
                    showPanel(UIType.LOAN_STEP.value());
                }
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registered in onCreate and removed in onDestroy, so the receiver lives as long as
            // the fragment instance, not just its view.
            IntentFilter filter = new IntentFilter("LOAN_STATE_CHANGED");
            filter.addAction("USER_DATA_CHANGED");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_loan_tab, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Only a fresh view gets the default panel. After recreation, the child fragment
            // manager restores the previous panel, which this call would otherwise replace.
            if (null == savedInstanceState) showPanel(UIType.LOAN_STEP.value());
        }

        @Override
        public void onDestroy() {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            super.onDestroy();
        }

        private void showPanel(int type) {
            // Broadcasts can arrive while the fragment is not attached; in that case the panel
            // switch is skipped.
            if (!isAdded()) return;
            Fragment panel;
            // REPAYMENT shows the repayment panel, LOANS the quota list, LIMIT the frozen notice,
            // and any other type the verification panel.
            if (type == UIType.LOAN_REPAYMENT.value()) {
                panel = new LoanRePaymentFragment();
            } else if (type == UIType.LOAN_LOANS.value()) {
                panel = QuotaFragment.create(false);
            } else if (type == UIType.LOAN_LIMIT.value()) {
                panel = QuotaFragment.create(true);
            } else {
                panel = new LoanVerifyFragment();
            }
            // Replace keeps a single panel in the container. State loss is allowed because
            // broadcasts may arrive after the state has been saved.
            getChildFragmentManager().beginTransaction().replace(R.id.loan_tab_container, panel).commitAllowingStateLoss();
        }
    }

    /**
     * 额度面板 (点击额度去申请; 有未完成的申请时只列出它, 点击去详情) 或冻结提示
     */
    public static class QuotaFragment extends Fragment implements View.OnClickListener {

        private LinearLayout quotaContainer;

        /**
         * The frozen flag travels in the arguments, so it survives recreation; onCreateView reads
         * it and therefore needs a fragment made here.
         */
        static QuotaFragment create(boolean frozen) {
            QuotaFragment fragment = new QuotaFragment();
            Bundle args = new Bundle();
            args.putBoolean("frozen", frozen);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_loan_quota, container, false);
            quotaContainer = (LinearLayout) view.findViewById(R.id.loan_quota_container);
            TextView tips = (TextView) view.findViewById(R.id.loan_quota_tips);
            if (getArguments().getBoolean("frozen")) {
                tips.setText(R.string.loan_frozen_tips);
            } else {
                tips.setText(R.string.loan_quota_tips);
                loadQuota();
            }
            return view;
        }

        private void loadQuota() {
            // The activity is captured on the UI thread before the background work starts, so the
            // callbacks use this context even if the fragment detaches in the meantime.
            final Context context = getActivity();
            ApiServiceFactory.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HeaderReq req = new HeaderReq();
                    req.setToken(UserSession.getToken(context));
                    req.setSignature();
                    ApiServiceFactory.getInstance().createService(context, req.getHeaders(), "basci").getLoanQuota()
                            .enqueue(new BaseRespCallback<LoanQuotaResp>(context) {
                                @Override
                                public void onSuccess(LoanQuotaResp resp) {
                                    // Rows are added only while the fragment is attached, since
                                    // showQuotas inflates through getActivity. A null reply is
                                    // ignored.
                                    if (isAdded() && null != resp) showQuotas(resp);
                                }

                                @Override
                                public void onError(int code, String errMsg) {
                                    ToastHelper.getInstance(context).show(errMsg);
                                }
                            });
                }
            });
        }

        private void showQuotas(LoanQuotaResp resp) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (LoanQuotaResp.LoanData data : resp.getQuotas()) {
                // With quota_type 2, every quota row is skipped and only the pending loan is
                // listed. Entries that are not QuotaItem are skipped too.
                if (!(data instanceof LoanQuotaResp.QuotaItem) || 2 == resp.getQuota_type()) continue;
                LoanQuotaResp.QuotaItem quota = (LoanQuotaResp.QuotaItem) data;
                addRow(inflater, quota.getQuota_name(), String.format("%d元", quota.getQuota_amount()),
                        quota.getQuota_remark(), quota.getQuota_type());
            }
            if (2 == resp.getQuota_type()) {
                List<LoanQuotaResp.LoanData> loans = resp.getLoans();
                // Only the first loan is used, and only if it is a LoanItem; an empty list adds no
                // row.
                if (!loans.isEmpty() && loans.get(0) instanceof LoanQuotaResp.LoanItem) {
                    LoanQuotaResp.LoanItem loan = (LoanQuotaResp.LoanItem) loans.get(0);
                    // The loan number serves as both the row's remark and its tag, and because the
                    // tag is a String, clicks go to the detail screen.
                    addRow(inflater, getString(R.string.loan_uncommitted_str),
                            String.format("%d元", loan.getLoan_amount()), loan.getLoan_number(), loan.getLoan_number());
                }
            }
        }

        private void addRow(LayoutInflater inflater, String name, String amount, String remark, Object tag) {
            View row = inflater.inflate(R.layout.layout_loan_quota_item, quotaContainer, false);
            ((TextView) row.findViewById(R.id.quota_item_name)).setText(name);
            ((TextView) row.findViewById(R.id.quota_item_amount)).setText(amount);
            ((TextView) row.findViewById(R.id.quota_item_remark)).setText(remark);
            row.setTag(tag);
            row.setOnClickListener(this);
            quotaContainer.addView(row);
        }

        @Override
        public void onClick(View v) {
            // Quota rows open the apply screen with their Integer quota type. Every other row is
            // treated as a loan and opens the detail screen with its number.
            if (v.getTag() instanceof Integer) {
                ActivityLauncher.getInstance(getActivity()).start(LoanApplyActivity.class,
                        "KEY_LOAN_QUOTA_TYPE", (Integer) v.getTag());
            } else {
                ActivityLauncher.getInstance(getActivity()).start(LoanDetailActivity.class,
                        "KEY_LOAN_NUMBER", (String) v.getTag());
            }
        }
    }
}
