/*
 * Describes one order line in the standard output format as a set of independent fields with plain
 * getters and setters. Product details are texts, while quantities, weight and money values are
 * doubles that default to 0. The class computes nothing: packageQuantity, priceAfterDiscount and
 * totalItem are kept as given and are not checked against the quantities, price or discount rate,
 * so whoever fills a line must keep them consistent.
 */
package com.valrora.mobilecommande.data.output;

/** An order line in the standard output format (sent as JSON to output_url_value). */
public class OrderItemStandard {
	private long productId;
	private String productCode;
	private String productName;
	private String productCategory;
	private String productColor;
	private String productSize;
	private double productWeight;
	private String productRemarks;
	private String productBarcode;
	private String productBrand;
	private String productImage;
	/**
	 * Three quantity fields are stored side by side; itemQuantity is not derived from
	 * quantityPerPackage and packageQuantity here.
	 */
	private double itemQuantity;
	private double quantityPerPackage;
	private double packageQuantity;
	/**
	 * The only boxed number in the class: it stays null until setPrice is called, while every
	 * other numeric field starts at 0. Reading it into a double, as in double p = line.getPrice(),
	 * throws NullPointerException while it is still null.
	 */
	private Double price;
	/**
	 * Stored as given; nothing here fixes whether it is a percent or a fraction, and
	 * priceAfterDiscount is not recomputed when it changes.
	 */
	private double discountRate;
	private double priceAfterDiscount;
	private double totalItem;

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductCategory() {
		return productCategory;
	}

	public void setProductCategory(String productCategory) {
		this.productCategory = productCategory;
	}

	public String getProductColor() {
		return productColor;
	}

	public void setProductColor(String productColor) {
		this.productColor = productColor;
	}

	public String getProductSize() {
		return productSize;
	}

	public void setProductSize(String productSize) {
		this.productSize = productSize;
	}

	public double getProductWeight() {
		return productWeight;
	}

	public void setProductWeight(double productWeight) {
		this.productWeight = productWeight;
	}

	public String getProductRemarks() {
		return productRemarks;
	}

	public void setProductRemarks(String productRemarks) {
		this.productRemarks = productRemarks;
	}

	public String getProductBarcode() {
		return productBarcode;
	}

	public void setProductBarcode(String productBarcode) {
		this.productBarcode = productBarcode;
	}

	public String getProductBrand() {
		return productBrand;
	}

	public void setProductBrand(String productBrand) {
		this.productBrand = productBrand;
	}

	public String getProductImage() {
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public double getItemQuantity() {
		return itemQuantity;
	}

	public void setItemQuantity(double itemQuantity) {
		this.itemQuantity = itemQuantity;
	}

	public double getQuantityPerPackage() {
		return quantityPerPackage;
	}

	public void setQuantityPerPackage(double quantityPerPackage) {
		this.quantityPerPackage = quantityPerPackage;
	}

	public double getPackageQuantity() {
		return packageQuantity;
	}

	public void setPackageQuantity(double packageQuantity) {
		this.packageQuantity = packageQuantity;
	}

	public Double getPrice() {
		return price;
	}

	/**
	 * Accepts null, which returns the price to its unset state.
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	public double getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(double discountRate) {
		this.discountRate = discountRate;
	}

	public double getPriceAfterDiscount() {
		return priceAfterDiscount;
	}

	public void setPriceAfterDiscount(double priceAfterDiscount) {
		this.priceAfterDiscount = priceAfterDiscount;
	}

	public double getTotalItem() {
		return totalItem;
	}

	public void setTotalItem(double totalItem) {
		this.totalItem = totalItem;
	}
}
