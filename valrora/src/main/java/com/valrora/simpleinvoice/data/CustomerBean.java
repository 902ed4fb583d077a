/*
 * Carries one customer's identity, address and contact details as string properties. Each starts
 * as an empty string except the two ids, which start as "0", so getters return null only if a
 * caller has set null. The delivery address is a separate object that stays null until
 * setDeliveryAddress is called, and no getter reads it back. toString gives a one-line summary.
 */
package com.valrora.simpleinvoice.data;

// invoice customer, one row of customer_book
public class CustomerBean {

	private String id = "0";
	private String idOutside = "0";
	private String name = "";
	private String invoiceTitle = "";
	private String otherName = "";
	private String address = "";
	private String zip = "";
	private String city = "";
	private String country = "";
	/**
	 * Kept apart from the display country; nothing here keeps the two consistent.
	 */
	private String countryIso = "";
	private String vat = "";
	private String businessNumber = "";
	private String email = "";
	private String phone = "";
	private String phone2 = "";
	private String remark = "";
	/**
	 * Nullable; unlike the string fields it has no default.
	 */
	private Address deliveryAddress;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdOutside() {
		return idOutside;
	}

	public void setIdOutside(String idOutside) {
		this.idOutside = idOutside;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInvoiceTitle() {
		return invoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryIso() {
		return countryIso;
	}

	public void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	public String getVat() {
		return vat;
	}

	public void setVat(String vat) {
		this.vat = vat;
	}

	public String getBusinessNumber() {
		return businessNumber;
	}

	public void setBusinessNumber(String businessNumber) {
		this.businessNumber = businessNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Stores the reference as given, so later changes to that Address object show through this
	 * bean.
	 */
	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	@Override
	public String toString() {
		// Leaves out otherName, phone2, remark and the delivery address, so two beans that differ
		// only there print alike.
		return "CustomerBean[id=" + id + ", idOutside=" + idOutside + ", name=" + name + ", invoiceTitle=" + invoiceTitle + ", address=" + address
				+ ", zip=" + zip + ", city=" + city + ", country=" + country + ", countryIso=" + countryIso + ", vat=" + vat
				+ ", businessNumber=" + businessNumber + ", email=" + email + ", phone=" + phone + "]";
	}
}
