/*
 * Heartbeat sent when writes go idle; it is tagged PING and the sender sets the client id.
 */
package com.valrora.mcpservice.network.message;

public class HeartBeatMessage extends AbstractMessage {

	private static final long serialVersionUID = -8576622091892379743L;

	public HeartBeatMessage() {
		this.setType(MsgType.PING);
	}

}
