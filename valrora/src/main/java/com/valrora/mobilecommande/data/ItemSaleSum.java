/*
 * Carries one row of a daily sales summary: an item code and color with its sold amount. The
 * quantity is fractional while the unit count is a whole number, and nothing here links the two.
 */
package com.valrora.mobilecommande.data;

/** Daily sold quantity of one item and color. */
public class ItemSaleSum {
	private String itemCode;
	private String color;
	private double quantity;
	private int unitQuantity;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public int getUnitQuantity() {
		return unitQuantity;
	}

	public void setUnitQuantity(int unitQuantity) {
		this.unitQuantity = unitQuantity;
	}
}
