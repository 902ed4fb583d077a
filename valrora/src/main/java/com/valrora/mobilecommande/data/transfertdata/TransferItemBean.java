/*
 * Holds one line of a transfer document as serializable fields, most of them texts defaulting to
 * empty and two quantities defaulting to 0. Accessors only store and return values, except
 * getPicUrl, which checks the picture against the working folder on disk each time it is called.
 * Callers that need the stored name whatever the disk holds use getPicUrlNoProcessed, and the two
 * can differ for the same object.
 */
package com.valrora.mobilecommande.data.transfertdata;

import com.valrora.mobilecommande.SysTools;

import java.io.File;
import java.io.Serializable;

/** One line of a transfer document. */
public class TransferItemBean implements Serializable {
	private static final long serialVersionUID = 2472614553092807139L;
	private String documentId = "";
	private String goodsId = "";
	private String skuId = "";
	/**
	 * unitQuantity and quantity are both doubles and are independent; neither is derived from the
	 * other here.
	 */
	private double unitQuantity;
	private double quantity;
	private String itemRef = "";
	private String color = "";
	private String colorNoSize = "";
	private String size = "";
	private String remarks = "";
	private String barcode = "";
	private String name = "";
	private String material = "";
	private String warehousePosition = "";
	private String category = "";
	private String brandCat = "";
	private String yearCat = "";
	private String seasonCat = "";
	private String picUrl = "";

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getSkuId() {
		return skuId;
	}

	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}

	public double getUnitQuantity() {
		return unitQuantity;
	}

	public void setUnitQuantity(double unitQuantity) {
		this.unitQuantity = unitQuantity;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getItemRef() {
		return itemRef;
	}

	public void setItemRef(String itemRef) {
		this.itemRef = itemRef;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColorNoSize() {
		return colorNoSize;
	}

	public void setColorNoSize(String colorNoSize) {
		this.colorNoSize = colorNoSize;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getWarehousePosition() {
		return warehousePosition;
	}

	public void setWarehousePosition(String warehousePosition) {
		this.warehousePosition = warehousePosition;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getBrandCat() {
		return brandCat;
	}

	public void setBrandCat(String brandCat) {
		this.brandCat = brandCat;
	}

	public String getYearCat() {
		return yearCat;
	}

	public void setYearCat(String yearCat) {
		this.yearCat = yearCat;
	}

	public String getSeasonCat() {
		return seasonCat;
	}

	public void setSeasonCat(String seasonCat) {
		this.seasonCat = seasonCat;
	}

	/** local picture name in tmp/, or no_image.jpg when it is missing */
	public String getPicUrl() {
		// The empty test comes first, so an empty name returns no_image.jpg without touching the
		// disk; a name such as a.jpg is looked up as currentWorkingFolder + "//tmp//a.jpg", and
		// when that file is absent the fallback name is returned. A picUrl set to null makes
		// equalsIgnoreCase throw NullPointerException here, so setPicUrl expects a non-null text.
		if (picUrl.equalsIgnoreCase("") || !new File(SysTools.currentWorkingFolder + "//tmp//" + picUrl).exists()) {
			return "no_image.jpg";
		}
		// Only a non-empty name whose file exists is returned unchanged; the result can change
		// between calls if the file is added or removed.
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrlNoProcessed() {
		return picUrl;
	}
}
