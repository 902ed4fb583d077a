/*
 * Shows a modal dialog with a caller-supplied message in a label and a single OK button. OK sets
 * the success flag and hides the dialog without disposing it, so the caller can still query it
 * afterwards. Closing the dialog any other way leaves the flag false.
 */
package com.valrora.mobilecommande.gui;

import com.valrora.mobilecommande.SysTools;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MsgDialog extends JDialog {
	private JLabel txtDownloadKey;
	
	private JLabel lbDownloadKey;

	private JButton btnOK;
	private JButton btnCancel;
	private boolean succeeded;

	public MsgDialog(Frame parent, String msg) {
		super(parent, SysTools.getLang("menu_refrech_specific"), true);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints cs = new GridBagConstraints();

		cs.fill = GridBagConstraints.HORIZONTAL;

		setModal(true);//we don't need anyone else

		
		lbDownloadKey = new JLabel(SysTools.getLang("")); //$NON-NLS-1$
		cs.gridx = 0;
		cs.gridy = 0;
		cs.gridwidth = 1;
		panel.add(lbDownloadKey, cs);

		txtDownloadKey = new JLabel("");
		cs.gridx = 1;
		cs.gridy = 0;
		cs.gridwidth = 2;
		panel.add(txtDownloadKey, cs);
		
		// The message replaces the empty initial text, and getDownloadKey returns it trimmed.
		txtDownloadKey.setText(msg);

		btnOK = new JButton(SysTools.getLang("ok")); //$NON-NLS-1$
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				succeeded = true;
				// Hiding releases a caller blocked in setVisible(true) on this modal dialog.
				setVisible(false);
			}
		});

		JPanel bp = new JPanel();
		bp.add(btnOK);

		getContentPane().add(new JLabel(" "), BorderLayout.WEST); //$NON-NLS-1$
		getContentPane().add(new JLabel(" "), BorderLayout.EAST); //$NON-NLS-1$
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(bp, BorderLayout.PAGE_END);

		Font f = new Font("", Font.PLAIN, 13); //$NON-NLS-1$
		lbDownloadKey.setFont(f);
		txtDownloadKey.setFont(f);
		
		btnOK.setFont(f);

		// The size follows the message length, since pack runs after the text is set.
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}


	public String getDownloadKey() {
		return txtDownloadKey.getText().trim();
	}

	public boolean isSucceeded() {
		return succeeded;
	}
	

}
