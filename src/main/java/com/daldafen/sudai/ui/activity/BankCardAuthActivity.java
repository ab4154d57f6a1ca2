/*
 * Shows the user's bank card details and lets them change them: bank, card number, reserved phone,
 * and the province and city where the account was opened. It then either submits them, or confirms
 * them for a loan when a loan number was passed in. loadData fetches the saved card from the
 * server and fills the form. Either way it then calls loadProvinces, which builds province and
 * city lists from the local database and selects the saved ids. The picker dialog reuses the
 * activity's wheel fields, selection fields and name lists, so picks made there are what
 * submitBankInfo and confirmBankCard later send.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldafen.sudai.R;
import com.daldafen.sudai.common.base.activity.BaseTitleActivity;
import com.daldafen.sudai.common.base.adapter.CommonListAdapter;
import com.daldafen.sudai.common.base.adapter.ViewHolder;
import com.daldafen.sudai.common.db.DatabaseHelper;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.db.model.CityTable;
import com.daldafen.sudai.common.db.model.ProTable;
import com.daldafen.sudai.common.enums.UIType;
import com.daldafen.sudai.common.http.model.BankInfoReq;
import com.daldafen.sudai.common.http.model.BankInfoResp;
import com.daldafen.sudai.common.http.model.BankListResp;
import com.daldafen.sudai.common.http.model.ConfirmBankReq;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class BankCardAuthActivity extends BaseTitleActivity {

    /**
     * Both wheels stay null until showPickerDialog inflates a dialog, so loadProvinces and
     * setCityData check for null before pushing data into them.
     */
    WheelView provinceWheel;
    WheelView cityWheel;
    /**
     * Filled from ProTable and CityTable rows; cities is replaced whenever another province is
     * picked.
     */
    List<ProTable> provinces;
    List<CityTable> cities;
    private TextView provinceView;
    private TextView bankNameView;
    private View commitButton;
    /**
     * Set only by a successful loadBankInfo reply; loadBankList with type 0 reads its bank name.
     */
    private BankInfoResp bankInfo;
    private EditText phoneEdit;
    /**
     * Indices are positions in provinces and cities, while the ids are row ids; a cityId of 0 is
     * treated as "nothing selected" by loadProvinces and setCityData.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int cityId;
    private int provinceId;
    private EditText cardNumberEdit;
    /**
     * Unmasked card number from the server; sent instead of the field text while the field still
     * shows the masked form.
     */
    private String fullCardNumber;
    /**
     * When non-empty, the commit button confirms the card for this loan instead of submitting the
     * bank profile.
     */
    private String loanNumber;
    private String provinceName;
    private String cityName;
    /**
     * Name lists handed to the wheels; each is cleared and rebuilt on reload, so its order matches
     * provinces or cities.
     */
    ArrayList<String> provinceNames = new ArrayList<>();
    ArrayList<String> cityNames = new ArrayList<>();
    /**
     * Row positions in the bank list dialog index straight into this list.
     */
    private List<BankListResp> bankList = new ArrayList<>();

    public BankCardAuthActivity() {
        this.fullCardNumber = "";
    }

    @Override
    public void onReceive(Context context, String intentAction, Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bank_card_auth;
    }

    @Override
    public void onContentViewCreated(View contentView) {
        initTitleBar();
        phoneEdit = (EditText) findViewById(R.id.txtPhoneNumber);
        cardNumberEdit = (EditText) findViewById(R.id.txtBankNumber);
        commitButton = findViewById(R.id.btnCommit);
        provinceView = (TextView) findViewById(R.id.tv_province);
        bankNameView = (TextView) findViewById(R.id.txtOpenBankName);
    }

    @Override
    public boolean useTitleBar() {
        return false;
    }

    @Override
    public void initVariables() {
        // Without the extra this is null, which TextUtils.isEmpty treats as empty, so commits take
        // the submit path.
        loanNumber = getIntent().getStringExtra("KEY_LOAN_NUMBER");
    }

    @Override
    public void loadData() {
        // Without a network nothing is requested, and since loadProvinces is only called from the
        // bank-info callbacks, the province and city lists are never filled.
        if (isNetworkConnected()) {
            showLoading("正在加载");
            // 从服务器拉取银行卡信息
            ApiServiceFactory.getInstance().execute(new LoadBankInfoTask());
        }
    }

    /**
     * Selects the province whose id equals provinceId (from the server reply) and loads its cities
     * while keeping the saved city, so the label and wheels open on the saved location.
     */
    private void loadProvinces() {
        //加载省份下拉
        provinces = DatabaseHelper.getInstance(getContext()).query(ProTable.class);
        if (provinces != null) {
            provinceNames.clear();
            for (int i = 0; i < provinces.size(); i++) {
                ProTable province = provinces.get(i);
                provinceNames.add(province.getName());
                if (province.getId() == provinceId) {
                    provinceIndex = i;
                    provinceName = province.getName();
                    provinceId = province.getId();
                    //加载对应省份城市下拉
                    cities = DatabaseHelper.getInstance(getContext())
                            .queryWhere(CityTable.class, "proId", province.getId());
                    setCityData(cities, true);
                }
            }
            // Falls back to the first province and its cities when cityId is still 0, for example
            // when no province row matched and no city was saved.
            if (cityId == 0) {
                provinceIndex = 0;
                provinceName = provinces.get(0).getName();
                provinceId = provinces.get(0).getId();
                cities = DatabaseHelper.getInstance(getContext())
                        .queryWhere(CityTable.class, "proId", provinces.get(0).getId());
                setCityData(cities, true);
            }
            if (provinceWheel != null) {
                provinceWheel.setData(provinceNames);
                provinceWheel.setDefault(provinceIndex);
            }
        }
    }

    /**
     * With resetSelectedCity true, keeps the current cityId if it appears in the list and records
     * its index and name. With false, the first city is selected, as when the province changes.
     * Expects a non-empty list whenever the false branch runs or cityId is 0, since element 0 is
     * then read.
     */
    private void setCityData(List<CityTable> cities, boolean resetSelectedCity) {
        cityNames.clear();
        for (int i = 0; i < cities.size(); i++) {
            CityTable cityModel = cities.get(i);
            cityNames.add(cityModel.getCityName());
            if (resetSelectedCity) {
                if (cityModel.getId() == cityId) {
                    cityIndex = i;
                    cityId = cityModel.getId();
                    cityName = cityModel.getCityName();
                }
            } else {
                cityIndex = 0;
                cityId = cities.get(0).getId();
                cityName = cities.get(0).getCityName();
            }
        }
        // 默认选中首个城市
        if (cityId == 0) {
            cityIndex = 0;
            cityId = cities.get(0).getId();
            cityName = cities.get(0).getCityName();
        }
        // Empty names become the placeholders 省 and 市, so the label never shows a bare dash.
        provinceName = TextUtils.isEmpty(provinceName) ? "省" : provinceName;
        cityName = TextUtils.isEmpty(cityName) ? "市" : cityName;
        // Posted to the UI thread because this method is reached from network callbacks as well as
        // from UI code; the label is only rewritten when restoring a saved selection, not while
        // the user is browsing provinces.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resetSelectedCity) {
                    provinceView.setText(provinceName + "-" + cityName);
                }
            }
        });
        if (cityWheel != null) {
            cityWheel.setData(cityNames);
            if (resetSelectedCity) {
                cityWheel.setDefault(cityIndex);
            } else {
                // Matches cityIndex 0 chosen above when the province changed.
                cityWheel.setDefault(0);
            }
        }
    }

    @Override
    public void initListeners() {
        // The activity is the listener for exactly the three views that onOtherClick distinguishes
        // by id.
        commitButton.setOnClickListener(this);
        provinceView.setOnClickListener(this);
        bankNameView.setOnClickListener(this);
    }

    @Override
    public String[] getPermissions() {
        return new String[0];
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        // Commit needs a network; with a loan number it confirms the card for that loan, otherwise
        // it saves the bank profile. Both run only after validateInput passes.
        if (id == commitButton.getId()) {
            if (isNetworkConnected()) {
                if (!TextUtils.isEmpty(loanNumber)) {
                    // 确认银行卡信息
                    if (validateInput()) {
                        showLoading(null);
                        ApiServiceFactory.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                confirmBankCard();
                            }
                        });
                    }
                } else if (validateInput()) {
                    // 提交银行卡信息
                    showLoading("正在保存");
                    ApiServiceFactory.getInstance().execute(new SubmitTask());
                }
            }
        } else if (id == provinceView.getId()) {
            // Type 2 opens the wheel layout for province and city.
            showPickerDialog("选择开户地址", 2);
        } else if (id == bankNameView.getId()) {
            // 请求服务器获取银行列表
            showLoading("正在加载");
            // Type 1 means the reply opens the bank list dialog rather than auto-selecting a bank.
            ApiServiceFactory.getInstance().execute(new LoadBankListTask(1));
        }
    }

    /**
     * Checks in order the bank tag, the phone and the card number, toasting only the first missing
     * item. Only emptiness is checked, not format.
     */
    private boolean validateInput() {
        boolean verify = false;
        if (bankNameView.getTag() == null) {
            ToastHelper.getInstance(getApplicationContext()).show("开户行未选择");
        } else if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastHelper.getInstance(getApplicationContext()).show("预留手机号码未填写");
        } else if (TextUtils.isEmpty(cardNumberEdit.getText().toString())) {
            ToastHelper.getInstance(getApplicationContext()).show("银行卡号未填写");
        } else {
            verify = true;
        }
        return verify;
    }

    private class LoadBankInfoTask implements Runnable {
        @Override
        public void run() {
            loadBankInfo();
        }
    }

    /**
     * Builds a signed header with the session token and asks for the saved bank info. Both success
     * and error end by calling loadProvinces and hiding the loader, so the location lists load
     * even when the request fails.
     */
    private void loadBankInfo() {
        HeaderReq req = new HeaderReq();
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));
        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(),
                "basci")
                .getBankInfo().enqueue(new BaseRespCallback<BankInfoResp>(getContext()) {
            @Override
            public void onSuccess(BankInfoResp result) {
                // Any exception while filling the form is caught, so loadProvinces and hideLoading
                // still run.
                try {
                    bankInfo = result;
                    phoneEdit.setText(bankInfo.getUser_bank_mobile());
                    provinceId = bankInfo.getUser_bank_province();
                    cityId = bankInfo.getUser_bank_city();
                    fullCardNumber = bankInfo.getUser_bank_card();
                    // Masks all but four characters at each end with ten asterisks. For example
                    // "1234567890123456" gives the middle "56789012" and the display
                    // "1234**********3456". The asterisks later tell the submit code to send
                    // fullCardNumber.
                    if (fullCardNumber.length() > 4) {
                        String sourceCardMiddle = fullCardNumber.substring(4, bankInfo.getUser_bank_card()
                                .length() - 4);
                        String targetCardMiddle;
                        // 将中间截取的字符串替换为星号
                        targetCardMiddle = "**********";
                        String cardNumber = bankInfo.getUser_bank_card().replace(sourceCardMiddle, targetCardMiddle);
                        cardNumberEdit.setText(cardNumber);
                    }
                    bankNameView.setText(bankInfo.getUser_bank_name());
                    // The tag carries the bank id; validateInput requires it and the requests cast
                    // it to Integer.
                    bankNameView.setTag(bankInfo.getUser_bank());
                    provinceName = bankInfo.getUser_bank_province_name();
                    provinceId = bankInfo.getUser_bank_province();
                    cityName = bankInfo.getUser_bank_city_name();
                    cityId = bankInfo.getUser_bank_city();
                    // With no saved names the placeholder goes in as a hint, so the field text
                    // itself stays empty.
                    if (TextUtils.isEmpty(provinceName) && TextUtils.isEmpty(cityName)) {
                        provinceName = "省";
                        cityName = "市";
                        provinceView.setHint(provinceName + "-" + cityName);
                    } else {
                        provinceView.setText(provinceName + "-" + cityName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the ids match local rows, this replaces the server's province and city
                // names with the names from the local tables and rewrites the label.
                loadProvinces();
                hideLoading();
            }

            @Override
            public void onError(int code, String message) {
                loadProvinces();
                hideLoading();
            }
        });
    }

    private class LoadBankListTask implements Runnable {
        private int bankType; // 0: 首次加载银行列表, 自动选中当前银行； 1: 手动选择银行

        public LoadBankListTask(int bankType) {
            this.bankType = bankType;
        }

        @Override
        public void run() {
            loadBankList(bankType);
        }
    }

    /**
     * Type 0 picks the bank whose name equals the saved bank name, setting its id as the tag; the
     * last match wins if names repeat, and bankInfo must already be loaded. Any other type opens
     * the list dialog.
     */
    private void loadBankList(final int bankType) {
        HeaderReq req = new HeaderReq();
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));
        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(),
                    "basci")
                    .getBankList().enqueue(new BaseRespCallback<List<BankListResp>>(getContext()) {
                @Override
                public void onSuccess(List<BankListResp> result) {
                    bankList = result;
                    if (bankType == 0) {
                        for (BankListResp bank : bankList) {
                            if (bank.getBank_name().equals(bankInfo.getUser_bank_name())) {
                                bankNameView.setText(bank.getBank_name());
                                bankNameView.setTag(bank.getBank_id());
                            }
                        }
                    } else {
                        showPickerDialog("开户行", 4);
                    }
                    hideLoading();
                }

                @Override
                public void onError(int code, String message) {
                    hideLoading();
                }
            });
    }

    private class SubmitTask implements Runnable {
        @Override
        public void run() {
            submitBankInfo();
        }
    }

    /**
     * Sends the stored full number when the field still contains an asterisk, meaning the user has
     * not retyped it. The body is passed through encryptConent.
     */
    private void submitBankInfo() {
        BankInfoReq req = new BankInfoReq();
        String card = cardNumberEdit.getText().toString();
        if (card.contains("*")) {// 界面显示的是部分*号屏蔽的
            req.setUser_bank_card(fullCardNumber);
        } else {
            req.setUser_bank_card(card);
        }
        req.setUser_bank_province(provinceId);
        req.setUser_bank_city(cityId);
        req.setUser_bank_mobile(phoneEdit.getText().toString());
        req.setUser_bank((Integer) bankNameView.getTag());
        req.setToken(UserSession.getToken(getContext()));
        req.setSignature();
        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                    .submitBankInfo(req.encryptConent(req)).enqueue(new BaseRespCallback(getContext()) {
                @Override
                public void onSuccess(Object object) {
                    hideLoading();
                    ToastHelper.getInstance(getContext()).show("提交银行资料认证成功");
                    // Broadcasts a refresh before finishing so other screens listening for this
                    // action can reload their state.
                    LocalBroadcaster.getInstance(getContext()).send(new Intent("REFRESH_STATE_CHANGED"));
                    finish();
                }

                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    // On failure the screen stays open and shows the server's message.
                    ToastHelper.getInstance(getContext()).show(message);
                }
            });
    }

    /**
     * Each call inflates a fresh dialog and reassigns provinceWheel and cityWheel to its wheels,
     * so later loadProvinces or setCityData calls update the wheels that are showing. Type 2 shows
     * the wheels; type 4 shows the bank name list.
     */
    private void showPickerDialog(String title, final int pickerType) {
        View view = View.inflate(getContext(), R.layout.layout_common_list_dialog, null);
        provinceWheel = (WheelView) view.findViewById(R.id.wheel1);
        cityWheel = (WheelView) view.findViewById(R.id.wheel2);
        final LinearLayout ly_wheel = (LinearLayout) view.findViewById(R.id.ly_wheel);
        final ListView dialogList = (ListView) view.findViewById(R.id.dialog_list);
        final DialogBuilder dialog = DialogBuilder.create(getContext());
        provinceWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelected(WheelView.SelectEvent event) {
                // Removes any ellipsis from the reported text and matches the rest as a name
                // prefix, so a label shortened with an ellipsis still finds its row; if several
                // names share the prefix, the last one wins.
                for (int i = 0; i < provinces.size(); i++) {
                    ProTable provinceTable = provinces.get(i);
                    String name = provinceTable.getName();
                    String text = event.text;
                    if (text.contains("…")) {
                        text = text.replaceAll("…", "");
                    }
                    if (name.startsWith(text)) {
                        if (provinceTable.getId() != provinceId) // 打开时报告的是当前省份, 不重置城市
                            loadCitiesForProvince(provinceTable);
                        provinceIndex = i;
                        provinceId = provinceTable.getId();
                        provinceName = provinceTable.getName();
                    }
                }
            }

            @Override
            public void endSelect(int index, String text) {

            }
        });
        cityWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelected(WheelView.SelectEvent event) {
                // Uses the same ellipsis-stripping prefix match as the province wheel.
                for (int i = 0; i < cities.size(); i++) {
                    CityTable cityTable = cities.get(i);
                    String cityName = cityTable.getCityName();
                    String text = event.text;
                    if (text.contains("…")) {
                        text = text.replaceAll("…", "");
                    }
                    if (cityName.startsWith(text)) {
                        cityId = cityTable.getId();
                        cityIndex = i;
                        // Qualified because the local cityName declared above shadows the field.
                        BankCardAuthActivity.this.cityName = cityTable.getCityName();
                    }
                }
            }

            @Override
            public void endSelect(int index, String text) {

            }
        });
        dialogList.setAdapter(new CommonListAdapter<String>(dialogList, R.layout.layout_choose_item) {
            @Override
            public void convert(ViewHolder holder, String item, boolean scrolling) {
                holder.setText(R.id.tv_choose_item, item);
            }
        });
        // Stays empty for type 2, so the hidden list gets no rows.
        ArrayList<String> values = new ArrayList<>();
        switch (pickerType) {
            case 2: // 银行开户地址
                ly_wheel.setVisibility(View.VISIBLE);
                dialogList.setVisibility(View.GONE);
                break;
            case 4: // 开户行
                ly_wheel.setVisibility(View.GONE);
                dialogList.setVisibility(View.VISIBLE);
                for (BankListResp bank : bankList) {
                    values.add(bank.getBank_name());
                }
                break;
        }
        // Both wheels are filled and set to the current indices for either type, so the wheel
        // picker opens on the present selection.
        provinceWheel.setData(provinceNames);
        cityWheel.setData(cityNames);
        provinceWheel.setDefault(provinceIndex);
        cityWheel.setDefault(cityIndex);
        ((CommonListAdapter) dialogList.getAdapter()).addItems(values);
        dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                switch (pickerType) {
                    case 2: // 银行开户地址

                        break;
                    case 4: // 开户行
                        dialog.findView(R.id.dialog_btn_ok).setVisibility(View.INVISIBLE);
                        // Valid because values was built in bankList order, so position maps
                        // one-to-one onto bankList.
                        bankNameView.setText(bankList.get(position).getBank_name());
                        bankNameView.setTag(bankList.get(position).getBank_id());
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.setView(view)
                .setText(R.id.dialog_txt_desc, title)
                .setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The label only changes when OK is pressed, using the names last chosen
                        // on the wheels.
                        provinceView.setText(provinceName + "-" + cityName);
                    }
                });
    }

    /**
     * Queries the province's cities through ApiServiceFactory.execute, then swaps cities and
     * rebuilds the city data inside runOnUiThread. The first city becomes selected, so switching
     * provinces never keeps a city from the old one.
     */
    private void loadCitiesForProvince(final ProTable province) {
        ApiServiceFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<CityTable> provinceCities = DatabaseHelper.getInstance(getContext())
                        .queryWhere(CityTable.class, "proId", province.getId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cities = provinceCities;
                        setCityData(cities, false);
                    }
                });
            }
        });
    }

    /**
     * Sends the same card fields as submitBankInfo plus the loan number, with the same rule for
     * the masked card, encrypted for confirmBank.
     */
    private void confirmBankCard() {
        ConfirmBankReq req = new ConfirmBankReq();
        req.setLoan_number(loanNumber);
        String card = cardNumberEdit.getText().toString();
        req.setUser_bank((Integer) bankNameView.getTag());
        req.setUser_bank_card(card.contains("*") ? fullCardNumber : card);
        req.setUser_bank_city(cityId);
        req.setUser_bank_province(provinceId);
        req.setUser_bank_mobile(phoneEdit.getText().toString());
        req.setSignature();
        req.setToken(UserSession.getToken(getContext()));
        ApiServiceFactory.getInstance().createService(getContext(), req.getHeaders(), "basci")
                    .confirmBank(req.encryptConent(req)).enqueue(new BaseRespCallback(getContext()) {
                @Override
                public void onSuccess(Object object) {
                    hideLoading();
                    ToastHelper.getInstance(getContext()).show("确认成功");
                    finish();
                    // The broadcast carries the LOAN_STEP type value so listeners can tell which
                    // part of the loan flow changed.
                    Intent intent = new Intent("LOAN_STATE_CHANGED");
                    intent.putExtra("KEY_LOAN_STATE_CHANGED_TYPE", UIType.LOAN_STEP.value());
                    LocalBroadcaster.getInstance(getContext()).send(intent);
                }

                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    ToastHelper.getInstance(getContext()).show(message);
                }
            });
    }
}
