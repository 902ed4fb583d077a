/*
 * A message typed REGISTRATION by its constructor, carrying a client's user and shop numbers and
 * the print-task type it accepts.
 */
package com.valrora.mcpservice.network.message;

public class RegistrationMessage extends AbstractMessage {

	private static final long serialVersionUID = -3417843618220948231L;

	private int userId;

	private int shopId;

	private String acceptablePrinttaskType;

	/**
	 * Because the type is set here, a receiver can dispatch on getType without the sender setting
	 * it.
	 */
	public RegistrationMessage() {
		this.setType(MsgType.REGISTRATION);
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getShopId() {
		return shopId;
	}

	public void setShopId(int shopId) {
		this.shopId = shopId;
	}

	public String getAcceptablePrinttaskType() {
		return acceptablePrinttaskType;
	}

	public void setAcceptablePrinttaskType(String acceptablePrinttaskType) {
		this.acceptablePrinttaskType = acceptablePrinttaskType;
	}
}
