/*
 * Plain data holder for values read from a vehicle record, with a getter and setter per field and
 * two text renderings. Every field is set independently and nothing is validated. getVehicleText
 * renders ten fields as Chinese-labelled lines ending in \n. getVehicleText2 renders the same ten
 * fields in a different order, with English labels and \r\n line ends. Neither rendering reads
 * type or recognState.
 */
package com.ym.vehicle.vo;

public class VehicleInfo {
	private String name;
	private String cardNo;
	/**
	 * Kept apart from vechieleType; neither text method includes it.
	 */
	private String type;
	private String address;
	private String model;
	private String vin;
	private String registerdate;
	private String  useCharace;
	private String issuaedate;
	private String engine_pn;
	private String vechieleType;
	/**
	 * Stays 0 until set; this class gives its values no meaning.
	 */
	private int recognState;
	
	
	
	 /**
	 * @return vechieleType
	 */
	public String getVechieleType() {
		return vechieleType;
	}
	/**
	 * @param vechieleType
	 */
	public void setVechieleType(String vechieleType) {
		this.vechieleType = vechieleType;
	}
	public int getRecognState() {
		return recognState;
	}
	public void setRecognState(int recognState) {
		this.recognState = recognState;
	}
	/**
	 * @return name
	 */	
	public String getName() {
		return name;
	}
	
	/**
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return cardNo
	 */
	public String getCardNo() {
		return cardNo;
	}
	
	/**
	 * @param cardNo
	 */
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	
	/**
	 * @return type
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * @param type
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * @return address
	 */
	public String getAddress() {
		return address;
	}
	
	/**
	 * @param address
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	
	
	
	/**
	 * @return useCharace
	 */
	public String getUseCharace() {
		return useCharace;
	}
	/**
	 * @param useCharace
	 */
	public void setUseCharace(String useCharace) {
		this.useCharace = useCharace;
	}
	/**
	 * @return model
	 */
	public String getModel() {
		return model;
	}
	
	/**
	 * @param model
	 */
	public void setModel(String model) {
		this.model = model;
	}
	
	/**
	 * @return vin
	 */
	public String getVin() {
		return vin;
	}
	/**
	 * @param vin
	 */
	public void setVin(String vin) {
		this.vin = vin;
	}
	
	/**
	 * @return engine_pn
	 */
	public String getEngine_pn() {
		return engine_pn;
	}
	/**
	 * @param engine_pn
	 */
	public void setEngine_pn(String engine_pn) {
		this.engine_pn = engine_pn;
	}
	/**
	 * @return registerdate
	 */
	
	public String getRegisterdate() {
		return registerdate;
	}
	/**
	 * @param registerdate
	 */
	public void setRegisterdate(String registerdate) {
		this.registerdate = registerdate;
	}
	
	/**
	 * @return issuaedate
	 */	
	public String getIssuaedate() {
		return issuaedate;
	}
	
	/**
	 * @param issuaedate
	 */
	public void setIssuaedate(String issuaedate) {
		this.issuaedate = issuaedate;
	}
	/**
	 * @return text
	 */
	public String getVehicleText(){
		 // Labels in order are plate number, vehicle type, owner, address, use nature, brand
		 // model, vehicle identification code, engine number, registration date and issue date.
		 StringBuffer buffer = new StringBuffer();
		 buffer.append("号牌号码：");
		 // StringBuffer.append writes a null field as the text null, so an unset field still gets
		 // its line, showing the label followed by null.
		 buffer.append(cardNo).append("\n");
		 buffer.append("车辆类型：");
		 buffer.append(vechieleType).append("\n");
		 buffer.append("所有人：");
		 buffer.append(name).append("\n");
		 buffer.append("住址：");
		 buffer.append(address).append("\n");
		 buffer.append("使用性质：");
		 buffer.append(useCharace).append("\n");
		 buffer.append("品牌型号：");
		 buffer.append(model).append("\n");
		 buffer.append("车辆识别代码：");
		 buffer.append(vin).append("\n");
		 buffer.append("发动机号码：");
		 buffer.append(engine_pn).append("\n");
		 buffer.append("注册日期：");
		 buffer.append(registerdate).append("\n");
		 buffer.append("发证日期：");
		 buffer.append(issuaedate).append("\n");
		 // The result always ends with a newline after the issue date line.
		 return buffer.toString();
	}
	
	/**
	 * Same ten values as getVehicleText, but the owner comes first and the issue date fourth, each
	 * under an English label.
	 */
	public String getVehicleText2( ){
		final StringBuffer sb=new StringBuffer();
	    sb.append("Name:");
	    sb.append(name);
	    // Lines end with \r\n here, unlike the \n of getVehicleText, so anything splitting either
	    // output must use the matching separator.
	    sb.append("\r\n");
	    sb.append("CardNo.:");
	    sb.append(cardNo);
	    sb.append("\r\n");
	    sb.append("Address:");
	    sb.append(address);
	    sb.append("\r\n");
	    sb.append("IssueDate:");
	    sb.append(issuaedate);
	    sb.append("\r\n");
	    sb.append("vehicleType:");
	    sb.append(vechieleType);
	    sb.append("\r\n");
	    sb.append("useCharacte:");
	    sb.append(useCharace);
	    sb.append("\r\n");	 
	    sb.append("model:");
	    sb.append(model);
	    sb.append("\r\n");	 
	    sb.append("vin:");
	    sb.append(vin);
	    sb.append("\r\n");
	    sb.append("enginePN:");
	    sb.append(engine_pn);
	    sb.append("\r\n");
	    sb.append("registerDate:");
	    sb.append(registerdate);
	    sb.append("\r\n");	    
	    // e.g. with only name set to A, the output starts Name:A, and the next line is
	    // CardNo.:null.
	    return sb.toString();
	}
	 
	
}
