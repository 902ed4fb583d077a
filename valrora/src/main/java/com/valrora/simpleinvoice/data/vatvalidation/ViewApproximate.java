/*
 * Holds the approximate-match details that VatValidationResponse carries: four text values and
 * five integer match fields. It is a plain bean with no logic, so any meaning given to the match
 * values is up to the code that reads them.
 */
package com.valrora.simpleinvoice.data.vatvalidation;

public class ViewApproximate {
	
	private String name;
	private String street;
	private String postalCode;
	private String companyType;
	/**
	 * The match fields are primitives, so a field that was never set reads as 0 rather than null,
	 * and a caller cannot tell it apart from a stored 0.
	 */
	private int matchName;
	private int matchStreet;
	private int matchPostalCode;
	/**
	 * Only a match value is held for the city; this class keeps no city text beside it.
	 */
	private int matchCity;
	private int matchCompanyType;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getStreet() {
		return street;
	}
	
	public void setStreet(String street) {
		this.street = street;
	}
	
	public String getPostalCode() {
		return postalCode;
	}
	
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	
	public String getCompanyType() {
		return companyType;
	}
	
	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}
	
	public int getMatchName() {
		return matchName;
	}
	
	public void setMatchName(int matchName) {
		this.matchName = matchName;
	}
	
	public int getMatchStreet() {
		return matchStreet;
	}
	
	public void setMatchStreet(int matchStreet) {
		this.matchStreet = matchStreet;
	}
	
	public int getMatchPostalCode() {
		return matchPostalCode;
	}
	
	public void setMatchPostalCode(int matchPostalCode) {
		this.matchPostalCode = matchPostalCode;
	}
	
	public int getMatchCity() {
		return matchCity;
	}
	
	public void setMatchCity(int matchCity) {
		this.matchCity = matchCity;
	}
	
	public int getMatchCompanyType() {
		return matchCompanyType;
	}
	
	public void setMatchCompanyType(int matchCompanyType) {
		this.matchCompanyType = matchCompanyType;
	}
}
