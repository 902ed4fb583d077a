/*
 * Checks the system options window WinOption2 in a temporary work folder served by a running
 * BackOffice. The first test edits fields on the company, order, delivery, warehouse and invoice
 * panes and clicks the button in the south of the content pane. It then reads the properties file
 * it wrote, reloads the settings and shows the same singleton window again to compare the fields.
 * The second test needs no window: it compares each listed language's text keys with English.
 */
package com.valrora.mobilecommande.gui.options;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.TrayTestWork;
import com.valrora.simpleinvoice.tools.IsoUnits;
import com.valrora.stubs.BackOffice;

import java.awt.BorderLayout;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The system options window: each pane shows the settings, OK writes them to data/user_settings.properties, the next opening reads them back. */
class OptionPanesTest {

	/**
	 * Shared by both tests: start() fills this folder once and the window reads from it throughout
	 * the class.
	 */
	@TempDir
	static Path work;
	static BackOffice backOffice;

	@BeforeAll
	static void start() throws Exception {
		// TrayTestWork prepares the work folder and returns the running BackOffice, which stop()
		// shuts down at the end.
		backOffice = TrayTestWork.start(work, BackOffice.loadData());
		for (String layout : new String[] {"model_2", "model_3", "delivery", "delivery_a5", "warehouse_preparation", "transfer",
				"LOGISTIC_LABEL_A6", "invoice", "related_x", "credit_note", "debit_note"}) {
			// Empty layout files are enough: the test picks layouts by file name, and the settings
			// hold the path report/<name>.
			Files.createFile(work.resolve("report/" + layout + ".jasper"));
		}
		Files.createDirectories(work.resolve("data/alarm"));
		// Two sounds give the alarm box a real choice, so selecting bell.wav shows up in
		// order_coming_sound.
		Files.createFile(work.resolve("data/alarm/bell.wav"));
		Files.createFile(work.resolve("data/alarm/siren.wav"));
	}

	@AfterAll
	static void stop() {
		// The window is a singleton reused by every show() call, so it is disposed here and not in
		// each test.
		WinOption2.getInstance().dispose();
		backOffice.stop();
	}

	/**
	 * The empty invokeAndWait returns only after events queued before it have run, so the panes
	 * are filled before any field is read.
	 */
	static WinOption2 show() throws Exception {
		WinOption2 win = WinOption2.getInstance();
		win.setVisible(true);
		SwingUtilities.invokeAndWait(() -> { }); // the panes' init() on componentShown
		return win;
	}

	@Test
	void eachPaneSavesOnOkAndShowsItAgain() throws Exception {
		WinOption2 win = show();
		// Checks the company pane was filled from the back-office data before any field is
		// changed.
		assertEquals("Demo Shop Ltd admin", win.companyOptions.txtCompanyName.getText() + " " + win.companyOptions.lblPrinterAccount.getText());
		win.companyOptions.txtCity.setText("Cork");
		win.orderOptions.cmboxPrinterLayouts.setSelectedItem("model_3.jasper");
		win.orderOptions.cmboxPrintPageCopy.setSelectedItem("2");
		win.orderOptions.txtDocumentName.setText("Order form");
		win.deliveryOptions.cmboxPrinterLayouts.setSelectedItem("delivery_a5.jasper");
		win.deliveryOptions.txtNextDeliveryNumber.setText("500");
		win.warehouseOptions.cmboxAlarm.setSelectedItem("bell.wav");
		// The index is stored, not the item text: the file holds items_warehouse_order_by=2.
		win.warehouseOptions.cmboxItemsOrderBy.setSelectedIndex(2);
		win.invoiceOptions.txtInvoiceNumber.setText("10000042");
		win.invoiceOptions.ckReuseNumber.setSelected(true);
		((JButton) ((BorderLayout) win.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH)).doClick();

		// doClick runs the button's listeners on the calling thread, so the file is already
		// written when it is opened here.
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(work.resolve("data/user_settings.properties").toFile())) {
			saved.load(in);
		}
		StringBuilder values = new StringBuilder();
		// Keys left untouched (zip/city line, country, note layouts, language) are read too, so OK
		// must write every pane's values; a missing key would appear as "null" in the joined
		// string.
		for (String key : new String[] {"bliv_comp_city", "bliv_comp_zip_city", "bliv_comp_country", "print_document_layout", "print_page_copy",
				"doc_header", "bliv_document_layout", "bliv_next_number", "order_coming_sound", "items_warehouse_order_by",
				"last_invoice_number", "reuse_invoice_number_function", "print_credit_note_layout", "print_debit_note_layout", "language"}) {
			values.append(saved.getProperty(key)).append('|');
		}
		assertEquals("Cork|D02 X285 Cork|IE|report/model_3.jasper|2|Order form|report/delivery_a5.jasper|500|bell.wav|2|"
				+ "10000042|true|report/credit_note.jasper|report/debit_note.jasper|EN|", values.toString());

		// Rereads the file so the reopened window shows values from disk rather than from the
		// previous session in memory.
		SysTools.loadSettings();
		win = show();
		// The layout boxes show the bare file name although the file stores the report/ path.
		assertEquals("Cork model_3.jasper 2 Order form delivery_a5.jasper 500 bell.wav 2 10000042 true credit_note.jasper debit_note.jasper",
				String.join(" ", win.companyOptions.txtCity.getText(), (String) win.orderOptions.cmboxPrinterLayouts.getSelectedItem(),
						(String) win.orderOptions.cmboxPrintPageCopy.getSelectedItem(), win.orderOptions.txtDocumentName.getText(),
						(String) win.deliveryOptions.cmboxPrinterLayouts.getSelectedItem(), win.deliveryOptions.txtNextDeliveryNumber.getText(),
						(String) win.warehouseOptions.cmboxAlarm.getSelectedItem(), Integer.toString(win.warehouseOptions.cmboxItemsOrderBy.getSelectedIndex()),
						win.invoiceOptions.txtInvoiceNumber.getText(), Boolean.toString(win.invoiceOptions.ckReuseNumber.isSelected()),
						(String) win.invoiceOptions.combCreditNoteLayoutSelector.getSelectedItem(),
						(String) win.invoiceOptions.combDebitNoteLayoutSelector.getSelectedItem()));
	}

	@Test
	void everyLanguageOfTheLanguageBoxHasEveryText() {
		Properties english = SysTools.loadLanguage("EN");
		for (String code : IsoUnits.getLanguages().keySet()) {
			Properties texts = SysTools.loadLanguage(code);
			// Every language must define exactly the English keys; the code is passed as the
			// failure message.
			assertEquals(english.keySet(), texts.keySet(), code);
			// Only EN may share English's menu_invoice text, which catches a language file copied
			// over without translation.
			assertEquals(code.equals("EN"), english.getProperty("menu_invoice").equals(texts.getProperty("menu_invoice")), code);
		}
	}
}
