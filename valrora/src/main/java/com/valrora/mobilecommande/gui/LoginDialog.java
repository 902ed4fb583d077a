/*
 * Shows a modal login form for account, user name, password and site generation, prefilled with
 * the last account and user name held by the remote API. A login runs from the button or from
 * Enter in the password field. It stores the chosen generation in SysTools and the settings,
 * switches host, then tries the remote login. Success sets the flag, saves the settings and closes
 * the dialog; failure shows an error, clears the password and leaves the form open. Callers read
 * isSucceeded after the modal dialog returns, and Exit closes it with the flag still false.
 */
package com.valrora.mobilecommande.gui;

import com.valrora.mobilecommande.SysTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * A Login dialog using Swing
 *
 */
public class LoginDialog extends JDialog {
	private JTextField tfUsername;
	private JTextField txtAccount;
	private JPasswordField pfPassword;

	private JLabel lbUsername;
	private JLabel lbPassword;
	private JLabel lblAccountId;

	private JButton btnLogin;
	private JButton btnCancel;
	private JComboBox<String> cmboxVersionBox;
	private boolean succeeded;

	public LoginDialog(Frame parent) {
		super(parent, SysTools.getLang("login"), true); //$NON-NLS-1$

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints cs = new GridBagConstraints();

		cs.fill = GridBagConstraints.HORIZONTAL;

		setModal(true);//we don't need anyone else

		//Account Name
		lblAccountId = new JLabel(SysTools.getLang("account")); 
		// One GridBagConstraints is reused for every cell; GridBagLayout copies it on add, so each
		// cell sets gridx, gridy and gridwidth anew. Labels sit in column 0 and the text fields
		// span columns 1 and 2.
		cs.gridx = 0;
		cs.gridy = 0;
		cs.gridwidth = 1;
		panel.add(lblAccountId, cs);

		txtAccount = new JTextField(20);
		cs.gridx = 1;
		cs.gridy = 0;
		cs.gridwidth = 2;
		panel.add(txtAccount, cs);

		
		//Username
		lbUsername = new JLabel(SysTools.getLang("user_name")); //$NON-NLS-1$
		cs.gridx = 0;
		cs.gridy = 1;
		cs.gridwidth = 1;
		panel.add(lbUsername, cs);

		tfUsername = new JTextField(20);
		cs.gridx = 1;
		cs.gridy = 1;
		cs.gridwidth = 2;
		panel.add(tfUsername, cs);

		//Password
		lbPassword = new JLabel(SysTools.getLang("password")); //$NON-NLS-1$
		cs.gridx = 0;
		cs.gridy = 2;
		cs.gridwidth = 1;
		panel.add(lbPassword, cs);

		pfPassword = new JPasswordField(20);
		cs.gridx = 1;
		cs.gridy = 2;
		cs.gridwidth = 2;
		panel.add(pfPassword, cs);

		pfPassword.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Only Enter starts a login; other keys are left to the field.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					login();
				}
			}
		});

		//mc web version
		JLabel lblVersion = new JLabel(SysTools.getLang("mc_generation")); //$NON-NLS-1$
		cs.gridx = 0;
		cs.gridy = 3;
		cs.gridwidth = 1;
		panel.add(lblVersion, cs);

		cmboxVersionBox = new JComboBox<String>();
		cmboxVersionBox.addItem(SysTools.getLang("first_generation"));
		cmboxVersionBox.addItem(SysTools.getLang("next_generation"));
		
		cs.gridx = 1;
		cs.gridy = 3;
		cs.gridwidth = 1;
		panel.add(cmboxVersionBox, cs);

		panel.setBorder(new LineBorder(Color.GRAY));
		btnLogin = new JButton(SysTools.getLang("login")); //$NON-NLS-1$
		//last login name
		txtAccount.setText(SysTools.getRemoteApi().getAccount());
		tfUsername.setText(SysTools.getRemoteApi().getUserName());
		// Index 1 is the second item added above, so the later generation is preselected; login
		// stores the index, not the label.
		cmboxVersionBox.setSelectedIndex(1);
		


		btnLogin.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				login();	
			}
		});

		btnCancel = new JButton(SysTools.getLang("exit")); //$NON-NLS-1$
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				//just exit without any authentification
				LoginDialog.this.dispose();
			}
		});

		JPanel bp = new JPanel();
		bp.add(btnLogin);
		bp.add(btnCancel);

		getContentPane().add(new JLabel(" "), BorderLayout.WEST); //$NON-NLS-1$
		getContentPane().add(new JLabel(" "), BorderLayout.EAST); //$NON-NLS-1$
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(bp, BorderLayout.PAGE_END);

		Font f = new Font("", Font.PLAIN, 13); //$NON-NLS-1$
		tfUsername.setFont(f);
		txtAccount.setFont(f);
		lbUsername.setFont(f);
		lbPassword.setFont(f);
		lblAccountId.setFont(f);
		
		pfPassword.setFont(f);
		btnLogin.setFont(f);
		btnCancel.setFont(f);

		// pack sizes the dialog to its content before it is fixed in size and centred on the
		// parent.
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	public String getUsername() {
		// Trimmed, unlike the account text, which login passes to the remote API as typed.
		return tfUsername.getText().trim();
	}

	public String getPassword() {
		// Copies the field's char array into a new String on each call.
		return new String(pfPassword.getPassword());
	}

	public boolean isSucceeded() {
		return succeeded;
	}
	
	private void login() {
		//check web version selector
		SysTools.mcGeneration = cmboxVersionBox.getSelectedIndex();
		SysTools.setSetting("mc_generation", Integer.toString(SysTools.mcGeneration));
		
		//switch to good host site
		SysTools.getRemoteApi().switchToGoodHost();

		// Test mode only prints a banner; the login below runs the same way.
		if (SysTools.getSetting("test", "false").equalsIgnoreCase("true")) {//$NON-NLS-1$ //$NON-NLS-2$
			System.out.println("*********TEST MODE********************");//$NON-NLS-1$
		}
		
		//Test Remote login
		if (SysTools.getRemoteApi().login(txtAccount.getText(),getUsername(), getPassword())) {

			// set the success flag to true and close the dialog
			succeeded = true;
			//save setting to disk
			SysTools.saveSettings();
			dispose();
		} else {
			JOptionPane.showMessageDialog(null, SysTools.getLang("err_login")); //$NON-NLS-1$
			succeeded = false;
			// Only the password is cleared, so account and user name stay filled in for the next
			// try.
			pfPassword.setText(""); //$NON-NLS-1$
		}
	}
	
}
