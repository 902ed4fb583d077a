/*
 * An option pane for the company details printed on documents. The constructor creates the fields
 * and fills the country box with one entry per ISO code. init loads each field from its saved
 * setting, using the remote company information as the default, and then fills any field still
 * blank from that same information. save writes every field back to the settings and stores only
 * the two-letter prefix of the chosen country. Country entries starting with "X" cannot stay
 * selected: the listener returns to the last selectable entry.
 */
package com.valrora.mobilecommande.gui.options;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.CompanyInformation;
import com.valrora.mobilecommande.gui.AbstractOptionPane;
import com.valrora.simpleinvoice.tools.IsoUnits;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class CompanyOptions extends AbstractOptionPane
{

	JTextField txtDocumentName;

	JTextField txtCompanyName;
	JTextField txtCompanyAdd;
	JTextField txtCompanyAdd2;
	JTextField txtZip;
	JTextField txtCity;
	
	JTextField txtMail;
	JTextField txtTel;
	JTextField txtOther;
	
	JTextField txtNumFiscal;
	JTextField txtVatNumber;
	JTextField txtWeb;
	JTextField txtIban;
	JTextField txtBic;
	
	JButton cmbUpdate;
	JLabel lblPrinterAccount;
	JComboBox<String> lstCountrys;
	Properties europeMembers;

	/**
	 * The last selectable country that lost the selection; the listener goes back to it when an
	 * "X" entry is picked.
	 */
	String oldSelectCountryItem = "";
	
	public CompanyOptions()
	{
		txtCompanyName = creatJTextField();
		txtCompanyAdd = creatJTextField();
		txtCompanyAdd2 = creatJTextField();
		txtZip = creatJTextField();
		txtCity = creatJTextField();
		lstCountrys = new JComboBox<String>();
		
		txtMail = creatJTextField();
		txtTel = creatJTextField();
		txtOther = creatJTextField();
		
		txtNumFiscal = creatJTextField();
		txtVatNumber = creatJTextField();
		txtWeb = creatJTextField();
		txtIban = creatJTextField();
		txtBic = creatJTextField();
		
		lblPrinterAccount = new JLabel("");
		cmbUpdate = new JButton("Update");
		addComponent(SysTools.getLang("account"), lblPrinterAccount);

		addSeparator();

		addComponent(SysTools.getLang("comp_name"), txtCompanyName);
		addComponent(SysTools.getLang("comp_add"), txtCompanyAdd);
		addComponent(SysTools.getLang("comp_add2"), txtCompanyAdd2);
		addComponent(SysTools.getLang("comp_zip"), txtZip);
		addComponent(SysTools.getLang("comp_city"), txtCity);

		addComponent(SysTools.getLang("comp_country"), lstCountrys);
		
		addComponent(SysTools.getLang("comp_mail"), txtMail);
		addComponent(SysTools.getLang("comp_tel"), txtTel);
		
		
		addComponent(SysTools.getLang("comp_fiscal_number"), txtNumFiscal);
		addComponent(SysTools.getLang("comp_vat_number"), txtVatNumber);
		
		addComponent(SysTools.getLang("comp_other"), txtOther);
		
		addComponent(SysTools.getLang("web"), txtWeb);
		addComponent(SysTools.getLang("iban"), txtIban);
		addComponent(SysTools.getLang("bic"), txtBic);

		
		// Each ISO key of IsoUnits.getCountries() gives one entry, built by calcItem in the same
		// way init builds the text it selects.
		for (String iso : IsoUnits.getCountries().keySet()){
			@SuppressWarnings("unused")
			String     nameEn  = IsoUnits.getCountries().get(iso).getNameEn();
			@SuppressWarnings("unused")
			String     nameOrg = IsoUnits.getCountries().get(iso).getNameOrg();
			String item = calcItem(iso); 
			lstCountrys.addItem(item);
		}
		
	}
	
	/**
	 * Builds the entry text, for example "FR - France" when the two names are the same, or "DE -
	 * Germany - Deutschland" when they differ. save takes the first two characters as the ISO
	 * code, so the code must come first.
	 */
	private String calcItem(String iso)
	{
		String item = "";
		String nameEn  = IsoUnits.getCountries().get(iso).getNameEn();
		String nameOrg = IsoUnits.getCountries().get(iso).getNameOrg();
		// compareTo returning 0 means the strings are exactly equal, case included.
		if (nameEn.compareTo(nameOrg) == 0)
			item = iso + " - " + nameEn;
		else
			item = iso + " - " + nameEn + " - " + nameOrg;
		
		return item;
	}

	

	@Override
	protected void init()
	{
		// Each field takes its saved setting and falls back to the matching value from the remote
		// company information.
		txtCompanyName.setText(SysTools.getSetting("bliv_comp_name", SysTools.getRemoteApi().getCompanyInformation().getName()));
		txtCompanyAdd.setText(SysTools.getSetting("bliv_comp_add", SysTools.getRemoteApi().getCompanyInformation().getAddress()));
		
		
		
		// The second address line and the "other" field have no remote value, so they default to
		// empty.
		txtCompanyAdd2.setText(SysTools.getSetting("bliv_comp_add2", ""));
		txtZip.setText(SysTools.getSetting("bliv_comp_zip", SysTools.getRemoteApi().getCompanyInformation().getZip()));
		txtCity.setText(SysTools.getSetting("bliv_comp_city",  SysTools.getRemoteApi().getCompanyInformation().getCity()));
		// The saved ISO code is turned into the same entry text, so setSelectedItem can find it
		// among the entries. On a non-editable combo box, a text that is not among the entries
		// leaves the selection unchanged.
		String iso = SysTools.getCountryISOFromSettings();
		
		String item = calcItem(iso);
		lstCountrys.setSelectedItem(item); 

		lstCountrys.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e) {
				Object item = e.getItem();
				// When the selection changes, JComboBox fires DESELECTED for the old entry before
				// SELECTED for the new one, so the old entry is recorded before the new one is
				// checked.
				if (e.getStateChange() == ItemEvent.DESELECTED) // unselect 
				{
					if (!((String) item).startsWith("X")) { // items starting with "X" are not selectable
						oldSelectCountryItem = (String) e.getItem();
					}
				}

				if (e.getStateChange() == ItemEvent.SELECTED) { 
					if (!((String) item).startsWith("X")) {
			      ((JComboBox<?>) e.getSource()).dispatchEvent(e);
			      log.info("Selected selectable item. " + e.getItem());
					} else {
						log.info("Selected unselectable item. " + e.getItem());
						// Going back fires another deselect and select pair. The restored entry
						// does not start with "X", so it is accepted.
						lstCountrys.setSelectedItem(oldSelectCountryItem);
					}
				}
			}});

		
		txtTel.setText(SysTools.getSetting("bliv_comp_tel", SysTools.getRemoteApi().getCompanyInformation().getTel()));
		txtMail.setText(SysTools.getSetting("bliv_comp_mail", SysTools.getRemoteApi().getCompanyInformation().getEmail()));
		
		txtNumFiscal.setText(SysTools.getSetting("bliv_comp_num_fiscal", SysTools.getRemoteApi().getCompanyInformation().getBusinessNumber()));
		txtVatNumber.setText(SysTools.getSetting("bliv_comp_num_vat", SysTools.getRemoteApi().getCompanyInformation().getVatNumber()));
		
		txtOther.setText(SysTools.getSetting("bliv_comp_other", ""));
		
		txtWeb.setText(SysTools.getSetting("bliv_comp_web", SysTools.getRemoteApi().getCompanyInformation().getWeb()));
		txtIban.setText(SysTools.getSetting("iban", SysTools.getRemoteApi().getCompanyInformation().getBankAccount()));
		txtBic.setText(SysTools.getSetting("bic", SysTools.getRemoteApi().getCompanyInformation().getSwiftCode()));
		
		lblPrinterAccount.setText(SysTools.getRemoteApi().getUserName());
		
		// A second pass: any field that is empty or only spaces after loading takes the remote
		// value, which also covers a saved setting that is blank.
		CompanyInformation cp = SysTools.getRemoteApi().getCompanyInformation();
		
		if (txtCompanyName.getText().trim().length() == 0) {
			txtCompanyName.setText(cp.getName()); 
	  }		
		
		if (txtCompanyAdd.getText().trim().length() == 0) {
			txtCompanyAdd.setText(cp.getAddress());
	  }		
		
		if (txtZip.getText().trim().length() == 0) {
			txtZip.setText(cp.getZip()); 
	  }		
		
		if (txtCity.getText().trim().length() == 0) {
			txtCity.setText(cp.getCity()); 
	  }		
		
		if (txtTel.getText().trim().length() == 0) {
      txtTel.setText(cp.getTel());
	  }			
		
		if (txtMail.getText().trim().length() == 0) {
      txtMail.setText(cp.getEmail());
	  }		

		if (txtNumFiscal.getText().trim().length() == 0) {
      txtNumFiscal.setText(cp.getBusinessNumber());
	  }			
		
		if (txtVatNumber.getText().trim().length() == 0) {
      txtVatNumber.setText(cp.getVatNumber());
	  }		
		
		if (txtIban.getText().trim().length() == 0) {
      txtIban.setText(cp.getBankAccount());
	  }		
		
		if (txtBic.getText().trim().length() == 0) {
      txtBic.setText(cp.getSwiftCode());
	  }		
			
	}



	/**
	 * Save current settings
	 */
	@Override
	protected void save()
	{
		SysTools.setSetting("bliv_comp_name", txtCompanyName.getText());
		SysTools.setSetting("bliv_comp_add", txtCompanyAdd.getText());
		SysTools.setSetting("bliv_comp_add2", txtCompanyAdd2.getText());
		// Zip and city are also stored joined by a space, for example "75001" and "Paris" give
		// "75001 Paris", alongside the two separate keys.
		SysTools.setSetting("bliv_comp_zip_city", txtZip.getText() + " " + txtCity.getText());
		SysTools.setSetting("bliv_comp_zip", txtZip.getText());
		SysTools.setSetting("bliv_comp_city", txtCity.getText());
		
		String item = (String) lstCountrys.getSelectedItem();
		// Relies on calcItem putting the two-letter ISO code at the start of every entry.
		String iso = item.substring(0, 2);
		SysTools.setSetting("bliv_comp_country", iso);
		
		SysTools.setSetting("bliv_comp_tel", txtTel.getText());
		SysTools.setSetting("bliv_comp_mail", txtMail.getText());

		
		SysTools.setSetting("bliv_comp_num_fiscal", txtNumFiscal.getText());
		SysTools.setSetting("bliv_comp_num_vat", txtVatNumber.getText());
		
		SysTools.setSetting("bliv_comp_other", txtOther.getText());
		SysTools.setSetting("bliv_comp_web", txtWeb.getText());
		// IBAN and BIC use the plain keys "iban" and "bic", the same keys that init reads.
		SysTools.setSetting("iban", txtIban.getText());
		SysTools.setSetting("bic", txtBic.getText());
	}

	@Override
	public String toString()
	{
		return null;
	}

	/**
	 * Each field selects all its text when it gains focus, so typing replaces the value.
	 */
	JTextField creatJTextField()
	{
		final JTextField txt = new JTextField();
		txt.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent arg0)
			{
			}

			public void focusGained(FocusEvent fe)
			{
				((JTextField) fe.getSource()).selectAll();
			}
		});
		return txt;
	}
}
