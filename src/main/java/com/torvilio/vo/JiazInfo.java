/*
 * Plain holder for the fields of a recognized driving licence, such as name, card number, address,
 * issue date and permitted vehicle class, plus a recognition state. Setters simply store each
 * value, and the two text methods read the fields to build display strings: one with Chinese
 * labels and \n line ends, the other with English labels and \r\n.
 */
package com.torvilio.vo;

public class JiazInfo {

	/**
	 * 识别状态
	 */
	private int YMrecognState;
	/**
	 * 姓名
	 */
	private String YMname;
	/**
	 * 证号
	 */
	private String YMcardNo;
	/**
	 * 性别
	 */
	private String YMsex;
	/**
	 * 出生日期
	 */
	private String YMbirthday;
	/**
	 * 地址
	 */
	private String YMaddress;
	/**
	 * 初次领证日期
	 */
	private String YMissuaedate;
	/**
	 * 有效期限
	 */
	private String YMvalidperiod;
	/**
	 * 国籍
	 */
	private String YMnation;
	/**
	 * 准驾车型
	 */
	private String YMdrivingType;
	/**
	 * 有效起始日期
	 */
	private String YMregisterDate;
	
	
	
	/**
	 * The recognition state is stored as given and is left out of both text methods.
	 */
	public int getYMrecognState() {
		return YMrecognState;
	}
	public void setYMrecognState(int yMrecognState) {
		YMrecognState = yMrecognState;
	}
	public String getYMname() {
		return YMname;
	}
	public void setYMname(String yMname) {
		YMname = yMname;
	}
	public String getYMcardNo() {
		return YMcardNo;
	}
	public void setYMcardNo(String yMcardNo) {
		YMcardNo = yMcardNo;
	}
	public String getYMsex() {
		return YMsex;
	}
	public void setYMsex(String yMsex) {
		YMsex = yMsex;
	}
	public String getYMbirthday() {
		return YMbirthday;
	}
	public void setYMbirthday(String yMbirthday) {
		YMbirthday = yMbirthday;
	}
	public String getYMaddress() {
		return YMaddress;
	}
	public void setYMaddress(String yMaddress) {
		YMaddress = yMaddress;
	}
	public String getYMissuaedate() {
		return YMissuaedate;
	}
	public void setYMissuaedate(String yMissuaedate) {
		YMissuaedate = yMissuaedate;
	}
	public String getYMvalidperiod() {
		return YMvalidperiod;
	}
	public void setYMvalidperiod(String yMvalidperiod) {
		YMvalidperiod = yMvalidperiod;
	}
	public String getYMnation() {
		return YMnation;
	}
	public void setYMnation(String yMnation) {
		YMnation = yMnation;
	}
	public String getYMdrivingType() {
		return YMdrivingType;
	}
	public void setYMdrivingType(String yMdrivingType) {
		YMdrivingType = yMdrivingType;
	}
	public String getYMregisterDate() {
		return YMregisterDate;
	}
	public void setYMregisterDate(String yMregisterDate) {
		YMregisterDate = yMregisterDate;
	}
	/**
	 * Fields appear in a fixed order that differs from declaration order, each as a label with a
	 * full-width colon and a trailing \n; a null field is appended as the text null.
	 */
	public String getIDText(){
		return new StringBuffer()
		.append("证号：").append(YMcardNo).append("\n")
		.append("姓名：").append(YMname).append("\n")
		.append("性别：").append(YMsex).append("\n")
		.append("国籍：").append(YMnation).append("\n")
		.append("住址：").append(YMaddress).append("\n")
		.append("出生日期：").append(YMbirthday).append("\n")
	    .append("初次领证日期：").append(YMissuaedate).append("\n")
		.append("准驾车型：").append(YMdrivingType).append("\n")
		.append("有效起始日期：").append(YMregisterDate).append("\n")
		.append("有效期限：").append(YMvalidperiod).append("\n")
		.toString();
	}
	
	/**
	 * The card type line is the constant 驾照, not taken from any field; the other ten fields follow
	 * in declaration order with English labels and \r\n line ends, and null fields again print as
	 * null.
	 */
	public String getIDText2(){
		return new StringBuffer().append("cardType：").append("驾照").append("\r\n")
				.append("Name：").append(YMname).append("\r\n")
				.append("CardNo.：").append(YMcardNo).append("\r\n")
				.append("Sex：").append(YMsex).append("\r\n")
				.append("Birthday ：").append(YMbirthday).append("\r\n")
				.append("Address：").append(YMaddress).append("\r\n")
				.append("IssueDate：").append(YMissuaedate).append("\r\n")
				.append("ValidPeriod：").append(YMvalidperiod).append("\r\n")
				.append("Nation：").append(YMnation).append("\r\n")
				.append("drivingType：").append(YMdrivingType).append("\r\n")
				.append("registerDate：").append(YMregisterDate).append("\r\n")
				.toString();
	}
	

}
