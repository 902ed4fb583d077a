/*
 * Extends the item bean with three quantities for an inventory line: the earlier pack and unit
 * quantities and the counted quantity. All three are doubles that default to 0.0 and are stored
 * without any calculation.
 */
package com.valrora.mobilecommande.data;

public class InventoryItem extends ItemBean {

	double previousUnitQuantity;
	double previousQuantity;
	double inventoryQuantity;

	public double getPreviousUnitQuantity() {
		return previousUnitQuantity;
	}

	public void setPreviousUnitQuantity(double previousUnitQuantity) {
		this.previousUnitQuantity = previousUnitQuantity;
	}

	public double getPreviousQuantity() {
		return previousQuantity;
	}

	public void setPreviousQuantity(double previousQuantity) {
		this.previousQuantity = previousQuantity;
	}

	public double getInventoryQuantity() {
		return inventoryQuantity;
	}

	public void setInventoryQuantity(double inventoryQuantity) {
		this.inventoryQuantity = inventoryQuantity;
	}

}
