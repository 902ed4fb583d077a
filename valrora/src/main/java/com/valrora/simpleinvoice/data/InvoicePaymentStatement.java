/*
 * Holds one total per payment method for a statement report: the method name, a summed amount and
 * a quantity, as bean properties with no checks.
 */
package com.valrora.simpleinvoice.data;

// one line of the invoice statement by payment method
public class InvoicePaymentStatement {

	private String paymentName;
	private double amount;
	private int quantity;

	public String getPaymentName() {
		return paymentName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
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
