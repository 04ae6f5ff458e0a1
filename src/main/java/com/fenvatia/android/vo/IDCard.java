/*
 * Plain mutable holder filled through its setters by OcrEngine.setField, one setter for each
 * engine field id; the getters return the stored text with no parsing or checking.
 */
package com.fenvatia.android.vo;

/**
 * One recognised ID card; every field is the engine's text, null when not read.
 */
public class IDCard {
	/**
	 * There are eight fields, one for each field id that OcrEngine maps, so a new field here is
	 * only filled if a matching id case is added there.
	 */
	private String name;
	private String sex;
	private String ethnicity;
	private String birth;
	private String address;
	/**
	 * Kept as a String, so any letters or leading zeros in the read number are preserved.
	 */
	private String cardNo;
	private String authority;
	private String period;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEthnicity() {
		return ethnicity;
	}
	public void setEthnicity(String ethnicity) {
		this.ethnicity = ethnicity;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getAuthority() {
		return authority;
	}
	public void setAuthority(String authority) {
		this.authority = authority;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
}
