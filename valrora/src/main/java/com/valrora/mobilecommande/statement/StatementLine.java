/*
 * Plain mutable bean for one row of a customer statement; the setters store values without checks,
 * so type holds whatever int a caller sets, not only the two constants below.
 */
package com.valrora.mobilecommande.statement;

import java.util.Date;

/** One line of a customer statement: an order or a payment. */
public class StatementLine {
	/**
	 * Values meant for type: an order row is 1, a payment row is 2.
	 */
	public static final int ORDER_LINE = 1;
	public static final int PAYMENT_LINE = 2;

	private int type;
	private String memo;
	private String remark;
	private Date date;
	private double amount;
	private String document;
	/**
	 * Stored apart from amount; nothing here computes it from the other fields.
	 */
	private double debt;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public double getDebt() {
		return debt;
	}

	public void setDebt(double debt) {
		this.debt = debt;
	}
}
