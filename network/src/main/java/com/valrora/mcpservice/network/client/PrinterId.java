/*
 * An immutable, serializable holder of a printer client's user and shop numbers, the print type it
 * accepts and its key, all set only by the constructor.
 */
package com.valrora.mcpservice.network.client;

import java.io.Serializable;

public class PrinterId implements Serializable {

	private static final long serialVersionUID = 7731950264271830517L;

	private int userId;

	private int shopId;

	private String acceptablePrintType;

	private String key;

	public PrinterId(int userId, int shopId, String acceptablePrintType, String key) {
		this.userId = userId;
		this.shopId = shopId;
		this.acceptablePrintType = acceptablePrintType;
		this.key = key;
	}

	public int getUserId() {
		return userId;
	}

	public int getShopId() {
		return shopId;
	}

	public String getAcceptablePrintType() {
		return acceptablePrintType;
	}

	public String getKey() {
		return key;
	}
}
