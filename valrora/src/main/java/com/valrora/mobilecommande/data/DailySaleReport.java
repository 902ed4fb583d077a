/*
 * Collects the payment totals and item-sale totals of one daily report in two lists that only grow
 * by appending. The getters return those same list objects, so changes made through them alter the
 * report.
 */
package com.valrora.mobilecommande.data;

import java.util.ArrayList;

public class DailySaleReport {

	private ArrayList<PaymentSum> lstPaymentSums = new ArrayList<PaymentSum>();
	private ArrayList<ItemSaleSum> lstItemSaleSums = new ArrayList<ItemSaleSum>();

	public void addPaymentSum(PaymentSum ps) {
		lstPaymentSums.add(ps);
	}

	public void addItemSaleSum(ItemSaleSum iss) {
		lstItemSaleSums.add(iss);
	}

	public ArrayList<ItemSaleSum> getListItemSaleSums() {
		return lstItemSaleSums;
	}

	public ArrayList<PaymentSum> getListPaymentSums() {
		return lstPaymentSums;
	}

	/**
	 * Builds a fixed two-entry sample list whose entries carry identical values; it does not
	 * depend on any report instance.
	 */
	public static ArrayList<ItemSaleSum> getTest() {
		ArrayList<ItemSaleSum> l = new ArrayList<ItemSaleSum>();

		ItemSaleSum nItems = new ItemSaleSum();
		nItems.setItemCode("CODE");
		nItems.setColor("BLACK");
		nItems.setQuantity(10d);
		nItems.setUnitQuantity(12);
		l.add(nItems);

		nItems = new ItemSaleSum();
		nItems.setItemCode("CODE");
		nItems.setColor("BLACK");
		nItems.setQuantity(10d);
		nItems.setUnitQuantity(12);
		l.add(nItems);
		return l;
	}
}
