/*
 * A message typed PRINT_JOB by its constructor, carrying a job number and the job text.
 */
package com.valrora.mcpservice.network.message;

public class PrintTaskMessage extends AbstractMessage {

	private static final long serialVersionUID = 2315712496308864170L;

	private int jobID;

	private String job;

	public PrintTaskMessage() {
		this.setType(MsgType.PRINT_JOB);
	}

	public int getJobID() {
		return jobID;
	}

	public void setJobID(int jobID) {
		this.jobID = jobID;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}
}
