/*
 * Runs the invoice window's jobs end to end against a Derby database in a temporary work folder
 * under target/ and a local BackOffice HTTP server. The one-time setup writes user settings that
 * point the API at that server, logs in, compiles the report layouts and resets the
 * InvoiceOperator and CustomerOperator singletons so they open this folder's database. All tests
 * share that database and the number counters, so each test makes its customer names unique with
 * name() and checks counts only for its own names or document ids. Helpers build documents, save
 * and reload them, read back the text of filled reports and walk Swing component trees to reach
 * menus and dialogs.
 */
package com.valrora.simpleinvoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrora.mobilecommande.RemoteApi;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.data.CustomerBean;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.data.DocumentItem;
import com.valrora.simpleinvoice.exception.DocumentNumberUsed;
import com.valrora.simpleinvoice.gui.DocumentHistoryTableModel;
import com.valrora.simpleinvoice.gui.DocumentWindow;
import com.valrora.simpleinvoice.gui.PDFProgressFrame;
import com.valrora.simpleinvoice.gui.invoice.DocumentDetailWindow;
import com.valrora.simpleinvoice.statistic.StatisticDocument;
import com.valrora.simpleinvoice.tools.CsvInvoiceExporter;
import com.valrora.simpleinvoice.tools.ExportInvoiceStatement;
import com.valrora.simpleinvoice.tools.VatRegimeSelector;
import com.valrora.stubs.BackOffice;
import com.toedter.calendar.JDateChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the invoice window (DocumentWindow) on a Derby database in a work folder made here, against the
 * back-office stand-in (company information, VAT register). Reports are filled in preview mode (invoice_printer=0),
 * which writes report/<layout>.jrprint next to the layout; the tests read those.
 */
class InvoiceWindowJobsTest {

	/**
	 * Started once for the class; the port it reports goes into api_url and vat_check_url below.
	 */
	static BackOffice backOffice;
	static File work;
	static InvoiceOperator op;
	/**
	 * Today's date in the yyyy-MM-dd form that findDocuments takes and that ctime values start
	 * with, so "ctime like 'TODAY%'" selects the documents saved today.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * Counter behind name(); it is static, so it keeps counting across every test of the class.
	 */
	static int customers;

	@BeforeAll
	static void startWorkFolder() throws Exception {
		// set up before any window shows: the first MouseEvent made on the event thread can deadlock with the X toolkit thread
		Class.forName(MouseEvent.class.getName());
		backOffice = new BackOffice(0, BackOffice.loadData());
		backOffice.start();
		// under target/: the Derby database stays open for the rest of the run
		work = Files.createTempDirectory(Path.of("target"), "invoice-window").toFile().getAbsoluteFile();
		// report/ receives the compiled .jasper layouts and the .jrprint output; data/ holds the
		// settings and the statement template.
		new File(work, "report").mkdirs();
		new File(work, "data").mkdirs();
		String api = "http://127.0.0.1:" + backOffice.getPort() + "/index.php";
		// The counters start at 500, 700 and 900 for invoices, credit notes and debit notes;
		// language=EN gives the English texts that report assertions such as "Invoice " and "Debit
		// note N°" match.
		Files.writeString(new File(work, "data/user_settings.properties").toPath(), String.join("\n", "api_url=" + api,
				"vat_check_url=" + api + "/vat/check?country_code=%s&vat_number=%s", "language=EN", "bliv_comp_country=IE",
				"invoice_printer=0", "inited_settings=true", "last_invoice_number=500", "last_credit_note_number=700",
				"last_debit_note_number=900"));
		// The working folder must be set before loadSettings reads data/user_settings.properties
		// from it.
		SysTools.currentWorkingFolder = work.getPath();
		SysTools.loadSettings();
		RemoteApi.getInstance().switchToGoodHost();
		// A failed login stops the whole class during setup.
		assertTrue(RemoteApi.getInstance().login("demo", "admin", "demo123"));
		// what Starter.extractReportLayout gives a new work folder: the layouts compiled, the statement template
		for (String layout : new String[] {"invoice", "debit_note", "related_x", "stat_cat", "stat_ref", "stat_cust", "stat_payment"}) {
			// Each layout is compiled from the class path into report/ under the same base name,
			// where the printing code looks for it.
			JasperCompileManager.compileReportToFile(SysTools.class.getResource("report/" + layout + ".jrxml").getPath(),
					new File(work, "report/" + layout + ".jasper").getPath());
		}
		// try-with-resources closes the resource stream; Files.copy needs a target that does not
		// exist yet, which a fresh temp folder gives.
		try (InputStream in = SysTools.class.getResourceAsStream("data/invoice_statement.xls")) {
			Files.copy(in, new File(work, "data/invoice_statement.xls").toPath());
		}
		// the operators are singletons: open them on this work folder's database
		for (Class<?> c : new Class<?>[] {InvoiceOperator.class, CustomerOperator.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Created only after the reset and after the settings are loaded, so the operator opens
		// this work folder's database.
		op = InvoiceOperator.getInstance();
	}

	@AfterAll
	static void stop() {
		// Disposes every window a test left open, including dialogs from the export thread, before
		// stopping the server.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		backOffice.stop();
	}

	/** a document as DocumentWindow's new-document popup and DocumentDetailWindow's save fill it */
	static Document document(int type, String customer, String payment, double... prices) {
		Document doc = new Document();
		doc.setDocumentType(type);
		// The regime comes from default_vat_regime, or 2 when it is unset; withVat is set true
		// only for regime 2.
		doc.setRegime(Integer.parseInt(SysTools.getSetting("default_vat_regime", "2")));
		doc.setcName(customer);
		doc.setcAddress("8 Rue des Lilas");
		doc.setcZip("75011");
		doc.setcCity("PARIS");
		doc.setcCountry("France");
		doc.setcCountryISO("FR");
		doc.setcVat("");
		doc.setPaymentMethod(payment);
		for (double price : prices) {
			DocumentItem item = new DocumentItem();
			// Each price gives one item of quantity 2 in boxes of 1, coded REF plus the whole part
			// of the price (12.5 gives REF12) and filed under COATS above 20, else SHIRTS; so 10
			// and 30 give REF10 SHIRTS and REF30 COATS.
			item.setItemCode("REF" + (int) price);
			item.setDescription("Shirt " + price);
			item.setCategory(price > 20 ? "COATS" : "SHIRTS");
			item.setQuantityBox(1);
			item.setQuantity(2.0);
			item.setPrice(price);
			doc.addItem(item);
			item.reComputeItem();
		}
		doc.setWithVat(doc.getRegime() == 2);
		// Totals are recomputed once every item is in; with regime 2 and 23 % VAT, a price of 10
		// gives 20.00 net and 24.60 total.
		doc.reComputeDocument();
		return doc;
	}

	/** saves a new document and reads it back from the database */
	static Document save(Document doc) throws Exception {
		// saveDocument takes the document number from the counter for the document's type.
		op.saveDocument(doc);
		// The row is found by type and number, and order by id desc takes the newest if several
		// rows share them; the reload returns items and customer id as stored.
		ResultSet rs = SysTools.getDB().runQuery("select id from document where document_type=" + doc.getDocumentType()
				+ " and document_number=" + doc.getDocumentNumber() + " order by id desc");
		assertTrue(rs.next());
		return op.getDocument(rs.getInt("id"));
	}

	/** deletes as the window's delete item does; with reuse_invoice_number_function the last step is a balloon on the tray icon */
	static void delete(Document doc) {
		try {
			op.deleteDocument(doc);
		} catch (NullPointerException e) {
			// Only the tray icon's NullPointerException is let through; any other one fails the
			// message check.
			assertTrue(e.getMessage().contains("trayIcon"), e.getMessage()); // a test has no tray icon
		}
	}

	static String name(String who) {
		// Pre-increment makes the suffixes 1, 2, 3 and so on, so searches by name see only the
		// calling test's documents.
		return who + " " + (++customers);
	}

	static String printed(String layout) throws Exception {
		// Reads the .jrprint left by the last preview fill of that layout, so call it after the
		// print or statistics call and before the next fill of the same layout overwrites it.
		JasperPrint jp = (JasperPrint) JRLoader.loadObject(new File(work, "report/" + layout + ".jrprint"));
		StringBuilder text = new StringBuilder();
		for (JRPrintPage page : jp.getPages()) {
			for (JRPrintElement e : page.getElements()) {
				// Only text elements are kept, one per line in page and element order, which lets
				// assertions match neighbouring fields such as "SHIRTS\n2.00".
				if (e instanceof JRPrintText) {
					text.append(((JRPrintText) e).getFullText()).append('\n');
				}
			}
		}
		return text.toString();
	}

	static double sum(String sql) throws Exception {
		ResultSet rs = SysTools.getDB().runQuery(sql);
		// Reads the first column of the first row; a sum over no rows is SQL NULL, which getDouble
		// returns as 0.
		rs.next();
		return rs.getDouble(1);
	}

	@Test
	void historyAndSearch() throws Exception {
		String alice = name("ALICE"), bob = name("BOB");
		Document paid = document(1, alice, "CASH", 10);
		paid.setPaid(true);
		Document a = save(paid);
		Document b = save(document(1, bob, "CARD", 30));
		save(document(2, bob, "CARD", 5));

		// The shared database holds other tests' documents too, hence at least 3 rather than
		// exactly 3.
		DocumentHistoryTableModel last = new DocumentHistoryTableModel(op.showLastDocuments(0, 1000));
		assertTrue(last.getRowCount() >= 3);
		// Type 0 matches every type, so BOB's invoice and credit note both appear; the lower-cased
		// name still finds them.
		DocumentHistoryTableModel byName = new DocumentHistoryTableModel(op.findDocuments(bob.toLowerCase(), 0, TODAY, TODAY, InvoiceOperator.PAID_UNPAID, 0));
		assertEquals(2, byName.getRowCount());
		assertEquals(bob, byName.getValueAt(0, 1));
		// Type 2 keeps only BOB's credit note.
		assertEquals(1, new DocumentHistoryTableModel(op.findDocuments(bob, 2, TODAY, TODAY, InvoiceOperator.PAID_UNPAID, 0)).getRowCount());
		// ALICE's only document was marked paid, so an UNPAID search finds nothing.
		assertEquals(0, new DocumentHistoryTableModel(op.findDocuments(alice, 0, TODAY, TODAY, InvoiceOperator.UNPAID, 0)).getRowCount());
		assertEquals(0, new DocumentHistoryTableModel(op.findDocuments(alice, 0, "2001-01-01", "2001-12-31", InvoiceOperator.PAID_UNPAID, 0)).getRowCount());
		// Found by its number alone, with no dates given, and restricted to type 1.
		DocumentHistoryTableModel byNumber = new DocumentHistoryTableModel(op.findDocuments(String.valueOf(b.getDocumentNumber()), 1, null, null, InvoiceOperator.PAID_UNPAID, 0));
		assertEquals(b.getDocumentId(), byNumber.getDocumentId(0));
		assertNotEquals(a.getDocumentId(), byNumber.getDocumentId(0));
	}

	@Test
	void newDocumentSavesItemsAndCustomer() throws Exception {
		String carla = name("CARLA");
		Document doc = save(document(1, carla, "CASH", 12.5, 40));
		assertEquals(2, doc.getDocumentItems().size());
		// 2 × 12.5 + 2 × 40 = 25 + 80 = 105.0 net.
		assertEquals(105.0, doc.getTotalWithoutVat(), 0.001);
		assertEquals(129.15, doc.getTotal(), 0.001); // the shop's 23 % VAT
		// the customer typed in by hand is now in the customer book, with the id Derby gave it
		assertNotEquals("0", doc.getC_id());
		CustomerBean found = CustomerOperator.getInstance().lookFor(carla.toLowerCase()).get(0);
		assertEquals(doc.getC_id(), found.getId());
		assertEquals("PARIS", found.getCity());
		// the detail window opens on a blank document too
		SwingUtilities.invokeAndWait(() -> new DocumentDetailWindow().dispose());
	}

	@Test
	void numberRules() throws Exception {
		// The counters are read rather than taken as 500, 700 and 900, since other tests may have
		// saved documents first.
		int inv = Integer.parseInt(SysTools.getSetting("last_invoice_number"));
		int cn = Integer.parseInt(SysTools.getSetting("last_credit_note_number"));
		int dn = Integer.parseInt(SysTools.getSetting("last_debit_note_number"));
		String dan = name("DAN");
		Document first = save(document(1, dan, "CASH", 10));
		// Each type takes its own counter's value, and that counter then moves on by one.
		assertEquals(inv, first.getDocumentNumber());
		assertEquals(cn, save(document(2, dan, "CASH", 10)).getDocumentNumber());
		assertEquals(dn, save(document(3, dan, "CASH", 10)).getDocumentNumber());
		assertEquals(String.valueOf(inv + 1), SysTools.getSetting("last_invoice_number"));
		assertEquals(String.valueOf(cn + 1), SysTools.getSetting("last_credit_note_number"));
		assertEquals(String.valueOf(dn + 1), SysTools.getSetting("last_debit_note_number"));

		// a number already used this year is refused, the counter stays and the number lock is free again
		SysTools.setSetting("last_invoice_number", String.valueOf(inv));
		assertThrows(DocumentNumberUsed.class, () -> op.saveDocument(document(1, dan, "CASH", 10)));
		assertEquals(String.valueOf(inv), SysTools.getSetting("last_invoice_number"));
		// Taking the lock succeeds, which shows the refused save let it go; it is released at once
		// so later saves can take it.
		assertTrue(SysTools.getLastNumberLock());
		SysTools.releaseLastNumberLock();
		// The counter is put back past first's number so the next save does not collide.
		SysTools.setSetting("last_invoice_number", String.valueOf(inv + 1));

		// with reuse_invoice_number_function a deleted invoice's number can be reused once, then the counter goes on
		SysTools.setSetting("reuse_invoice_number_function", "true");
		// second takes inv + 1 and the counter moves to inv + 2.
		Document second = save(document(1, dan, "CASH", 10));
		delete(first);
		delete(second);
		SysTools.setSetting("reuse_invoice_number_function", "false");
		// Entries read "<number> ( Date: ...", so matching the number followed by " ( Date: "
		// keeps 500 from matching 5001.
		assertTrue(op.getReusableNumbers(1, 100).stream().anyMatch(n -> n.startsWith(inv + " ( Date: ")));
		// reuseNumber hands inv to the next invoice; that save takes it and leaves the counter at
		// inv + 2.
		assertTrue(op.reuseNumber(1, inv));
		assertEquals(inv, save(document(1, dan, "CASH", 10)).getDocumentNumber());
		assertEquals(String.valueOf(inv + 2), SysTools.getSetting("last_invoice_number"));
		// ignoreNumber drops inv + 1 from the reusable list without using it.
		assertTrue(op.ignoreNumber(1, inv + 1));
		assertFalse(op.getReusableNumbers(1, 100).stream().anyMatch(n -> n.startsWith((inv + 1) + " ")));
	}

	@Test
	void regimeChoice() throws Exception {
		// seller in Ireland: VIES (the stand-in's register) decides for EU customers
		VatRegimeSelector selector = new VatRegimeSelector(SysTools.getCountryNameEnFromSettings());
		CustomerBean registered = new CustomerBean();
		registered.setVat("FR40303265045");
		CustomerBean unknown = new CustomerBean();
		unknown.setVat("FR11111111111");
		// Cases checked: the seller's own country gives 2, a country outside the EU gives 1, an EU
		// number the register knows gives 0 (a lower-case code is accepted), and an unknown number
		// gives 2.
		assertEquals(2, selector.getRegime("IE", unknown));
		assertEquals(1, selector.getRegime("US", unknown));
		assertEquals(0, selector.getRegime("fr", registered));
		assertEquals(2, selector.getRegime("FR", unknown));
		// a customer of the book flagged regime_with_vat keeps the VAT
		registered.setIdOutside("9" + customers);
		registered.setName(name("EVE"));
		CustomerOperator.getInstance().add(registered);
		assertNotEquals("0", registered.getId());
		// The flag is set by outside id, after add has given the customer its database id.
		CustomerOperator.getInstance().setRegimeWithVat(registered.getIdOutside(), true);
		assertEquals(2, selector.getRegime("FR", registered));
	}

	@Test
	void editAndDelete() throws Exception {
		// Items of 10, 20 and 30 give lines of 20, 40 and 60.
		Document doc = save(document(1, name("FRED"), "CASH", 10, 20, 30));
		doc.setMemo("second delivery");
		// First line becomes 5 × 10 = 50, the line priced 20 is removed and the Belt adds 1 × 7:
		// 50 + 60 + 7 = 117 net.
		doc.getDocumentItems().get(0).setQuantity(5.0);
		doc.getDocumentItems().get(0).reComputeItem();
		doc.setItemUpdated(doc.getDocumentItems().get(0));
		doc.removeItem(1);
		DocumentItem added = new DocumentItem();
		added.setItemCode("NEW");
		added.setDescription("Belt");
		added.setQuantityBox(1);
		added.setQuantity(1.0);
		added.setPrice(7.0);
		doc.addItem(added);
		added.reComputeItem();
		// The document already has an id, so the save updates it and the reload by the same id
		// sees the changes.
		op.saveDocument(doc);

		Document again = op.getDocument(doc.getDocumentId());
		assertEquals("second delivery", again.getMemo());
		assertEquals(3, again.getDocumentItems().size());
		assertEquals(50.0 + 60.0 + 7.0, again.getTotalWithoutVat(), 0.001);

		delete(again);
		// Both the document row and its item rows are gone after the delete.
		assertEquals(0, sum("select count(*) from document where id=" + doc.getDocumentId()));
		assertEquals(0, sum("select count(*) from document_items where document_id=" + doc.getDocumentId()));
	}

	@Test
	void vatCheck() {
		// The first number is known to the register, with a company name; the next number is not.
		assertTrue(SysTools.checkVat("DE", "811569869").isValid());
		assertEquals("RHEINHANDEL GMBH", SysTools.checkVat("DE", "811569869").getName());
		assertFalse(SysTools.checkVat("DE", "811569870").isValid());
	}

	@Test
	void printWithRelatedDocument() throws Exception {
		// A document whose customer remark carries this tag also prints the related_x layout.
		SysTools.setSetting("inv_print_auto_relateddocument_tag", "#delivery");
		Document doc = document(1, name("GINA"), "CASH", 10, 20);
		doc.setcRemark("#delivery");
		doc = save(doc);
		// In preview mode each printed layout leaves its own .jrprint, here for invoice and
		// related_x.
		op.printDocument(doc);
		assertTrue(printed("invoice").contains("Invoice " + doc.getDocumentNumber()));
		// the related document gets the items too, not a data source the invoice already read
		String related = printed("related_x");
		assertTrue(related.contains("REF10") && related.contains("REF20"), related);

		// Debit note of 15: 2 × 15 = 30 net, 30 × 1.23 = 36.90 total.
		Document debit = save(document(3, name("HUGO"), "CASH", 15));
		op.printDocument(debit);
		assertTrue(printed("debit_note").contains("Debit note N° " + debit.getDocumentNumber()));
		assertTrue(printed("debit_note").contains("Total: 36.90"));
	}

	@Test
	void exports() throws Exception {
		String ivan = name("IVAN");
		Document doc = save(document(1, ivan, "CASH", 10));
		save(document(2, ivan, "CASH", 4));
		// The export folder is invoice_folder under the work folder, created here because
		// exportPDF and the CSV exporter write into it.
		String folder = work + "/" + SysTools.getSetting("invoice_folder") + "/";
		new File(folder).mkdirs();
		op.exportPDF(doc);
		// The PDF is read as ISO-8859-1 so that any byte decodes, and only its %PDF header is
		// checked.
		assertTrue(Files.readString(Path.of(folder + "INV" + doc.getDocumentNumber() + ".pdf"), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		new CsvInvoiceExporter().exportInvoiceToCsv(doc, folder);
		String csv = Files.readString(Path.of(folder + ivan + "_" + doc.getDocumentNumber() + ".csv"));
		// The item line carries code REF10, description, quantity 2.0, price 10.0 and line total
		// 20.0.
		assertTrue(csv.contains(";" + doc.getDocumentNumber() + ";1;") && csv.contains("REF10;Shirt 10.0;2.0;1;2.0;10.0;0.0;20.0"), csv);

		// all listed documents (both dates chosen): one CSV each, in a CSV <time> folder
		DocumentHistoryTableModel listed = new DocumentHistoryTableModel(op.findDocuments(ivan, 1, TODAY, TODAY, InvoiceOperator.PAID_UNPAID, 0));
		// One-element array so the lambda can hand back the frame built on the event thread.
		PDFProgressFrame[] frame = new PDFProgressFrame[1];
		// The frame exports the listed rows by itself and then closes, so the loop below polls
		// isDisplayable for up to 10 s.
		SwingUtilities.invokeAndWait(() -> frame[0] = new PDFProgressFrame(listed, listed.getRowCount(), 1));
		for (int i = 0; i < 100 && frame[0].isDisplayable(); i++) {
			Thread.sleep(100);
		}
		// Only IVAN's one invoice is listed with type 1, so one CSV folder holds one file.
		File[] csvFolders = new File(folder).listFiles(f -> f.getName().startsWith("CSV "));
		assertEquals(1, csvFolders.length);
		assertEquals(1, csvFolders[0].list().length);

		// the Excel statement from data/invoice_statement.xls, saved where the save dialog says
		File xls = new File(work, "statement.xls");
		// exportExcel waits on a save dialog, so it runs on its own thread while this thread finds
		// and answers the dialog.
		Thread export = new Thread(() -> {
			try {
				new ExportInvoiceStatement().exportExcel(ivan, 0, TODAY, TODAY);
			} catch (NullPointerException e) {
				// opening the file afterwards reports on the tray icon, which a test has not
			}
		});
		export.start();
		JFileChooser chooser = null;
		// Polls for up to 10 s over all windows for a showing one that holds a JFileChooser.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && find(w, JFileChooser.class) != null) {
					chooser = find(w, JFileChooser.class);
				}
			}
		}
		// Copied to an effectively final local for the lambda.
		JFileChooser dialog = chooser;
		SwingUtilities.invokeAndWait(() -> {
			dialog.setSelectedFile(xls);
			dialog.approveSelection();
		});
		// The join has a timeout, so a hung export makes the file checks below fail instead of
		// blocking the run.
		export.join(10000);
		try (FileInputStream in = new FileInputStream(xls)) {
			HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
			assertEquals("Demo Shop Ltd", sheet.getRow(0).getCell(0).getStringCellValue());
			// Rows are 0-based: row 5 is the invoice at 24.60 (20 × 1.23), row 6 the credit note
			// at -9.84 (8 × 1.23 taken off), and the total formula in row 9 sums C6:C7 in Excel's
			// 1-based names.
			assertEquals(doc.getDocumentNumber() + SysTools.getLang("export_doc_suffix_invoice"), sheet.getRow(5).getCell(0).getStringCellValue());
			assertEquals(24.6, sheet.getRow(5).getCell(2).getNumericCellValue(), 0.001);
			assertEquals(-9.84, sheet.getRow(6).getCell(2).getNumericCellValue(), 0.001);
			assertEquals("sum(C6:C7)".toUpperCase(), sheet.getRow(9).getCell(2).getCellFormula().toUpperCase());
		}
	}

	@Test
	void statistics() throws Exception {
		String jane = name("JANE");
		// The invoice holds REF10 and REF30; the credit note takes REF30 back.
		save(document(1, jane, "CHEQUE", 10, 30));
		save(document(2, jane, "CHEQUE", 30));
		StatisticDocument stat = new StatisticDocument();
		stat.showStatCategory(TODAY, TODAY, jane);
		String byCategory = printed("stat_cat");
		// SHIRTS shows 2 invoiced with 20.00; COATS nets to 0.00 because its 2 invoiced are
		// credited back.
		assertTrue(byCategory.contains("SHIRTS\n2.00\n2.00\n20.00") && byCategory.contains("COATS\n0.00\n0.00\n0.00"), byCategory);
		stat.showStatReference(TODAY, TODAY, jane);
		assertTrue(printed("stat_ref").contains("REF10\nSHIRTS\n2.00"));
		stat.showStatCustomer(TODAY, TODAY, jane);
		// Invoice 80 × 1.23 = 98.40 less credit 60 × 1.23 = 73.80 gives 24.60; VAT 18.40 − 13.80 =
		// 4.60.
		assertTrue(printed("stat_cust").contains(jane + "\n\n1\n1\n4.60\n24.60"), printed("stat_cust"));
		// a credit note of a reference not invoiced in the period is taken off all the same
		save(document(2, jane, "CHEQUE", 50));
		stat.showStatReference(TODAY, TODAY, jane);
		// REF50 appears only on the credit note, so it shows −2.00.
		assertTrue(printed("stat_ref").contains("REF50\nCOATS\n-2.00"), printed("stat_ref"));
	}

	@Test
	void windowListsDocumentsAndMarksThemPaid() throws Exception {
		String kim = name("KIM");
		Document doc = save(document(1, kim, "CASH", 10));
		DocumentWindow[] win = new DocumentWindow[1];
		// The window is built and shown on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			win[0] = new DocumentWindow();
			win[0].setVisible(true);
		});
		JTable table = find(win[0], JTable.class);
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if (kim.equals(table.getValueAt(row, 1))) {
					table.setRowSelectionInterval(row, row);
				}
			}
			// After KIM's row is selected, a right-button release marked as a popup trigger opens
			// the window's popup menu on that row.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		});
		assertEquals(doc.getDocumentId(), ((DocumentHistoryTableModel) table.getModel()).getDocumentId(table.getSelectedRow()));
		// The popup that is showing is the first element of the menu selection path.
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		JMenuItem setPaid = item(menu, "set_invoice_paid");
		// set_invoice_paid toggles: the first click marks the invoice paid, the second marks it
		// unpaid.
		SwingUtilities.invokeAndWait(() -> setPaid.doClick());
		assertTrue(op.getDocument(doc.getDocumentId()).isPaid());
		SwingUtilities.invokeAndWait(() -> setPaid.doClick());
		assertFalse(op.getDocument(doc.getDocumentId()).isPaid());

		// sales by payment of the chosen days, from the report menu: credit notes are taken off
		save(document(2, kim, "CASH", 4));
		// statPayment is in the popup's first submenu.
		JMenuItem statPayment = item((JMenu) all(menu, JMenu.class).get(0), "statPayment");
		SwingUtilities.invokeAndWait(() -> {
			// Every date chooser of the window is set to today so the report covers today only.
			for (JDateChooser day : all(win[0], JDateChooser.class)) {
				day.setDate(new Date());
			}
			statPayment.doClick();
		});
		String where = " from document where ctime like '" + TODAY + "%' and document_type";
		// Expected total over all of today's documents in the shared database: the totals of other
		// types minus the credit note totals.
		double sales = sum("select sum(total)" + where + "<>2") - sum("select sum(total)" + where + "=2");
		assertTrue(printed("stat_payment").contains(String.format("Total: %.2f", sales)), printed("stat_payment"));

		// a refresh asked through status (as a relay job's new invoice asks) rebuilds the list on the event thread
		List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
		// Fires each time the table gets a new model and records whether that happened on the
		// event thread.
		table.addPropertyChangeListener("model", e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));
		// Setting the static status asks the window to refresh; the loop polls for up to 5 s.
		DocumentWindow.status = 1;
		for (int i = 0; i < 50 && onEventThread.isEmpty(); i++) {
			Thread.sleep(100);
		}
		// At least one rebuild happened, and none of them ran off the event thread.
		assertTrue(!onEventThread.isEmpty() && !onEventThread.contains(false), onEventThread.toString());
		SwingUtilities.invokeAndWait(() -> win[0].dispose());
	}

	static JMenuItem item(JComponent menu, String key) {
		// A JMenu keeps its items in its popup, hence getMenuComponents; other menus give their
		// own children. Items are matched by the translated label of key, and null is returned
		// when none matches.
		Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
		for (Component item : items) {
			if (item instanceof JMenuItem && SysTools.getLang(key).equals(((JMenuItem) item).getText())) {
				return (JMenuItem) item;
			}
		}
		return null;
	}

	static <T extends Component> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first; a matching component is not searched further, so same-type components
		// nested inside it are not listed.
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	static <T extends Component> T find(Component c, Class<T> type) {
		// The first match in depth-first order, or null.
		List<T> found = all(c, type);
		return found.isEmpty() ? null : found.get(0);
	}
}
