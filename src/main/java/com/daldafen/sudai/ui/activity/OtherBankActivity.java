/*
 * Lets the user enter another bank account in a full-width window (the bank, the province and city
 * of the branch, and the card number) and returns it to the caller. onCreate sizes the window,
 * binds the views and starts two tasks. One fetches the bank list through the API service into
 * list; the other reads provinces, and the cities of the first province, from the local database
 * into data_list and data2_list. The bank button opens a list dialog that sets bankUid and
 * bankName, and the address button opens a two-wheel dialog whose listeners set the province and
 * city codes. The confirm button checks the fields and returns an OtherPayReq with result code 1.
 */
package com.daldafen.sudai.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.adapter.CommonListAdapter;
import com.daldafen.sudai.common.base.adapter.ViewHolder;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.db.DatabaseHelper;
import com.daldafen.sudai.common.db.model.CityTable;
import com.daldafen.sudai.common.db.model.ProTable;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.BankListResp;
import com.daldafen.sudai.common.http.model.OtherPayReq;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OtherBankActivity extends Activity implements View.OnClickListener {
    /**
     * Bank list from the service; it is null until the request succeeds, and the bank button does
     * nothing until then.
     */
    private List<BankListResp> list;
    private Button btnSure;
    private Button btnCancel;
    private TextView tVKHBank;
    private TextView tvKHSS;
    private EditText etKHCity;
    private EditText etBankNumber;

    private ImageButton imgBtnKHBank;
    private ImageButton imgBtnKHSS;
    /**
     * Province rows from the database, in the same order as the names in data_list, so a wheel1
     * position lines up with the row at that index.
     */
    List<ProTable> proTables;
    WheelView wheel1, wheel2;
    /**
     * Province names shown in wheel1 and city names shown in wheel2; each is cleared and refilled
     * in place rather than replaced.
     */
    ArrayList<String> data_list = new ArrayList<String>();
    ArrayList<String> data2_list = new ArrayList<String>();
    /**
     * City rows of the current province, in the order of data2_list; wheel2_listener looks up the
     * chosen city here.
     */
    List<CityTable> data2_Tables;

    /**
     * Zero means not chosen yet, and confirm rejects a zero bank or city code, so the dialogs must
     * set both first.
     */
    private int province_code = 0;
    private int city_code = 0;
    private int bankUid = 0;

    private String province_str;
    private String city_str;
    private String bankName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // A touch outside the window does not close it. The window is then stretched to full
        // width, sized to its content in height and centered.
        this.setFinishOnTouchOutside(false);
        setContentView(R.layout.pay_other_bank);// 布局展示
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        initViews();
        setClickListeners();
        loadBankList();
    }


    private void initViews() {

        tVKHBank = (TextView) findViewById(R.id.tvKHbank);
        tvKHSS = (TextView) findViewById(R.id.tvKHSS);
        imgBtnKHBank = (ImageButton) findViewById(R.id.imgBtnKHBank);
        imgBtnKHSS = (ImageButton) findViewById(R.id.imgBtnKHSS);
        btnSure = (Button) findViewById(R.id.btnSure);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        etKHCity = (EditText) findViewById(R.id.etKHCity);
        etBankNumber = (EditText) findViewById(R.id.etBankNumber);
    }

    private void loadBankList() {
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HeaderReq req = new HeaderReq();
                req.setSignature();
                req.setToken(UserSession.getToken(getContext()));
                ApiServiceFactory.getInstance()
                        .createService(getContext(), req.getHeaders(),"basci")
                        .getBankList()
                        .enqueue(new BaseRespCallback<List<BankListResp>>(getContext()) {
                            @Override
                            public void onSuccess(List<BankListResp> data) {
                                // The list is only stored here; the dialog is built from it when
                                // the bank button is tapped.
                                list = data;
                            }

                            @Override
                            public void onError(int errorCode, String errorDesc) {
                            }
                        });
            }
        });
        // Provinces come from the local database in a separate task from the bank request.
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadProvinces();
            }
        });
    }

    public void setClickListeners() {
        imgBtnKHBank.setOnClickListener(this);
        imgBtnKHSS.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Does nothing when the province query returns null or an empty list, which leaves data_list
     * empty so the address button stays inactive. Otherwise it lists every province name and loads
     * the cities of the first province, matching wheel1's default position of 0.
     */
    private void loadProvinces() {
        proTables = DatabaseHelper.getInstance(getContext())
                .queryAll(ProTable.class);
        if (proTables != null && !proTables.isEmpty()) {
            data_list.clear();
            // 更新省份信息
            for (int i = 0; i < proTables.size(); i++) {
                ProTable proTable = proTables.get(i);
                data_list.add(proTable.getName());
            }
            // 加载第一个省份
            data2_Tables = DatabaseHelper.getInstance(getContext())
                    .queryWhere(CityTable.class, "proId", proTables.get(0).getId());
            // 更新城市列表
            setCityNames(data2_Tables);
        }
    }

    /**
     * Fills the list dialog layout, which the address dialog also uses, with bank names and
     * highlights the checked entry. It hides the OK button because tapping a row both selects and
     * closes. A null bankList leaves the list without an adapter.
     */
    private void showBankDialog(List<BankListResp> bankList) {
        View dialogView = View.inflate(getContext(),
                R.layout.layout_common_list_dialog, null);
        final DialogBuilder dialog = DialogBuilder.create(getContext());
        dialogView.findViewById(R.id.dialog_btn_ok).setVisibility(View.GONE);
        ListView dialogList = (ListView) dialogView.findViewById(R.id.dialog_list);
        if (bankList != null) {
            dialogList.setAdapter(new CommonListAdapter<BankListResp>(dialogList,
                    R.layout.layout_choose_item, bankList) {
                @Override
                public void convert(final ViewHolder helper, final BankListResp item, boolean scrolling) {
                    helper.setText(R.id.tv_choose_item, item.getBank_name())
                            .setTextColorRes(R.id.tv_choose_item, item.isCheck()
                                    ? R.color.common_btn_bg_color : R.color.text_color_01);
                }
            });
        }
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                BankListResp bankResp = (BankListResp) parent.getItemAtPosition(position);
                bankUid = bankResp.getBank_id();
                bankName = bankResp.getBank_name();
                // Marks only the tapped bank as checked, by comparing bank ids, and redraws the
                // list so the highlight follows the choice.
                CommonListAdapter<BankListResp> adapter = (CommonListAdapter<BankListResp>) parent.getAdapter();
                for (BankListResp resp : adapter.getItems()) {
                    if (bankResp.getBank_id() == resp.getBank_id()) {
                        resp.setCheck(true);
                    } else {
                        resp.setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
                // Dialog关闭
                dialog.dismiss();
                tVKHBank.setText(bankResp.getBank_name());
            }
        });
        dialog.show(dialogView, 1.0f)
                .setText(R.id.dialog_txt_desc, "选择");
    }


    private Context getContext() {
        return this;
    }

    WheelView.OnSelectListener wheel1_listener = new WheelView.OnSelectListener() {
        @Override
        public void onSelected(WheelView.SelectEvent event) {
            // Wheel text may end in an ellipsis, so the ellipsis is stripped and each province
            // whose name starts with the rest is taken. For example, a selected text of ABC…
            // becomes ABC and matches a province named ABCDE, which sets province_str and
            // province_code and reloads the cities for it.
            for (int i = 0; i < proTables.size(); i++) {
                ProTable proTable = proTables.get(i);
                String p = proTable.getName();
                String oldSelectText = event.text;
                if (oldSelectText.contains("…")) {
                    oldSelectText = oldSelectText.replaceAll("…", "");
                }
                if (p.startsWith(oldSelectText)) {
                    province_str = p;
                    province_code = proTable.getId();
                    loadCities(proTable);
                }
            }
        }

        @Override
        public void onSelecting(int index, String text) {
        }
    };


    WheelView.OnSelectListener wheel2_listener = new WheelView.OnSelectListener() {

        @Override
        public void onSelected(WheelView.SelectEvent event) {
            // Same prefix match as wheel1_listener, but against the cities of the current
            // province, setting city_str and city_code.
            for (int i = 0; i < data2_Tables.size(); i++) {
                CityTable cityTable = data2_Tables.get(i);
                String p = cityTable.getCityName();
                String oldSelectText = event.text;
                if (oldSelectText.contains("…")) {
                    oldSelectText = oldSelectText.replaceAll("…", "");
                }
                if (p.startsWith(oldSelectText)) {
                    city_str = p;
                    city_code = cityTable.getId();
                }
            }
        }

        @Override
        public void onSelecting(int index, String text) {
        }
    };

    @Override
    public void onClick(View v) {
        if (v == imgBtnKHBank) {
            if (list != null) {
                showBankDialog(list);
            }
        } else if (v == imgBtnKHSS) {
            if (!data_list.isEmpty()) {
                showAddressDialog("开户行地址");
            }
        } else if (v == btnCancel) {
            finish();
        } else if (v == btnSure) {
            String account = etBankNumber.getText().toString().trim();
            // Requires a non-blank card number, a chosen bank and a chosen city before anything is
            // returned.
            if (TextUtils.isEmpty(account) || bankUid == 0 || city_code == 0) {
                ToastHelper.getInstance(getContext())
                        .show("请填写完整信息");
            } else {
                OtherPayReq otherPayReq = new OtherPayReq();
                otherPayReq.setLoan_pay(3);
                otherPayReq.setUser_bank_province(province_code);
                otherPayReq.setUser_bank_city(city_code);
                otherPayReq.setUser_bank(bankUid);
                otherPayReq.setUser_bank_card(account);
                // 尾号展示
                Intent intent = new Intent();
                intent.putExtra("OtherPayReq", otherPayReq);
                // Shows the bank name plus the last four characters of the card: 6222000011112222
                // gives the suffix 2222. A card shorter than four characters, such as 12, is used
                // whole because the start index is clamped to 0.
                intent.putExtra("bank", bankName + "尾数" + account.substring(Math.max(0, account.length() - 4)));
                // Result code 1, with the OtherPayReq and bank extras, is what the caller
                // receives.
                setResult(1, intent);
                finish();
            }
        }
    }


    /**
     * Reuses the list dialog layout but shows its two wheels instead of the list. wheel1 starts at
     * the first province and province_str is set to it, so confirming without turning wheel1 still
     * names that province, while wheel2 shows the cities already loaded. OK closes the dialog and
     * writes province/city into the address field.
     */
    private void showAddressDialog(String title) {
        View dialogView = View.inflate(getContext(), R.layout.layout_common_list_dialog, null);
        wheel1 = (WheelView) dialogView.findViewById(R.id.wheel1);
        wheel2 = (WheelView) dialogView.findViewById(R.id.wheel2);
        LinearLayout ly_wheel = (LinearLayout) dialogView.findViewById(R.id.ly_wheel);
        ListView dialogList = (ListView) dialogView.findViewById(R.id.dialog_list);
        final DialogBuilder dialog = DialogBuilder.create(getContext());
        wheel1.setOnSelectListener(wheel1_listener);
        wheel2.setOnSelectListener(wheel2_listener);
        wheel1.setData(data_list);
        wheel1.setDefault(0);
        province_str = data_list.get(0);
        wheel2.setData(data2_list);
        ly_wheel.setVisibility(View.VISIBLE);
        dialogList.setVisibility(View.GONE);
        dialog.setView(dialogView)
                .setText(R.id.dialog_txt_desc, title)
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        tvKHSS.setText(province_str + "/" + city_str);
                    }
                });

    }

    /**
     * Queries the cities of the given province inside the task given to ApiServiceFactory.execute.
     * It then posts the swap of data2_Tables and the refresh of the city names back to the UI
     * thread with runOnUiThread.
     */
    private void loadCities(final ProTable province) {
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<CityTable> cityTables = DatabaseHelper.getInstance(getContext())
                        .queryWhere(CityTable.class, "proId", province.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        data2_Tables = cityTables;
                        setCityNames(data2_Tables);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds data2_list from the given rows. If the address dialog has already created wheel2,
     * it rebinds it and resets it to the first city; before that, only the list is filled, and
     * showAddressDialog binds it later.
     */
    private void setCityNames(List<CityTable> cityTables) {
        data2_list.clear();
        for (int i = 0; i < cityTables.size(); i++) {
            CityTable cityTable = cityTables.get(i);
            data2_list.add(cityTable.getCityName());
        }
        if (wheel2 != null) {
            wheel2.setData(data2_list);// 更新第二个列表
            wheel2.setDefault(0);
        }
    }
}
