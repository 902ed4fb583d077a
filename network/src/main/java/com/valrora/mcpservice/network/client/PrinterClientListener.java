/*
 * Callbacks the client's handler invokes on connect, on disconnect and for each incoming print
 * job.
 */
package com.valrora.mcpservice.network.client;

public interface PrinterClientListener {
	void connectionInactive();
	void connectionActive();
	void printJobComing(PrintJobHandler task);
}
