package com.valrora.mcimporter.api;

/** A shop of the account, listed in the import frame. */
public class MCShop {
	private int shopId;
	private String shopName;

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * The import frame lists shops by this value, so it shows the shop name; a shop with no name
	 * set shows as null.
	 */
	@Override
	public String toString() {
		return shopName;
	}
}
