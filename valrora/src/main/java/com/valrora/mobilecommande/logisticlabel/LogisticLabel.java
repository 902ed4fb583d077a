/*
 * Holds the text and numbers printed on one shipping label, grouped into sender, recipient and
 * order parts. LogisticLabelProcessor.parse fills it from the company information and the order
 * message, and printLabel hands the whole object to the label layout as the "label" parameter, so
 * the layout can read it through these getters. There is no logic here: each field keeps its Java
 * default of null, false, 0 or 0.0 until its setter runs.
 */
package com.valrora.mobilecommande.logisticlabel;

public class LogisticLabel {
	//-------------------------------------------------
	//EXPEDITION INFORMATION
	//-------------------------------------------------
	private String expCompany;
	/**
	 * The shop identifier comes from the message's shop_id; every other sender field is copied
	 * from the company information.
	 */
	private String expShop;
	private String expAddress;
	private String expZip;
	private String expCity;
	private String expCountry;
	private String expTel;
	private String expWeb;
	private String expMail;
	
	//-------------------------------------------------
	//DESTINATION INFORMATION
	//-------------------------------------------------
	private String destCompany;
	/**
	 * The client name comes from client_name, while destCompany above holds address_name.
	 */
	private String destName;
	private String destAddress;
	private String destZip;
	private String destCity;
	private String destCountry;
	/**
	 * Filled from the message's country key, alongside the full name in destCountry, which comes
	 * from country_fullname.
	 */
	private String destCountryISO; // ISO format of destCountry
	private String destTel;
	
	//-------------------------------------------------
	//ORDER INFORMATION
	//-------------------------------------------------
	private String orderCompany;
	/**
	 * parse never calls setPaid, so a label it builds carries false here.
	 */
	private boolean isPaid;
	/**
	 * The order number and remark are read from the number and remark keys of the info object.
	 */
	private String orderNumber;
	private String orderRemark;
	private String transporterName;
	/**
	 * Parsed from the same times string that sets the number of printed copies, so a label showing
	 * 3 parcels is also printed three times.
	 */
	private int totalParcel;
	/**
	 * In kilograms: parse divides total_weight by 1000, so 2500 becomes 2.5, and the value stays
	 * 0.0 when the key is absent or cannot be read.
	 */
	private double weight;
	
	
	
	public String getExpCompany() {
		return expCompany;
	}
	public void setExpCompany(String expCompany) {
		this.expCompany = expCompany;
	}
	public String getExpShop() {
		return expShop;
	}
	public void setExpShop(String expShop) {
		this.expShop = expShop;
	}
	public String getExpAddress() {
		return expAddress;
	}
	public void setExpAddress(String expAddress) {
		this.expAddress = expAddress;
	}
	public String getExpZip() {
		return expZip;
	}
	public void setExpZip(String expZip) {
		this.expZip = expZip;
	}
	public String getExpCity() {
		return expCity;
	}
	public void setExpCity(String expCity) {
		this.expCity = expCity;
	}
	public String getExpCountry() {
		return expCountry;
	}
	public void setExpCountry(String expCountry) {
		this.expCountry = expCountry;
	}
	public String getExpTel() {
		return expTel;
	}
	public void setExpTel(String expTel) {
		this.expTel = expTel;
	}
	public String getDestCompany() {
		return destCompany;
	}
	public void setDestCompany(String destCompany) {
		this.destCompany = destCompany;
	}
	public String getDestName() {
		return destName;
	}
	public void setDestName(String destName) {
		this.destName = destName;
	}
	public String getDestAddress() {
		return destAddress;
	}
	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}
	public String getDestZip() {
		return destZip;
	}
	public void setDestZip(String destZip) {
		this.destZip = destZip;
	}
	public String getDestCity() {
		return destCity;
	}
	public void setDestCity(String destCity) {
		this.destCity = destCity;
	}
	public String getDestCountry() {
		return destCountry;
	}
	public void setDestCountry(String destCountry) {
		this.destCountry = destCountry;
	}
	public String getDestTel() {
		return destTel;
	}
	public void setDestTel(String destTel) {
		this.destTel = destTel;
	}
	/**
	 * The pair isPaid and setPaid is the bean form for a boolean property called paid, which is
	 * the name a layout would use for it.
	 */
	public boolean isPaid() {
		return isPaid;
	}
	public void setPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getOrderRemark() {
		return orderRemark;
	}
	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}
	public String getExpWeb() {
		return expWeb;
	}
	public void setExpWeb(String expWeb) {
		this.expWeb = expWeb;
	}
	public int getTotalParcel() {
		return totalParcel;
	}
	public void setTotalParcel(int totalParcel) {
		this.totalParcel = totalParcel;
	}
	public String getTransporterName() {
		return transporterName;
	}
	public void setTransporterName(String transporterName) {
		this.transporterName = transporterName;
	}
	public double getWeight() {
		return weight;
	}
	public void setWeight(double weight) {
		this.weight = weight;
	}
	public String getDestCountryISO() {
		return destCountryISO;
	}
	public void setDestCountryISO(String destCountryISO) {
		this.destCountryISO = destCountryISO;
	}
	public String getExpMail() {
		return expMail;
	}
	public void setExpMail(String expMail) {
		this.expMail = expMail;
	}
	/**
	 * Holds the client's invoice title from client_invoice_title, kept apart from destCompany,
	 * which holds the address name.
	 */
	public String getOrderCompany() {
		return orderCompany;
	}
	public void setOrderCompany(String orderCompany) {
		this.orderCompany = orderCompany;
	}
	
	
	
}
