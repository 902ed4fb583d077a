/*
 * Shows a short text message in a non-modal dialog that is reused by changing its title and label.
 * ShowMsg either leaves it open until closeMsg hides it, or hides it again itself after a blocking
 * wait.
 */
package com.valrora.mobilecommande.gui.reload;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog extends JDialog {
	private JLabel lbMsg;
	private JPanel panel;
	public MessageDialog(Frame parent, String title, String msg) {
		// The false argument makes the dialog non-modal, so setVisible(true) in ShowMsg returns at
		// once instead of waiting for the user.
		super(parent, title, false);
		setResizable(true);
		int width = 400;
		int height = 200;
		setSize(width, height);
		setLayout(new BorderLayout());
		
		lbMsg = new JLabel(msg);
		JLabel lbBlank = new JLabel("  ");
		JLabel lbBlank2 = new JLabel("  ");
	
		panel = new JPanel();
		panel.add(lbBlank);
		panel.add(lbBlank2);
		panel.add(lbMsg);
		
		panel.setSize(width, 100);
		panel.setVisible(true);
		lbBlank.setVisible(true);
		lbBlank2.setVisible(true);
		lbMsg.setVisible(true);
		
		JPanel panelWest = new JPanel();
		panelWest.setSize(30, height);
		JPanel panelEast = new JPanel();
		panelEast.setSize(30, height);

		
		getContentPane().add(panel, BorderLayout.CENTER);

		setLocationRelativeTo(parent);
	}

	public void ShowMsg(String title,String msg) {
		ShowMsg(title,msg,-1);
	}
	
	/**
	 * The time value is a delay in milliseconds. Zero or a negative value leaves the dialog shown
	 * until closeMsg is called.
	 */
	public void ShowMsg(String title, String msg, int time) {
		setTitle(title);
		lbMsg.setText(msg);
		setVisible(true);
		// The calling thread sleeps for the whole delay; for example, 3000 keeps it busy for three
		// seconds before the dialog is hidden.
		if(time>0) {
			try {
				Thread.sleep(time);
				setVisible(false);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void closeMsg() {
		setVisible(false);
	}
}
