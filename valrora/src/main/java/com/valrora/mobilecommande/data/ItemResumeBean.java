/*
 * Summarizes one item for listing: its id, code, picture, and pack, SKU and color counts. Its SKU
 * list is fetched from the remote API on first demand and then kept.
 */
package com.valrora.mobilecommande.data;

import com.valrora.mobilecommande.SysTools;

import java.util.Vector;

public class ItemResumeBean {

	private int id;
	private int quantityPack;
	private int quantityAllSKU;
	private int quantityColor;
	private String itemCode;
	private String picUrl;

	private Vector<ItemBean> itemSKUs;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getQuantityPack() {
		return quantityPack;
	}

	public void setQuantityPack(int quantityPack) {
		this.quantityPack = quantityPack;
	}

	public int getQuantityAllSKU() {
		return quantityAllSKU;
	}

	public void setQuantityAllSKU(int quantityAllSKU) {
		this.quantityAllSKU = quantityAllSKU;
	}

	public int getQuantityColor() {
		return quantityColor;
	}

	public void setQuantityColor(int quantityColor) {
		this.quantityColor = quantityColor;
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public Vector<ItemBean> getItemSKUs() {
		if (itemSKUs == null) {
			// This lazy load uses getId(), so the id must be set first. Once the list is filled,
			// later calls reuse it, and setItemSKUs(null) makes the next call fetch again.
			itemSKUs = SysTools.getRemoteApi().findItemsSKU(getId());
		}

		return itemSKUs;
	}

	public void setItemSKUs(Vector<ItemBean> itemSKUs) {
		this.itemSKUs = itemSKUs;
	}

	@Override
	public String toString() {
		return this.getItemCode();
	}
}
