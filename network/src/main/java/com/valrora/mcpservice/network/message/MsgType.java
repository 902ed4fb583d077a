/*
 * Type carried by each message; the client handler acts only on PRINT_JOB.
 */
package com.valrora.mcpservice.network.message;

public enum MsgType {
	PING, REGISTRATION, PRINT_JOB, PRINT_JOB_DONE
}
