/*
 * Holds one total per VAT rate for a statement report, keyed by the rate itself as a double, with
 * a summed amount and a quantity.
 */
package com.valrora.simpleinvoice.data;

// one line of the invoice statement by VAT rate
public class VatStatement {

	private double vatRate;
	private double amount;
	private int quantity;

	public double getVatRate() {
		return vatRate;
	}

	public void setVatRate(double vatRate) {
		this.vatRate = vatRate;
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
