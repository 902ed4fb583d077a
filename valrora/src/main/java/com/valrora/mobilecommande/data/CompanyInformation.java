/*
 * Reads the shop's company record once from a JSON object and keeps it as read-only values; only
 * the constructor assigns the fields, and every other member is a getter. Each key is read with an
 * opt call, so a missing key never throws: texts fall back to empty, numbers to 0 and the flag to
 * false, except the two keys with explicit defaults.
 */
package com.valrora.mobilecommande.data;

import org.json.JSONObject;

/** The signed-in shop's company, as the back office sends it (RemoteApi route /user/company). */
public class CompanyInformation {
	private int userId;
	private int shopId;
	private String printerType;
	private String name;
	private String address;
	private String zip;
	private String city;
	private String country;
	private String countryIso;
	private String tel;
	private String fax;
	private String email;
	private String web;
	private String vatNumber;
	private String businessNumber;
	private String managerName;
	private String bankAccount;
	private String swiftCode;
	private String vatRate;
	private int unitPricePrecision;
	private boolean shippingCostTaxable;

	/**
	 * Expects a non-null object whose keys use underscores, for example user_id feeds getUserId.
	 * Adding a field means adding its key here, since nothing else fills it.
	 */
	public CompanyInformation(JSONObject info) {
		userId = info.optInt("user_id");
		shopId = info.optInt("shop_id");
		printerType = info.optString("printer_type");
		name = info.optString("name");
		address = info.optString("address");
		zip = info.optString("zip");
		city = info.optString("city");
		country = info.optString("country");
		countryIso = info.optString("country_iso");
		tel = info.optString("tel");
		fax = info.optString("fax");
		email = info.optString("email");
		web = info.optString("web");
		vatNumber = info.optString("vat_number");
		businessNumber = info.optString("business_number");
		managerName = info.optString("manager_name");
		bankAccount = info.optString("bank_account");
		swiftCode = info.optString("swift_code");
		// A record without vat_rate yields "0" rather than an empty text, so code that parses the
		// rate as a number gets zero instead of a parse failure.
		vatRate = info.optString("vat_rate", "0");
		// When unit_price_precision is absent the value is 2, so an empty object {} gives
		// getUnitPricePrecision() = 2 while getShopId() = 0.
		unitPricePrecision = info.optInt("unit_price_precision", 2);
		shippingCostTaxable = info.optBoolean("shipping_cost_taxable");
	}

	public int getUserId() {
		return userId;
	}

	public int getShopId() {
		return shopId;
	}

	/** the print-job types this printer accepts (relay registration) */
	public String getPrinterType() {
		return printerType;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryIso() {
		return countryIso;
	}

	public String getTel() {
		return tel;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getWeb() {
		return web;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public String getBusinessNumber() {
		return businessNumber;
	}

	public String getManagerName() {
		return managerName;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public String getSwiftCode() {
		return swiftCode;
	}

	/** VAT percent as text, e.g. "20" */
	public String getVatRate() {
		return vatRate;
	}

	public int getUnitPricePrecision() {
		return unitPricePrecision;
	}

	public boolean isShippingCostTaxable() {
		return shippingCostTaxable;
	}
}
