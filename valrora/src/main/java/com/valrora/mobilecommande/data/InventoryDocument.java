/*
 * Carries the header, item list and summary figures of one inventory count document as plain
 * fields with getters and setters. Nothing here computes anything: the gain and loss totals and
 * the SKU count are stored as given. Whoever fills the document must keep them consistent with
 * lstItems.
 */
package com.valrora.mobilecommande.data;

import java.util.ArrayList;
import java.util.Date;

public class InventoryDocument {

	String shopName;
	String documentNumber;
	String operatorName;
	String remark;

	/**
	 * Null until setLstItems is called. The setter keeps the caller's list and the getter returns
	 * that same list, so later edits on either side are shared.
	 */
	ArrayList<InventoryItem> lstItems;

	Date creationDate;

	/**
	 * Quantity totals and value totals are held separately; all four start at 0.0 and are never
	 * derived from the items here.
	 */
	double totalQuantityOfInventoryGain;
	double totalQuantityOfInventoryLoss;
	double totalValueOfInventoryGain;
	double totalValueOfInventoryLoss;
	/**
	 * A plain int count with default 0, set independently of the size of lstItems.
	 */
	int totalSKU;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<InventoryItem> getLstItems() {
		return lstItems;
	}

	public void setLstItems(ArrayList<InventoryItem> lstItems) {
		this.lstItems = lstItems;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public double getTotalQuantityOfInventoryGain() {
		return totalQuantityOfInventoryGain;
	}

	public void setTotalQuantityOfInventoryGain(double totalQuantityOfInventoryGain) {
		this.totalQuantityOfInventoryGain = totalQuantityOfInventoryGain;
	}

	public double getTotalQuantityOfInventoryLoss() {
		return totalQuantityOfInventoryLoss;
	}

	public void setTotalQuantityOfInventoryLoss(double totalQuantityOfInventoryLoss) {
		this.totalQuantityOfInventoryLoss = totalQuantityOfInventoryLoss;
	}

	public double getTotalValueOfInventoryGain() {
		return totalValueOfInventoryGain;
	}

	public void setTotalValueOfInventoryGain(double totalValueOfInventoryGain) {
		this.totalValueOfInventoryGain = totalValueOfInventoryGain;
	}

	public double getTotalValueOfInventoryLoss() {
		return totalValueOfInventoryLoss;
	}

	public void setTotalValueOfInventoryLoss(double totalValueOfInventoryLoss) {
		this.totalValueOfInventoryLoss = totalValueOfInventoryLoss;
	}

	public int getTotalSKU() {
		return totalSKU;
	}

	public void setTotalSKU(int totalSKU) {
		this.totalSKU = totalSKU;
	}

}
