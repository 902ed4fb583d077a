/*
 * One document covered by a payment, built by JSONPaymentReceiptProcessor.parse from a
 * pay_more_doc entry and used as one row of the receipt report.
 */
package com.valrora.mobilecommande.statement;

import java.util.Date;

public class PaymentLine{
	private String idDocument;
	private double totalDocument;
	private double totalPay;
	private double vat;
	/**
	 * The creation time, made from the ctime seconds multiplied by 1000.
	 */
	private Date dateDocument;
	
	public String getIdDocument() {
		return idDocument;
	}
	public void setIdDocument(String idDocument) {
		this.idDocument = idDocument;
	}
	public double getTotalDocument() {
		return totalDocument;
	}
	public void setTotalDocument(double totalDocument) {
		this.totalDocument = totalDocument;
	}
	public double getTotalPay() {
		return totalPay;
	}
	public void setTotalPay(double totalPay) {
		this.totalPay = totalPay;
	}
	public Date getDateDocument() {
		return dateDocument;
	}
	public void setDateDocument(Date dateDocument) {
		this.dateDocument = dateDocument;
	}
	public double getVat() {
		return vat;
	}
	public void setVat(double vat) {
		this.vat = vat;
	}
}
