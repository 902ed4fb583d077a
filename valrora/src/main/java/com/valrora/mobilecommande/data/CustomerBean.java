/*
 * Holds a customer as two Address records: the order address, which the constructor always creates
 * and which every plain setter writes, and an optional invoice address set separately. The getters
 * for address, city, zip, country, VAT and invoice title read the order address first. When the
 * order value is an empty string, they fall back to the invoice address; the other getters read
 * only the order address. The PEC code is the exception: both its getter and its setter go through
 * the invoice address.
 */
package com.valrora.mobilecommande.data;

import java.io.Serializable;

public class CustomerBean implements Serializable {


	private static final long serialVersionUID = -8271782964110021975L;
	/**
	 * Stays null until setInvoiceAddress is called; every read goes through getInvoiceAdd, which
	 * substitutes addOrder in that case.
	 */
	private Address addInv;
	private Address addOrder;;
	private String salesAssigned;
	private int level = 0;
	private boolean hasExtraTax = false;

	public CustomerBean() {
		addOrder = new Address();
		setName("");
	}

	/**
	 * With no invoice address set, this returns the order address itself, so invoice reads and
	 * writes then reach the same object.
	 */
	public Address getInvoiceAdd() {
		if (addInv == null)
			return addOrder;
		else
			return addInv;
	}

	public void setInvoiceAddress(Address add) {
		addInv = add;
	}

	public String getBusinessNumber() {
		return addOrder.getBusinessNumber();
	}

	public void setBusinessNumber(String businessNumber) {
		addOrder.setBusinessNumber(businessNumber);
	}

	public String getEmail() {
		return addOrder.getEmail();
	}

	public String getId() {
		return addOrder.getId();
	}

	public void setId(String id) {
		addOrder.setId(id);
	}

	public void setEmail(String email) {
		addOrder.setEmail(email);
	}

	public String getName() {
		return addOrder.getName();
	}

	public void setName(String name) {
		addOrder.setName(name);
	}

	public String getAddress() {
		// Example of the empty-field fallback: an order address of "" with an invoice address of
		// "1 Main St" returns "1 Main St". If no invoice address exists, the fallback is addOrder
		// again, which gives back the same empty string.
		if (addOrder.getAddress().length() == 0)
			return getInvoiceAdd().getAddress();
		else
			return addOrder.getAddress();
	}

	public void setAddress(String address) {
		addOrder.setAddress(address);
	}

	public String getCity() {
		if (addOrder.getCity().length() == 0)
			return getInvoiceAdd().getCity();
		else
			return addOrder.getCity();
	}

	public void setCity(String city) {
		addOrder.setCity(city);
	}

	public String getZip() {
		if (addOrder.getZip().length() == 0)
			return getInvoiceAdd().getZip();
		else
			return addOrder.getZip();
	}

	public void setZip(String zip) {
		addOrder.setZip(zip);
	}

	public String getCountry() {
		if (addOrder.getCountry().length() == 0)
			return getInvoiceAdd().getCountry();
		else
			return addOrder.getCountry();
	}

	public void setCountry(String country) {
		addOrder.setCountry(country);
	}

	public String getPhone() {
		return addOrder.getPhone();
	}

	public void setCountryPhoneCode(String phoneCode) {
		addOrder.setCountryPhoneCode(phoneCode);
	}

	public String getCountryPhoneCode() {
		return addOrder.getCountryPhoneCode();
	}

	public String getCountryIso() {
		return addOrder.getCountryIso();
	}

	public void setCountryIso(String countryIso) {
		addOrder.setCountryIso(countryIso);
	}

	public void setPhone(String phone) {
		addOrder.setPhone(phone);
	}

	public String getVat() {
		// VAT follows the same empty-string fallback, so the order address's own VAT, when
		// present, wins over the invoice address's.
		if (addOrder.getVat().length() == 0)
			return getInvoiceAdd().getVat();
		else
			return addOrder.getVat();
	}

	public void setVat(String vat) {
		addOrder.setVat(vat);
	}

	public String getInvoiceTitle() {
		if (addOrder.getInvoiceTitle().length() == 0)
			return getInvoiceAdd().getInvoiceTitle();
		else
			return addOrder.getInvoiceTitle();
	}

	public void setInvoiceTitle(String invoiceTitle) {
		addOrder.setInvoiceTitle(invoiceTitle);
	}

	public String getOtherName() {
		return addOrder.getOtherName();
	}

	public void setOtherName(String otherName) {
		addOrder.setOtherName(otherName);
	}

	public String getRemark() {
		return addOrder.getRemark();
	}

	public void setRemark(String remark) {
		addOrder.setRemark(remark);
	}

	/**
	 * Has the same effect as setCountryIso; both write the order address's ISO code.
	 */
	public void setCountryISO(String countryISO) {
		addOrder.setCountryIso(countryISO);
	}

	public void setPecCode(String pecCode) {
		// Unlike the other setters, this writes to the invoice address, which is addOrder itself
		// while no invoice address has been set.
		getInvoiceAdd().setPecCode(pecCode);
	}

	public String getPecCode() {
		return getInvoiceAdd().getPecCode();
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean hasExtraTax() {
		return hasExtraTax;
	}

	public void setHasExtraTax(boolean hasExtraTax) {
		this.hasExtraTax = hasExtraTax;
	}

	/**
	 * @return the salesAssigned
	 */
	public String getSalesAssigned() {
		return salesAssigned;
	}

	/**
	 * @param salesAssigned
	 *            the salesAssigned to set
	 */
	public void setSalesAssigned(String salesAssigned) {
		this.salesAssigned = salesAssigned;
	}
}
