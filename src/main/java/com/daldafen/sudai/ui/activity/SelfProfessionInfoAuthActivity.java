/*
 * Screen for editing the job part of the user's profile: profession, income band, employer name,
 * address and phone, and the employer's province and city. Saved data comes from AuthStateStore.
 * Income choices are built locally, professions are fetched over HTTP through ApiServiceFactory,
 * and when that reply succeeds the province and city lists are read from the local database.
 * Profession and income are picked from a list dialog and kept as ids in the views' tags, while
 * the address picker keeps province and city ids, names and wheel positions in fields. Commit,
 * back and the title's left button all copy the screen into selfInfo and compare it with the
 * stored copy; commit saves and broadcasts SELF_INFO_CHANGED, and leaving without changes still
 * stores the address.
 */
package com.daldafen.sudai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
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
import com.daldafen.sudai.common.bean.KVBean;
import com.daldafen.sudai.common.db.DatabaseHelper;
import com.daldafen.sudai.common.util.AuthStateStore;
import com.daldafen.sudai.common.util.DialogBuilder;
import com.daldafen.sudai.common.util.InputMethodHelper;
import com.daldafen.sudai.common.util.LocalBroadcaster;
import com.daldafen.sudai.common.util.ToastHelper;
import com.daldafen.sudai.common.util.UserSession;
import com.daldafen.sudai.common.db.model.CityTable;
import com.daldafen.sudai.common.db.model.ProTable;
import com.daldafen.sudai.common.http.ApiServiceFactory;
import com.daldafen.sudai.common.http.BaseRespCallback;
import com.daldafen.sudai.common.http.model.JobItemResp;
import com.daldafen.sudai.common.http.model.ProfessAddress;
import com.daldafen.sudai.common.http.model.SelfInfoResp;
import com.daldafen.sudai.common.http.model.base.HeaderReq;
import com.daldafen.sudai.common.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 个人信息--职业信息
 */

public class SelfProfessionInfoAuthActivity extends BaseTitleActivity {

	private View commitButton;
	private TextView professionView;
	private TextView incomeView;
	private TextView provinceView;
	private TextView cityView;
	private EditText unitName;
	private EditText unitAddress;
	private EditText unitTel;
	/**
	 * Working copy of the profile; fillSelfInfo overwrites it from the views, and it is written
	 * back to AuthStateStore only on a successful commit.
	 */
	private SelfInfoResp selfInfo;
	/**
	 * Province and city chosen here, stored separately from selfInfo by saveAddressAndCheck.
	 */
	private ProfessAddress professAddress;
	
	/**
	 * Ids of the chosen province and city. 0 means none, which loadProvinces and updateCityList
	 * treat as a cue to fall back to the first entry.
	 */
	private int unitProvinceId;
	private int unitCityId;
	/**
	 * Option lists for showOptionDialog keyed by type: 0 holds professions, filled when the HTTP
	 * reply arrives, and 1 holds income bands.
	 */
	private SparseArray<List<KVBean>> optionsMap = new SparseArray<List<KVBean>>();

	/**
	 * Province rows, and the city rows of the currently chosen province; wheel selections are
	 * turned back into ids by searching these.
	 */
	List<ProTable> provinces;
	List<CityTable> cities;
	/**
	 * Display names fed to the two wheels, in the same order as provinces and cities.
	 */
	ArrayList<String> provinceNames = new ArrayList<String>();
	ArrayList<String> cityNames = new ArrayList<String>();
	/**
	 * Created only when the address picker opens, so code that refreshes them checks for null
	 * first.
	 */
	WheelView cityWheel;
	WheelView provinceWheel;
	/**
	 * Start empty; if still empty at display time they are replaced by the placeholders 省 and 市.
	 */
	private String provinceName = "";
	private String cityName = "";

	/**
	 * Positions the wheels start on when the picker opens.
	 */
	private int provinceIndex;
	private int cityIndex;

	@Override
	public String[] getBroadcastActions() {
		return new String[]{};
	}

	@Override
	public boolean showRightButton() {
		return false;
	}

	@Override
	public void initVariables() {
		professAddress = AuthStateStore.getInstance(getContext()).get(ProfessAddress.class);
		// Falls back to an empty address so saveAddressAndCheck has an object to fill.
		if (professAddress == null) {
			professAddress = new ProfessAddress();
		}
	}

	@Override
	public void initData() {
		// Prefills ids and text fields from the saved profile; without one, a blank profile is
		// used so later calls can write into it.
		selfInfo = AuthStateStore.getInstance(getContext()).get(SelfInfoResp.class);
		if(selfInfo != null){
			unitProvinceId = selfInfo.getUser_unit_province();
			unitCityId = selfInfo.getUser_unit_city();
			
			unitName.setText(selfInfo.getUser_unit());
			unitAddress.setText(selfInfo.getUser_unit_address());
			unitTel.setText(selfInfo.getUser_unit_tel());
		}else{
			selfInfo = new SelfInfoResp();
		}
		// Income options need no network and are set up at once; professions, and after them the
		// provinces, load through ApiServiceFactory's executor.
		initIncomeOptions();
		ApiServiceFactory.getInstance().execute(new ProfessionLoadTask());
	}
	
	/**
	 * Runnable wrapper so loadProfessions can be handed to ApiServiceFactory.execute.
	 */
	private class ProfessionLoadTask implements Runnable{
		@Override
		public void run() {
			loadProfessions();
		}
	}

	/**
	 * Reads all provinces from the database, picks the one whose id equals unitProvinceId and
	 * loads its cities with matchCurrent true, so the saved city is selected and the summary text
	 * is set.
	 */
	private void loadProvinces() {	
		provinces = DatabaseHelper.getInstance(getContext()).queryAll(ProTable.class);
		if(provinces != null){
			provinceNames.clear();
			for (int i = 0; i < provinces.size(); i++) {
				ProTable pro = provinces.get(i);
				provinceNames.add(pro.getName());
				if(pro.getId() == unitProvinceId){
					provinceIndex = i;
					provinceName = pro.getName();
					unitProvinceId = pro.getId();
					cities = DatabaseHelper.getInstance(getContext()).queryWhere(CityTable.class, "proId", pro.getId());
					updateCityList(cities,true);
				}
			}
			// No saved city means nothing was chosen before, so the first province and its cities
			// become the default: unitCityId 0 gives provinceIndex 0, and updateCityList then
			// falls back to that province's first city.
			if(unitCityId == 0){
				this.provinceIndex = 0;
				unitProvinceId = provinces.get(0).getId();
				provinceName = provinces.get(0).getName();
				cities = DatabaseHelper.getInstance(getContext()).queryWhere(CityTable.class, "proId", provinces.get(0).getId());
				updateCityList(cities,true);
			}
			// The wheel exists only if the picker was already opened; otherwise the names are
			// applied when it opens.
			if(provinceWheel != null){
				provinceWheel.setData(provinceNames);
				provinceWheel.setDefault(provinceIndex);
			}
		}
	
	}

	/**
	 * Rebuilds cityNames from the given rows and chooses a city. With matchCurrent true it keeps
	 * the city whose id equals unitCityId; with false it resets to the first city, as needed after
	 * the province changes.
	 */
	private void updateCityList(List<CityTable> cities,final boolean matchCurrent) {
		cityNames.clear();
		for (int i = 0; i < cities.size(); i++) {
			CityTable city = cities.get(i);
			cityNames.add(city.getCityName());
			if(matchCurrent){
				if(city.getId() == this.unitCityId){
					this.cityIndex = i;
					this.unitCityId = city.getId();
					cityName = city.getCityName();
				}
			}else{
				// Set on each pass, so the result is the first city.
				this.cityIndex = 0;
				unitCityId = cities.get(0).getId();
				cityName = cities.get(0).getCityName();
			}
		}
		//防止出现的道数据库中存在的市区数据没有对应的id的现象，如果出现这样的情况则默认选中第一个值
		if(unitCityId == 0){
			this.cityIndex = 0;
			unitCityId = cities.get(0).getId();
			cityName = cities.get(0).getCityName();
		}
		// Placeholders keep the summary readable when a name is missing.
		provinceName = TextUtils.isEmpty(provinceName) ? "省" : provinceName;
		cityName = TextUtils.isEmpty(cityName) ? "市" : cityName;
		// The summary view is written on the UI thread because this method is reached from
		// loadProfessions' reply as well as from loadCitiesAsync. With matchCurrent false the
		// summary waits for the picker's OK button.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(matchCurrent){
					provinceView.setText(provinceName + "-" + cityName);
				}
			}
		});
		// A new province's city wheel starts at its first city; a matched one starts at the saved
		// city.
		if(cityWheel != null){
			cityWheel.setData(cityNames);
			if(matchCurrent){
				cityWheel.setDefault(cityIndex);
			}else{
				cityWheel.setDefault(0);
			}
		}
	}

	@Override
	public void initListeners() {
		commitButton.setOnClickListener(this);
		findViewById(R.id.tv_profession_parent).setOnClickListener(this);
		findViewById(R.id.tv_income_parent).setOnClickListener(this);
		provinceView.setOnClickListener(this);
		cityView.setOnClickListener(this);
	}

	@Override
	public void onReceive(Context context, String action, Intent intent) {

	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_self_profession_info_auth;
	}

	@Override
	public void onContentViewCreated(View view) {
		setTitleText("职业信息");
		initTitleBar();
		commitButton = findViewById(R.id.btn_commit);
		professionView = (TextView) findViewById(R.id.tv_profession);
		incomeView = (TextView) findViewById(R.id.tv_income);
		unitName = (EditText) findViewById(R.id.tv_unit);
		unitAddress = (EditText) findViewById(R.id.tv_unit_address);
		unitTel = (EditText) findViewById(R.id.tv_unit_tel);
		provinceView = (TextView) findViewById(R.id.tv_province);
		cityView = (TextView) findViewById(R.id.tv_city);
	}

	@Override
	public void leftClick(View view) {
		// Same exit rule as the back key: unsaved changes ask first, otherwise the address is
		// stored and the screen closes.
		if(isProfessionChanged()){
			showExitConfirmDialog();
		}else{
			saveAddressAndCheck();
			finish();
		}
	}

	@Override
	public void rightClick(View view) {

	}

	@Override
	public void onOtherClick(View v) {
		int id = v.getId();
		// Saves only when something differs from the stored profile and the required fields pass
		// saveAddressAndCheck; the address is stored whichever way that check goes.
		if (id == commitButton.getId()) {
			if(isProfessionChanged()){
				boolean ok = saveAddressAndCheck();
				
				if(ok){
					AuthStateStore.getInstance(getContext()).save(selfInfo, SelfInfoResp.class);
					// Notifies other screens that the profile was saved.
					LocalBroadcaster.getInstance(getContext()).send(new Intent("SELF_INFO_CHANGED"));
					
					ToastHelper.getInstance(getContext()).show("数据保存完成");
					finish();
				}else{
					ToastHelper.getInstance(getContext()).show("请完善认证信息填写");
				}
			}else{
				ToastHelper.getInstance(getContext()).show("未做任何修改无需保存");
			}
		} else if (id == R.id.tv_profession_parent) {
			showOptionDialog("选择职业",0);
		} else if (id == R.id.tv_income_parent) {
			showOptionDialog("选择收入",1);
		} else if (id == provinceView.getId()) {
			showAddressPicker("选择地址");
		}
	}

	/**
	 * Shows a list dialog over optionsMap.get(type), 0 for professions and 1 for incomes. The
	 * chosen item's name goes into the matching view and its id into that view's tag, which
	 * fillSelfInfo and saveAddressAndCheck read back.
	 */
	private void showOptionDialog(final String title,final int type) {
		View v = View.inflate(getContext(), R.layout.layout_common_list_dialog, null);
		final DialogBuilder dialog = DialogBuilder.create(getContext());
		// No OK button: a tap on an item both picks and closes.
		v.findViewById(R.id.dialog_btn_ok).setVisibility(View.GONE);
		ListView list = (ListView) v.findViewById(R.id.dialog_list);
		list.setAdapter(new CommonListAdapter<KVBean>(list, R.layout.layout_choose_item, optionsMap.get(type)) {
			@Override
			public void convert(ViewHolder holder, KVBean item, boolean isScrolling) {
				// Selected items use the button color so the current choice stands out.
				holder.setText(R.id.tv_choose_item, item.getName()).setTextColorRes(R.id.tv_choose_item, item.isSelected() ? R.color.common_btn_bg_color : R.color.text_color_01);
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				KVBean option = (KVBean) parent.getItemAtPosition(position);
				
				CommonListAdapter<KVBean> adapter = (CommonListAdapter<KVBean>) parent.getAdapter();
				List<KVBean> dataList = adapter.getItems();
				// Marks only the tapped item as selected, compared by id, so the highlight has
				// moved when the dialog opens again.
				for (KVBean kv : dataList) {
					if(option.getId() == kv.getId()){
						kv.setSelected(true);
					}else{
						kv.setSelected(false);
					}
				}
				adapter.notifyDataSetChanged();
				
				if(option != null){
					switch (type) {
					case 0:
						professionView.setText(option.getName());
						professionView.setTag(option.getId());
						break;
					case 1:
						incomeView.setText(option.getName());
						incomeView.setTag(option.getId());
						break;
					default:
						break;
					}
				}
				dialog.dismiss();
			}
		});
		dialog.setView(v).setText(R.id.dialog_txt_desc, title);
	}

	/**
	 * Builds the six fixed income bands with ids 1 to 6 and preselects the saved one.
	 */
	private void initIncomeOptions() {
		List<KVBean> incomeOptions = new LinkedList<KVBean>();
		incomeOptions.add(new KVBean(1, "小于1000"));
		incomeOptions.add(new KVBean(2, "1000-2000元"));
		incomeOptions.add(new KVBean(3, "2000-4000元"));
		incomeOptions.add(new KVBean(4, "4000-6000元"));
		incomeOptions.add(new KVBean(5, "6000-10000元"));
		incomeOptions.add(new KVBean(6, "10000元以上"));
		this.optionsMap.put(1, incomeOptions);
		
		try {
			if(selfInfo != null){
				int incomes = selfInfo.getUser_income();
				// The search uses KVBean's own ordering over a list added in ascending id order. A
				// saved income outside 1 to 6, such as 0, gives a negative index, get throws, and
				// the empty catch leaves the income unset.
				int index = Collections.binarySearch(incomeOptions, new KVBean(incomes, ""));
				KVBean income = incomeOptions.get(index);
				
				incomeView.setText(income.getName());
				incomeView.setTag(income.getId());
				income.setSelected(true);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reuses the list dialog layout but hides the list and shows two wheels, province then city,
	 * started on provinceIndex and cityIndex. The wheels update the id, index and name fields as
	 * they turn, and OK writes the summary text.
	 */
	private void showAddressPicker(String title) {
		View v = View.inflate(getContext(), R.layout.layout_common_list_dialog, null);
		final DialogBuilder dialog = DialogBuilder.create(getContext());
		v.findViewById(R.id.dialog_btn_ok).setVisibility(View.GONE);
		ListView list = (ListView) v.findViewById(R.id.dialog_list);

		list.setAdapter(new CommonListAdapter<String>(list, R.layout.layout_choose_item) {
			@Override
			public void convert(ViewHolder holder, String item, boolean isScrolling) {
				holder.setText(R.id.tv_choose_item, item);
			}
		});
		// Keeping the wheels in fields lets loadProvinces and updateCityList refresh them later.
		provinceWheel = (WheelView) v.findViewById(R.id.wheel1);
		cityWheel = (WheelView) v.findViewById(R.id.wheel2);
		LinearLayout ly_wheel = (LinearLayout) v.findViewById(R.id.ly_wheel);

		provinceWheel.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
			}

			@Override
			public void onSelected(WheelView.SelectEvent event) {
				for (int i = 0; i < provinces.size(); i++) {
					ProTable pro = provinces.get(i);
					String proName = pro.getName();
					String province = event.text;
					// Wheel text may be cut short with an ellipsis, so it is removed and provinces
					// are matched by name prefix; each matching province is applied in turn, so
					// the last match decides.
					if (province.contains("…")) {
						province = province.replaceAll("…", "");
					}
					if (proName.startsWith(province)) {
						if (pro.getId() != unitProvinceId) // 打开时报告的是当前省份, 不重置城市
							loadCitiesAsync(pro);
						// These fields change at once, while the new city list arrives later
						// through loadCitiesAsync.
						provinceIndex = i;
						unitProvinceId = pro.getId();
						provinceName = pro.getName();
					}
				}
			}
		});
		cityWheel.setOnSelectListener(new WheelView.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
			}

			@Override
			public void onSelected(WheelView.SelectEvent event) {
				for (int i = 0; i < cities.size(); i++) {
					CityTable city = cities.get(i);
					String cityName = city.getCityName();
					String text = event.text;
					// Same ellipsis stripping and prefix match as the province wheel, over the
					// current province's cities.
					if (text.contains("…")) {
						text = text.replaceAll("…", "");
					}
					if (cityName.startsWith(text)) {
						unitCityId = city.getId();
						cityIndex = i;
						// Qualified because the loop's local cityName hides the field.
						SelfProfessionInfoAuthActivity.this.cityName = city.getCityName();
					}
				}
			}
		});

		// Filled from the lists loadProvinces built; if it has not run yet the wheels start empty.
		provinceWheel.setData(provinceNames);
		cityWheel.setData(cityNames);
		provinceWheel.setDefault(provinceIndex);
		cityWheel.setDefault(cityIndex);
		ly_wheel.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		// Shown again after being hidden above, so the wheel dialog has an OK button.
		v.findViewById(R.id.dialog_btn_ok).setVisibility(View.VISIBLE);

		dialog.setView(v).setText(R.id.dialog_txt_desc, title).setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//防止出现的道数据库中存在的省市没有对应的名字的现象，如果出现这样的情况则默认选中默认的省和市
				provinceName = TextUtils.isEmpty(provinceName) ? "省" : provinceName;
				cityName = TextUtils.isEmpty(cityName) ? "市" : cityName;
				provinceView.setText(provinceName + "-" + cityName);
			}
		});
	}

	/**
	 * Queries the new province's cities through ApiServiceFactory's executor, then on the UI
	 * thread swaps cities and calls updateCityList with matchCurrent false, which selects the
	 * first city and resets the city wheel.
	 */
	private void loadCitiesAsync(final ProTable pro) {
		ApiServiceFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final List<CityTable> provinceCities = DatabaseHelper.getInstance(getContext()).queryWhere(CityTable.class, "proId", pro.getId());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cities = provinceCities;
						updateCityList(cities, false);
					}
				});
			}
		});
	}

	/**
	 * Requests the job list with a signed header carrying the session token.
	 */
	private void loadProfessions() {
		HeaderReq header = new HeaderReq();
		header.setSignature();
		header.setToken(UserSession.getToken(getContext()));
		ApiServiceFactory.getInstance().createService(getContext(), header.getHeaders(), "basci").getJobItems()
				.enqueue(new BaseRespCallback<List<JobItemResp>>(getContext()) {
			@Override
			public void onSuccess(List<JobItemResp> resp) {
				try {
					List<KVBean> professions = new LinkedList<KVBean>();
					for (JobItemResp item : resp) {
						professions.add(new KVBean(item.getProfession_id(), item.getProfession_name()));
					}
					// Sorted by id so the binary search below can find the saved profession; ids
					// 3, 1, 2 become 1, 2, 3.
					Collections.sort(professions, new Comparator<KVBean>() {
						@Override
						public int compare(KVBean lhs, KVBean rhs) {
							return lhs.getId() - rhs.getId();
						}
					});
					optionsMap.put(0, professions);
					
					// A saved profession missing from the list gives a negative index, get throws
					// and the catch leaves the profession unset; provinces still load because
					// loadProvinces sits outside the try.
					int professionId = selfInfo.getUser_profession();
					int index = Collections.binarySearch(professions, new KVBean(professionId, ""));
					KVBean profession = professions.get(index);
					professionView.setText(profession.getName());
					professionView.setTag(profession.getId());
					profession.setSelected(true);
				} catch (Exception e) {
				}
				loadProvinces();
				hideLoading();
			}

			@Override
			public void onError(int code, String msg) {
				// On failure only the loading indicator is hidden; provinces are loaded only from
				// onSuccess.
				hideLoading();
			}
		});
	}
	
	/**
	 * Copies the views into selfInfo, then compares it with the stored profile through
	 * isProfessModify, or with a blank profile if none is stored; any exception counts as
	 * unchanged.
	 */
	private boolean isProfessionChanged(){
		boolean changed = false;
		try {
			SelfInfoResp originInfo = AuthStateStore.getInstance(getContext()).get(SelfInfoResp.class);
			// Must run before the comparison, since isProfessModify is given the refreshed
			// selfInfo.
			fillSelfInfo();
			if(originInfo == null){
				changed = new SelfInfoResp().isProfessModify(selfInfo);
			}else{
				changed = originInfo.isProfessModify(selfInfo);
			}
		} catch (Exception e) {
		}
		return changed;
	}
	
	private void fillSelfInfo(){
		if(selfInfo != null){
			// A missing tag means nothing was chosen and is stored as 0.
			selfInfo.setUser_profession(professionView.getTag() == null ? 0 : (Integer)professionView.getTag());
			selfInfo.setUser_income(incomeView.getTag() == null ? 0 : (Integer)incomeView.getTag());
			selfInfo.setUser_unit(unitName.getText().toString());
			selfInfo.setUser_unit_province(unitProvinceId);
			selfInfo.setUser_unit_city(unitCityId);
			selfInfo.setUser_unit_address(unitAddress.getText().toString());
			selfInfo.setUser_unit_tel(unitTel.getText().toString());
		}
	}
	
	/**
	 * Stores the current province and city whenever professAddress exists, then reports whether
	 * unit name, unit address, profession and income are all filled; phone and city are not
	 * checked. The result is also kept as selfInfo's professionOk flag.
	 */
	private boolean saveAddressAndCheck(){
		if(professAddress != null){
			professAddress.setProId(unitProvinceId);
			professAddress.setProName(provinceName);
			professAddress.setCityName(cityName);
			professAddress.setCityId(unitCityId);
			AuthStateStore.getInstance(getContext()).save(professAddress, ProfessAddress.class);
		}
		
		boolean state = (!TextUtils.isEmpty(unitName.getText().toString())) 
					 && (!TextUtils.isEmpty(unitAddress.getText().toString())) 
					 && (professionView.getTag() != null && incomeView.getTag() != null);
		selfInfo.setProfessionOk(state);
		return state;
	}
	
	/**
	 * Confirm closes without saving anything; cancel keeps the screen open.
	 */
	private void showExitConfirmDialog(){
		View view = View.inflate(getContext(), R.layout.layout_common_txt_2btn_dialog, null);
		final DialogBuilder dialog = DialogBuilder.create(getContext());
		dialog.setView(view).setText(R.id.dialog_txt_desc, "确定不保存已修改的信息就要退出吗？").setOnClickListener(R.id.dialog_btn_ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		}).setOnClickListener(R.id.dialog_btn_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Back hides the keyboard, follows the same exit rule as leftClick and consumes the key; other
	 * keys go to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				InputMethodHelper.hideSoftInput(this, getWindow().getDecorView());
				if(isProfessionChanged()){
					showExitConfirmDialog();
				}else{
					saveAddressAndCheck();
					finish();
				}
				handled = true;
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;
	}
}
