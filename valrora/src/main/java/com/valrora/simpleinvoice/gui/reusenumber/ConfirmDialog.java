/*
 * Shows a modal dialog that reports a confirmation only when the user types OK. The message and a
 * localized reminder sit above a labeled text field. Pressing Enter in that field or clicking the
 * OK button runs the same check. The check either marks the dialog confirmed and disposes it, or
 * shows the reminder and leaves it open. Cancel disposes without touching the flag, so callers
 * read isConfirmOk after setVisible(true) returns.
 */
package com.valrora.simpleinvoice.gui.reusenumber;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Modal dialog which asks the user to type "OK" to confirm an action. */
public class ConfirmDialog extends JDialog {

	private String label;

	private String title;
	private String message;
	private String msgRemind;
	private JTextField txtOK;
	private JLabel lbOK;
	private JLabel lbMsg;
	private JLabel lbRemind;
	private JLabel lbEmpty1;
	private JLabel lbEmpty2;
	private JLabel lbEmpty3;
	private JLabel lbEmpty4;
	private JLabel lbEmpty5;
	private JLabel lbEmpty6;
	private JLabel lbEmpty7;

	private JButton btnOK;
	private JButton btnCancel;
	/**
	 * Set true only inside confirm, so Cancel or any other way of closing leaves it false.
	 */
	private boolean confirmOk =false;

	/** Constructor */
	public ConfirmDialog(Frame parent, String title, String message) {
		// The true argument makes the dialog modal, so setVisible(true) blocks the caller until
		// the dialog is disposed or hidden.
		super(parent, title,true);

		this.message = message;
		this.label = SysTools.getLang("confirm_input");
		this.title = title;
		this.msgRemind =  SysTools.getLang("please_input_ok");

		// pack() at the end of the constructor replaces this size with one based on the contents'
		// preferred sizes.
		this.setSize(450, 350);
		this.setAlwaysOnTop(true);
		JPanel panel = new JPanel(new GridBagLayout());
		final GridBagConstraints cs = new GridBagConstraints();

		cs.fill = GridBagConstraints.HORIZONTAL;

		this.setModal(true);

		// The message
		lbMsg = new JLabel(message);
		cs.gridx = 0;
		cs.gridy = 2;
		cs.gridwidth = 3;
		panel.add(lbMsg, cs);

		lbRemind = new JLabel(this.msgRemind);
		cs.gridx = 0;
		cs.gridy = 3;
		cs.gridwidth = 3;
		panel.add(lbRemind, cs);

		lbOK = new JLabel(label);
		cs.gridx = 0;
		cs.gridy = 5;
		cs.gridwidth = 1;
		panel.add(lbOK, cs);

		txtOK = new JTextField(30);
		cs.gridx = 1;
		cs.gridy = 5;
		cs.gridwidth = 2;
		panel.add(txtOK, cs);
		txtOK.setText("");

		btnOK = new JButton(SysTools.getLang("ok"));
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
		// Enter in the field runs the same check as the OK button.
		txtOK.addKeyListener(new KeyListener(){

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER){
					confirm();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

		});

		btnCancel = new JButton(SysTools.getLang("cancel"));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ConfirmDialog.this.dispose();
			}
		});
		final JPanel bp = new JPanel();
		bp.add(btnOK);
		bp.add(btnCancel);

		// Show main panel
		this.getContentPane().add(new JLabel(" "), BorderLayout.WEST);
		this.getContentPane().add(new JLabel(" "), BorderLayout.EAST);


		this.getContentPane().add(panel, BorderLayout.CENTER);
		this.getContentPane().add(bp, BorderLayout.PAGE_END);

		// Set the correct font
		final Font f = new Font("", Font.PLAIN, 13);
		lbOK.setFont(f);
		txtOK.setFont(f);
		btnOK.setFont(f);
		btnCancel.setFont(f);

		// Bring it up
		this.pack();
		// Avoid resizable
		this.setResizable(false);
		this.setLocationRelativeTo(parent);
	}

	/** The entered text, trimmed */
	public String getDownloadKey() {
		// Trims the text, while confirm compares the untrimmed text.
		return this.txtOK.getText().trim();
	}

	/** Has the user confirmed?*/
	public boolean isConfirmOk(){
		return this.confirmOk;
	}

	/* Accept only when "OK" was typed, otherwise remind the user */
	private void confirm(){
		// The case-insensitive check runs on untrimmed text, so "ok" and "Ok" pass but " OK" with
		// a leading space fails and shows the reminder.
		if(!StringUtils.isBlank(txtOK.getText()) && "OK".compareTo(txtOK.getText().toUpperCase(Locale.ROOT)) == 0){
			confirmOk=true;
			this.dispose();

		}else{
			// The dialog stays open after the reminder, so the entry can be corrected and
			// confirmed again.
			SysTools.showInfo(this.title, SysTools.getLang("please_input_ok") );
		}
	}
}
