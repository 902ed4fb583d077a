/*
 * Pairs one received print task with the channel it arrived on, so a listener can read the job
 * text and later report completion over that same connection.
 */
package com.valrora.mcpservice.network.client;

import com.valrora.mcpservice.network.message.PrintTaskDoneMessage;
import com.valrora.mcpservice.network.message.PrintTaskMessage;

import io.netty.channel.Channel;

public class PrintJobHandler {

	private Channel channel;
	
	private PrintTaskMessage printJobMessage;

	public PrintJobHandler(Channel channel, PrintTaskMessage msg) {
		this.channel = channel;
		this.printJobMessage = msg;
	}
	
	public void printJobDoneNotification() {
		PrintTaskDoneMessage done = new PrintTaskDoneMessage();
		done.setClientId(printJobMessage.getClientId());
		// The done message sends the task's own client id and job id back to the server.
		done.setPrintJobId(printJobMessage.getJobID());
		channel.writeAndFlush(done);
	}
	
	public String getPrintJob() {
		return printJobMessage.getJob();
	}
}
