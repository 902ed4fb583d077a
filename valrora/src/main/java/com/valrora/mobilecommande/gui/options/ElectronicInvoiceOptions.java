/*
 * Settings pane for electronic invoicing. The constructor builds labelled fields and calls init,
 * which fills them from SysTools settings, and save writes them back. The PEC password takes its
 * own path: save encrypts it with the key held in the "einv_salt_key" setting and writes the bytes
 * to data/xml_status.data, and init decrypts that file when it exists. save also maps the chosen
 * mail provider to SMTP host, port, auth and STARTTLS settings, so the combo box items must match
 * the strings compared there.
 */
package com.valrora.mobilecommande.gui.options;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;
import com.valrora.tools.EncryptTools;
import com.valrora.tools.FileTools;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ElectronicInvoiceOptions extends AbstractOptionPane  {
	
	JTextField txtProgressivoNumber = new JTextField("");
	JTextField txtAccounterMail = new JTextField("");
	JTextField txtGovFiscalReceiverMail = new JTextField("");
	JTextField txtMyPecMail = new JTextField("");
	JTextField txtUnit;
	JPasswordField txtMyPecMailPassword = new JPasswordField("");
	/**
	 * Items are matched by their text, ignoring case, in save; renaming one here without changing
	 * save leaves the SMTP host and port empty.
	 */
	JComboBox<String> cmbPecMails;
	JCheckBox ckLockInvoiceAfterXmlGenerated = new JCheckBox("");	
	JCheckBox ckGenerateOnlyItalianInvoice = new JCheckBox("");
	JCheckBox ckGenerateXmlWithTransport = new JCheckBox("");

	
	
	
	public ElectronicInvoiceOptions() {
		
		txtUnit = new JTextField("PZ");	
		
		cmbPecMails = new JComboBox<String>();
		cmbPecMails.addItem("legalmail.it");
		cmbPecMails.addItem("pec.it (@pec.cloud, @arubapec.it, @mypec.eu, @gigapec.it, @casellapec.com, @pecditta.com)");
		cmbPecMails.addItem("lamiapec.it");
		cmbPecMails.addItem("pecimprese.it");
		cmbPecMails.addItem("TEST");
			
		// Components are laid out in the order added, and the separators split them into sequence
		// number, recipient addresses, sender account and generation options.
		addComponent(SysTools.getLang("einv_sequence_number"), txtProgressivoNumber);
		addSeparator();
		addComponent(SysTools.getLang("einv_gov_sdi_pec_mail"), txtGovFiscalReceiverMail);
		addComponent(SysTools.getLang("einv_accounter_pecmail"), txtAccounterMail);
		addSeparator();
		addComponent(SysTools.getLang("einv_choose_your_pec"), cmbPecMails);
		addComponent(SysTools.getLang("einv_pec_username"), txtMyPecMail);
		addComponent(SysTools.getLang("einv_pec_pwd"), txtMyPecMailPassword);
		addSeparator();
		addComponent(SysTools.getLang("einv_lock_after_xml_generated"), ckLockInvoiceAfterXmlGenerated);
		addComponent(SysTools.getLang("evin_generate_xml_only_italy"), ckGenerateOnlyItalianInvoice);
		addComponent(SysTools.getLang("evin_generate_xml_with_transport"), ckGenerateXmlWithTransport);
		addComponent(SysTools.getLang("txt_unit"), txtUnit);
		
		// init runs last because it writes into every component created above.
		init();
		
	}

	@Override
	protected void init() {
		
		txtProgressivoNumber.setText(SysTools.getSetting("xml_send_number_sequence"));
		// The combo box is not editable, so a stored provider that is not one of the items leaves
		// the first item selected.
		cmbPecMails.setSelectedItem(SysTools.getSetting("einv_pec_mail_provider", "legalmail.it"));
		txtAccounterMail.setText(SysTools.getSetting("einv_pec_mail_accounter"));
		txtGovFiscalReceiverMail.setText(SysTools.getSetting("einv_pec_mail_gov"));
		txtMyPecMail.setText(SysTools.getSetting("sendmail_username"));
		// Boolean.parseBoolean gives false for anything but "true" in any case, null included, so
		// a missing setting leaves the box unticked.
		ckLockInvoiceAfterXmlGenerated.setSelected(Boolean.parseBoolean(SysTools.getSetting("einv_lock_after_xml_generated")));
		ckGenerateOnlyItalianInvoice.setSelected(Boolean.parseBoolean(SysTools.getSetting("evin_generate_xml_only_italy")));
		ckGenerateXmlWithTransport.setSelected(Boolean.parseBoolean(SysTools.getSetting("evin_generate_xml_with_transport")));
		txtUnit.setText(SysTools.getSetting("txt_unit", "PZ"));
		
		// The PEC password is kept encrypted in a separate file; fall back to the plain setting otherwise
		File encryptedFile = new File(SysTools.currentWorkingFolder + "/data/xml_status.data");
		if (encryptedFile.exists()) {
			byte[] encryptedTxt = FileTools.readBytesFromFile(SysTools.currentWorkingFolder + "/data/xml_status.data");
			String key = SysTools.getSetting("einv_salt_key", "NO_SET");
			// A missing key is created and stored before decrypting, so save later finds and
			// reuses the same key.
			if (key.equalsIgnoreCase("NO_SET")) {
				SysTools.setSetting("einv_salt_key",  EncryptTools.randomUUID(15, 0, "X".charAt(0)));
				key = SysTools.getSetting("einv_salt_key", "NO_SET");
			}
			String pwd = EncryptTools.getInstance(key).decrypt(encryptedTxt);
			txtMyPecMailPassword.setText(pwd);
			pwd = "";
			pwd = null;
		} else {
			// Without the file the stored setting is shown as is; once save has run, that setting
			// holds only the marker written in save.
			txtMyPecMailPassword.setText(SysTools.getSetting("sendmail_pwd"));
		}
		
	}

	@Override
	protected void save() {
		
		// Non-numeric input reverts to the stored value: "12a" restores the previous number, while
		// "0042" is kept as typed.
		if (!isNumeric(txtProgressivoNumber.getText())) {
			txtProgressivoNumber.setText(SysTools.getSetting("xml_send_number_sequence"));
		}
		SysTools.setSetting("xml_send_number_sequence",	 txtProgressivoNumber.getText());
		
		String pecMailProvider = (String) cmbPecMails.getSelectedItem();
		SysTools.setSetting("einv_pec_mail_provider", pecMailProvider);
		SysTools.setSetting("einv_pec_mail_accounter", txtAccounterMail.getText());
		SysTools.setSetting("einv_pec_mail_gov", txtGovFiscalReceiverMail.getText());
		SysTools.setSetting("sendmail_username", txtMyPecMail.getText());
		SysTools.setSetting("einv_lock_after_xml_generated", ckLockInvoiceAfterXmlGenerated.isSelected() ? "true" : "false");
		SysTools.setSetting("evin_generate_xml_only_italy", ckGenerateOnlyItalianInvoice.isSelected() ? "true" : "false");
		SysTools.setSetting("evin_generate_xml_with_transport", ckGenerateXmlWithTransport.isSelected() ? "true" : "false");
		String txt = txtUnit.getText();
    	// The unit is trimmed, so " KG " is saved as "KG"; an empty unit is stored as empty.
    	txt = txt != null ? txt.trim() : "";
    	SysTools.setSetting("txt_unit", txt);
		
		
		String pwd = new String(txtMyPecMailPassword.getPassword());	
		// This is the same key creation as in init, so whichever method runs first creates the key
		// and both then use it.
		if (SysTools.getSetting("einv_salt_key", "NO_SET").equalsIgnoreCase("NO_SET")) {
			SysTools.setSetting("einv_salt_key",  EncryptTools.randomUUID(15, 0, "X".charAt(0)));
		}
		String key = SysTools.getSetting("einv_salt_key");
		// An encryption or write failure is only printed; the marker below is stored either way.
		try {
			byte[] encryptedPwd = EncryptTools.getInstance(key).encrypt(pwd);
			FileTools.writeBytesToFileClassic(encryptedPwd, SysTools.currentWorkingFolder + "/data/xml_status.data");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The real password lives in the encrypted file; only a marker is stored in the settings
		SysTools.setSetting("sendmail_pwd", "password_activated");
		
		// A provider that matches no branch keeps these defaults: empty host and port, with auth
		// and STARTTLS still "true".
		String smtp = "";
		String port = "";
		String auth = "true";
		String starttls =  "true";
		// The first provider uses port 25 and TEST uses 587; the other three use 465, and every
		// branch sets auth and STARTTLS to "true".
		if (pecMailProvider.equalsIgnoreCase("legalmail.it")) {
			smtp = "sendm.cert.legalmail.it"; port = "25";
			auth = "true"; starttls =  "true";								
		} else if (pecMailProvider.equalsIgnoreCase("TEST")) {
			smtp = "outgoing.hostpack.lu"; port = "587";
			auth = "true"; starttls =  "true";	
		} else if (pecMailProvider.equalsIgnoreCase("pec.it (@pec.cloud, @arubapec.it, @mypec.eu, @gigapec.it, @casellapec.com, @pecditta.com)")) {
			smtp = "smtps.pec.aruba.it"; port = "465";
			auth = "true"; starttls =  "true";	
		} else if (pecMailProvider.equalsIgnoreCase("lamiapec.it")) {
			smtp = "smtps.sicurezzapostale.it"; port = "465";
			auth = "true"; starttls =  "true";	
		} else if	(pecMailProvider.equalsIgnoreCase("pecimprese.it")) {
			smtp = "smtps.pecimprese.it"; port = "465";
			auth = "true"; starttls =  "true";	
		} 
		
		// All four values are written on every save, replacing whatever SMTP settings were stored
		// before.
		SysTools.setSetting("sendmail_smtp", smtp);
		SysTools.setSetting("sendmail_port", port);
		SysTools.setSetting("sendmail_auth", auth);
		SysTools.setSetting("sendmail_starttls", starttls);
		
	}

	@Override
	public String toString() {
		return null;
	}
	
	/**
	 * Accepts an optional minus sign, digits and an optional decimal part: "-3" and "12.5" pass,
	 * while "1e3", "" and " 7" fail. A null argument throws NullPointerException.
	 */
	public static boolean isNumeric(String str) { 
		return str.matches("-?\\d+(\\.\\d+)?"); 
	}
	  
}
