/*
 * Builds the invoice section of an options pane and keeps it in sync with the stored settings. The
 * constructor creates every widget and fills the choice lists from several sources: the invoice
 * regime map, the payment names, the installed print services, and the layout files under the
 * working folder's report directory. It then lays the widgets out with labelled separators and
 * finally calls init() to load the stored values. init() reads each key with a fallback default,
 * and save() writes each widget back as a string. Layouts gain a "report/" prefix when saved,
 * while the regime and cash-payment choices are saved as list indexes. The colour and pack
 * grouping boxes are usable only while grouping by reference is on.
 */
package com.valrora.mobilecommande.gui.options;

import com.valrora.control.XControlUtil;
import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;
import com.valrora.mobilecommande.gui.JasperFilter;
import com.valrora.simpleinvoice.InvoiceOperator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Map;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Widgets are package-visible fields because the constructor creates them, init() fills them from
 * settings and save() reads them back, so each field must exist before init() runs.
 */
public class InvoiceOptions extends AbstractOptionPane {

	JTextField txtInvoiceFolder;
	JTextField txtMaxCashAllowedByClient;
	JCheckBox ckPrintDocumentNumber;
	JCheckBox ckUseIntegretedInvoiceSys;
	JCheckBox ckInvoiceDescriptionWithColor;
	JCheckBox ckPrintRelatedDocument;
	JCheckBox ckInvoiceDescriptionWithName;
	JCheckBox ckDescWithCat;
	JCheckBox ckDescWithRemarks;
	JCheckBox ckDescWithMaterial;
	JCheckBox ckDescWithBc;
	JCheckBox ckSortByDate;
	JCheckBox ckSortByRef;
	JCheckBox ckGroupByReference;
	JCheckBox ckGroupByColor;
	JCheckBox ckGroupByPack;
	JTextField txtAutoPrintRelatedDocumentTag;

	JCheckBox ckReuseNumber;
	/**
	 * Created at declaration, unlike the other widgets. It offers copy counts "1" to "3", and the
	 * chosen text is stored as is under invoice_print_copy.
	 */
	JComboBox<String> cmboxPrintPageCopy = new JComboBox<String>();
	JComboBox<String> cmbPayments;
	JTextArea txtInvoiceComment;
	JTextField txtInvoiceNumber;
	JTextField txtInvoiceTemplate;
	JTextField txtDefaultInvoiceDescription;
	JTextField txtDefaultInvoiceItemCode;

	JTextField txtXMLInvoiceSendNumber;
	JTextField txtCreditNoteNumber;
	JTextField txtDebitNoteNumber;
	JComboBox<String> combInvoicePrinters;
	JComboBox<String> combInvoiceLayoutSelector;
	JComboBox<String> combInvRelatedDocument;
	JComboBox<String> combDateFormat;
	/**
	 * Only the position of the chosen regime is persisted (default_vat_regime), never its text, so
	 * item order must match between the run that saved and the run that loads.
	 */
	JComboBox<String> invoiceRegime;
	JComboBox<String> combCreditNoteLayoutSelector;
	JComboBox<String> combDebitNoteLayoutSelector;

	JTextField txtExtraTax;
	JTextField txtTpsRate;
	JButton cmbCompressDb;

	JLabel lblInvoiceBackupPath;

	public InvoiceOptions() {
		cmboxPrintPageCopy.addItem("1");
		cmboxPrintPageCopy.addItem("2");
		cmboxPrintPageCopy.addItem("3");

		combDateFormat = new JComboBox<String>();
		combDateFormat.addItem("dd-MM-yyyy HH:mm");
		combDateFormat.addItem("dd-MM-yy HH:mm");
		combDateFormat.addItem("dd-MM-yyyy");
		combDateFormat.addItem("dd-MM-yy");

		invoiceRegime = new JComboBox<String>();
		// Values are added in the map's iteration order, so the stored index refers to that order
		// and not to the map key. A saved "2" selects the third value iterated, whatever its key
		// is.
		Map<Integer, String> lstRegime = InvoiceOperator.getInstance()
				.getRegimes();
		for (Map.Entry<Integer, String> entry : lstRegime.entrySet()) {
			invoiceRegime.addItem(entry.getValue());
		}

		cmbPayments = new JComboBox<String>();
		cmbPayments = new JComboBox<String>();
		// With no payment list configured, the single "N/A" item keeps index 0 valid, so the
		// default "0" read in init() still selects something.
		if (SysTools.getPayments() == null) {
			cmbPayments.addItem("N/A");
		} else {
			for (String pName : SysTools.getPayments().getPayments()) {
				cmbPayments.addItem(pName);
			}
		}
		cmbPayments.setFont(XControlUtil.FONT_12_PLAIN);

		ckSortByDate = new JCheckBox("");
		ckSortByRef = new JCheckBox("");
		ckGroupByReference = new JCheckBox("");
		ckGroupByColor = new JCheckBox("");
		ckGroupByPack = new JCheckBox("");
		// Toggling reference grouping enables or disables colour and pack grouping and restores
		// their stored choices only while reference grouping is on. It then calls save(), which
		// persists every widget at once. Unchecking therefore writes false for
		// invoice_groupby_color and invoice_groupby_pack, so checking reference again later shows
		// both unchecked.
		ckGroupByReference.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ckGroupByColor.setEnabled(ckGroupByReference.isSelected());
				ckGroupByPack.setEnabled(ckGroupByReference.isSelected());

				ckGroupByColor.setSelected(ckGroupByReference.isSelected()
						&& Boolean.parseBoolean(SysTools.getSetting(
								"invoice_groupby_color", "false")));
				ckGroupByPack.setSelected(ckGroupByReference.isSelected()
						&& Boolean.parseBoolean(SysTools.getSetting(
								"invoice_groupby_pack", "false")));

				save();
			}
		});
		ckUseIntegretedInvoiceSys = new JCheckBox("");

		txtInvoiceComment = new JTextArea(4, 4);
		txtDefaultInvoiceDescription = new JTextField("");
		txtDefaultInvoiceItemCode = new JTextField("");

		txtExtraTax = new JTextField();
		txtTpsRate = new JTextField();
		ckInvoiceDescriptionWithColor = new JCheckBox("");
		ckInvoiceDescriptionWithName = new JCheckBox("");

		ckDescWithCat = new JCheckBox("");
		ckDescWithRemarks = new JCheckBox("");
		ckDescWithMaterial = new JCheckBox("");
		ckDescWithBc = new JCheckBox("");

		combInvoicePrinters = new JComboBox<String>();
		// Index 0 becomes the preview entry and the print service names follow it (see
		// loadPrinters).
		loadPrinters(combInvoicePrinters);

		// Each selector lists only the report files whose names start with the given prefix.
		// "related", for example, keeps files such as related_document.jasper.
		combInvoiceLayoutSelector = createLayoutSelector("invoice");
		combCreditNoteLayoutSelector = createLayoutSelector("credit_note");
		combDebitNoteLayoutSelector = createLayoutSelector("debit_note");
		ckPrintRelatedDocument = new JCheckBox("");
		txtAutoPrintRelatedDocumentTag = new JTextField("");
		combInvRelatedDocument = createLayoutSelector("related");

		// Its click handler, which compresses the database, is attached in init() rather than
		// here.
		cmbCompressDb=new JButton(new ImageIcon(Starter.class.getResource("image/select_all.png")));
		Dimension buttonDim = new Dimension(32, 32);
		cmbCompressDb.setMinimumSize(buttonDim);
		cmbCompressDb.setPreferredSize(buttonDim);
		
		// creatJTextField only returns a new empty field, so these fields start blank until init()
		// fills them.
		txtInvoiceNumber = creatJTextField();
		ckReuseNumber = new JCheckBox();
		txtCreditNoteNumber = creatJTextField();
		txtDebitNoteNumber = creatJTextField();
		txtInvoiceFolder = creatJTextField();
		txtMaxCashAllowedByClient = creatJTextField();

		// The rows appear in the order of these addSeparator and addComponent calls, so moving a
		// call moves its row in the pane.
		addSeparator(SysTools.getLang("invoice"));
		addSeparator();
		JPanel invoiceBackupPathPanel = new JPanel(new BorderLayout());
		lblInvoiceBackupPath = new JLabel("");
		invoiceBackupPathPanel.add(lblInvoiceBackupPath, BorderLayout.CENTER);
		JButton cmbPathChooser = new JButton(new ImageIcon(
				Starter.class.getResource("image/add.png")));
		// An approved folder is stored with a trailing "/", so "/home/x" becomes "/home/x/".
		// Cancelling blanks the label, and save() then replaces the blank with
		// "data/invoice_backup".
		cmbPathChooser.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(new java.io.File(
						SysTools.currentWorkingFolder));
				chooser.setDialogTitle("Folder chooser");
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setAcceptAllFileFilterUsed(false);
				int returnVal = chooser.showOpenDialog(null);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					lblInvoiceBackupPath.setText(chooser.getSelectedFile().getAbsolutePath() + "/");
				} else {
					lblInvoiceBackupPath.setText("");
					System.out.println("No Selection ");
				}
			}
		});
		invoiceBackupPathPanel.add(cmbPathChooser, BorderLayout.EAST);
		addComponent(SysTools.getLang("invoice_backup_path"),
				invoiceBackupPathPanel);
		addSeparator();
		addComponent(SysTools.getLang("invoice_printer"), combInvoicePrinters);
		addComponent(SysTools.getLang("document_layout"),
				combInvoiceLayoutSelector);
		addComponent(SysTools.getLang("print_page_copy"), cmboxPrintPageCopy);
		addSeparator(SysTools.getLang("latest_invoice_number_and_reuse"));
		addComponent(SysTools.getLang("last_invoice_number"), txtInvoiceNumber);
		addComponent(SysTools.getLang("reuse_invoice_number_function"),
				ckReuseNumber);
		addSeparator();
		addComponent(SysTools.getLang("sort_by_date"), ckSortByDate);
		addComponent(SysTools.getLang("date_format"), combDateFormat);
		addComponent(SysTools.getLang("default_regime_selected"),
				invoiceRegime);
		addSeparator(SysTools.getLang("invoice_sort_and_combine"));
		addComponent(SysTools.getLang("invoice_sort_by_reference"), ckSortByRef);
		addComponent(SysTools.getLang("invoice_groupby_reference"),
				ckGroupByReference);
		addComponent(SysTools.getLang("invoice_groupby_color"), ckGroupByColor);
		addComponent(SysTools.getLang("invoice_groupby_pack"), ckGroupByPack);

		addSeparator();

		addComponent(
				SysTools.getLang("inv_max_cash_allowed_by_client"),
				txtMaxCashAllowedByClient);
		addComponent(SysTools.getLang("inv_selected_cash_payment_name"),
				cmbPayments);
		addSeparator();

		addComponent(SysTools.getLang("invoice_folder"), txtInvoiceFolder);
		addComponent(SysTools.getLang("invoice_comment"), new JScrollPane(
				txtInvoiceComment));

		addComponent(SysTools.getLang("invoice_print_related_doc"),
				ckPrintRelatedDocument);
		addComponent(SysTools.getLang("invoice_print_related_doc_automatic_tag"),
				txtAutoPrintRelatedDocumentTag);
		addComponent(SysTools.getLang("related_document"),
				combInvRelatedDocument);
		addSeparator();
		addComponent(SysTools.getLang("last_credit_note_number"),
				txtCreditNoteNumber);
		addComponent(SysTools.getLang("print_credit_note_layout"),
				combCreditNoteLayoutSelector);
		addSeparator();

		addSeparator();
		addComponent(SysTools.getLang("last_debit_note_number"),
				txtDebitNoteNumber);
		addComponent(SysTools.getLang("print_debit_note_layout"),
				combDebitNoteLayoutSelector);
		addSeparator();

		addComponent(SysTools.getLang("default_invoice_item_code"),
				txtDefaultInvoiceItemCode);

		addComponent(
				SysTools.getLang("description_with_name"),
				ckInvoiceDescriptionWithName);

		addComponent(SysTools.getLang("description_with_cat"), ckDescWithCat);

		addComponent(SysTools.getLang("description_with_color"),
				ckInvoiceDescriptionWithColor);

		addComponent(SysTools.getLang("description_with_material"), ckDescWithMaterial);

		addComponent(SysTools.getLang("description_with_remarks"), ckDescWithRemarks);

		addComponent(SysTools.getLang("description_with_bc"), ckDescWithBc);

		addComponent(SysTools.getLang("default_invoice_description"),
				txtDefaultInvoiceDescription);

		addSeparator();

		// The extra-tax row is shown only for ES or CA and the TPS row only for FR. Both fields
		// are still created, loaded by init() and written by save() for every country, even when
		// hidden.
		if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("ES")
				|| SysTools.getCountryISOFromSettings().equalsIgnoreCase("CA")) {
			addComponent(SysTools.getLang("extra_tax_spain"), txtExtraTax);
		}
		if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("FR")) {
			addComponent(SysTools.getLang("tps_tax"), txtTpsRate);
		}
		addComponent(SysTools.getLang("compress_invoice_db"), cmbCompressDb);
		
		addSeparator();

		// Must run last, after every widget above exists, because init() sets all of them.
		init();
	}

	@Override
	protected void init() {

		// Booleans are read with Boolean.parseBoolean, so any text other than a case-insensitive
		// "true" reads as unchecked.
		ckPrintRelatedDocument.setSelected(Boolean.parseBoolean(SysTools
				.getSetting("inv_print_related_doc",
						"false")));
		String layoutName = SysTools.getSetting(
				"inv_related_doc_layout",
				"report/related_document.jasper");

		// stored layouts carry a "report/" prefix; the selectors list bare file names
		layoutName = layoutName.substring(layoutName.indexOf('/') + 1,
				layoutName.length());
		// A stored name that no longer matches a listed file leaves the combo on its current
		// selection, because a non-editable JComboBox ignores items it does not contain.
		combInvRelatedDocument.setSelectedItem(layoutName);
		
		txtAutoPrintRelatedDocumentTag.setText(SysTools
				.getSetting("inv_print_auto_relateddocument_tag",""));
		
		combDateFormat.setSelectedItem(SysTools.getSetting(
				"date_format", "dd-MM-yyyy HH:mm"));
		// A non-numeric value or an index outside the regime list throws here. Unlike the payment
		// index below, this call is not wrapped in a try.
		invoiceRegime.setSelectedIndex(Integer.parseInt(SysTools.getSetting(
				"default_vat_regime", "2")));
		// Guards against a stored payment index that no longer fits the list, for example "3" when
		// only "N/A" is present. The combo then keeps its default selection.
		try {
			cmbPayments.setSelectedIndex(Integer.parseInt(SysTools.getSetting(
					"inv_selected_cash_payment_name", "0")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		cmboxPrintPageCopy.setSelectedItem(SysTools
				.getSetting("invoice_print_copy"));
		txtInvoiceNumber.setText(SysTools
				.getSetting("last_invoice_number"));
		// Unlike the parseBoolean reads, this is an exact, case-sensitive match: "TRUE" leaves the
		// box unchecked.
		ckReuseNumber.setSelected("true".compareTo(SysTools
				.getSetting("reuse_invoice_number_function",
						"false")) == 0);
		txtCreditNoteNumber.setText(SysTools
				.getSetting("last_credit_note_number"));
		txtDebitNoteNumber.setText(SysTools
				.getSetting("last_debit_note_number"));

		txtInvoiceFolder.setText(SysTools
				.getSetting("invoice_folder"));
		lblInvoiceBackupPath.setText(SysTools
				.getSetting("invoice_backup_path"));
		txtInvoiceComment.setText(SysTools
				.getSetting("default_invoice_comment"));
		txtDefaultInvoiceDescription.setText(SysTools
				.getSetting("default_invoice_description"));

		txtDefaultInvoiceItemCode.setText(SysTools
				.getSetting("default_invoice_item_code"));

		// For ES the stored value is overridden with 5.2 every time init() runs. Any other saved
		// rate is displayed as 5.2 and is written back as 5.2 by the next save().
		txtExtraTax.setText(SysTools.getSetting("spain_extra_tax", "0"));
		if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("ES")) {
			txtExtraTax.setText("5.2");
		}
		txtTpsRate.setText(SysTools.getSetting("tps_tax", "0"));
		SysTools.loadSelectPrinterFromSaveSettings(
				"invoice_printer", combInvoicePrinters);

		txtMaxCashAllowedByClient.setText(SysTools.getSetting(
				"inv_max_cash_allowed_by_client", "0"));
		ckDescWithCat.setSelected(Boolean.parseBoolean(SysTools.getSetting(
				"inv_desc_with_cat", "false")));
		ckDescWithMaterial.setSelected(Boolean.parseBoolean(SysTools.getSetting(
				"inv_desc_with_material", "false")));
		ckDescWithRemarks.setSelected(Boolean.parseBoolean(SysTools.getSetting(
				"inv_desc_with_remarks", "false")));
		ckDescWithBc.setSelected(Boolean.parseBoolean(SysTools.getSetting(
				"inv_desc_with_bc", "false")));

		ckInvoiceDescriptionWithColor.setSelected(Boolean
				.parseBoolean(SysTools.getSetting(
						"description_with_color", "true")));
		ckInvoiceDescriptionWithName.setSelected(Boolean
				.parseBoolean(SysTools.getSetting(
						"invoice_item_description_with_name", "false")));
		ckSortByDate.setSelected(Boolean
				.parseBoolean(SysTools.getSetting("invoice_sort_by_date",
						"true")));
		ckSortByRef.setSelected(Boolean
				.parseBoolean(SysTools.getSetting("invoice_sort_by_reference",
						"true")));
		// Colour and pack follow the same rule as the reference listener, but without calling
		// save(). They are enabled only when reference grouping is on, and checked only if their
		// own setting is also true.
		ckGroupByReference.setSelected(Boolean
				.parseBoolean(SysTools.getSetting("invoice_groupby_reference")));
		ckGroupByColor.setEnabled(ckGroupByReference.isSelected());
		ckGroupByPack.setEnabled(ckGroupByReference.isSelected());
		ckGroupByColor.setSelected(ckGroupByReference.isSelected()
				&& Boolean.parseBoolean(SysTools.getSetting(
						"invoice_groupby_color", "false")));
		ckGroupByPack.setSelected(ckGroupByReference.isSelected()
				&& Boolean.parseBoolean(SysTools.getSetting(
						"invoice_groupby_pack", "false")));
		layoutName = SysTools.getSetting(
				"print_invoice_layout",
				"report/invoice.jasper");

		// indexOf returns -1 when there is no slash, so substring then starts at 0 and keeps the
		// whole name. "report/invoice.jasper" becomes "invoice.jasper".
		layoutName = layoutName.substring(layoutName.indexOf('/') + 1,
				layoutName.length());

		combInvoiceLayoutSelector.setSelectedItem(layoutName);
		layoutName = SysTools.getSetting(
				"print_credit_note_layout",
				"report/credit_note.jasper");
		layoutName = layoutName.substring(layoutName.indexOf('/') + 1,
				layoutName.length());
		combCreditNoteLayoutSelector.setSelectedItem(layoutName);

		layoutName = SysTools.getSetting(
				"print_debit_note_layout",
				"report/debit_note.jasper");
		layoutName = layoutName.substring(layoutName.indexOf('/') + 1,
				layoutName.length());
		combDebitNoteLayoutSelector.setSelectedItem(layoutName);

		// actionPerformed runs on the Swing event thread, so the pane stays unresponsive until
		// compressAll() returns.
		cmbCompressDb.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				SysTools.getDB().compressAll();
			}		
			
		});
		

	}

	@Override
	protected void save() {
		SysTools.setSetting("last_debit_note_number",
				txtDebitNoteNumber.getText());
		SysTools.setSetting("last_invoice_number",
				txtInvoiceNumber.getText());
		SysTools.setSetting("reuse_invoice_number_function",
				(ckReuseNumber.isSelected() ? "true" : "false"));
		SysTools.setSetting("last_credit_note_number",
				txtCreditNoteNumber.getText());

		SysTools.setSetting("invoice_folder",
				txtInvoiceFolder.getText());
		SysTools.setSetting("default_invoice_comment",
				txtInvoiceComment.getText());
		SysTools.setSetting("default_invoice_item_code",
				txtDefaultInvoiceItemCode.getText());
		SysTools.setSetting(
				"description_with_color",
				(ckInvoiceDescriptionWithColor.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"invoice_item_description_with_name",
				(ckInvoiceDescriptionWithName.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"inv_desc_with_cat",
				(ckDescWithCat.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"inv_desc_with_material",
				(ckDescWithMaterial.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"inv_desc_with_remarks",
				(ckDescWithRemarks.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"inv_desc_with_bc",
				(ckDescWithBc.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"invoice_sort_by_date",
				(ckSortByDate.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"invoice_sort_by_reference",
				(ckSortByRef.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"invoice_groupby_reference",
				(ckGroupByReference.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"invoice_groupby_color",
				(ckGroupByColor.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"invoice_groupby_pack",
				(ckGroupByPack.isSelected()) ? "true" : "false");
		SysTools.setSetting(
				"default_invoice_description",
				txtDefaultInvoiceDescription.getText());

		SysTools.setSetting("invoice_printer",
				SysTools.getSelectedPrinterFromComboBox(combInvoicePrinters));
		// Layout names regain the "report/" prefix that init() strips. If a selector is empty
		// because no matching files exist, getSelectedItem() is null and the stored value becomes
		// "report/null".
		SysTools.setSetting(
				"print_invoice_layout",
				"report/" + (String) combInvoiceLayoutSelector.getSelectedItem());
		SysTools.setSetting(
				"print_credit_note_layout",
				"report/" + (String) combCreditNoteLayoutSelector.getSelectedItem());
		SysTools.setSetting(
				"print_debit_note_layout",
				"report/" + (String) combDebitNoteLayoutSelector.getSelectedItem());
		SysTools.setSetting(
				"inv_print_related_doc",
				(ckPrintRelatedDocument.isSelected()) ? "true" : "false");
		SysTools.setSetting("inv_print_auto_relateddocument_tag",
				txtAutoPrintRelatedDocumentTag.getText());
		SysTools.setSetting(
				"inv_related_doc_layout",
				"report/" + (String) combInvRelatedDocument.getSelectedItem());
		SysTools.setSetting("spain_extra_tax", txtExtraTax.getText());
		SysTools.setSetting("tps_tax", txtTpsRate.getText());
		SysTools.setSetting("invoice_print_copy",
				(String) cmboxPrintPageCopy.getSelectedItem());
		SysTools.setSetting("date_format",
				(String) combDateFormat.getSelectedItem());
		// The position is stored rather than the text: the third regime is saved as "2", and an
		// empty combo gives "-1".
		SysTools.setSetting("default_vat_regime",
				Integer.toString(invoiceRegime.getSelectedIndex()));
		SysTools.setSetting("inv_selected_cash_payment_name",
				Integer.toString(cmbPayments.getSelectedIndex()));
		// An empty path falls back to "data/invoice_backup". The label is updated too, so the pane
		// shows the value that was saved.
		if( lblInvoiceBackupPath.getText().length()==0 ){
			lblInvoiceBackupPath.setText("data/invoice_backup");
		}
		SysTools.setSetting("invoice_backup_path",lblInvoiceBackupPath.getText());

		// The text is parsed first and the setting is written only when parsing succeeds, so
		// invalid input leaves the previous stored limit unchanged. A valid entry is normalised:
		// "100" is stored as "100.0".
		double maxLimit = 0;
		try {
			maxLimit = Double.parseDouble(txtMaxCashAllowedByClient.getText());
			SysTools.setSetting("inv_max_cash_allowed_by_client",
					Double.toString(maxLimit));
		} catch (Exception e) {
			log.error( e.getMessage() );
		}

	}

	@Override
	public String toString() {
		return null;
	}

	JTextField creatJTextField() {
		JTextField txt = new JTextField();
		return txt;
	}

	/**
	 * Lists the print services that accept auto-detected input streams, with no extra attributes
	 * required. The preview label is always added first, so real printers start at index 1.
	 */
	public void loadPrinters(JComboBox ck) {
		ck.removeAllItems();
		ck.removeAllItems();
		PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
		PrintService[] printService = PrintServiceLookup.lookupPrintServices(
				flavor, pras);
		PrintService service = null;
		ck.addItem(SysTools.getLang("printer_preview"));
		for (PrintService p : printService) {
			ck.addItem(p.getName());
		}

	}
	
	/**
	 * Makes sure the report folder exists under the working folder, then keeps the files accepted
	 * by JasperFilter whose names start with the prefix. The match is case-sensitive, and items
	 * appear in the order listFiles returns, which is not guaranteed to be sorted.
	 */
	private JComboBox<String> createLayoutSelector(String startWithString) {
		JComboBox<String> cmbo = new JComboBox<String>();

		File f = new File(SysTools.currentWorkingFolder + "/report");
		if (!f.exists()) {
			f.mkdirs();
		}
		FileFilter jf = new JasperFilter();
		File[] files = f.listFiles(jf);
		// Only bare file names are added, which is why init() strips the folder prefix before
		// selecting and save() adds it back.
		for (File file : files) {
			if (file.getName().startsWith(startWithString)) {
				cmbo.addItem(file.getName());
			}
		}
		return cmbo;
	}
}
