/*
 * Represents one item SKU line, mostly as string fields; numeric values are parsed on demand in
 * getters that accept a comma as the decimal separator. Several getters compute results rather
 * than return fields: the pre-discount price, the remaining quantity to ship, the total weight and
 * the list price. getPicUrl also checks a local image cache. Discounts are normalized on entry
 * according to SysTools.mcGeneration and read back as percentages when the pre-discount price is
 * computed. getCopy duplicates a chosen subset of fields into a fresh bean.
 */
package com.valrora.mobilecommande.data;

import com.valrora.mobilecommande.SysTools;
import com.valrora.tools.CurrencyCalc;

import java.io.File;
import java.io.Serializable;

public class ItemBean implements Serializable {
	private static final long serialVersionUID = 6730211576377002829L;
	private String sku_id;
	private String item_ref;
	private String color;
	private String colorNoSize;
	private String quantity_per_pack;
	/**
	 * Price, quantity and pack values are strings. The computing getters parse them after swapping
	 * ',' for '.', so a value such as "12,50" is accepted.
	 */
	private String price;
	private String quantity;

	private String subTotal;

	private String discount;
	private String listPrice;

	private double defaultPackQuantity;

	private String priceA;
	private String priceB;
	private String priceC;
	private String priceD;

	private String picUrl;
	private String category;
	private String barcode;
	private String remarks;
	private String composition;
	private String name;
	private String ratioPackage;
	private double priceBeforeDiscount;
	private double promotionPrice;
	private double levelPrice;
	private double commonPrice;
	private double priceBeforeReduce;

	private double prePrice;
	private String skuRemark;
	private String brandCat;
	private String yearCat;
	private String seasonCat;
	private String size;
	private String saleRemark;
	private String warehousePosition;
	private int totalQuantityShipped;
	private int currentQuantityShipped;

	private double weight;

	private boolean participationOrderReduction;

	public boolean isParticipationOrderReduction() {
		return participationOrderReduction;
	}

	public void setParticipationOrderReduction(boolean participationOrderReduction) {
		this.participationOrderReduction = participationOrderReduction;
	}

	/**
	 * These defaults keep the text fields non-null and the list price parseable. The discount
	 * default goes through setDiscount, so what is stored depends on the generation in force when
	 * the bean is built: "0.00" in the first generation and "0.0" otherwise.
	 */
	public ItemBean() {
		category = "";
		barcode = "";
		remarks = "";
		composition = "";
		name = "";
		color = "";

		setTotalQuantityShipped(0);
		setCurrentQuantityShipped(0);

		setDiscount("0.00");
		setListPrice("0.00");

		warehousePosition = "";

		this.setDefaultPackQuantity(0);

		setParticipationOrderReduction(false);
	}

	public String getSku_id() {
		return sku_id;
	}

	public void setSku_id(String sku_id) {
		this.sku_id = sku_id;
	}

	public String getItem_ref() {
		return item_ref;
	}

	public void setItem_ref(String item_ref) {
		this.item_ref = item_ref;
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

	public String getQuantity_per_pack() {
		return quantity_per_pack;
	}

	public void setQuantity_per_pack(String quantity_per_pack) {
		this.quantity_per_pack = quantity_per_pack;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public double getLevelPrice() {
		return levelPrice;
	}

	public void setLevelPrice(double levelPrice) {
		this.levelPrice = levelPrice;
	}

	public double getCommonPrice() {
		return commonPrice;
	}

	public void setCommonPrice(double commonPrice) {
		this.commonPrice = commonPrice;
	}

	public double getPriceBeforeReduce() {
		return priceBeforeReduce;
	}

	public void setPriceBeforeReduce(double priceBeforeReduce) {
		this.priceBeforeReduce = priceBeforeReduce;
	}

	public double getPrePrice() {
		return prePrice;
	}

	public void setPrePrice(double prePrice) {
		this.prePrice = prePrice;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public String getPicUrl() {

		// Overwrites the field itself with "no_image.jpg" when it is empty or when no file of that
		// name exists in the tmp folder under SysTools.currentWorkingFolder. After such a call,
		// getPicUrlNoProcessed also returns the placeholder.
		if (picUrl.equalsIgnoreCase("")) {
			picUrl = "no_image.jpg";
		} else {
			File localCacheFile = new File(SysTools.currentWorkingFolder + "//tmp//" + picUrl);
			if (!localCacheFile.exists()) {
				picUrl = "no_image.jpg";
			}
		}
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * Skips the cache check but still reflects any replacement made by an earlier getPicUrl call.
	 */
	public String getPicUrlNoProcessed() {
		return picUrl;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setBarcode(String bc) {
		barcode = bc;
	}

	public String getBarcode() {
		return barcode;
	}

	/**
	 * The display text is the color alone.
	 */
	@Override
	public String toString() {
		return getColor();
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getComposition() {
		return composition;
	}

	public void setComposition(String composition) {
		this.composition = composition;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDiscount() {
		// Only the exact string "0" is shown as empty; stored forms such as "0.00" or "0.0" come
		// back unchanged.
		if (discount.equalsIgnoreCase("0")) {
			return "";
		} else {
			return discount;
		}

	}

	public void setDiscount(String orderDiscount) {

		double d = 0;

		// First-generation input is kept verbatim, so a value such as "15%" keeps its sign and
		// later takes the percentage branch of getPriceBeforeDiscount.
		if (SysTools.mcGeneration == SysTools.FIRST_GENERATION) {

			this.discount = orderDiscount;
		} else {
			// Later generations deliver a fraction; store it as a percentage
			try {
				// Example: "0,15" parses to 0.15, becomes 15.0 and is stored as "15.0". Input that
				// fails to parse, such as one containing '%', is stored unchanged by the catch.
				d = Double.parseDouble(orderDiscount.replace(',', '.'));
				d = d * 100;

				this.discount = Double.toString(d);

			} catch (Exception e) {
				this.discount = orderDiscount;
			}
		}
	}

	private String salePrice = "0.00";

	public void setSalePrice(String sp) {
		this.salePrice = sp;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public String getRatioPackage() {
		return ratioPackage;
	}

	public void setRatioPackage(String ratioPackage) {
		this.ratioPackage = ratioPackage;
	}

	/**
	 * Works out the price in this order: a sale price above the price with no discount wins; with
	 * no discount, the price itself is returned. A discount without '%' returns the list price.
	 * Otherwise the price is grossed up as price / (1 - d/100), e.g. price 80 with "20%" gives 80
	 * / 0.8 = 100.
	 */
	public Double getPriceBeforeDiscount() {

		double sPrice = Double.parseDouble(getSalePrice().replace(',', '.'));
		double price = Double.parseDouble(getPrice().replace(',', '.'));
		double d = 0;
		if (!getDiscount().equalsIgnoreCase("")) {
			// Strips the '%' sign so that both "20%" and "20" parse to 20.
			d = Double.parseDouble(getDiscount().replace(',', '.').replace('%', ' ').trim());

		}

		// If no discount on sale price
		if ((sPrice != 0.00) && (sPrice > price) && (d == 0.00)) {
			return sPrice;
		}

		try {

			if ((getDiscount() == null) || (getDiscount().trim().length() == 0) || (getDiscount().equalsIgnoreCase("0"))) {
				// If no discount, return the original price
				return price;
			} else if (!discount.contains("%")) {
				// A plain-number discount, such as any later-generation value stored by
				// setDiscount, takes this branch and yields the parsed list price.
				return getListPrice();

			} else {
				// The result is kept in the priceBeforeDiscount field. If the division throws, the
				// error is logged and the field's previous value (0.0 on a new bean) is returned.
				priceBeforeDiscount = CurrencyCalc.div(price, (1 - (d / 100)));
			}
		} catch (Exception e) {
			SysTools.log.error(e.getMessage(), e);
		}

		return priceBeforeDiscount;
	}

	boolean promotedItem = false;

	public boolean isPromotedItem() {
		return promotedItem;
	}

	public boolean getPromotedItem() {
		return promotedItem;
	}

	public void setPromotedItem(boolean isPromoItem) {
		this.promotedItem = isPromoItem;
	}

	public String getSkuRemark() {
		return skuRemark;
	}

	public void setSkuRemark(String skuRemark) {
		this.skuRemark = skuRemark;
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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getSaleRemark() {
		return saleRemark;
	}

	public void setSaleRemark(String saleRemark) {
		this.saleRemark = saleRemark;
	}

	public int getTotalQuantityShipped() {
		return totalQuantityShipped;
	}

	public void setTotalQuantityShipped(int totalQuantityShipped) {
		this.totalQuantityShipped = totalQuantityShipped;
	}

	public int getCurrentQuantityShipped() {
		return currentQuantityShipped;
	}

	public void setCurrentQuantityShipped(int currentQuantityShipped) {
		this.currentQuantityShipped = currentQuantityShipped;
	}

	private int totalQuantityWillShipped = 0;

	public int getTotalQuantityWillShipped() {
		// Ordered quantity truncated to an int, minus what has already shipped; e.g. "12,0"
		// ordered with 5 shipped gives 7. The result is also cached in totalQuantityWillShipped
		// and can go negative.
		Double totalOrder = Double.parseDouble(getQuantity().replace(',', '.'));

		totalQuantityWillShipped = totalOrder.intValue() - getTotalQuantityShipped();

		return totalQuantityWillShipped;
	}

	public String getPriceA() {
		return priceA;
	}

	public void setPriceA(String priceA) {
		this.priceA = priceA;
	}

	public String getPriceB() {
		return priceB;
	}

	public void setPriceB(String priceB) {
		this.priceB = priceB;
	}

	public String getPriceC() {
		return priceC;
	}

	public void setPriceC(String priceC) {
		this.priceC = priceC;
	}

	public String getPriceD() {
		return priceD;
	}

	public void setPriceD(String priceD) {
		this.priceD = priceD;
	}

	public double getListPrice() {
		// Parses on every call; the constructor's "0.00" default means a new bean parses to zero
		// here.
		return Double.parseDouble(listPrice.replace(",", "."));
	}

	public void setListPrice(String listPrice) {
		this.listPrice = listPrice;
	}

	public double getPromotionPrice() {
		return promotionPrice;
	}

	public void setPromotionPrice(double promotionPrice) {
		this.promotionPrice = promotionPrice;
	}

	public String getWarehousePosition() {
		return warehousePosition;
	}

	public void setWarehousePosition(String warehousePosition) {
		this.warehousePosition = warehousePosition;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getWeightTotal() {

		// Total weight is unit weight × quantity × quantity per pack, e.g. 0.2 × 3 × 12 = 7.2.
		double quantity = Double.parseDouble(getQuantity().replaceAll(",", "."));
		double quantityPack = Double.parseDouble(getQuantity_per_pack().replaceAll(",", "."));

		return getWeight() * quantity * quantityPack;
	}

	public double getDefaultPackQuantity() {
		return defaultPackQuantity;
	}

	public void setDefaultPackQuantity(double defaultPackQuantity) {
		this.defaultPackQuantity = defaultPackQuantity;
	}

	/**
	 * Copies only the fields set below. The A–D prices, picUrl, default pack quantity, brand, year
	 * and season categories, SKU and sale remarks, warehouse position and shipping counters keep
	 * their constructor defaults in the copy.
	 */
	public ItemBean getCopy() {
		ItemBean gItemBean = new ItemBean();
		gItemBean.setItem_ref(getItem_ref());
		gItemBean.setName(getName());
		gItemBean.setColor(getColor());

		gItemBean.setCategory(getCategory());
		gItemBean.setRemarks(getRemarks());
		gItemBean.setComposition(getComposition());
		gItemBean.setBarcode(getBarcode());
		gItemBean.setRatioPackage(getRatioPackage());
		gItemBean.setQuantity(getQuantity());
		gItemBean.setQuantity_per_pack(getQuantity_per_pack());

		// The price and discount strings are assigned directly so that setDiscount's
		// later-generation scaling is not applied a second time; through the setter, a stored
		// "15.0" would become "1500.0".
		gItemBean.listPrice = this.listPrice;
		gItemBean.price = this.price;
		gItemBean.price = this.price;
		gItemBean.salePrice = this.salePrice;
		gItemBean.discount = this.discount;

		gItemBean.setPromotedItem(this.isPromotedItem());

		gItemBean.setPromotionPrice(this.getPromotionPrice());

		gItemBean.setParticipationOrderReduction(this.isParticipationOrderReduction());

		gItemBean.setWeight(this.getWeight());

		gItemBean.setSubTotal(this.getSubTotal());

		gItemBean.sku_id = this.sku_id;
		gItemBean.colorNoSize = this.colorNoSize;
		gItemBean.size = this.size;
		gItemBean.levelPrice = this.levelPrice;
		gItemBean.commonPrice = this.commonPrice;
		gItemBean.priceBeforeReduce = this.priceBeforeReduce;
		gItemBean.prePrice = this.prePrice;

		return gItemBean;

	}

}
