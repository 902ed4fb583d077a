/*
 * Presents one invoice, credit note or debit note in an editable window and writes the edits back
 * into the same Document object before saving it through InvoiceOperator. The constructor builds
 * the customer tabs, the invoice info grid, the item table with its totals, and the save/close
 * buttons, and only then calls fillData, which copies the document into those widgets. Some
 * controls (regime, shipping cost, discount, extra tax) change the document at once and call
 * reComputeDocument. The document-changed listener registered in fillData then refreshes the total
 * boxes. The remaining fields are copied back only in saveAndCloseWindow. VAT numbers are checked
 * through SysTools.checkVat, run on a java.util.Timer thread by syncCheckVat, and the outcome is
 * shown by which of three icon buttons is visible.
 */
package com.valrora.simpleinvoice.gui.invoice;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.control.XControlUtil;
import com.valrora.control.XLabel;
import com.valrora.control.window.XFrame;
import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.CustomerOperator;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.simpleinvoice.data.Address;
import com.valrora.simpleinvoice.data.Country;
import com.valrora.simpleinvoice.data.CustomerBean;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.data.DocumentItem;
import com.valrora.simpleinvoice.data.vatvalidation.VatValidationResponse;
import com.valrora.simpleinvoice.gui.DashedBorder;
import com.valrora.simpleinvoice.gui.GBC;
import com.valrora.simpleinvoice.gui.InformationBox;
import com.valrora.simpleinvoice.gui.InformationInputBox;
import com.valrora.simpleinvoice.gui.InputBox;
import com.valrora.simpleinvoice.gui.XTextFieldFocusListener;
import com.valrora.simpleinvoice.gui.component.CustomerPickDialog;
import com.valrora.simpleinvoice.gui.invoice.italian.JPanelRelatedDocument;
import com.valrora.simpleinvoice.tools.CountryISO;
import com.valrora.simpleinvoice.tools.IsoUnits;
import com.valrora.simpleinvoice.tools.StringTools;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Every widget field is assigned by the create* methods during construction, so fillData, the
 * listeners and saveAndCloseWindow may only run after the constructor has built all panels.
 */
public class DocumentDetailWindow extends XFrame {
	/**
	 * Edited in place: the listeners, the table model and saveAndCloseWindow all read and write
	 * this one instance.
	 */
	Document document;
	/**
	 * True when the company country from settings is an EU member; the VAT check also needs the
	 * customer country to be in the EU.
	 */
	boolean isCountryEu = true;
	private Logger log = Logger.getLogger(getClass());

	private JTable table;

	private InformationBox boxTotalTaxable;
	private InformationBox boxTotalVat;
	private InformationBox boxTotal;
	private InformationBox boxTotalBeforeDiscount;
	private InputBox boxDiscount;
	private InformationInputBox txtRemarks;
	private DocumentTableModel documentModel;
	/**
	 * Action-map key that binds the table's Enter keystroke to the custom navigation action in
	 * createTablePanel.
	 */
	private static final String solve = "Solve";

	private JButton cmbAddLine;
	private JButton cmbDeleteLine;

	private JLabel lblInvoiceNumber;
	private JDateChooser invoiceDate;
	private JDateChooser deliveryDate;
	private JComboBox<String> invoiceRegime;
	private JComboBox<String> invoicePayments;
	private JTextField txtShipping;
	private JTextField txtShippingCost;
	private JTextField txtParcelCount;
	private JCheckBox ckPaid;
	private JCheckBox ckExtraTax;
	private JCheckBox ckVirtualTimbre;
	private JCheckBox ckShippingTaxable;

	private JTextField txtCustomerId;
	private JTextField txtInvoiceTitle;
	private JTextField txtName;
	private JTextField txtAddress;
	private JTextField txtZip;
	private JTextField txtCity;
	private JTextField txtVat;
	private JTextField txtBusinessNumber;
	private JTextField txtMail;
	private JTextField txtTel;

	private JTextField txtDInvoiceTitle;
	private JTextField txtDName;
	private JTextField txtDAddress;
	private JTextField txtDZip;
	private JTextField txtDCity;
	private JTextField txtDCountryXXXX;
	private JTextField txtDVat;
	private JTextField txtDBusinessNumber;
	private JTextField txtDRemarks;

	private JButton cmbViesButton;
	private JButton btnValid;
	private JButton btnInvalid;
	private JButton btnWarning;
	private JPanel vatCheckPanel;
	/**
	 * Set to true by the customer search on Enter, so that the next non-blank change of the VAT
	 * field starts one automatic VAT check and then clears the flag.
	 */
	private boolean isLoad;

	/**
	 * The panels must exist before fillData runs, because fillData writes straight into their
	 * fields; the txtFieldFocusListener field initializer has already run at this point, so
	 * createTextField can use it.
	 */
	public DocumentDetailWindow(Document doc) {
		String iso = SysTools.getCountryISOFromSettings();
		isCountryEu = IsoUnits.isCountryEU(iso);
		this.document = doc;

		setLayout(new BorderLayout());
		JPanel conPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));

		conPanel.add(createCustomerPanel(), BorderLayout.WEST);
		conPanel.add(createInvoiceInfoPanel(), BorderLayout.EAST);

		add(conPanel, BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
		add(createSaveClosePanel(), BorderLayout.SOUTH);

		// When the document is linked to an outside customer id other than "0", the VAT check
		// starts at once unless the customer's stored regime is with VAT; a failed lookup leaves
		// bWithVat null, which also starts the check.
		if (document != null) {
			fillData();
			String idOutside = doc.getC_idOutSide();
			if (idOutside != null && !"0".equals(idOutside)) {
				Boolean bWithVat = null;
				try {
					bWithVat = CustomerOperator.getInstance().getRegimeWithVat(idOutside);
				} catch (Exception e) {
					log.error("select regime with vat error.", e);
				}
				if(bWithVat==null||!bWithVat) {
					syncCheckVat();
				}
			}
		}

		// DISPOSE_ON_CLOSE makes a WINDOW_CLOSING event dispose the frame, and closeWindow relies
		// on this by dispatching exactly that event.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
			}
		});
		// Type 1 is titled as an invoice, 2 as a credit note and 3 as a debit note; any other type
		// leaves the title unset.
		if (document.getDocumentType() == 1) {
			setTitle(SysTools.getLang("invoice") + " " + document.getcName() + " N°" + document.getDocumentNumber());
		} else if (document.getDocumentType() == 2) {
			setTitle(SysTools.getLang("credit_note") + " " + document.getcName() + " N°" + document.getDocumentNumber());
		} else if (document.getDocumentType() == 3) {
			setTitle(SysTools.getLang("debit_note") + " " + document.getcName() + " N°" + document.getDocumentNumber());
		}
	}

	/**
	 * Opens the window on a new empty Document, which goes through the same fillData path as a
	 * loaded one.
	 */
	public DocumentDetailWindow() {
		this(new Document());
	}

	/**
	 * Copies the document into the widgets, resolves country names to ISO codes so the combo boxes
	 * can be matched, builds the table model and registers the listener that keeps the totals
	 * current.
	 */
	private void fillData() {
		txtCustomerId.setText(document.getC_id());
		txtInvoiceTitle.setText(document.getcInvoiceTitle());
		txtName.setText(document.getcName());
		txtAddress.setText(document.getcAddress());
		txtZip.setText(document.getcZip());
		txtCity.setText(document.getcCity());
		txtMail.setText(document.getcEmail());
		txtTel.setText(document.getcPhone());

		// The stored country is a name; it is looked up first in the English country list, then in
		// the local one, and the ISO found is written back into the document.
		if (document.getcCountry() != null) {
			String countryISO = CountryISO.getInstance().getISOFromEnglishCountries(document.getcCountry());
			if (countryISO != null) {
				document.setcCountryISO(countryISO);
			} else {
				countryISO = CountryISO.getInstance().getISOFromLocalCountries(document.getcCountry());
				if (countryISO != null) {
					document.setcCountryISO(countryISO);
				}
			}
		}

		// Selects the first combo entry whose ISO code matches, ignoring case; if none matches,
		// the selection is cleared, which later blocks saving until a country is picked.
		boolean found = false;
		if (document.getcCountryISO() != null) {
			for (int i = 0; i < lstCountry.getItemCount(); i++) {
				Country c = lstCountry.getItemAt(i);
				if (null != document.getcCountryISO() && document.getcCountryISO().equalsIgnoreCase(c.getIsoCode())) {
					lstCountry.setSelectedIndex(i);
					found = true;
					break;
				}
			}
		}
		if (!found) {
			lstCountry.setSelectedItem(null);
		}
		txtVat.setText(document.getcVat());
		txtBusinessNumber.setText(document.getcBnumber());

		Address add = document.getDeliveryAddress();
		txtDName.setText(add.getName());
		txtDAddress.setText(add.getAddress());
		txtDZip.setText(add.getZip());
		txtDCity.setText(add.getCity());

		found = false;
		// A delivery ISO is derived from the country name only when a name is present and no ISO
		// is stored yet.
		if (!add.getCountry().trim().isEmpty() && add.getCountryIso().isEmpty()) {
			String dISO = CountryISO.getInstance().getISOFromEnglishCountries(add.getCountry());
			if (dISO != null) {
				add.setCountryIso(dISO);
				found = true;
			} else {
				dISO = CountryISO.getInstance().getISOFromLocalCountries(add.getCountry());
				if (dISO != null) {
					add.setCountryIso(dISO);
					found = true;
				}
			}
		}
		// Deriving an ISO above already sets found to true, so the selection is left unchanged
		// even when no combo entry carries that ISO.
		if (add.getCountryIso() != null) {
			for (int i = 0; i < lstDeliveryCountry.getItemCount(); i++) {
				Country c = lstDeliveryCountry.getItemAt(i);
				if (add.getCountryIso().equalsIgnoreCase(c.getIsoCode())) {
					lstDeliveryCountry.setSelectedIndex(i);
					found = true;
					break;
				}
			}
		}

		if (!found) {
			lstDeliveryCountry.setSelectedItem(null);
		}

		txtDVat.setText(add.getVat());
		txtDBusinessNumber.setText(add.getBusinessNumber());
		txtDRemarks.setText(add.getRemark());

		lblInvoiceNumber.setText(Integer.toString(document.getDocumentNumber()));
		invoiceDate.setDate(document.getDocumentDate());

		// Payment entries may look like "Cash # 01": an exact match of the whole entry wins first,
		// and otherwise the text before the " #" is compared with the trimmed stored method.
		boolean neverFound = true;
		if (document.getPaymentMethod() != null) {
			for (int i = 0; i < invoicePayments.getItemCount(); i++) {
				String p = invoicePayments.getItemAt(i);
				if (p != null && p.contains("#")) {
					if (p.equalsIgnoreCase(document.getPaymentMethod())) {
						neverFound = false;
						invoicePayments.setSelectedIndex(i);
						break;
					} else {
						try {
							// Cuts off one character before the '#' and trims, so "Cash # 01"
							// (with '#' at index 5) becomes "Cash"; with '#' at index 0 the
							// substring throws, the error is printed and the full entry is
							// compared.
							p = p.substring(0, p.indexOf("#") - 1).trim();
						} catch (StringIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
				}
				if (p != null && p.equalsIgnoreCase(document.getPaymentMethod().trim())) {
					invoicePayments.setSelectedIndex(i);
					neverFound = false;
					break;
				}
			}
		}

		// A method that matches no entry is added to the combo and selected, so the saved value
		// survives a later save even when it has been removed from the payment settings.
		if (neverFound) {
			invoicePayments.addItem(document.getPaymentMethod());
			invoicePayments.setSelectedItem(document.getPaymentMethod());
		}

		deliveryDate.setDate(document.getShippingDate());
		txtShipping.setText(document.getShippingName());
		txtShippingCost.setText(SysTools.format(document.getShippingCost().doubleValue()));
		ckShippingTaxable.setSelected(document.isShippingCostTaxable());
		txtParcelCount.setText(Integer.toString(document.getParcelCount()));
		ckVirtualTimbre.setSelected(document.isHaveVirtualTimbre());
		ckPaid.setSelected(document.isPaid());
		txtRemarks.setInformation(document.getMemo());
		// Selecting an index fires the regime listener built in createInvoiceInfoPanel, so withVat
		// and the totals are recomputed here from the stored regime index.
		invoiceRegime.setSelectedIndex(document.getRegime());

		if (document.getTpsTax() > 0) {
			boxTotal.setTitle(SysTools.getLang("total") + "+TPS");
		} else {
			boxTotal.setTitle(SysTools.getLang("total"));
		}
		boxTotal.setInformation(SysTools.format(document.getTotal().doubleValue()));
		boxTotalVat.setInformation(SysTools.format(document.getTotalVat().doubleValue()));
		// Taxable amount is the total minus VAT minus the TPS amount, e.g. 121.00 - 21.00 - 0 =
		// 100.00.
		boxTotalTaxable.setInformation(
				SysTools.format(document.getTotal().doubleValue() - document.getTotalVat().doubleValue() - document.getTpsAmount()));
		boxTotalBeforeDiscount.setInformation(SysTools.format(document.getTotalBeforeDiscount().doubleValue()));
		boxDiscount.setText(document.getDiscount());

		// A VAT rate of zero on the document is shown with the company default rate in the title
		// instead.
		if (document.getVatRate().doubleValue() == 0.0) {
			boxTotalVat.setTitle(SysTools.getLang("total_vat") + " " + SysTools.getRemoteApi().getCompanyInformation().getVatRate() + "%");
		} else {
			boxTotalVat.setTitle(SysTools.getLang("total_vat") + " " + document.getVatRate() + "%");
		}

		documentModel = new DocumentTableModel(document);
		table.setModel(documentModel);
		DocumentTableStyle.StyliserTable(table);

		// reComputeDocument notifies this listener, so every edit that recomputes the document
		// refreshes these boxes; it repeats the box updates done just above.
		document.addDocumentDataChangedListener(new DocumentChangedLister() {
			@Override
			public void doWhenDocumentHasChanged() {
				log.info("Update document amount info on UI");
				boxTotalBeforeDiscount.setInformation(SysTools.format(document.getTotalBeforeDiscount().doubleValue()));
				if (document.getTpsTax() > 0) {
					boxTotal.setTitle(SysTools.getLang("total") + "+TPS");
				} else {
					boxTotal.setTitle(SysTools.getLang("total"));
				}
				
				boxTotal.setInformation(SysTools.format(document.getTotal().doubleValue()));
				boxTotalVat.setInformation(SysTools.format(document.getTotalVat().doubleValue()));
				boxTotalTaxable
						.setInformation(SysTools.format(document.getTotal().doubleValue() - document.getTotalVat().doubleValue() - document.getTpsAmount()));
			}
		});
		
		//fill italy related document text box
		if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
			// The related-document panel exists only when this Italy check was also true while
			// createCustomerPanel ran.
			panelReturnRelatedDocument.setRelatedDocumentTxt(document.getRelatedDocumentTxt());
		}

	}

	/**
	 * Right-aligned confirm and cancel buttons with 32x32 icons; cancel closes without writing the
	 * fields back.
	 */
	private JPanel createSaveClosePanel() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		Dimension buttonDim = new Dimension(32, 32);

		JButton cmbSave = new JButton(new ImageIcon(Starter.class.getResource("image/ok.png")));
		cmbSave.setPreferredSize(buttonDim);
		cmbSave.setMinimumSize(buttonDim);
		cmbSave.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				saveAndCloseWindow();
			}
		});

		JButton cmbClose = new JButton(new ImageIcon(Starter.class.getResource("image/annuler.png")));
		cmbClose.setPreferredSize(buttonDim);
		cmbClose.setMinimumSize(buttonDim);
		cmbClose.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});

		p.add(cmbSave);
		p.add(cmbClose);

		return p;
	}

	/**
	 * Text that does not parse as a double, including an empty field, becomes 0.0; the recompute
	 * then fires the document listener so the totals follow.
	 */
	private void setShippingCost(String shippingCostStr) {
		double shipCost = 0.0;
		try {
			shipCost = Double.parseDouble(shippingCostStr);
		} catch (Exception e) {
			log.error("Shipping cost format ERROR: " + txtShippingCost.getText());
			shipCost = 0.0;
		}
		document.setShippingCost(shipCost);
		document.reComputeDocument();
	}

	/**
	 * Validates the input, copies every field into the document, fills in missing dealer and shop
	 * ids, and saves; any early return leaves the fields copied so far already changed in the
	 * document and saves nothing.
	 */
	private void saveAndCloseWindow() {
		// A customer country is required, and the Country cast below relies on this check.
		if (lstCountry.getSelectedItem() == null) {
			SysTools.showMsg(SysTools.getLang("err_country_not_set"));
			return;
		}

		if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
			// Once an XML has been sent for the document and the lock setting is "true", saving is
			// refused.
			if (document.getXmlSendNumber() > 0 && SysTools.getSetting("einv_lock_after_xml_generated").equalsIgnoreCase("true")) {
				SysTools.showMsg(SysTools.getLang("einv_lock_after_xml_generated"));
				return;
			} else {
				// Items carrying a discount are recomputed and marked as updated before the
				// document totals are recomputed.
				ArrayList<DocumentItem> items = document.getDocumentItems();
				for (DocumentItem documentItem : items) {
					if (documentItem.getDiscount() > 0) {
						documentItem.reComputeItem();
						document.setItemUpdated(documentItem); // Set the item is update
					}
				}

				document.reComputeDocument();
				
				if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
					document.setRelatedDocumentTxt(panelReturnRelatedDocument.getRelatedDocumentTxt());
				}

			}
		}
		// Tab Customer
		document.setC_id(txtCustomerId.getText());
		document.setcName(txtName.getText().trim());
		document.setcAddress(txtAddress.getText().trim());
		document.setcZip(txtZip.getText().trim());
		document.setcCity(txtCity.getText().trim().toUpperCase());
		Country custCountry = (Country) lstCountry.getSelectedItem();
		document.setcCountry(custCountry.getName());
		document.setcCountryISO(custCountry.getIsoCode());
		// Spaces are stripped and letters upper-cased, so "be 0123 456 789" is stored as
		// "BE0123456789".
		document.setcVat(StringTools.removeAllSpace(txtVat.getText()).toUpperCase());
		document.setcBnumber(StringTools.removeAllSpace(txtBusinessNumber.getText()).toUpperCase());
		document.setMemo(txtRemarks.getInformation());
		document.setRegime(invoiceRegime.getSelectedIndex());
		document.setcInvoiceTitle(txtInvoiceTitle.getText().trim().toUpperCase());

		// //////////////////////////////// Tab Invoice
		// info///////////////////////////////
		document.setShippingName(txtShipping.getText());

		document.setcPhone(txtTel.getText());

		// A parcel count that does not parse as an integer is stored as 0.
		try {
			document.setParcelCount(Integer.parseInt(txtParcelCount.getText()));
		} catch (NumberFormatException e) {
			document.setParcelCount(0);
		}

		document.setShippingCostTaxable(ckShippingTaxable.isSelected());

		document.setHaveVirtualTimbre(ckVirtualTimbre.isSelected());

		// mail adress or buyer id
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
			// A non-empty value without "@" is taken as a buyer code: a '#' is prefixed if
			// missing, and the result must be exactly eight characters, e.g. "ABC1234" becomes
			// "#ABC1234".
			String m = txtMail.getText();
			if (!m.isEmpty() && !m.contains("@")) {
				if (m.contains("#")) {
					if ((m.length() - 1) != 7) {
						SysTools.showMsg(SysTools.getLang("err_buyer_code_not_conform"));
						return;
					}
				} else {
					txtMail.setText("#" + m);
					m = txtMail.getText();
					// buyer code lenght is 7 exactly
					if ((m.length() - 1) != 7) {
						SysTools.showMsg(SysTools.getLang("err_buyer_code_not_conform"));
						return;
					}
				}
			}
			
		}

		document.setcEmail(txtMail.getText());
		// shipping cost
		setShippingCost(txtShippingCost.getText());

		// ///////////////////////////////////////Delivery Address /////////////////////////////////////////////
		Address add = document.getDeliveryAddress();
		add.setName(txtDName.getText());
		add.setAddress(txtDAddress.getText());
		add.setZip(txtDZip.getText());
		add.setCity(txtDCity.getText());
		// With no delivery country selected, an empty Country is used so the address is saved with
		// blank name and ISO.
		Country dCountry = (Country) lstDeliveryCountry.getSelectedItem();
		if (dCountry == null) {
			dCountry = new Country("", "");
		}
		add.setCountry(dCountry.getName());
		add.setCountryIso(dCountry.getIsoCode());
		add.setVat(txtDVat.getText());
		add.setBusinessNumber(txtDBusinessNumber.getText());
		add.setRemark(txtDRemarks.getText());
		document.setDeliveryAddress(add);

		// date: keep the original time of day, take the day from the date chooser
		String hour = SysTools.sdfOnlyTime.format(document.getDocumentDate());
		String shortDate = SysTools.sdfShortDate.format(invoiceDate.getDate());
		String invDate = shortDate + " " + hour;

		// A cleared delivery date clears the shipping date; otherwise the chooser's date and time
		// are formatted and parsed back through sdfLongDate, and a parse failure is only printed,
		// keeping the old value.
		if (deliveryDate.getDate() == null) {
			document.setShippingDate(null);
		} else {
			hour = SysTools.sdfOnlyTime.format(deliveryDate.getDate());
			shortDate = SysTools.sdfShortDate.format(deliveryDate.getDate());
			String shipDate = shortDate + " " + hour;
			try {
				document.setShippingDate(new Timestamp(SysTools.sdfLongDate.parse(shipDate).getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		try {
			document.setDocumentDate(new Timestamp(SysTools.sdfLongDate.parse(invDate).getTime()));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Regime index 2 is the only one treated as "with VAT", matching the regime listener.
		if (invoiceRegime.getSelectedIndex() == 2) {
			document.setWithVat(true);
		} else {
			document.setWithVat(false);
		}

		document.setPaid(ckPaid.isSelected());

		document.setPaymentMethod((String) invoicePayments.getSelectedItem());

		// before save document check if the customer cashquota is not reached
		if (InvoiceOperator.getInstance().isCustomerCashQuotaReached(document)) {
			SysTools.showMsg(SysTools.getLang("max_cash_reached_msg"));
			return;
		}
		
		// Blank dealer and shop ids are taken from the company information of the remote API.
		if(StringUtils.isBlank(document.getDealerId())) {
			int dealerId = SysTools.getRemoteApi().getCompanyInformation().getUserId();
			document.setDealerId(String.valueOf(dealerId));
		}
        if(StringUtils.isBlank(document.getShopId())) {
        	int shopId = SysTools.getRemoteApi().getCompanyInformation().getShopId();
			document.setShopId(String.valueOf(shopId));
        }

        // The window closes only after a successful save, and printing is offered afterwards; when
        // saving throws, the window stays open and the error text is shown.
        try {
			InvoiceOperator.getInstance().saveDocument(document);
			closeWindow();
			if (JOptionPane.showConfirmDialog(DocumentDetailWindow.this,
					SysTools.getLang("msg_confirm_print")) == JOptionPane.OK_OPTION) {
				InvoiceOperator.getInstance().printDocument(document);
			}
		} catch (Exception e) {
			log.error("SAVE DOC ERROR", e);
			JOptionPane.showMessageDialog(this,
					(SysTools.getLang("msg_save_document_err") + ":\n(" + e.getLocalizedMessage() + ")"));
		}
	}

	/**
	 * Goes through the normal closing path instead of calling dispose directly, so window
	 * listeners see the close.
	 */
	private void closeWindow() {
		dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	// ///////////////////////////////// CENTER ///////////////////////////////////
	private JPanel createTablePanel() {
		JPanel p = new JPanel(new BorderLayout());

		// Overide keymap of enter
		table = new JTable();
		table.setRowHeight(20);
		// Commits a cell edit when focus leaves the table, so values typed before pressing save
		// are not lost.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		table.getTableHeader().setFont(XControlUtil.FONT_12_PLAIN);
		KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, solve);
		table.getActionMap().put(solve, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Enter moves down one row; only on the last row does it move across or append a
				// line, e.g. on the last row in column 3 it jumps to column 6, and in column 6 it
				// adds an item and moves to column 1 of the new row.
				if (table.getSelectedRow() < (table.getRowCount() - 1)) {
					table.changeSelection(table.getSelectedRow() + 1, table.getSelectedColumn(), false, false);
				} else {
					// on the last row: columns 1 and 2 move right, other columns jump to column 6,
					// columns 6 and 7 append a new line
					int cur = table.getSelectedColumn();
					int jump = (cur == 1 || cur == 2) ? cur + 1 : 6;
					if (cur == 6 || cur == 7) {
						DocumentItem nItem = new DocumentItem();
						nItem.setDocumentId(0); // no document yet for this item
						nItem.setQuantity(1.0);
						nItem.setQuantityBox(1);
						nItem.setPrice(0.0);
						nItem.setDiscount(0.0);
						nItem.setDescription(SysTools.getSetting("default_invoice_description", "ITEM"));
						nItem.setItemCode(SysTools.getSetting("default_invoice_item_code", "1000"));
						document.addItem(nItem);
						documentModel.fireTableDataChanged();
						table.changeSelection(table.getRowCount() - 1, 1, false, false);
					} else {
						table.changeSelection(table.getSelectedRow(), jump, false, false);
					}
				}
				// Starts editing the newly selected cell right away, so the user can keep typing
				// after Enter.
				table.editCellAt(table.getSelectedRow(), table.getSelectedColumn());
			}
		});

		// These boxes show "0.00€" placeholders until fillData writes the document values.
		boxTotal = new InformationBox();
		if (document.getTpsTax() > 0) {
			boxTotal.setTitle(SysTools.getLang("total") + "+TPS");
		} else {
			boxTotal.setTitle(SysTools.getLang("total"));
		}
		boxTotal.setInformation("0.00€");
		
		boxTotalVat = new InformationBox();
		// A document id of 0 (not yet saved) shows the company default VAT rate; otherwise the
		// document's own rate is shown.
		if (document.getDocumentId() == 0) {
			boxTotalVat.setTitle(SysTools.getLang("total_vat") + " " + SysTools.getRemoteApi().getCompanyInformation().getVatRate() + "%");
		} else {
			boxTotalVat.setTitle(SysTools.getLang("total_vat") + " " + document.getVatRate() + "%");
		}
		boxTotalVat.setInformation("0.00€");
		boxTotalTaxable = new InformationBox();
		boxTotalTaxable.setTitle(SysTools.getLang("total_without_vat"));
		boxTotalTaxable.setInformation("0.00€");

		boxDiscount = new InputBox();
		boxDiscount.addTextFieldKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {
				// Consuming '-' keeps negative discounts from being typed, though pasted text is
				// not filtered.
				if (e.getKeyChar() == '-') {
					e.consume();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {
				// The discount reaches the document only on Enter; typing alone leaves the
				// document unchanged until the save path or another recompute.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					document.setDiscount(boxDiscount.getText());
					document.reComputeDocument();
				}

			}
		});

		boxDiscount.setTitle(SysTools.getLang("discount"));
		boxDiscount.setText("0.0");

		boxTotalBeforeDiscount = new InformationBox();
		boxTotalBeforeDiscount.setTitle(SysTools.getLang("total_before_discount"));
		boxTotalBeforeDiscount.setInformation("0.0");

		txtRemarks = new InformationInputBox();
		txtRemarks.setTitle(SysTools.getLang("remarks"));

		JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		infoPanel.add(boxTotalBeforeDiscount);
		infoPanel.add(boxDiscount);
		infoPanel.add(boxTotalTaxable);
		infoPanel.add(boxTotalVat);
		infoPanel.add(boxTotal);

		p.add(new JScrollPane(table), BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(infoPanel, BorderLayout.EAST);
		southPanel.add(txtRemarks, BorderLayout.CENTER);

		southPanel.add(createTableControlPanel(), BorderLayout.WEST);

		p.add(southPanel, BorderLayout.SOUTH);
		return p;
	}

	/**
	 * Builds the add and remove line buttons; both change the document's item list directly and
	 * then tell the table model.
	 */
	private JPanel createTableControlPanel() {
		JPanel p = new JPanel(new BorderLayout());
		

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		Dimension buttonDim = new Dimension(32, 32);
		cmbAddLine = new JButton(new ImageIcon(Starter.class.getResource("image/add.png")));
		cmbAddLine.setPreferredSize(buttonDim);
		cmbAddLine.setMinimumSize(buttonDim);

		cmbAddLine.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				DocumentItem nItem = new DocumentItem();
				nItem.setDocumentId(0); // no document yet for this item
				nItem.setBarcode("");
				nItem.setQuantity(1.0);
				nItem.setQuantityBox(1);
				nItem.setPrice(0.0);
				nItem.setDiscount(0.0);
				nItem.setDescription(SysTools.getSetting("default_invoice_description", "ITEM"));
				nItem.setItemCode(SysTools.getSetting("default_invoice_item_code", "1000"));

				// With a row selected, the new item is inserted at that row index; otherwise it is
				// appended.
				if (table.getSelectedRow() >= 0) {
					document.insertItem(nItem, table.getSelectedRow());
				} else {
					document.addItem(nItem);
				}

				documentModel.fireTableDataChanged();
			}
		});

		cmbDeleteLine = new JButton(new ImageIcon(Starter.class.getResource("image/moin.png")));
		cmbDeleteLine.setPreferredSize(buttonDim);
		cmbDeleteLine.setMinimumSize(buttonDim);

		cmbDeleteLine.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Removes the item at the selected row; without a selection only a message is
				// shown.
				if (table.getSelectedRow() >= 0) {
					document.removeItem(table.getSelectedRow());
					documentModel.fireTableRowsDeleted(table.getSelectedRow(), table.getSelectedRow());
				} else {
					JOptionPane.showMessageDialog(DocumentDetailWindow.this,
							SysTools.getLang("msg_no_row_selected"));
				}
			}
		});

		buttonPanel.add(cmbAddLine);
		buttonPanel.add(cmbDeleteLine);

		p.add(buttonPanel, BorderLayout.NORTH);
		return p;
	}

	// ///////////////////////////////// EAST ///////////////////////////////////
	private JPanel createInvoiceInfoPanel() {
		log.info("**** Creation of INFO UI *****");
		// Tab Invoice Info
		lblInvoiceNumber = new XLabel("1000000");
		lblInvoiceNumber.setBorder(new DashedBorder());
		lblInvoiceNumber.setFont(new Font(lblInvoiceNumber.getFont().getName(), Font.BOLD, 16));
		invoiceDate = new JDateChooser();
		invoiceDate.setFont(XControlUtil.FONT_12_PLAIN);
		deliveryDate = new JDateChooser();
		deliveryDate = new JDateChooser();
		deliveryDate.setFont(XControlUtil.FONT_12_PLAIN);
		deliveryDate = new JDateChooser();
		invoiceRegime = new JComboBox<String>();

		// get all regimes
		Map<Integer, String> lstRegime = InvoiceOperator.getInstance().getRegimes();

		for (Map.Entry<Integer, String> entry : lstRegime.entrySet()) {
			invoiceRegime.addItem(entry.getValue());
		}

		// get default vat regime from settings
		invoiceRegime.setSelectedIndex(Integer.parseInt(SysTools.getSetting("default_vat_regime", "2")));
		invoiceRegime.setFont(XControlUtil.FONT_12_PLAIN);
		// Fires on every selection, including programmatic ones; only index 2 sets with-VAT, and
		// other indexes may offer to switch the customer's stored regime to no VAT.
		invoiceRegime.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (invoiceRegime.getSelectedIndex() == 2) {
					document.setWithVat(true);
				} else {
					// new logic with the Vat Regime Change to NO VAT to sync the famille taxe
					Boolean bWithVat = false;
					// Asks only when the linked customer is stored as with VAT; a confirmed answer
					// updates that customer record, not just this document.
					String idOutside = document.getC_idOutSide();
					if (idOutside != null && !"0".equals(idOutside)) {
						try {
							bWithVat = CustomerOperator.getInstance().getRegimeWithVat(idOutside);
						} catch (SQLException ex) {
							log.error("Select Customer Error.", ex);
						}
						//1,get
						if(bWithVat!=null&&bWithVat) {
							//2,yes or no
							if(SysTools.showConfirmMsg(SysTools.getLang("vat_regime_has_vat_change"))==JOptionPane.YES_OPTION) {
								//3,save
								try {
									CustomerOperator.getInstance().setRegimeWithVat(idOutside,false);
								} catch (Exception ex2) {
									log.info("Update Regime With VAT faild");
								}
							}
						}
					}
					
					document.setWithVat(false);

					// if vat regime manual set back to the NOT VAT, reset also the EXTRA TAX
					// specially for spain regime
					if (ckExtraTax.isSelected() && SysTools.getCountryISOFromSettings().equalsIgnoreCase("ES")) {
						ckExtraTax.setSelected(false);
						document.setVatRate(document.getVatRate() - Double.parseDouble(SysTools.getSetting("spain_extra_tax")));
						boxTotalVat.setTitle(SysTools.getLang("total_vat") + " " + document.getVatRate() + "%");
						document.setExtra_tax(0.0);

					}
				}

				document.setRegime(invoiceRegime.getSelectedIndex());

				log.debug("								");
				log.debug(document.isWithVat() ? "with tva" : "no tva");
				document.reComputeDocument();
				log.debug("								");

			}
		});

		// Without payment settings the combo holds only "N/A".
		invoicePayments = new JComboBox<String>();
		if (SysTools.getPayments() == null) {
			invoicePayments.addItem("N/A");
		} else {
			for (String pName : SysTools.getPayments().getPayments()) {
				invoicePayments.addItem(pName);
			}
		}
		invoicePayments.setFont(XControlUtil.FONT_12_PLAIN);

		txtShipping = createTextField();
		txtShipping.setFont(XControlUtil.FONT_12_PLAIN);
		txtShippingCost = createTextField();
		txtShippingCost.setFont(XControlUtil.FONT_12_PLAIN);
		// Shipping cost is applied both on Enter and on focus loss, so leaving the field is enough
		// to update the totals.
		txtShippingCost.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					setShippingCost(txtShippingCost.getText());
				}
			}
		});

		txtShippingCost.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				setShippingCost(txtShippingCost.getText());
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		// Toggling whether shipping is taxable changes the totals at once.
		ckShippingTaxable = new JCheckBox("Tax");
		ckShippingTaxable.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (ckShippingTaxable.isSelected()) {
					document.setShippingCostTaxable(true);
				} else {
					document.setShippingCostTaxable(false);
				}
				document.reComputeDocument();

			}

		});

		txtParcelCount = createTextField();
		txtParcelCount.setText("0");
		ckVirtualTimbre = new JCheckBox("");
		// Only the flag is set here; nothing is recomputed.
		ckVirtualTimbre.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (ckVirtualTimbre.isSelected()) {
					document.setHaveVirtualTimbre(true);

				} else {
					document.setHaveVirtualTimbre(false);
				}
			}
		});

		ckPaid = new JCheckBox("");
		ckExtraTax = new JCheckBox("");
		// Adds or subtracts the spain_extra_tax setting to the VAT rate, rounded through
		// SysTools.format, e.g. 21 + 5.2 = 26.2; selecting regime index 2 afterwards fires the
		// regime listener, which sets with-VAT and recomputes.
		ckExtraTax.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (ckExtraTax.isSelected()) {
					double vatRate = document.getVatRate() + Double.parseDouble(SysTools.getSetting("spain_extra_tax"));
					document.setVatRate(Double.parseDouble(SysTools.format(vatRate)));
					document.setExtra_tax(Double.parseDouble(SysTools.getSetting("spain_extra_tax")));
					boxTotalVat.setTitle(SysTools.getLang("total_vat") + " " + document.getVatRate() + "%");
				} else {
					double vatRate = document.getVatRate() - Double.parseDouble(SysTools.getSetting("spain_extra_tax"));
					document.setVatRate(Double.parseDouble(SysTools.format(vatRate)));
					boxTotalVat.setTitle(SysTools.getLang("total_vat") + " " + document.getVatRate() + "%");
					document.setExtra_tax(0.0);
				}

				// for normal invoice
				invoiceRegime.setSelectedIndex(2);
			}
		});

		// setSelected does not fire action listeners, so restoring the box for a stored extra tax
		// does not add the rate a second time.
		if (document.getExtra_tax() > 0) {
			ckExtraTax.setSelected(true);
		}

		JPanel p = new JPanel(new GridBagLayout());
		// Row counter for the grid; optional rows use the same ++ligne pattern, so later rows
		// shift down when they are absent.
		int ligne = 0;

		if (document.getDocumentType() == 1) {
			p.add(new XLabel(SysTools.getLang("inv_num")), new GBC(0, ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		} else if (document.getDocumentType() == 2) {
			p.add(new XLabel(SysTools.getLang("credit_note_num")),
					new GBC(0, ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));

		} else {
			p.add(new XLabel(SysTools.getLang("debit_note_num")),
					new GBC(0, ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		}

		p.add(lblInvoiceNumber, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("inv_date")), new GBC(0, ++ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(invoiceDate, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("delivery_date")),
				new GBC(0, ++ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(deliveryDate, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("inv_regime")), new GBC(0, ++ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(invoiceRegime, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("inv_shipping")), new GBC(0, ++ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(txtShipping, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));

		p.add(new XLabel(SysTools.getLang("inv_shipping_cost")),
				new GBC(0, ++ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(txtShippingCost, new GBC(1, ligne, 2, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(ckShippingTaxable, new GBC(3, ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));

		// The parcel count row appears only under the Italy check, though saveAndCloseWindow
		// always reads the field.
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
			p.add(new XLabel(SysTools.getLang("inv_parcel_count")),
					new GBC(0, ++ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
			p.add(txtParcelCount, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		}
		p.add(new XLabel(SysTools.getLang("inv_paiement_type")),
				new GBC(0, ++ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(invoicePayments, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		// Column counter for the paid row, so the optional Spanish and Italian check boxes line up
		// after it.
		int col = 0;
		p.add(new XLabel(SysTools.getLang("inv_paid")), new GBC(col++, ++ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(ckPaid, new GBC(col++, ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("ES")) {
			p.add(new XLabel(SysTools.getLang("extra_tax_spain")),
					new GBC(col++, ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
			p.add(ckExtraTax, new GBC(col++, ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));

		}

		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
			p.add(new XLabel(SysTools.getLang("inv_virtual_timbre")),
					new GBC(col++, ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
			p.add(ckVirtualTimbre, new GBC(col++, ligne, 1, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		}
		log.info("**** END Creation of INFO UI *****");

		return p;
	}

	// ////////////////////////////////// WEST ////////////////////////////////////
	private boolean isCliecked = false;
	/**
	 * Failed checks since the last button click; at two, the user is offered the manual VIES web
	 * page.
	 */
	private int clickTimes = 0;
	private JComboBox<Country> lstCountry;
	private JComboBox<Country> lstDeliveryCountry;
	/**
	 * True only when both the company and the selected customer country are EU members; it gates
	 * every VAT check and the icon display.
	 */
	private boolean isCustAndDealerCountryEu;
	/**
	 * True until the first country selection event, which then runs the VAT check only if the
	 * customer's stored regime is not with VAT.
	 */
	private boolean isInitialed;
	/**
	 * Kept between searches and applied to the document when the Enter search fills the fields.
	 */
	CustomerBean selectedCustomer = null;
	
	JPanelRelatedDocument panelReturnRelatedDocument;

	/**
	 * Builds the customer and delivery tabs, and for Italy a related-document tab; the VAT field
	 * and its icons are created here, before fillData selects a country and fires the country
	 * listener.
	 */
	private JTabbedPane createCustomerPanel() {
		isLoad = false;
		lstCountry = new JComboBox<Country>();
		// The lists from SysTools.getCountries are read right after this call and would be empty
		// without it.
		CountryISO.getInstance(); // loads SysTools' country lists from the back office on first use
        for(int i=0;i<SysTools.getCountries().size();i++) {
        	lstCountry.addItem(SysTools.getCountries().get(i));
        }
		
        isCustAndDealerCountryEu = false;
		isInitialed = true;
		// Recomputes the EU flag from the selected ISO upper-cased with Locale.ROOT, and resets
		// the VIES failure count because the validation country has changed.
		lstCountry.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				isCliecked = false;
				clickTimes = 0;
				Country custCountry = (Country) lstCountry.getSelectedItem();
				String countryCode = (null != custCountry) ? custCountry.getIsoCode().toUpperCase(Locale.ROOT) : null;
				isCustAndDealerCountryEu = isCountryEu && IsoUnits.isCountryEU(countryCode);
				if (!isInitialed) {
					syncCheckVat();
				} else {
					String idOutside = document.getC_idOutSide();
					if (idOutside != null && !"0".equals(idOutside)) {
						Boolean bWithVat = null;
						try {
							bWithVat = CustomerOperator.getInstance().getRegimeWithVat(idOutside);
						} catch (Exception ex) {
							log.error("select regime with vat error.", ex);
						}
						if(bWithVat==null||!bWithVat) {
							syncCheckVat();
						}
						
					}
				}
				isInitialed = false;

			}
		});

		txtInvoiceTitle = createTextField();
		txtInvoiceTitle.setFont(new Font(txtInvoiceTitle.getFont().getName(), Font.BOLD, 13));
		txtName = createTextField();
		txtName.setFont(new Font(txtName.getFont().getName(), Font.BOLD, 13));

		// Local Customer search when press Enter key
		KeyAdapter customerLocalSearchAdapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				String searchValue = txtName.getText();
				if (searchValue.trim().length() == 0) {
					searchValue = txtInvoiceTitle.getText();
				}

				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					isLoad = true;
					if (!searchValue.trim().equalsIgnoreCase("")) {
						Vector<CustomerBean> result = CustomerOperator.getInstance().lookFor(searchValue);
						// Several results open a pick dialog, whose result may be null; one result
						// is taken directly.
						if (result.size() > 1) {
							CustomerPickDialog dialog = new CustomerPickDialog(result);
							dialog.setLocationRelativeTo(DocumentDetailWindow.this);
							dialog.setVisible(true);
							selectedCustomer = dialog.getSelectedCustomer();
						} else if (result.size() == 1) {
							selectedCustomer = result.get(0);
						}

						// Filling the VAT field here fires the document listener, which, with
						// isLoad set, starts an automatic check.
						if (selectedCustomer != null) {
							txtName.setText(selectedCustomer.getName());
							txtAddress.setText(selectedCustomer.getAddress());
							txtZip.setText(selectedCustomer.getZip());
							txtCity.setText(selectedCustomer.getCity());
							boolean found = false;
							for (int i = 0; i < lstCountry.getItemCount(); i++) {
								Country c = lstCountry.getItemAt(i);
								if (selectedCustomer.getCountryIso().equalsIgnoreCase(c.getIsoCode())) {
									lstCountry.setSelectedIndex(i);
									found = true;
								}
							}
							if (!found) {
								lstCountry.setSelectedItem(null);
							}
							
							Country custCountry = (Country) lstCountry.getSelectedItem();
							String countryCode = (null != custCountry) ? custCountry.getIsoCode().toUpperCase(Locale.ROOT) : null;
							isCustAndDealerCountryEu = isCountryEu && IsoUnits.isCountryEU(countryCode);
							
							txtVat.setText(selectedCustomer.getVat());
							
							txtBusinessNumber.setText(selectedCustomer.getBusinessNumber());
							txtInvoiceTitle.setText(selectedCustomer.getInvoiceTitle());
							txtMail.setText(selectedCustomer.getEmail());
							txtCustomerId.setText(selectedCustomer.getId());
							document.setCustomer(selectedCustomer);
						}
					}
				}
			}
		};

		txtName.addKeyListener(customerLocalSearchAdapter);
		txtInvoiceTitle.addKeyListener(customerLocalSearchAdapter);

		txtAddress = createTextField();
		txtZip = createTextField();
		txtCity = createTextField();
		txtVat = createTextField();
		// Any edit of the VAT text hides the valid and invalid icons and shows the warning icon,
		// unless the isLoad flag starts an automatic check or the countries are not both in the
		// EU.
		txtVat.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				isCliecked = false;
				clickTimes = 0;
				if (!isCustAndDealerCountryEu) {
					btnValid.setVisible(false);
					btnInvalid.setVisible(false);
					btnWarning.setVisible(false);
				} else {
					// setText on a filled field removes the old text first; that removal sees
					// blank text and leaves isLoad set, so the insert that follows runs the check.
					if (isLoad&&!StringUtils.isBlank(txtVat.getText().trim())) {
						isLoad = false;
						syncCheckVat();
					}else {
						btnValid.setVisible(false);
						btnInvalid.setVisible(false);
						btnWarning.setVisible(true);
					}
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				isCliecked = false;
				clickTimes = 0;
				if (!isCustAndDealerCountryEu) {
					btnValid.setVisible(false);
					btnInvalid.setVisible(false);
					btnWarning.setVisible(false);
				} else {
					if (isLoad&&!StringUtils.isBlank(txtVat.getText().trim())){
						isLoad = false;
						syncCheckVat();
					}else {
						btnValid.setVisible(false);
						btnInvalid.setVisible(false);
						btnWarning.setVisible(true);
					}
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				isCliecked = false;
				clickTimes = 0;
				if (!isCustAndDealerCountryEu) {
					btnValid.setVisible(false);
					btnInvalid.setVisible(false);
					btnWarning.setVisible(false);
				}
			}
		});

		// Enter in the VAT field starts a check on the timer thread.
		txtVat.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					syncCheckVat();
				}
			}
		});

		vatCheckPanel = createVatCheckPanel();

		txtBusinessNumber = createTextField();
		txtCustomerId = createTextField();
		txtMail = createTextField();
		txtTel = createTextField();

		Dimension dim = new Dimension(32, 21);
		cmbViesButton = new JButton(new ImageIcon(Starter.class.getResource("image/vies.jpg")));
		cmbViesButton.setPreferredSize(dim);
		cmbViesButton.setMinimumSize(dim);

		// Checks directly on the event thread when possible; outside the EU or with an empty VAT
		// number it shows a message and counts a failure instead.
		cmbViesButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				isCliecked = true;

				// Dots, dashes and spaces are stripped, e.g. "fr 12.345-678 901" becomes
				// "FR12345678901".
				String vat = txtVat.getText().trim().toUpperCase(Locale.ROOT);
				vat = vat.replaceAll("\\.", "");
				vat = vat.replaceAll("-", "");
				vat = vat.replaceAll(" ", "");

				if (isCustAndDealerCountryEu && !StringUtils.isBlank(vat)) {
					checkVat();
				} else if (!isCustAndDealerCountryEu) {
					// if it's NOT an EU country, send info and quit
					SysTools.showInfo("Not EU Country", SysTools.getLang("not_eu_country"));
					if (isCliecked) {
						clickTimes++;
					}
				} 
				else {
					SysTools.showInfo("Empty VAT Number", SysTools.getLang("vat_number_cannot_empty"));
					if (isCliecked) {
						clickTimes++;
					}
				}

				// After two failures since the click, the counter resets and the user may open the
				// VIES page in the desktop browser.
				if (clickTimes >= 2) {
					isCliecked = false;
					clickTimes = 0;
					if (JOptionPane.showConfirmDialog(null, SysTools.getLang("vat_validation_manual")) == JOptionPane.OK_OPTION) {
						try {
							Desktop.getDesktop().browse(new URI("http://ec.europa.eu/taxation_customs/vies/#/vat-validation"));
						} catch (IOException ex) {
							ex.printStackTrace();
						} catch (URISyntaxException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		});

		// The first row label depends on the document type; the VAT row places the field with its
		// icons, the business number and the VIES button side by side.
		JPanel p = new JPanel(new GridBagLayout());
		int ligne = 0;

		if (document.getDocumentType() == 1) {
			p.add(new XLabel(SysTools.getLang("inv_name")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		} else {
			p.add(new XLabel(SysTools.getLang("company_name")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		}

		p.add(txtInvoiceTitle, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("cust_name")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(txtName, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("cust_address")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(txtAddress, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("cust_zip")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(txtZip, new GBC(1, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("cust_city")), new GBC(2, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(txtCity, new GBC(3, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("cust_country")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(lstCountry, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("cust_vat")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(vatCheckPanel, new GBC(1, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("cust_bnumber")), new GBC(2, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(txtBusinessNumber, new GBC(3, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(cmbViesButton, new GBC(4, ligne, 4, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("cust_official_mail")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(txtMail, new GBC(1, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(new XLabel(SysTools.getLang("cust_official_tel")), new GBC(2, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		p.add(txtTel, new GBC(3, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));

		txtDInvoiceTitle = createTextField();
		txtDInvoiceTitle.setFont(new Font(txtDInvoiceTitle.getFont().getName(), Font.BOLD, 13));
		txtDName = createTextField();
		txtDName.setFont(new Font(txtDName.getFont().getName(), Font.BOLD, 13));
		txtDAddress = createTextField();
		txtDZip = createTextField();
		txtDCity = createTextField();
		txtDCountryXXXX = createTextField();
		txtDVat = createTextField();
		txtDBusinessNumber = createTextField();
		txtDRemarks = createTextField();
		// The delivery country combo gets its own copy of the country list, so it can be selected
		// independently of the customer country.
		lstDeliveryCountry = new JComboBox<Country>();
        for(int i=0;i<SysTools.getCountries().size();i++) {
        	lstDeliveryCountry.addItem(SysTools.getCountries().get(i));
        }

		JPanel pDelivery = new JPanel(new GridBagLayout());
		ligne = 0;

		// Delivery address
		pDelivery.add(new XLabel(SysTools.getLang("cust_name")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(txtDName, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(new XLabel(SysTools.getLang("cust_address")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(txtDAddress, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(new XLabel(SysTools.getLang("cust_zip")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(txtDZip, new GBC(1, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(new XLabel(SysTools.getLang("cust_city")), new GBC(2, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(txtDCity, new GBC(3, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(new XLabel(SysTools.getLang("cust_country")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(lstDeliveryCountry, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(new XLabel(SysTools.getLang("cust_vat")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(txtDVat, new GBC(1, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(new XLabel(SysTools.getLang("cust_bnumber")), new GBC(2, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(txtDBusinessNumber, new GBC(3, ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(new XLabel(SysTools.getLang("remarks")), new GBC(0, ++ligne).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		pDelivery.add(txtDRemarks, new GBC(1, ligne, 3, 1).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab(SysTools.getLang("invoice_add"), p);
		tabbedPane.addTab(SysTools.getLang("delivery_add"), pDelivery);
		
		// The related-document search field shares the text-field focus listener with the other
		// inputs.
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
			//related document
			panelReturnRelatedDocument = new JPanelRelatedDocument(document);
			panelReturnRelatedDocument.getTxtRelatedDocSearch().addFocusListener(txtFieldFocusListener);
			tabbedPane.addTab(SysTools.getLang("einv_related_document"), panelReturnRelatedDocument);
		}
		
		
		return tabbedPane;
	}

	/**
	 * Initialized with the other fields before the constructor body runs, so createTextField can
	 * use it during construction.
	 */
	private XTextFieldFocusListener txtFieldFocusListener = new XTextFieldFocusListener();
	
	/**
	 * Every text field shares the focus listener and a 130x25 minimum and preferred size.
	 */
	private JTextField createTextField() {
		JTextField txtField = new JTextField();
		txtField.addFocusListener(txtFieldFocusListener);
		Dimension dim = new Dimension(130, 25);
		txtField.setMinimumSize(dim);
		txtField.setPreferredSize(dim);
		return txtField;
	}

	/**
	 * Uses the current frame size, so it must be called after the frame is sized, e.g. a 800x600
	 * frame on a 1920x1080 screen is placed at (560, 240).
	 */
	public void setCenterOfScreen() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = this.getSize().width;
		int h = this.getSize().height;
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;
		this.setLocation(x, y);
	}

	/**
	 * Places txtVat in this panel, so txtVat must already exist; the warning icon is visible until
	 * a check succeeds or fails.
	 */
	private JPanel createVatCheckPanel() {
		JPanel panelControl = new JPanel();
		panelControl.setBorder(BorderFactory.createEmptyBorder());
		panelControl.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));

		panelControl.add(txtVat);

		btnValid = new JButton(new ImageIcon(Starter.class.getResource("image/tick.png")));
		btnInvalid = new JButton(new ImageIcon(Starter.class.getResource("image/cross.png")));
		btnWarning = new JButton(new ImageIcon(Starter.class.getResource("image/lightbulb.png")));
		
		btnValid.setVisible(false);
		btnInvalid.setVisible(false);
		btnWarning.setVisible(true);

		panelControl.add(btnWarning);
		panelControl.add(btnValid);
		panelControl.add(btnInvalid);

		return panelControl;
	}

	/**
	 * Normalizes the VAT text, skips checking outside the EU and for the company's own country,
	 * splits off the country prefix, queries the VIES check and shows the result with the icons;
	 * while isCliecked is set, each failure increases clickTimes.
	 */
	public void checkVat() {

		String vat = txtVat.getText().trim().toUpperCase(Locale.ROOT);
		vat = vat.replaceAll("\\.", "");
		vat = vat.replaceAll("-", "");
		vat = vat.replaceAll(" ", "");

		if (!isCustAndDealerCountryEu) {
			btnValid.setVisible(false);
			btnInvalid.setVisible(false);
			btnWarning.setVisible(false);
			if (isCliecked) {
				clickTimes++;
			}
			return;
		}

		// Fewer than six characters after cleanup is a format error; an empty field shows nothing.
		if (vat.trim().length() >= 6) {
			String vatNumber = "";
			Country custCountry = (Country) lstCountry.getSelectedItem();
			String countryCode = (null != custCountry) ? custCountry.getIsoCode().toUpperCase(Locale.ROOT) : null;

			// get country iso from user input info [company setting country]
			String iso = SysTools.getCountryISOFromSettings();
			if (iso != null
					&& iso.equalsIgnoreCase(countryCode)) {/*
															 * When the company country and vat validation country is the same
															 */

				btnValid.setVisible(false);
				btnInvalid.setVisible(false);
				btnWarning.setVisible(false);
				if (isCliecked) {
					clickTimes++;
				}
				return;

			}

			// VIES uses the prefix EL for Greece, so the ISO code GR is replaced.
			if (("GR").equalsIgnoreCase(countryCode)) {
				countryCode = "EL";
			}

			// When the number does not start with the country code, the whole number is sent with
			// the selected country; otherwise the first two characters become the country, e.g.
			// "FR12345678901" gives "FR" and "12345678901".
			if (!StringUtils.isBlank(countryCode) && !vat.startsWith(countryCode)) {
				vatNumber = vat.trim();
			} else {
				countryCode = vat.substring(0, 2).toUpperCase().trim();
				vatNumber = vat.substring(2, vat.length()).trim();
			}

			if (vatNumber.length() >= 6) {
				VatValidationResponse result = SysTools.checkVat(countryCode, vatNumber);

				// Only a valid result resets the failure counter; null and invalid results leave
				// the count growing toward the manual-check offer.
				if (null == result) {
					// Its posible the vies service is currently not available.
					SysTools.showInfo("Vat Validation Error", SysTools.getLang("vat_validation_exception"));
					btnValid.setVisible(false);
					btnInvalid.setVisible(false);
					btnWarning.setVisible(true);
					if (isCliecked) {
						clickTimes++;
					}
				} else if (result.isValid()) {
					btnValid.setVisible(true);
					btnInvalid.setVisible(false);
					btnWarning.setVisible(false);

					isCliecked = false;
					clickTimes = 0;
				} else {
					btnValid.setVisible(false);
					btnInvalid.setVisible(true);
					btnWarning.setVisible(false);

					String strInvalid = SysTools.getLang("vat_validation_invalid");
					// The language string takes four %s values; the last two are filled with dots.
					strInvalid = String.format(strInvalid, countryCode, vatNumber, "......", "......");

					SysTools.showInfo("Vat Validation Invalid", strInvalid);
					if (isCliecked) {
						clickTimes++;
					}
				}
				return;
			} else {
				// A number shorter than six characters after the prefix is split off counts as a
				// format error.
				if (vat.trim().length() > 0) {
					if (isCliecked) {
						clickTimes++;
					}
					SysTools.showInfo("VIES", SysTools.getLang("vat_format_error"));
				}
			}

		} else {
			// Short but non-empty input also shows the invalid icon, not only a message.
			if (vat.trim().length() > 0) {
				SysTools.showInfo("VIES", SysTools.getLang("vat_format_error"));
				btnValid.setVisible(false);
				btnInvalid.setVisible(true);
				btnWarning.setVisible(false);
				if (isCliecked) {
					clickTimes++;
				}
			}
		}
	}

	/**
	 * Runs checkVat on a new java.util.Timer thread with no delay, so the network call does not
	 * block the caller; each call creates its own Timer.
	 */
	private void syncCheckVat() {
		Timer timerCheck = new Timer();
		timerCheck.schedule(new TimerTask()  {  
		    @Override  
		    public void run() {  
		    	checkVat();  
		    }  
		 
		  }, 0); 
	}
}
