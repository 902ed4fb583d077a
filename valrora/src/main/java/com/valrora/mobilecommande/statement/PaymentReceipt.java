/*
 * Carries everything the receipt layout needs for one payment: the customer, the covered
 * documents, a text summary of the payment methods, the operator and the totals.
 */
package com.valrora.mobilecommande.statement;

import com.valrora.mobilecommande.data.CustomerBean;

import java.util.ArrayList;

/**
 * Payment receipt information passed to the receipt layout
 */
public class PaymentReceipt {
	private CustomerBean customer;
	
	/**
	 * These are the report rows; print hands this list to the report's bean data source.
	 */
	private ArrayList<PaymentLine> lstDocuments;
	/**
	 * Set from the staff name in the message.
	 */
	private String operatorCode;
	/**
	 * One line per payment method, with the name and the price separated by a tab.
	 */
	private String paymentResume;
	/**
	 * These four totals hold -0.0 when parse could not read them from the message.
	 */
	private double paidPrice;
	private double unpaidPrice;
	private double lastDebt;
	private double totalDebt;
	
	//Remark of payment received from customer
	private String remark;
	
	public CustomerBean getCustomer() {
		return customer;
	}
	public void setCustomer(CustomerBean customer) {
		this.customer = customer;
	}
	public ArrayList<PaymentLine> getLstDocuments() {
		return lstDocuments;
	}
	public void setLstDocuments(ArrayList<PaymentLine> lstDocuments) {
		this.lstDocuments = lstDocuments;
	}
	public String getOperatorCode() {
		return operatorCode;
	}
	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}
	public String getPaymentResume() {
		return paymentResume;
	}
	public void setPaymentResume(String paymentResume) {
		this.paymentResume = paymentResume;
	}
	public double getPaidPrice() {
		return paidPrice;
	}
	public void setPaidPrice(double paidPrice) {
		this.paidPrice = paidPrice;
	}
	public double getUnpaidPrice() {
		return unpaidPrice;
	}
	public void setUnpaidPrice(double unpaidPrice) {
		this.unpaidPrice = unpaidPrice;
	}
	public double getLastDebt() {
		return lastDebt;
	}
	public void setLastDebt(double lastDebt) {
		this.lastDebt = lastDebt;
	}
	public double getTotalDebt() {
		return totalDebt;
	}
	public void setTotalDebt(double totalDebt) {
		this.totalDebt = totalDebt;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}

}
