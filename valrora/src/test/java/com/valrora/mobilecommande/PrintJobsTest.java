/*
 * Runs the print jobs other than plain orders and invoices through one DocumentProcessor and
 * checks what each produces: the text of the report the preview fills, database rows, an Excel
 * file, a QR image, posts to the back office, tray messages and dialogs. signIn adds three routes
 * to a BackOffice server, writes settings that put every printer on preview, signs in and builds
 * the processor that all tests share along with the printed list and SysTools settings. Each test
 * compiles the layouts it needs into report/, and waitFor polls because jobs print on timers and
 * threads.
 */
package com.valrora.mobilecommande;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.gui.LoginDialog;
import com.valrora.stubs.BackOffice;

import java.awt.Component;
import java.awt.Container;
import java.awt.TrayIcon;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The print jobs that DocumentProcessor dispatches besides orders and invoices, each from the job JSON
 * the relay stand-in pushes (stubs' jobs/*.json) to the report the preview fills (report/<layout>.jrprint)
 * or the file written.
 */
class PrintJobsTest {

	@TempDir
	static File wf;
	static BackOffice backOffice;
	/**
	 * A Mockito mock, so displayMessage calls can be verified without a real tray icon.
	 */
	static TrayIcon tray = mock(TrayIcon.class);
	/**
	 * Built once in signIn after the sign-in; every test sends its jobs through this instance.
	 */
	static DocumentProcessor processor;
	/** forms posted to /order/set_printed */
	static final List<Map<String, String>> printed = new ArrayList<>();
	/** the back office's orders for the export job: one in the job's dates, one before */
	static final JSONArray orders = new JSONArray("[{id: '71', doc_sn: '20261201', ctime: 1796119200, total_price: 369.5, total_vat: 84.99, remark: 'back door',"
			+ " customer: {name: 'Cafe Liffey', city: 'Dublin', zip: 'D01 K2F3', country: 'Ireland', address: '4 Quay Road'}, payment_list: [{payment_name: 'Card'}], pay_name: 'Card',"
			+ " goods_info: [{item_ref: 'JK-2040', color: 'Navy M', category: 'Jackets', quantity: 6, price: 44.95, num_per_pack: '1'},"
			+ " {item_ref: 'SC-118', color: 'Red', category: 'Scarves', quantity: 2, price: 9.98, num_per_pack: '5'}]},"
			+ " {id: '70', doc_sn: '20261001', ctime: 1790000000}]");

	@BeforeAll
	static void signIn() throws Exception {
		backOffice = new BackOffice(0, BackOffice.loadData());
		// Records each form so tests can look for a doc_sn and type; the answer is an empty JSON
		// object.
		backOffice.route("/order/set_printed", form -> {
			printed.add(form);
			return new JSONObject();
		});
		// Each order's day is compared as a string with start_date and end_date, both bounds
		// inclusive, and only id and doc_sn are listed; the details come from /order/detail.
		backOffice.route("/order/list", form -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < orders.length(); i++) {
				String day = SysTools.sdfyyyymmdd.format(orders.getJSONObject(i).getLong("ctime") * 1000);
				if (day.compareTo(form.get("start_date")) >= 0 && day.compareTo(form.get("end_date")) <= 0) {
					list.put(new JSONObject().put("id", orders.getJSONObject(i).get("id")).put("doc_sn", orders.getJSONObject(i).get("doc_sn")));
				}
			}
			return new JSONObject().put("list", list);
		});
		// Answers the whole order under result; an unknown id throws instead of answering.
		backOffice.route("/order/detail", form -> {
			for (int i = 0; i < orders.length(); i++) {
				if (orders.getJSONObject(i).getString("id").equals(form.get("id"))) {
					return new JSONObject().put("result", orders.getJSONObject(i));
				}
			}
			throw new IllegalArgumentException("no order " + form.get("id"));
		});
		backOffice.start();
		// data, tmp and report must exist before settings load and before jobs write exports and
		// reports.
		for (String folder : new String[] { "data", "tmp", "report" }) {
			new File(wf, folder).mkdirs();
		}
		// every printer on preview ("0"), as the options windows store it
		Files.writeString(new File(wf, "data/user_settings.properties").toPath(), String.join("\n",
				"api_url=http://127.0.0.1:" + backOffice.getPort() + "/index.php", "mc_generation=1", "preparation_siren=false",
				"printer_name=0", "label_printer=0", "invoice_printer=0", "warehouse_printer_name=0", "bliv_printer_name=0",
				"transfer_printer_name=0", "logistic_printer_name=0", "tmp_setting_last_barcode_layout_used=barcodelabel.jasper"));
		// The work folder is set before loadSettings so the settings are read from it.
		SysTools.currentWorkingFolder = wf.getPath();
		SysTools.loadSettings();
		// Set on SysTools directly after loading as well as in the settings file.
		SysTools.mcGeneration = 1;
		// The tray mock is installed before any job runs, so error messages reach it.
		SysTools.setTrayIcon(tray);
		RemoteApi.getInstance().switchToGoodHost();
		assertTrue(RemoteApi.getInstance().login("demo", "admin", "demo123"));
		processor = new DocumentProcessor();
	}

	@AfterAll
	static void stop() {
		backOffice.stop();
	}

	/**
	 * Disposes the previews and dialogs after each test, since the barcode test counts viewer
	 * windows and the error test searches the open windows.
	 */
	@AfterEach
	void closeWindows() {
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	@Test
	void inventoryListsEachCountedItem() throws Exception {
		String text = run(job("inventory"), "inventory");
		assertTrue(text.contains("Inventory INV-2026-031\nDemo Shop Ltd - Demo Shop Dublin"), text);
		// Each item row ends with two counts: JK-2040 goes from 12 to 14 and SC-118 from 20 to 17,
		// matching the gain of 2 and the loss of 3 pcs below.
		assertTrue(text.contains("JK-2040\nJackets\nNavy M\n5391234500012\n12\n14\nSC-118\nScarves\nRed\n5391234500029\n20\n17\n"), text);
		assertTrue(text.contains("SKU: 2\nGain: 2.00 pcs, value 39.80\nLoss: 3.00 pcs, value 44.85"), text);
	}

	@Test
	void barcodeLabelsEachAfterItsSeparator() throws Exception {
		// Compiled here because this test doesn't go through run().
		compile("barcodelabel", "barcode_separator_layout");
		processor.processDocument(job("barcode"));
		// labels run on a timer: separator + label for each of the two items, each in its own preview
		waitFor(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JasperViewer && w.isDisplayable()).count() == 4 ? "" : null);
		// Every label overwrites the same .jrprint, so filled waits until it holds SC-118, the
		// second item, rather than the first one.
		JasperPrint label = filled("barcodelabel", "SC-118");
		assertTrue(text(label).contains("Red \n") && text(label).contains("5391234500029\n") && text(label).contains("19.90\n"), text(label));
		assertTrue(label.getPages().get(0).getElements().stream().anyMatch(e -> e instanceof JRPrintImage), "barcode image");
		assertEquals("- - - NEXT ITEM - - -\nSC-118\nRed \nWool scarf\n\n", text(filled("barcode_separator_layout", "SC-118")));
	}

	@Test
	void invoiceMergeMakesOneInvoiceOfTheOrders() throws Exception {
		// The merge job gives no Order back; the merged invoice is found in the database by osn
		// and in the set_printed posts.
		assertNull(processor.processDocument(job("invoice_merge")));
		// The join counts the invoice's lines, two for the merged orders, grouped with name and
		// total.
		ResultSet rs = SysTools.getDB().runQuery("select d.c_name, d.total, count(i.id) from document d join document_items i on i.document_id = d.id"
				+ " where d.osn = 20261211 group by d.c_name, d.total");
		assertTrue(rs.next(), "merged invoice");
		assertEquals("Liffey Catering Ltd", rs.getString(1));
		assertEquals(454.48, rs.getDouble(2), 0.01);
		assertEquals(2, rs.getInt(3));
		assertTrue(printed.stream().anyMatch(f -> "20261212".equals(f.get("doc_sn")) && "invoice".equals(f.get("type"))), printed.toString());
	}

	@Test
	void paymentReceipt() throws Exception {
		String text = run(job("payment_receipt"), "payment_receipt_cust");
		assertTrue(text.contains("Cafe Liffey\n4 Quay Road\nD01 K2F3 Dublin\nIreland\nOperator: Mary Byrne"), text);
		assertTrue(text.contains("10489\n01-12-2026\n120.50\n22.53\n70.50\n"), text);
		assertTrue(text.contains("Cash\t100.00\nCard\t220.50") && text.contains("Total debt: 50.00"), text);
	}

	@Test
	void customerStatement() throws Exception {
		String text = run(job("statement"), "statement_payment_cust");
		assertTrue(text.contains("Statement - Demo Shop Dublin"), text);
		assertTrue(text.contains("From 01-11-2026 to 01-12-2026, previous debt 80.00"), text);
		assertTrue(text.contains("15-11-2026\nP-771\nPayment Card (terminal 2)\n200.00\n130.00\n"), text);
		assertTrue(text.contains("Orders: 370.50\nPayments: 320.50\nDebt now: 130.00"), text);
	}

	@Test
	void paymentStatementPrintsStatementWithBillElseReceipt() throws Exception {
		JSONObject statement = job("statement");
		// With print_type 15 the layout is chosen from the job's content: the statement job fills
		// the statement layout, the receipt job the receipt layout.
		statement.getJSONObject("info").put("print_type", "15");
		assertTrue(run(statement, "statement_payment_cust").contains("Statement - Demo Shop Dublin"));
		JSONObject receipt = job("payment_receipt");
		receipt.getJSONObject("info").put("print_type", "15");
		assertTrue(run(receipt, "payment_receipt_cust").contains("Payment receipt"));
	}

	@Test
	void cashJournalSumsThePayments() throws Exception {
		String text = run(job("journal"), "journalcaisse");
		assertTrue(text.contains("Cash journal") && text.contains("2026-12-01") && text.contains("Orders: 14"), text);
		// 310.40 + 1,185.60 + 25.00 = 1,521.00, and 284.41 is the VAT inside that total at 23 %:
		// 1521 × 23 / 123.
		assertTrue(text.contains("Cash\n310.40\n") && text.contains("Card\n1,185.60\n") && text.contains("Voucher\n25.00\n"), text);
		// the total is summed again from paid_list (the job's price_total is 0); VAT at the shop's 23 %
		assertTrue(text.contains("1,521.00") && text.contains("284.41"), text);
	}

	@Test
	void logisticLabel() throws Exception {
		String text = run(job("logistic_label"), "LOGISTIC_LABEL_A6");
		assertTrue(text.contains("Demo Shop Ltd (shop 42)\n12 Harbour Street\nD02 X285 Dublin\nIreland"), text);
		assertTrue(text.contains("Cafe Liffey\nSean Walsh\n4 Quay Road\nD01 K2F3 Dublin\nIreland (IE)\n+353 87 555 0199"), text);
		assertTrue(text.contains("Order 10489\nLiffey Catering Ltd\nParcels: 2    Weight: 3.25 kg\nCarrier: An Post"), text);
	}

	@Test
	void invitation() throws Exception {
		String text = run(job("invitation"), "invitation");
		assertTrue(text.contains("Demo Shop Ltd\nInvitation\nDownload the app at\nshop.demo.example/app\nand sign up with the code\nK7Q-29XD"), text);
	}

	@Test
	void ordersExportToExcel() throws Exception {
		processor.processDocument(job("orders_export"));
		// The export's file name isn't known in advance, so tmp/ is polled until exactly one
		// orders_ file is there.
		File xls = waitFor(() -> {
			File[] files = new File(wf, "tmp").listFiles((d, n) -> n.startsWith("orders_"));
			return files.length == 1 ? files[0] : null;
		});
		// The bytes are read into memory and reparsed until the workbook opens and has an orders
		// sheet, since the file may still be being written.
		Sheet sheet = waitFor(() -> new HSSFWorkbook(new ByteArrayInputStream(Files.readAllBytes(xls.toPath()))).getSheet("orders"));
		// header, a blank row per order, a row per item: only the order in the job's dates
		assertEquals(3, sheet.getLastRowNum());
		assertEquals("20261201", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals(369.5, sheet.getRow(2).getCell(1).getNumericCellValue());
		assertEquals("JK-2040", sheet.getRow(2).getCell(11).getStringCellValue());
		assertEquals("SC-118", sheet.getRow(3).getCell(11).getStringCellValue());
		// Column 16 holds num_per_pack as text, "5" for SC-118.
		assertEquals("5", sheet.getRow(3).getCell(16).getStringCellValue());
	}

	@Test
	void transferDocumentWithItsQrCode() throws Exception {
		String text = run(job("transfer"), "transfer");
		assertTrue(text.contains("Transfer TR-0087\nDemo Shop Ltd\nFrom Demo Shop Dublin to Demo Shop Cork\n"), text);
		assertTrue(text.contains("SC-118\nWool scarf\nRed\n\n5\n2\n"), text);
		assertTrue(text.contains("Total: 8 packs, 16 pcs"), text);
		// Takes the first qr_ image in tmp/ and decodes it with ZXing to compare the encoded text.
		File qr = new File(wf, "tmp").listFiles((d, n) -> n.startsWith("qr_"))[0];
		assertEquals("TR-0087-7F3K", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(qr))))).getText());
	}

	@Test
	void warehousePreparation() throws Exception {
		String text = run(order("5"), "warehouse_preparation");
		assertTrue(text.contains("Preparation 20261201"), text);
		assertTrue(text.contains("A-03\nJK-2040\nQuilted jacket\nNavy M\nJackets\n1\n6\nB-11\nSC-118\n"), text);
		// The distribution mark is posted separately from the print, so the set_printed forms are
		// polled for it.
		waitFor(() -> printed.stream().filter(f -> "20261201".equals(f.get("doc_sn")) && "distribution".equals(f.get("type"))).findFirst().orElse(null));
	}

	/** delivery note (7), purchase document (9, as 18), expedition document (10): the order in its type's layout; "/" stands for a new line */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"7|delivery|Delivery note 20261201/Demo Shop Ltd|Deliver to:/Cafe Liffey/4 Quay Road/D01 K2F3 Dublin/|SC-118/Wool scarf/Red/5/2/Total quantity: 8",
			"9|purchase|Purchase 20261201/Demo Shop Ltd|JK-2040/Navy M/Jackets/1/6/44.95/269.70/|Total quantity: 8/Total: 369.50 EUR",
			"10|expedition|Expedition 20261201/Demo Shop Ltd|JK-2040/Navy M/6/2/4/SC-118/Red/2/0/2/|Total quantity: 8" })
	void orderDocument(String printType, String layout, String title, String rows, String totals) throws Exception {
		// '/' in each part becomes a newline, so each part must appear as a run of consecutive
		// text elements.
		String text = run(order(printType), layout);
		for (String part : new String[] { title, rows, totals }) {
			assertTrue(text.contains(part.replace('/', '\n')), text);
		}
	}

	@Test
	void errorCodesOfTheBackOffice() throws Exception {
		// 9998: the back office can't give the job, the tray says so
		assertNull(processor.processDocument(new JSONObject("{err: 9998, info: {}}")));
		// Mockito checks the tray got the error message built from the language strings.
		verify(tray).displayMessage(SysTools.getLang("err_hapen"), SysTools.getLang("err_9998"), TrayIcon.MessageType.INFO);

		// 6011: the key is refused: a message, then the sign-in dialog; signing in again stores a new key
		String refusedKey = RemoteApi.getInstance().getKey().getKey();
		// processDocument blocks while the dialogs are open, so it runs on its own thread in a
		// FutureTask and the test drives the dialogs.
		FutureTask<Order> job = new FutureTask<>(() -> processor.processDocument(new JSONObject("{err: 6011, info: {}}")));
		new Thread(job).start();
		JOptionPane message = waitFor(() -> find(Window.getWindows(), JOptionPane.class, p -> true));
		assertEquals(SysTools.getLang("key_invalide"), message.getMessage());
		// Swing components are touched on the event thread through invokeAndWait; the first
		// showing button of the message is clicked.
		SwingUtilities.invokeAndWait(() -> find(new Component[] { message }, JButton.class, b -> true).doClick());
		// The sign-in dialog opens only after the message is dismissed, so it is polled for.
		LoginDialog login = waitFor(() -> (LoginDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof LoginDialog && w.isShowing()).findFirst().orElse(null));
		SwingUtilities.invokeAndWait(() -> {
			find(new Component[] { login }, JPasswordField.class, p -> true).setText("demo123");
			find(new Component[] { login }, JButton.class, b -> b.getText().equals(SysTools.getLang("login"))).doClick();
		});
		// The job ends within 10 s of the new sign-in and returns no Order.
		assertNull(job.get(10, TimeUnit.SECONDS));
		// The new sign-in must have replaced the refused key.
		assertNotEquals(refusedKey, RemoteApi.getInstance().getKey().getKey());
	}

	/** a job JSON of the relay stand-in */
	static JSONObject job(String name) throws Exception {
		// try-with-resources closes the resource stream; each call parses a fresh copy, so tests
		// can change the job freely.
		try (InputStream in = BackOffice.class.getResourceAsStream("jobs/" + name + ".json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static JSONObject order(String printType) throws Exception {
		// order_documents serves every order-based document, its print_type set per test.
		JSONObject job = job("order_documents");
		job.getJSONObject("info").put("print_type", printType);
		return job;
	}

	/** compiles the layouts to report/<name>.jasper, as Starter.extractReportLayout does */
	static void compile(String... layouts) throws Exception {
		for (String layout : layouts) {
			File jasper = new File(wf, "report/" + layout + ".jasper");
			// Each .jrxml is read from the resources beside Starter and compiled to the .jasper
			// file the processor fills.
			try (InputStream in = Starter.class.getResourceAsStream("report/" + layout + ".jrxml"); OutputStream out = new FileOutputStream(jasper)) {
				JasperCompileManager.compileReportToStream(in, out);
			}
		}
	}

	/** runs the job and gives the text of the report the preview filled with the layout */
	static String run(JSONObject job, String layout) throws Exception {
		compile(layout);
		// Deleting the previous .jrprint makes filled wait for this job's report rather than an
		// old one.
		new File(wf, "report/" + layout + ".jrprint").delete();
		processor.processDocument(job);
		// An empty having matches any loaded report; the report must have exactly one page.
		JasperPrint filled = filled(layout, "");
		assertEquals(1, filled.getPages().size());
		return text(filled);
	}

	static JasperPrint filled(String layout, String having) throws Exception {
		File file = new File(wf, "report/" + layout + ".jrprint");
		// Loading throws until the file exists and the wait goes on while the text lacks having,
		// so a report from an earlier item is skipped.
		return waitFor(() -> {
			JasperPrint jp = (JasperPrint) JRLoader.loadObject(file);
			return text(jp).contains(having) ? jp : null;
		});
	}

	/**
	 * Only the first page's text elements are read, one per line.
	 */
	static String text(JasperPrint jp) {
		StringBuilder text = new StringBuilder();
		for (JRPrintElement e : jp.getPages().get(0).getElements()) {
			if (e instanceof JRPrintText) {
				text.append(((JRPrintText) e).getFullText()).append('\n');
			}
		}
		return text.toString();
	}

	/** the first non-null answer within 15 s (jobs print on timers and threads) */
	static <T> T waitFor(Callable<T> answer) throws Exception {
		// 150 tries at 100 ms give about 15 s; only null means not yet, so conditions return "" or
		// null rather than a Boolean. The last exception becomes the cause of the failure.
		Exception last = null;
		for (int i = 0; i < 150; i++) {
			try {
				T t = answer.call();
				if (t != null) {
					return t;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no answer in time", last);
	}

	/**
	 * Depth-first search for the first showing component of the type that passes the predicate;
	 * the predicate only ever sees instances of the type, and null means none was found.
	 */
	static <T extends Component> T find(Component[] components, Class<T> type, Predicate<T> wanted) {
		for (Component c : components) {
			if (type.isInstance(c) && c.isShowing() && wanted.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find(((Container) c).getComponents(), type, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
