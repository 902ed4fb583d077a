/*
 * Holds one total per country for a statement report: the country name, a summed amount and a
 * quantity, exposed as bean properties with no checks.
 */
package com.valrora.simpleinvoice.data;

// one line of the invoice statement by country (bean of invoicestatement.jasper)
public class CountryStatement {

	private String countryName;
	private double amount;
	private int quantity;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
