/*
 * Holds the result of a VAT number check as a plain bean: a validity flag, request details, the
 * registered name and address, and an optional nested ViewApproximate. It does no checking of its
 * own; every value is whatever its setters received.
 */
package com.valrora.simpleinvoice.data.vatvalidation;

public class VatValidationResponse {
	/**
	 * Exposed through isValid and setValid, so JavaBeans-based mappers see the property as
	 * "valid", not "isValid".
	 */
	private boolean isValid;
	/**
	 * Kept as text; no date parsing or format check happens here.
	 */
	private String requestDate;
	private String userError;
	private String name;
	private String address;
	private String requestIdentifier;
	private String vatNumber;
	/**
	 * Stays null unless setViesApproximate is called.
	 */
	private ViewApproximate viesApproximate;
	
	public boolean isValid() {
		return isValid;
	}
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	public String getRequestDate() {
		return requestDate;
	}
	public void setRequestDate(String requestDate) {
		this.requestDate = requestDate;
	}
	
	public String getUserError() {
		return userError;
	}
	public void setUserError(String userError) {
		this.userError = userError;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getRequestIdentifier() {
		return requestIdentifier;
	}
	public void setRequestIdentifier(String requestIdentifier) {
		this.requestIdentifier = requestIdentifier;
	}
	
	public String getVatNumber() {
		return vatNumber;
	}
	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}
	
	public ViewApproximate getViesApproximate() {
		return viesApproximate;
	}
	public void setViesApproximate(ViewApproximate viesApproximate) {
		this.viesApproximate = viesApproximate;
	}

}
