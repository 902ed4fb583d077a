/*
 * Reply telling the server that a print job finished, identified by job id and client id; the
 * constructor fixes its type to PRINT_JOB_DONE.
 */
package com.valrora.mcpservice.network.message;

public class PrintTaskDoneMessage extends AbstractMessage {
	
	public PrintTaskDoneMessage() {
		this.setType(MsgType.PRINT_JOB_DONE);
	}

	private static final long serialVersionUID = -5298129298711257987L;

	private int printJobId;

	public int getPrintJobId() {
		return printJobId;
	}

	public void setPrintJobId(int printJobId) {
		this.printJobId = printJobId;
	}

	
}
