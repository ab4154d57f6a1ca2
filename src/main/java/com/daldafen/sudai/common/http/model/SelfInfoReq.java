/*
 * Carries the user's personal profile as a request: contact text, education, marriage and children
 * codes, current address, employment and income fields, and up to four contacts, each a relation
 * code with a name and phone. addSortSign is not declared here, so it comes from HeaderReq or
 * above; SelfInfoResp.addSignatureData calls it for every field and then the matching setter here,
 * so the same values both go to addSortSign and are stored on this object. The fields are plain
 * storage: no setter validates or normalises, int codes start at 0 and strings at null until set,
 * and toString prints them as held.
 */
package com.daldafen.sudai.common.http.model;

import com.daldafen.sudai.common.http.model.base.HeaderReq;

/**
 * 用户个人基本属性请求参数
 */
public class SelfInfoReq extends HeaderReq {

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
	 * Getters return the raw field, so an unset string comes back as null and an unset code as 0;
	 * unlike the contact one and two getters of SelfInfoResp, nothing here substitutes an empty
	 * string.
	 */
	public String getUser_qq() {
		return user_qq;
	}

	/**
	 * Setters store the argument as given, null included; SelfInfoResp.addSignatureData passes its
	 * own fields straight through these, so a null there stays null here.
	 */
	public void setUser_qq(String user_qq) {
		this.user_qq = user_qq;
	}

	public String getUser_email() {
		return user_email;
	}

	public void setUser_email(String user_email) {
		this.user_email = user_email;
	}

	/**
	 * Education, marriage and children are int codes; an unset value reads 0, which
	 * SelfInfoResp.isEmpty treats as missing for education but not for marriage or children.
	 */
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

	/**
	 * The employment block runs from here through the company phone; province and city are int
	 * codes, while company name, address and phone are free text.
	 */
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

	/**
	 * Province and city are set independently; nothing here checks that the city code belongs to
	 * the province code.
	 */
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

	/**
	 * Each of the four contacts is a relation code plus a name and phone; contacts three and four
	 * are carried and passed to addSortSign like one and two, but SelfInfoResp's completeness and
	 * change checks look only at one and two.
	 */
	public int getUser_contact_one() {
		return user_contact_one;
	}

	public void setUser_contact_one(int user_contact_one) {
		this.user_contact_one = user_contact_one;
	}

	public String getUser_contact_one_name() {
		return user_contact_one_name;
	}

	public void setUser_contact_one_name(String user_contact_one_name) {
		this.user_contact_one_name = user_contact_one_name;
	}

	public String getUser_contact_one_tel() {
		return user_contact_one_tel;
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
		return user_contact_two_name;
	}

	public void setUser_contact_two_name(String user_contact_two_name) {
		this.user_contact_two_name = user_contact_two_name;
	}

	public String getUser_contact_two_tel() {
		return user_contact_two_tel;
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

	@Override
	public String toString() {
		// Strings are printed inside quotes and ints bare, so a null field shows as 'null' and an
		// unset code as 0; state held by HeaderReq is not included.
		return "SelfInfoReq{" +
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
