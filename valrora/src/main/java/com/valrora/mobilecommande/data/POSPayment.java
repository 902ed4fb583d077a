/*
 * Stores one payment of a POS order as a serializable name and amount pair; the fixed
 * serialVersionUID keeps stored instances readable while it is unchanged.
 */
package com.valrora.mobilecommande.data;

import java.io.Serializable;

/** One payment of a POS order (name and amount). */
public class POSPayment implements Serializable {
	private static final long serialVersionUID = 5180736312486091442L;
	private String paymentName;
	private double amount;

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
}
