/*
 * The serializable base of the messages: each one carries a message type, which the subclasses
 * here set in their constructors, and a client id.
 */
package com.valrora.mcpservice.network.message;

import java.io.Serializable;

public abstract class AbstractMessage implements Serializable {

	private static final long serialVersionUID = 4620165874331718462L;

	private MsgType type;

	private String clientId;

	public MsgType getType() {
		return type;
	}

	public void setType(MsgType type) {
		this.type = type;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
