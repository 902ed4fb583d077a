/*
 * An option pane for printing delivery notes: the printer, a Jasper layout from the report folder,
 * the number of copies, the header name, the print flags, the next delivery number and a default
 * comment. The constructor builds and lays out the controls, then calls init to load the saved
 * settings, and save writes them back under "bliv_" keys and "default_bliv_comment". The layout is
 * shown as a bare file name but stored with a "report/" prefix, and init and save convert between
 * the two forms.
 */
package com.valrora.mobilecommande.gui.options;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;
import com.valrora.mobilecommande.gui.JasperFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class DeliveryOptions extends AbstractOptionPane
{
	JComboBox<String>	cmboxPrinters;
	/**
	 * Field initialisers run before the constructor body, so the report folder is scanned once,
	 * when the pane is created. Layout files added later only show up in a new pane.
	 */
	JComboBox<String>	cmboxPrinterLayouts = createLayoutSelector();
	         JTextField	txtDocumentName;
	         JTextField	txtNextDeliveryNumber;
	         JTextArea  txtBlivComment;

	JCheckBox			ckPrintCompanyInformation;

	JCheckBox			ckPrintDocumentNumber;
	
	
	JCheckBox			ckUseDailyNumber;

	JComboBox<String>	cmboxPrintPageCopy;

	public DeliveryOptions()
	{
		cmboxPrinters = new JComboBox<String>();
		
		
		// Copies can be 1 to 3, stored as text. A saved value that is not one of these leaves the
		// box on "1".
		cmboxPrintPageCopy = new JComboBox<String>();
		cmboxPrintPageCopy.addItem("1");
		cmboxPrintPageCopy.addItem("2");
		cmboxPrintPageCopy.addItem("3");
		
		ckPrintCompanyInformation = new JCheckBox("");
		ckPrintDocumentNumber = new JCheckBox("");
		ckUseDailyNumber = new JCheckBox("");
		// Ticking "use daily number" disables the next-number field, and unticking it enables the
		// field again. These action events come from user clicks only.
		ckUseDailyNumber.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (ckUseDailyNumber.isSelected()) {
					txtNextDeliveryNumber.setEnabled(false);
				} else {
					txtNextDeliveryNumber.setEnabled(true);
				}
			}
		});
		
		txtBlivComment = new JTextArea(4,4);
		txtNextDeliveryNumber = creatJTextField();
		txtDocumentName = creatJTextField();

		addComponent(SysTools.getLang("order_printer"), cmboxPrinters);
		addComponent(SysTools.getLang("document_layout"), cmboxPrinterLayouts);
		addComponent(SysTools.getLang("print_page_copy"), cmboxPrintPageCopy);

		addComponent(SysTools.getLang("document_name"), txtDocumentName);
		addComponent(SysTools.getLang("print_company_information"), ckPrintCompanyInformation);
		addComponent(SysTools.getLang("print_document_number"), ckPrintDocumentNumber);
		
		addComponent(SysTools.getLang("deliv_next_delivery_number"), txtNextDeliveryNumber);
		addComponent(SysTools.getLang("bliv_comment"), new JScrollPane(txtBlivComment));
		// init runs here, so a new pane already shows the saved settings.
		init();
	}

	protected void init()
	{
		loadPrinters(cmboxPrinters);
		// The printer list is reloaded first, so the saved printer name can be selected among the
		// current entries.
		SysTools.loadSelectPrinterFromSaveSettings("bliv_printer_name", cmboxPrinters);

		String layoutName = SysTools.getSetting("bliv_document_layout",  "report/delivery.jasper");
		// Removes everything up to the first '/': "report/delivery.jasper" becomes
		// "delivery.jasper". With no '/', indexOf gives -1 and the whole name is kept.
		layoutName = layoutName.substring(layoutName.indexOf('/') + 1, layoutName.length());
		cmboxPrinterLayouts.setSelectedItem(layoutName);
				
		// Boolean.parseBoolean gives true only for "true" in any case, and false for any other
		// text.
		ckPrintCompanyInformation.setSelected(Boolean.parseBoolean(SysTools.getSetting("bliv_print_company_info", "true")));
		
		ckPrintDocumentNumber.setSelected(Boolean.parseBoolean(SysTools.getSetting("bliv_print_doc_number", "true")));
		
		txtBlivComment.setText(SysTools.getSetting("default_bliv_comment"));
		
		ckUseDailyNumber.setSelected(Boolean.parseBoolean(SysTools.getSetting("bliv_use_daily_number", "false")));
		txtNextDeliveryNumber.setText(SysTools.getSetting("bliv_next_number", ""));

		String defaultName = SysTools.getLang("print_doc_name_delivery");
		txtDocumentName.setText(SysTools.getSetting("bliv_header", defaultName));
		cmboxPrintPageCopy.setSelectedItem(SysTools.getSetting("bliv_print_copy", "1"));
	}

	/**
	 * Save current settings
	 */
	protected void save()
	{
		SysTools.setSetting("bliv_print_copy", (String) this.cmboxPrintPageCopy.getSelectedItem());
		
		SysTools.setSetting("bliv_printer_name", SysTools.getSelectedPrinterFromComboBox(cmboxPrinters));
		// Adds back the "report/" prefix that init removes, so the saved value has the same form
		// as the default.
		SysTools.setSetting("bliv_document_layout", "report/"+cmboxPrinterLayouts.getSelectedItem());
		
		SysTools.setSetting("bliv_print_company_info", ckPrintCompanyInformation.isSelected() ? "true" : "false");
		
		SysTools.setSetting("bliv_print_doc_number", ckPrintDocumentNumber.isSelected() ? "true" : "false");

		SysTools.setSetting("default_bliv_comment", txtBlivComment.getText());
		
		String defaultName = SysTools.getLang("print_doc_name_delivery");
		String curName = txtDocumentName.getText();
		// the header is only stored when it differs from the default name or replaces a stored custom header
		if (defaultName.compareTo(curName) != 0 || defaultName.compareTo(SysTools.getSetting("bliv_header", defaultName)) != 0) {
			SysTools.setSetting("bliv_header", txtDocumentName.getText());
		}
		SysTools.setSetting("bliv_use_daily_number", ckUseDailyNumber.isSelected() ? "true" : "false");		
		SysTools.setSetting("bliv_next_number", txtNextDeliveryNumber.getText());		
	}

	@Override
	public String toString()
	{
		return null;
	}

	JTextField creatJTextField()
	{
		final JTextField txt = new JTextField();
		return txt;
	}

	/**
	 * Entry 0 is always the preview label, followed by every print service that accepts an
	 * auto-detected input stream. The box is emptied first, so repeated calls do not duplicate
	 * entries.
	 */
	public void loadPrinters(JComboBox ck)
	{
		ck.removeAllItems();

		ck.removeAllItems();

		PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();

		DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
		PrintService printService[] = PrintServiceLookup.lookupPrintServices(flavor, pras);
		PrintService service = null;
		ck.addItem(SysTools.getLang("printer_preview"));
		for (PrintService p : printService)
		{
			ck.addItem(p.getName());
		}
	}
	
	private JComboBox<String> createLayoutSelector()
	{
		JComboBox<String> cmbo = new JComboBox<String>();
		 
		// The folder is "report" under the working folder. listFiles returns null when that folder
		// does not exist, and the box then stays empty.
		File f = new File(SysTools.currentWorkingFolder+"/report");
		FileFilter jf = new JasperFilter();
		File[] files = f.listFiles(jf);
		if (files != null) {
			for (File file: files) {
				// Only files that JasperFilter accepts and whose names start with "delivery" are
				// offered.
				if (file.getName().startsWith("delivery")) {
					cmbo.addItem(file.getName());
				}
			}
		}
		return cmbo;
	}

}
