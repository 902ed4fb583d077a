/*
 * Holds one payment method's daily totals: a name with its sales amount and VAT amount, both kept
 * as plain doubles with no rounding here.
 */
package com.valrora.mobilecommande.data;

/** Daily sales and VAT of one payment method. */
public class PaymentSum {
	private String name;
	private double amount;
	private double vat;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getVat() {
		return vat;
	}

	public void setVat(double vat) {
		this.vat = vat;
	}
}
