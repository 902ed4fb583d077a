/*
 * Gathers one order in the standard output format: header data, a customer block, a delivery
 * block, VAT rates, money totals and the list of lines. Every member is a plain field with a
 * getter and setter, so the object is filled step by step and read back the same way. No total is
 * computed or checked here; the product, shipping and overall totals, with their before-discount,
 * before-tax and tax parts, are stored exactly as set. The line list starts out null, so callers
 * must set it before iterating.
 */
package com.valrora.mobilecommande.data.output;

import java.util.ArrayList;

/** An order in the standard output format (sent as JSON to output_url_value). */
public class OrderStandard {
	/**
	 * Numbers default to 0 and texts and the line list to null until their setters run, so a
	 * partly filled order shows 0 totals rather than a missing value.
	 */
	private long orderId;
	/**
	 * The date is plain text; its format is set by whoever fills the order and is not checked
	 * here.
	 */
	private String orderDate;
	private String operatorName;
	private String paymentType;
	private String currency;
	/**
	 * Stored as a double rather than a boolean, so 0 cannot tell an order with that value from one
	 * where it was never set.
	 */
	private double hasBeenPaid;
	private String customerCompanyName;
	private String customerName;
	/**
	 * A whole-number level; its range is not limited here.
	 */
	private int customerLevel;
	private String customerAddress;
	private String customerZip;
	private String customerCity;
	private String customerCountryISO;
	private String customerCountry;
	private String customerVatNumber;
	private String customerNumber;
	private String customerPhone;
	private String customerRemarks;
	private String customerEmail;
	/**
	 * The delivery fields mirror the customer ones without a company name, phone or email, and
	 * stay separate: setting a customer field never fills the matching delivery field.
	 */
	private String deliveryName;
	private String deliveryAddress;
	private String deliveryrZip;
	private String deliveryCity;
	private String deliveryCountryISO;
	private String deliveryCountry;
	private String deliveryVatNumber;
	private String deliveryNumber;
	private String deliveryRemarks;
	/**
	 * Two separate rates, one for the products and one for the shipping charge; neither is applied
	 * to any total inside the class.
	 */
	private double vatRate;
	private double shippingChargeVatRate;
	/**
	 * Product totals run from totalProductsBeforeDiscount through discount to
	 * totalProductsBeforeTax, totalProductsTax and totalProducts, each stored independently. For
	 * example, setting totalProductsBeforeDiscount to 100 and discount to 10 leaves
	 * totalProductsBeforeTax at 0 until it is set itself.
	 */
	private double totalProductsBeforeDiscount;
	private double discount;
	private double totalProductsBeforeTax;
	private double totalProductsTax;
	private double totalProducts;
	/**
	 * A flag kept apart from the shipping amounts below; changing it does not move anything
	 * between totalShippingChargeBeforeTax and totalShippingChargeTax.
	 */
	private boolean shippingChargeTax;
	private double totalShippingChargeBeforeTax;
	private double totalShippingChargeTax;
	private double totalShippingCharge;
	/**
	 * Overall totals are separate from the product and shipping totals, so totalBeforeTax is not
	 * the sum of totalProductsBeforeTax and totalShippingChargeBeforeTax unless the caller sets it
	 * that way.
	 */
	private double totalBeforeDiscount;
	private double totalBeforeTax;
	private double totalTax;
	private double total;
	/**
	 * An order with no lines set returns null from getOrderItems, not an empty list.
	 */
	private ArrayList<OrderItemStandard> orderItems;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public double getHasBeenPaid() {
		return hasBeenPaid;
	}

	public void setHasBeenPaid(double hasBeenPaid) {
		this.hasBeenPaid = hasBeenPaid;
	}

	public String getCustomerCompanyName() {
		return customerCompanyName;
	}

	public void setCustomerCompanyName(String customerCompanyName) {
		this.customerCompanyName = customerCompanyName;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getCustomerLevel() {
		return customerLevel;
	}

	public void setCustomerLevel(int customerLevel) {
		this.customerLevel = customerLevel;
	}

	public String getCustomerAddress() {
		return customerAddress;
	}

	public void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	public String getCustomerZip() {
		return customerZip;
	}

	public void setCustomerZip(String customerZip) {
		this.customerZip = customerZip;
	}

	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	public String getCustomerCountryISO() {
		return customerCountryISO;
	}

	public void setCustomerCountryISO(String customerCountryISO) {
		this.customerCountryISO = customerCountryISO;
	}

	public String getCustomerCountry() {
		return customerCountry;
	}

	public void setCustomerCountry(String customerCountry) {
		this.customerCountry = customerCountry;
	}

	public String getCustomerVatNumber() {
		return customerVatNumber;
	}

	public void setCustomerVatNumber(String customerVatNumber) {
		this.customerVatNumber = customerVatNumber;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getCustomerRemarks() {
		return customerRemarks;
	}

	public void setCustomerRemarks(String customerRemarks) {
		this.customerRemarks = customerRemarks;
	}

	public String getCustomerEmail() {
		return customerEmail;
	}

	public void setCustomerEmail(String customerEmail) {
		this.customerEmail = customerEmail;
	}

	public String getDeliveryName() {
		return deliveryName;
	}

	public void setDeliveryName(String deliveryName) {
		this.deliveryName = deliveryName;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getDeliveryrZip() {
		return deliveryrZip;
	}

	public void setDeliveryrZip(String deliveryrZip) {
		this.deliveryrZip = deliveryrZip;
	}

	public String getDeliveryCity() {
		return deliveryCity;
	}

	public void setDeliveryCity(String deliveryCity) {
		this.deliveryCity = deliveryCity;
	}

	public String getDeliveryCountryISO() {
		return deliveryCountryISO;
	}

	public void setDeliveryCountryISO(String deliveryCountryISO) {
		this.deliveryCountryISO = deliveryCountryISO;
	}

	public String getDeliveryCountry() {
		return deliveryCountry;
	}

	public void setDeliveryCountry(String deliveryCountry) {
		this.deliveryCountry = deliveryCountry;
	}

	public String getDeliveryVatNumber() {
		return deliveryVatNumber;
	}

	public void setDeliveryVatNumber(String deliveryVatNumber) {
		this.deliveryVatNumber = deliveryVatNumber;
	}

	public String getDeliveryNumber() {
		return deliveryNumber;
	}

	public void setDeliveryNumber(String deliveryNumber) {
		this.deliveryNumber = deliveryNumber;
	}

	public String getDeliveryRemarks() {
		return deliveryRemarks;
	}

	public void setDeliveryRemarks(String deliveryRemarks) {
		this.deliveryRemarks = deliveryRemarks;
	}

	public double getVatRate() {
		return vatRate;
	}

	public void setVatRate(double vatRate) {
		this.vatRate = vatRate;
	}

	public double getShippingChargeVatRate() {
		return shippingChargeVatRate;
	}

	public void setShippingChargeVatRate(double shippingChargeVatRate) {
		this.shippingChargeVatRate = shippingChargeVatRate;
	}

	public double getTotalProductsBeforeDiscount() {
		return totalProductsBeforeDiscount;
	}

	public void setTotalProductsBeforeDiscount(double totalProductsBeforeDiscount) {
		this.totalProductsBeforeDiscount = totalProductsBeforeDiscount;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getTotalProductsBeforeTax() {
		return totalProductsBeforeTax;
	}

	public void setTotalProductsBeforeTax(double totalProductsBeforeTax) {
		this.totalProductsBeforeTax = totalProductsBeforeTax;
	}

	public double getTotalProductsTax() {
		return totalProductsTax;
	}

	public void setTotalProductsTax(double totalProductsTax) {
		this.totalProductsTax = totalProductsTax;
	}

	public double getTotalProducts() {
		return totalProducts;
	}

	public void setTotalProducts(double totalProducts) {
		this.totalProducts = totalProducts;
	}

	public boolean isShippingChargeTax() {
		return shippingChargeTax;
	}

	public void setShippingChargeTax(boolean shippingChargeTax) {
		this.shippingChargeTax = shippingChargeTax;
	}

	public double getTotalShippingChargeBeforeTax() {
		return totalShippingChargeBeforeTax;
	}

	public void setTotalShippingChargeBeforeTax(double totalShippingChargeBeforeTax) {
		this.totalShippingChargeBeforeTax = totalShippingChargeBeforeTax;
	}

	public double getTotalShippingChargeTax() {
		return totalShippingChargeTax;
	}

	public void setTotalShippingChargeTax(double totalShippingChargeTax) {
		this.totalShippingChargeTax = totalShippingChargeTax;
	}

	public double getTotalShippingCharge() {
		return totalShippingCharge;
	}

	public void setTotalShippingCharge(double totalShippingCharge) {
		this.totalShippingCharge = totalShippingCharge;
	}

	public double getTotalBeforeDiscount() {
		return totalBeforeDiscount;
	}

	public void setTotalBeforeDiscount(double totalBeforeDiscount) {
		this.totalBeforeDiscount = totalBeforeDiscount;
	}

	public double getTotalBeforeTax() {
		return totalBeforeTax;
	}

	public void setTotalBeforeTax(double totalBeforeTax) {
		this.totalBeforeTax = totalBeforeTax;
	}

	public double getTotalTax() {
		return totalTax;
	}

	public void setTotalTax(double totalTax) {
		this.totalTax = totalTax;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	/**
	 * Returns the stored list itself, so adding or removing lines through the result changes this
	 * order.
	 */
	public ArrayList<OrderItemStandard> getOrderItems() {
		return orderItems;
	}

	/**
	 * Keeps the given list without copying it; later changes the caller makes to that list show up
	 * in this order, and null is accepted.
	 */
	public void setOrderItems(ArrayList<OrderItemStandard> orderItems) {
		this.orderItems = orderItems;
	}
}
