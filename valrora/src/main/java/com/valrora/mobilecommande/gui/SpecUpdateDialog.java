/*
 * Asks for a download key in a modal dialog and starts a specific update with it through the
 * update operator singleton. OK with a blank key (empty or whitespace only) shows an info message
 * and keeps the dialog open. A non-blank key hides the dialog and then runs the update. Cancel
 * disposes the dialog without updating.
 */
package com.valrora.mobilecommande.gui;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.easyupdate.UpdateOperatorNew;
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
import javax.swing.JTextField;

public class SpecUpdateDialog extends JDialog {
	private JTextField txtDownloadKey;
	
	private JLabel lbDownloadKey;

	private JButton btnOK;
	private JButton btnCancel;
	private boolean succeeded;

	public SpecUpdateDialog(Frame parent) {
		super(parent, SysTools.getLang("menu_refrech_specific"), true);

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints cs = new GridBagConstraints();

		cs.fill = GridBagConstraints.HORIZONTAL;

		setModal(true);//we don't need anyone else

		
		//Download key
		lbDownloadKey = new JLabel(SysTools.getLang("spec_dowenload_key")); //$NON-NLS-1$
		cs.gridx = 0;
		cs.gridy = 0;
		cs.gridwidth = 1;
		panel.add(lbDownloadKey, cs);

		txtDownloadKey = new JTextField(20);
		cs.gridx = 1;
		cs.gridy = 0;
		cs.gridwidth = 2;
		panel.add(txtDownloadKey, cs);
		
		txtDownloadKey.setText("");

		btnOK = new JButton(SysTools.getLang("ok")); //$NON-NLS-1$
		btnCancel = new JButton(SysTools.getLang("cancel")); //$NON-NLS-1$

		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The key is passed to specificUpdate exactly as typed, untrimmed, while
				// getDownloadKey returns the trimmed text.
				if (!StringUtils.isBlank(txtDownloadKey.getText() )) {
					// Hiding first takes the dialog off screen before the update call runs.
					setVisible(false);
					UpdateOperatorNew.getInstance().specificUpdate(txtDownloadKey.getText());
					setVisible(false);
				}else {
					SysTools.showInfo("Specific Update",
							"Please input key");
				}
			}
		});
		// Cancel disposes the dialog, while OK only hides it, so after an update the dialog can be
		// shown again.
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SpecUpdateDialog.this.dispose();
			}
		});

		JPanel bp = new JPanel();
		bp.add(btnOK);
		bp.add(btnCancel);

		getContentPane().add(new JLabel(" "), BorderLayout.WEST); //$NON-NLS-1$
		getContentPane().add(new JLabel(" "), BorderLayout.EAST); //$NON-NLS-1$
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(bp, BorderLayout.PAGE_END);

		Font f = new Font("", Font.PLAIN, 13); //$NON-NLS-1$
		lbDownloadKey.setFont(f);
		txtDownloadKey.setFont(f);
		
		btnOK.setFont(f);
		btnCancel.setFont(f);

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
