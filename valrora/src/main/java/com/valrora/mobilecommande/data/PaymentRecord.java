package com.valrora.mobilecommande.data;

/** Total of one payment method in the cash-register journal. */
public class PaymentRecord {
	private String name;
	/**
	 * A plain double, so 0.1 + 0.2 stored here reads 0.30000000000000004, not 0.3.
	 */
	private double total;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
