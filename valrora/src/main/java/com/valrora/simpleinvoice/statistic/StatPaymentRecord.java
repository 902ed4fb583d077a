package com.valrora.simpleinvoice.statistic;

// total of one payment method (bean of stat_payment.jasper: fields payment_method, total)
public class StatPaymentRecord {

	/**
	 * The field names follow the report fields, which the bean data source reads through these
	 * getters.
	 */
	private String payment_method;
	private double total;

	public String getPayment_method() {
		return payment_method;
	}

	public void setPayment_method(String payment_method) {
		this.payment_method = payment_method;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}
}
