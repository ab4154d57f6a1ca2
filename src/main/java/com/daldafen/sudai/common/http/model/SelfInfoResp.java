/*
 * Holds the user's saved personal profile as a response, with the same fields as SelfInfoReq plus
 * three flags saying whether the basic, profession and contact sections are complete.
 * isBasicModify, isProfessModify and isContactModify each compare one section of this object with
 * another SelfInfoResp and report whether it differs, treating null and empty text as equal;
 * isEmpty checks that every required field is filled, and isOk requires all three flags.
 * addSignatureData copies every data field into a SelfInfoReq, calling addSortSign before each
 * setter. The modify checks rewrite this object's null or empty strings to "" as a side effect,
 * which later changes what equals and toString see.
 */
package com.daldafen.sudai.common.http.model;

import android.text.TextUtils;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

/**
 * 用户个人基本属性响应参数
 */
public class SelfInfoResp extends HeaderReq {

	//qq号
	private String user_qq;
	//邮箱
	private String user_email;
	//学历
	private int    user_education;
	//婚姻
	private int    user_marriage;
	//子女
	private int    user_children;
	//现居地址
	private String user_address;
	//居住时间
	private int    user_address_time;

	//职业收入
	//工作公司性质
	private int    user_profession;
	//月收入
	private int    user_income;
	//公司名称
	private String user_unit;
	//公司地址省份
	private int    user_unit_province;
	//公司地址城市
	private int    user_unit_city;
	//公司地址 ADDRESS
	private String user_unit_address;
	//公司电话
	private String user_unit_tel;

	//联系人信息
	//关系1
	private int user_contact_one;
	//姓名
	private String user_contact_one_name;
	//手机
	private String user_contact_one_tel;

	//关系2
	private int user_contact_two;
	//姓名
	private String user_contact_two_name;
	//手机
	private String user_contact_two_tel;

	//关系3
	private int    user_contact_three;
	//姓名
	private String user_contact_three_name;
	//手机
	private String user_contact_three_tel;

	//关系4
	private int    user_contact_four;
	//姓名
	private String user_contact_four_name;
	//手机
	private String user_contact_four_tel;

	/**
	 * Getters from here through the employment block return the raw field, so unset text comes
	 * back as null.
	 */
	public String getUser_qq() {
		return user_qq;
	}

	public void setUser_qq(String user_qq) {
		this.user_qq = user_qq;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	public int getUser_education() {
		return user_education;
	}

	public void setUser_education(int user_education) {
		this.user_education = user_education;
	}

	public int getUser_marriage() {
		return user_marriage;
	}

	public void setUser_marriage(int user_marriage) {
		this.user_marriage = user_marriage;
	}

	public int getUser_children() {
		return user_children;
	}

	public void setUser_children(int user_children) {
		this.user_children = user_children;
	}

	public String getUser_address() {
		return user_address;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public int getUser_address_time() {
		return user_address_time;
	}

	public void setUser_address_time(int user_address_time) {
		this.user_address_time = user_address_time;
	}

	public int getUser_profession() {
		return user_profession;
	}

	public void setUser_profession(int user_profession) {
		this.user_profession = user_profession;
	}

	public int getUser_income() {
		return user_income;
	}

	public void setUser_income(int user_income) {
		this.user_income = user_income;
	}

	public String getUser_unit() {
		return user_unit;
	}

	public void setUser_unit(String user_unit) {
		this.user_unit = user_unit;
	}

	public int getUser_unit_province() {
		return user_unit_province;
	}

	public void setUser_unit_province(int user_unit_province) {
		this.user_unit_province = user_unit_province;
	}

	public int getUser_unit_city() {
		return user_unit_city;
	}

	public void setUser_unit_city(int user_unit_city) {
		this.user_unit_city = user_unit_city;
	}

	public String getUser_unit_address() {
		return user_unit_address;
	}

	public void setUser_unit_address(String user_unit_address) {
		this.user_unit_address = user_unit_address;
	}

	public String getUser_unit_tel() {
		return user_unit_tel;
	}

	public void setUser_unit_tel(String user_unit_tel) {
		this.user_unit_tel = user_unit_tel;
	}

	public int getUser_contact_one() {
		return user_contact_one;
	}

	public void setUser_contact_one(int user_contact_one) {
		this.user_contact_one = user_contact_one;
	}

	/**
	 * Returns "" instead of null for contact one and two names and phones; isContactModify relies
	 * on this when it calls equals on the other object's values, so a null there matches a field
	 * normalised to "" here.
	 */
	public String getUser_contact_one_name() {
		return user_contact_one_name == null ? "" : user_contact_one_name;
	}

	public void setUser_contact_one_name(String user_contact_one_name) {
		this.user_contact_one_name = user_contact_one_name;
	}

	public String getUser_contact_one_tel() {
		return user_contact_one_tel == null ? "" : user_contact_one_tel;
	}

	public void setUser_contact_one_tel(String user_contact_one_tel) {
		this.user_contact_one_tel = user_contact_one_tel;
	}

	public int getUser_contact_two() {
		return user_contact_two;
	}

	public void setUser_contact_two(int user_contact_two) {
		this.user_contact_two = user_contact_two;
	}

	public String getUser_contact_two_name() {
		return user_contact_two_name == null ? "" : user_contact_two_name;
	}

	public void setUser_contact_two_name(String user_contact_two_name) {
		this.user_contact_two_name = user_contact_two_name;
	}

	public String getUser_contact_two_tel() {
		return user_contact_two_tel == null ? "" : user_contact_two_tel;
	}

	public void setUser_contact_two_tel(String user_contact_two_tel) {
		this.user_contact_two_tel = user_contact_two_tel;
	}

	public int getUser_contact_three() {
		return user_contact_three;
	}

	public void setUser_contact_three(int user_contact_three) {
		this.user_contact_three = user_contact_three;
	}

	/**
	 * Contact three and four getters return the raw field and may give null, unlike contacts one
	 * and two.
	 */
	public String getUser_contact_three_name() {
		return user_contact_three_name;
	}

	public void setUser_contact_three_name(String user_contact_three_name) {
		this.user_contact_three_name = user_contact_three_name;
	}

	public String getUser_contact_three_tel() {
		return user_contact_three_tel;
	}

	public void setUser_contact_three_tel(String user_contact_three_tel) {
		this.user_contact_three_tel = user_contact_three_tel;
	}

	public int getUser_contact_four() {
		return user_contact_four;
	}

	public void setUser_contact_four(int user_contact_four) {
		this.user_contact_four = user_contact_four;
	}

	public String getUser_contact_four_name() {
		return user_contact_four_name;
	}

	public void setUser_contact_four_name(String user_contact_four_name) {
		this.user_contact_four_name = user_contact_four_name;
	}

	public String getUser_contact_four_tel() {
		return user_contact_four_tel;
	}

	public void setUser_contact_four_tel(String user_contact_four_tel) {
		this.user_contact_four_tel = user_contact_four_tel;
	}

	/**
	 * 设置签名so请求对象
	 */
	public void addSignatureData(SelfInfoReq self) {
		// Each field is passed to addSortSign under its own field name before the matching setter
		// copies it; int codes become text with String.valueOf, so an income of 5000 is passed as
		// "5000" and an unset code as "0", while null strings are passed through as null. The
		// three completeness flags are not copied.
		self.addSortSign("user_qq", user_qq);
		self.setUser_qq(user_qq);
		self.addSortSign("user_email", user_email);
		self.setUser_email(user_email);
		self.addSortSign("user_education", String.valueOf(user_education));
		self.setUser_education(user_education);
		self.addSortSign("user_marriage", String.valueOf(user_marriage));
		self.setUser_marriage(user_marriage);
		self.addSortSign("user_children", String.valueOf(user_children));
		self.setUser_children(user_children);
		self.addSortSign("user_address", user_address);
		self.setUser_address(user_address);
		self.addSortSign("user_address_time", String.valueOf(user_address_time));
		self.setUser_address_time(user_address_time);
		self.addSortSign("user_profession", String.valueOf(user_profession));
		self.setUser_profession(user_profession);
		self.addSortSign("user_income", String.valueOf(user_income));
		self.setUser_income(user_income);
		self.addSortSign("user_unit", user_unit);
		self.setUser_unit(user_unit);
		self.addSortSign("user_unit_province", String.valueOf(user_unit_province));
		self.setUser_unit_province(user_unit_province);
		self.addSortSign("user_unit_city", String.valueOf(user_unit_city));
		self.setUser_unit_city(user_unit_city);
		self.addSortSign("user_unit_address", user_unit_address);
		self.setUser_unit_address(user_unit_address);
		self.addSortSign("user_unit_tel", user_unit_tel);
		self.setUser_unit_tel(user_unit_tel);
		self.addSortSign("user_contact_one", String.valueOf(user_contact_one));
		self.setUser_contact_one(user_contact_one);
		self.addSortSign("user_contact_one_name", user_contact_one_name);
		self.setUser_contact_one_name(user_contact_one_name);
		self.addSortSign("user_contact_one_tel", user_contact_one_tel);
		self.setUser_contact_one_tel(user_contact_one_tel);
		self.addSortSign("user_contact_two", String.valueOf(user_contact_two));
		self.setUser_contact_two(user_contact_two);
		self.addSortSign("user_contact_two_name", user_contact_two_name);
		self.setUser_contact_two_name(user_contact_two_name);
		self.addSortSign("user_contact_two_tel", user_contact_two_tel);
		self.setUser_contact_two_tel(user_contact_two_tel);
		self.addSortSign("user_contact_three", String.valueOf(user_contact_three));
		self.setUser_contact_three(user_contact_three);
		self.addSortSign("user_contact_three_name", user_contact_three_name);
		self.setUser_contact_three_name(user_contact_three_name);
		self.addSortSign("user_contact_three_tel", user_contact_three_tel);
		self.setUser_contact_three_tel(user_contact_three_tel);
		self.addSortSign("user_contact_four", String.valueOf(user_contact_four));
		self.setUser_contact_four(user_contact_four);
		self.addSortSign("user_contact_four_name", user_contact_four_name);
		self.setUser_contact_four_name(user_contact_four_name);
		self.addSortSign("user_contact_four_tel", user_contact_four_tel);
		// Keys are passed in declaration order, ending with contact four's phone; a new field
		// needs both calls here, with the addSortSign key spelled exactly as the field name.
		self.setUser_contact_four_tel(user_contact_four_tel);
	}

	public boolean isOk() {
		// All three flags default to false and change only through their setters, so this stays
		// false until every section has been marked complete from outside.
		return isProfessionOk() && isContactsOk() && isBasicOk();
	}

	public boolean isEmpty(){
		// True when anything required is missing: any listed text null or empty, or education,
		// address time, profession, income, province, city or relation one or two equal to 0.
		// Marriage and children count as missing only when negative, so 0 passes; for example
		// marriage 0 with everything else filled gives false. Contacts three and four are never
		// checked.
		return TextUtils.isEmpty(user_qq)||TextUtils.isEmpty(user_email)|| TextUtils.isEmpty(user_address)
				|| TextUtils.isEmpty(user_unit)|| TextUtils.isEmpty(user_unit_address)|| TextUtils.isEmpty(user_unit_tel)
				|| TextUtils.isEmpty(user_contact_one_name)|| TextUtils.isEmpty(user_contact_one_tel)
				|| TextUtils.isEmpty(user_contact_two_name)|| TextUtils.isEmpty(user_contact_two_tel)
				|| user_education==0 || user_marriage<0 || user_children<0|| user_address_time==0 || user_profession==0
				|| user_income ==0|| user_unit_province==0|| user_unit_city==0|| user_contact_one==0|| user_contact_two==0;
	}

	public boolean isContactsOk() {
		// Reads the flag set by setContactsOk; nothing in this class derives it from the fields.
		return contactsOk;
	}

	public boolean isBasicModify(SelfInfoResp resp) {
		// Null or empty text on this side is replaced by "" in the fields themselves, so the
		// equals calls below cannot throw, and the change persists after the call returns.
		if (TextUtils.isEmpty(user_qq)){
			user_qq = "";
		}
		if (TextUtils.isEmpty(user_email)){
			user_email = "";
		}
		if (TextUtils.isEmpty(user_address)){
			user_address = "";
		}

		// The other side is read the same way without being changed, so null against "" counts as
		// unchanged while "123" against "" counts as changed. The first difference returns true at
		// once; a null resp throws NullPointerException.
		if (!user_qq.equals(TextUtils.isEmpty(resp.getUser_qq()) ? "" : resp.getUser_qq())){
			return true;
		}
		if (!user_email.equals(TextUtils.isEmpty(resp.getUser_email()) ? "" : resp.getUser_email())){
			return true;
		}
		if (!user_address.equals(TextUtils.isEmpty(resp.getUser_address()) ? "" : resp.getUser_address())){
			return true;
		}
		// Codes are compared exactly, so any changed number, including a move to or from 0, counts
		// as a modification.
		if (user_education != resp.getUser_education()){
			return true;
		}
		if (user_marriage != resp.getUser_marriage()){
			return true;
		}
		if (user_children != resp.getUser_children()){
			return true;
		}
		if (user_address_time != resp.getUser_address_time()){
			return true;
		}
		return false;
	}

	public boolean isContactModify(SelfInfoResp resp) {
		// Only contacts one and two are compared; a change to contact three or four alone returns
		// false.
		if (TextUtils.isEmpty(user_contact_one_name)){
			user_contact_one_name = "";
		}
		if (TextUtils.isEmpty(user_contact_two_name)){
			user_contact_two_name = "";
		}
		if (TextUtils.isEmpty(user_contact_one_tel)){
			user_contact_one_tel = "";
		}
		if (TextUtils.isEmpty(user_contact_two_tel)){
			user_contact_two_tel = "";
		}

		// resp needs no normalising here because its contact one and two getters already return ""
		// for null, so null on both sides, or null against "", compares equal.
		if (!user_contact_one_name.equals(resp.getUser_contact_one_name())){
			return true;
		}
		if (!user_contact_two_name.equals(resp.getUser_contact_two_name())){
			return true;
		}
		if (!user_contact_one_tel.equals(resp.getUser_contact_one_tel())){
			return true;
		}
		if (!user_contact_two_tel.equals(resp.getUser_contact_two_tel())){
			return true;
		}
		if (user_contact_one != resp.getUser_contact_one()){
			return true;
		}
		if (user_contact_two != resp.getUser_contact_two()){
			return true;
		}
		return false;
	}

	public boolean isProfessModify(SelfInfoResp resp) {
		// Company phone, address and name are rewritten to "" in place when null or empty, exactly
		// as isBasicModify does for its text fields.
		if (TextUtils.isEmpty(user_unit_tel)){
			user_unit_tel = "";
		}
		if (TextUtils.isEmpty(user_unit_address)){
			user_unit_address = "";
		}
		if (TextUtils.isEmpty(user_unit)){
			user_unit = "";
		}

		// resp's null or empty value is read as "", so a phone left null on one side and "" on the
		// other is no change.
		if (!user_unit_tel.equals(TextUtils.isEmpty(resp.getUser_unit_tel()) ? "" : resp.getUser_unit_tel())){
			return true;
		}
		if (!user_unit_address.equals(TextUtils.isEmpty(resp.getUser_unit_address()) ? "" : resp.getUser_unit_address())){
			return true;
		}
		// Province, city, profession and income codes are compared exactly before the company
		// name, which is checked last.
		if (user_unit_province != resp.getUser_unit_province()){
			return true;
		}
		if (user_unit_city != resp.getUser_unit_city()){
			return true;
		}
		if (user_profession != resp.getUser_profession()){
			return true;
		}
		if (user_income != resp.getUser_income()){
			return true;
		}
		if (!user_unit.equals(TextUtils.isEmpty(resp.getUser_unit()) ? "" : resp.getUser_unit())){
			return true;
		}
		return false;
	}

	/**
	 * The completeness flags are set only from outside; isOk reads all three together.
	 */
	public void setContactsOk(boolean contactsOk) {
		this.contactsOk = contactsOk;
	}

	public boolean isProfessionOk() {
		return professionOk;
	}

	public void setProfessionOk(boolean professionOk) {
		this.professionOk = professionOk;
	}

	/**
	 * The three section flags are independent; setting one changes neither the others nor any data
	 * field.
	 */
	public boolean isBasicOk() {
		return basicOk;
	}

	public void setBasicOk(boolean basicOk) {
		this.basicOk = basicOk;
	}

	//是否联系人信息完整
	private boolean contactsOk;
	//是否职业信息完整
	private boolean professionOk;
	//是否基本信息完整
	private boolean basicOk;

	@Override
	public boolean equals(Object o) {
		// Same reference is equal at once; null or any other runtime class, subclasses included,
		// is unequal because getClass must match exactly.
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		SelfInfoResp that = (SelfInfoResp) o;

		// All twelve int fields are compared first, then the fourteen strings with null-safe
		// checks; the three completeness flags and any HeaderReq state take no part in equality.
		if (user_education != that.user_education) {
			return false;
		}
		if (user_marriage != that.user_marriage) {
			return false;
		}
		if (user_children != that.user_children) {
			return false;
		}
		if (user_address_time != that.user_address_time) {
			return false;
		}
		if (user_profession != that.user_profession) {
			return false;
		}
		if (user_income != that.user_income) {
			return false;
		}
		if (user_unit_province != that.user_unit_province) {
			return false;
		}
		if (user_unit_city != that.user_unit_city) {
			return false;
		}
		if (user_contact_one != that.user_contact_one) {
			return false;
		}
		if (user_contact_two != that.user_contact_two) {
			return false;
		}
		if (user_contact_three != that.user_contact_three) {
			return false;
		}
		if (user_contact_four != that.user_contact_four) {
			return false;
		}
		// Raw fields are compared, not getters, so null and "" differ here even where the modify
		// checks treat them as equal; for example user_qq null against "" is unequal until
		// isBasicModify has rewritten the null to "".
		if (user_qq != null ? !user_qq.equals(that.user_qq) : that.user_qq != null) {
			return false;
		}
		if (user_email != null ? !user_email.equals(that.user_email) : that.user_email != null) {
			return false;
		}
		if (user_address != null ? !user_address.equals(that.user_address) : that.user_address != null) {
			return false;
		}
		if (user_unit != null ? !user_unit.equals(that.user_unit) : that.user_unit != null) {
			return false;
		}
		if (user_unit_address != null ? !user_unit_address.equals(that.user_unit_address) :
				that.user_unit_address != null) {
			return false;
		}
		if (user_unit_tel != null ? !user_unit_tel.equals(that.user_unit_tel) : that.user_unit_tel != null) {
			return false;
		}
		if (user_contact_one_name != null ? !user_contact_one_name.equals(that.user_contact_one_name) :
				that.user_contact_one_name != null) {
			return false;
		}
		if (user_contact_one_tel != null ? !user_contact_one_tel.equals(that.user_contact_one_tel) :
				that.user_contact_one_tel != null) {
			return false;
		}
		if (user_contact_two_name != null ? !user_contact_two_name.equals(that.user_contact_two_name) :
				that.user_contact_two_name != null) {
			return false;
		}
		if (user_contact_two_tel != null ? !user_contact_two_tel.equals(that.user_contact_two_tel) :
				that.user_contact_two_tel != null) {
			return false;
		}
		if (user_contact_three_name != null ? !user_contact_three_name.equals(that.user_contact_three_name) :
				that.user_contact_three_name != null) {
			return false;
		}
		if (user_contact_three_tel != null ? !user_contact_three_tel.equals(that.user_contact_three_tel) :
				that.user_contact_three_tel != null) {
			return false;
		}
		if (user_contact_four_name != null ? !user_contact_four_name.equals(that.user_contact_four_name) :
				that.user_contact_four_name != null) {
			return false;
		}
		// The last field's comparison is returned directly rather than falling through to a final
		// true.
		return user_contact_four_tel != null ? user_contact_four_tel.equals(that.user_contact_four_tel) :
				that.user_contact_four_tel == null;

	}

	@Override
	public String toString() {
		// Prints all twenty-six data fields but none of the three completeness flags.
		return "SelfInfoResp{" +
				"user_qq='" + user_qq + '\'' +
				", user_email='" + user_email + '\'' +
				", user_education=" + user_education +
				", user_marriage=" + user_marriage +
				", user_children=" + user_children +
				", user_address='" + user_address + '\'' +
				", user_address_time=" + user_address_time +
				", user_profession=" + user_profession +
				", user_income=" + user_income +
				", user_unit='" + user_unit + '\'' +
				", user_unit_province=" + user_unit_province +
				", user_unit_city=" + user_unit_city +
				", user_unit_address='" + user_unit_address + '\'' +
				", user_unit_tel='" + user_unit_tel + '\'' +
				", user_contact_one=" + user_contact_one +
				", user_contact_one_name='" + user_contact_one_name + '\'' +
				", user_contact_one_tel='" + user_contact_one_tel + '\'' +
				", user_contact_two=" + user_contact_two +
				", user_contact_two_name='" + user_contact_two_name + '\'' +
				", user_contact_two_tel='" + user_contact_two_tel + '\'' +
				", user_contact_three=" + user_contact_three +
				", user_contact_three_name='" + user_contact_three_name + '\'' +
				", user_contact_three_tel='" + user_contact_three_tel + '\'' +
				", user_contact_four=" + user_contact_four +
				", user_contact_four_name='" + user_contact_four_name + '\'' +
				", user_contact_four_tel='" + user_contact_four_tel + '\'' +
				'}';
	}

}
