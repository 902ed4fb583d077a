/*
 * Holds the data of one customer account statement over a date range: the customer, the debt and
 * payment totals, the document total and its lines. It only stores values and computes none of the
 * totals from the lines, so callers must set them consistently.
 */
package com.valrora.mobilecommande.statement;

import com.valrora.mobilecommande.data.CustomerBean;

import java.util.ArrayList;
import java.util.Date;

public class StatementDocument {
	private String titre="";
	private CustomerBean customer = new CustomerBean();
	private double lastDebt;
	private double currentDebt;
	private double totalPay;
	/**
	 * Starts at zero like the other amounts, which the constructor zeroes explicitly.
	 */
	private double totalDocument=0;
	private Date startDate;
	private Date endDate;
	private ArrayList<StatementLine> lines;
	
	public StatementDocument() {
		this.totalPay = 0;
		this.currentDebt = 0;
		this.lastDebt = 0;
		// Both dates default to the moment of construction, so an unset range covers a single
		// instant.
		this.startDate = new Date();
		this.endDate = new Date();
		this.lines = new ArrayList<StatementLine>();
	}
	
	
	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public CustomerBean getCustomer() {
		return customer;
	}
	public void setCustomer(CustomerBean customer) {
		this.customer = customer;
	}
	public double getLastDebt() {
		return lastDebt;
	}
	public void setLastDebt(double lastDebt) {
		this.lastDebt = lastDebt;
	}
	public double getCurrentDebt() {
		return currentDebt;
	}
	public void setCurrentDebt(double currentDebt) {
		this.currentDebt = currentDebt;
	}
	public double getTotalPay() {
		return totalPay;
	}
	public void setTotalPay(double totalPay) {
		this.totalPay = totalPay;
	}
	public double getTotalDocument() {
		return totalDocument;
	}
	public void setTotalDocument(double totalDocument) {
		this.totalDocument = totalDocument;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	/**
	 * Returns the document's own list, so adding to it changes this statement directly.
	 */
	public ArrayList<StatementLine> getLines() {
		return lines;
	}
	public void setLines(ArrayList<StatementLine> lines) {
		this.lines = lines;
	}
	
	@Override
	public String toString() {
		// Dereferences the customer, so this throws if setCustomer was given null.
		return "Statement document from "+getStartDate()+" to "+getEndDate()+" for customer "+getCustomer().getName();
	}
	

}
