/*
 * Holds a MessageDialog together with fields that describe a request. ShowMsg and closeMsg only
 * record the request, and run applies it: a pending show displays the dialog and marks it open,
 * otherwise a dialog that is open gets closed.
 */
package com.valrora.mobilecommande.gui.reload;

import org.apache.log4j.Logger;

public class ShowMsgThread extends Thread { 
    private Logger log = Logger.getLogger(this.getClass());
    MessageDialog messageDialog = null;
	/**
	 * isShowing holds the requested state. isClosed records whether run last left the dialog open,
	 * so a close only hides a dialog that was actually shown.
	 */
	private boolean isShowing = false;
	private boolean isClosed = true;
	private String title = "Title";
	private String msg = "Message";
	private int time = -1;
	ShowMsgThread(){
		isShowing = false;
		isClosed = true;
		messageDialog = new MessageDialog(null, title, msg);
	}
	private static ShowMsgThread instance = null;
	public static ShowMsgThread getInstance() {
		if(instance== null) {
			instance = new ShowMsgThread();
		}
		return instance;
	}
    @Override 
    public void run() { 
        if(this.isShowing) {
        	messageDialog.ShowMsg(this.title, this.msg, this.time);
        	this.isClosed = false;
        }else {
        	if(this.isClosed == false) {
        		messageDialog.closeMsg();
        		this.isClosed = true;
        	}
        }
    }

    public void ShowMsg(String title,String msg) {
    	ShowMsg(title,msg,-1);
    }
    /**
     * Nothing appears until run executes. The time value is handed to MessageDialog as a delay in
     * milliseconds, and -1 means the dialog is not hidden automatically.
     */
    public void ShowMsg(String title,String msg, int time) {
    	this.title = title;
    	this.msg = msg;
    	this.time = time;
    	this.isShowing = true;
    }
    
    public void closeMsg() {
		this.title = "Title";
    	this.msg = "Message";
    	this.time = -1;
    	this.isShowing = false;
    }
}
