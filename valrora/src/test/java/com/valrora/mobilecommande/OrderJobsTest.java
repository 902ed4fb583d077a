/*
 * Sends order print jobs through DocumentProcessor.processDocument with stub back office, order
 * receiver, mail server and relay. It then checks the results: the report the preview saves as a
 * .jrprint beside its layout, PDF and Excel exports, the posted order output, invoice and credit
 * note rows and the order CSV. It also checks cached orders reprinted from the tray menu and jobs
 * pushed over the relay. All state is static and set up once: settings in a temp work folder,
 * sign-in, default settings and extracted layouts. Printing, posting and file writing finish in
 * the background, so tests poll with waitFor.
 */
package com.valrora.mobilecommande;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMultipart;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.valrora.mcpservice.network.client.PrintJobHandler;
import com.valrora.mcpservice.network.client.PrinterClient;
import com.valrora.mcpservice.network.client.PrinterClientListener;
import com.valrora.mcpservice.network.client.PrinterId;
import com.valrora.mobilecommande.data.CompanyInformation;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.gui.SystemTrayMenu;
import com.valrora.network.http.HttpRequester;
import com.valrora.simpleinvoice.tools.InvoiceMailSenderOperator;
import com.valrora.stubs.BackOffice;
import com.valrora.stubs.OrderReceiver;
import com.valrora.stubs.OrderRoutes;
import com.valrora.stubs.Relay;
import com.valrora.tools.ForestAddressSource;

import io.netty.channel.nio.NioEventLoopGroup;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.util.JRLoader;

/** The order jobs of a relay print job, run through DocumentProcessor.processDocument against the stand-ins. */
class OrderJobsTest {

	@TempDir
	static Path wf;
	static BackOffice backOffice;
	static OrderReceiver receiver;
	static GreenMail mail;

	@BeforeAll
	static void start() throws Exception {
		backOffice = new BackOffice(0, BackOffice.loadData());
		backOffice.start();
		receiver = new OrderReceiver(backOffice);
		// A dynamic port and no authentication, in line with sendmail_auth=false in the settings
		// below.
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		Files.createDirectories(wf.resolve("data"));
		Files.createDirectories(wf.resolve("tmp"));
		Files.writeString(wf.resolve("data/user_settings.properties"), "api_url=http://127.0.0.1:" + backOffice.getPort() + "/index.php\n"
				+ "sendmail_smtp=127.0.0.1\nsendmail_port=" + mail.getSmtp().getPort() + "\nsendmail_auth=false\nsendmail_starttls=false\n"
				+ "sendmail_username=shop@demo.example\n");
		// as the program starts: settings, sign-in, default settings with the company, layouts and data templates
		SysTools.currentWorkingFolder = wf.toString();
		// Both folder fields point at the same temp folder before Starter's layout extraction is
		// invoked below.
		Starter.workFolderPath = wf.toString();
		SysTools.loadSettings();
		RemoteApi.getInstance().switchToGoodHost();
		assertTrue(RemoteApi.getInstance().login("demo", "admin", "demo123"));
		SysTools.loadDefaultSettings(false);
		// extractReportLayout is not public, so it is reached by reflection, and invoke(null)
		// works only because it is static.
		Method extract = Starter.class.getDeclaredMethod("extractReportLayout");
		extract.setAccessible(true);
		extract.invoke(null);
	}

	@AfterAll
	static void stop() {
		backOffice.stop();
		mail.stop();
	}

	@BeforeEach
	void closePreviews() {
		// Disposes every window, previews of earlier jobs included, and deletes each .jrprint.
		// previewText can then only read a report filled by the current job.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		for (File f : wf.resolve("report").toFile().listFiles((d, name) -> name.endsWith(".jrprint"))) {
			f.delete();
		}
	}

	static JSONObject job(String docSn, String printType) throws Exception {
		// Each call parses a fresh copy of the template order, so edits a test makes to one job
		// never reach another. id and doc_sn both get docSn.
		JSONObject job = new JSONObject(new String(BackOffice.class.getResourceAsStream("jobs/order.json").readAllBytes(), StandardCharsets.UTF_8));
		job.getJSONObject("info").put("id", docSn).put("doc_sn", docSn).put("print_type", printType);
		return job;
	}

	static <T> T waitFor(Callable<T> what) throws Exception {
		// Up to 200 tries, 100 ms apart, about 20 s in all. Null, Boolean.FALSE and any exception
		// all count as not ready, so the callable may fail while a file is still missing or half
		// written.
		for (int i = 0; i < 200; i++) {
			try {
				T t = what.call();
				if (t != null && !Boolean.FALSE.equals(t)) {
					return t;
				}
			} catch (Exception e) {
				// not there yet
			}
			Thread.sleep(100);
		}
		throw new AssertionError("waited 20 s in vain");
	}

	/** the text of the report the preview filled from report/<layout>.jasper */
	static String previewText(String layout) throws Exception {
		// The report sits beside its layout, so report/x.jasper is read as report/x.jrprint.
		// Loading is retried until the file exists and parses.
		JasperPrint print = waitFor(() -> (JasperPrint) JRLoader.loadObject(wf.resolve(layout.replace(".jasper", ".jrprint")).toFile()));
		StringBuilder text = new StringBuilder();
		// Only text elements are kept, one per line, in page and element order. Assertions that
		// match values between newlines rely on this.
		for (JRPrintPage page : print.getPages()) {
			for (JRPrintElement e : page.getElements()) {
				if (e instanceof JRPrintText) {
					text.append(((JRPrintText) e).getFullText()).append('\n');
				}
			}
		}
		return text.toString();
	}

	@Test
	void orderIsPrintedAndEachOutputOptionRuns() throws Exception {
		Path pdf = Files.createDirectories(wf.resolve("pdf"));
		Path xls = Files.createDirectories(wf.resolve("xls"));
		SysTools.setSetting("document_pdf_path", pdf.toString());
		SysTools.setSetting("document_excel_path", xls.toString());
		// exchange rates and the order output are options of Turkish shops
		SysTools.setSetting("bliv_comp_country", "TR");
		SysTools.setSetting("exchange_rate_url", "http://127.0.0.1:" + backOffice.getPort() + "/index.php/exchange/latest");
		SysTools.setSetting("output_url_value", "http://127.0.0.1:" + backOffice.getPort() + "/orders");
		SysTools.setSetting("output_key_value", "out-key");
		// Only the path is compared, because the host and port come from the stub's free port.
		assertEquals("/orders", ForestAddressSource.getInstanceOutputOrder().getPath());
		try {
			Order order = new DocumentProcessor().processDocument(job("24060001", "1"));
			// 276.75 is 225.00 of items plus 51.75 VAT, the same figures the posted order must
			// carry.
			assertEquals("276.75", order.getTotalWithVat());

			// printed with the default order layout to the preview (the default printer setting)
			String text = previewText(SysTools.getSetting("print_document_layout"));
			assertTrue(text.contains("Order 24060001"), text);
			assertTrue(text.contains("Anna Keane") && text.contains("JN-200") && text.contains("144.00"), text);
			assertTrue(text.contains("Total: 276.75 EUR"), text);
			JSONObject rates = backOffice.getData().getJSONObject("exchange_rates").getJSONObject("rates");
			// The expected TRY value is the EUR total times the back office's TRY rate, rounded to
			// four decimals by multiplying by 10000, rounding and dividing by 10000.0.
			assertTrue(text.contains("Exchange: {EUR=276.75, TRY=" + Math.round(276.75 * rates.getDouble("TRY") * 10000) / 10000.0 + ", USD="), text);

			// ISO-8859-1 maps each byte to one char, so the binary PDF reads without decoding
			// errors and its %PDF header can be checked.
			assertTrue(Files.readString(pdf.resolve("24060001.pdf"), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
			try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(xls.resolve("24060001.xls").toFile()))) {
				assertEquals("24060001", wb.getSheet("24060001").getRow(1).getCell(0).getStringCellValue());
				assertEquals("Anna Keane", wb.getSheet("24060001").getRow(1).getCell(4).getStringCellValue());
			}

			// The order output is posted in the background. getJSONObject(0) throws until the
			// receiver holds a post, which waitFor counts as not ready.
			JSONObject posted = waitFor(() -> receiver.getReceived().getJSONObject(0));
			assertEquals("out-key", posted.getString("key"));
			assertEquals("42", posted.getString("shopId"));
			assertEquals(24060001L, posted.getJSONObject("order").getLong("orderId"));
			assertEquals(225.0, posted.getJSONObject("order").getDouble("totalProductsBeforeTax"), 0.001);
			assertEquals(51.75, posted.getJSONObject("order").getDouble("totalProductsTax"), 0.001);
			assertEquals(3, posted.getJSONObject("order").getJSONArray("orderItems").length());
		} finally {
			// Reset in finally so later tests, which share the static settings, neither export to
			// Excel nor post order output again.
			SysTools.setSetting("bliv_comp_country", "IE");
			SysTools.setSetting("document_excel_path", "");
		}

		// the Italian option mails the exported PDF to the customer's invoice address through the mail settings
		InvoiceMailSenderOperator.getInstance().send("accounts@keane.example", "Order N.24060001", "Send by MC App",
				new String[] { pdf.resolve("24060001.pdf").toString() });
		// The PDF path is cleared only after the mail, which attaches the PDF exported above.
		SysTools.setSetting("document_pdf_path", "");
		assertEquals(1, mail.getReceivedMessages().length);
		assertEquals("Order N.24060001", mail.getReceivedMessages()[0].getSubject());
		assertEquals("accounts@keane.example", mail.getReceivedMessages()[0].getAllRecipients()[0].toString());
		// Body part 1 carries the attachment, and its file name must be that of the exported PDF.
		assertEquals("24060001.pdf", ((MimeMultipart) mail.getReceivedMessages()[0].getContent()).getBodyPart(1).getFileName());

		// a customer with no first name
		JSONObject noFirstName = job("24060012", "1");
		// Without first_name the job must still process, with the same total.
		noFirstName.getJSONObject("info").getJSONObject("customer").remove("first_name");
		assertEquals("276.75", new DocumentProcessor().processDocument(noFirstName).getTotalWithVat());
	}

	@Test
	void invoiceJobStoresAndPrintsTheInvoiceOrTheCreditNoteAndWritesTheCsv() throws Exception {
		// The current number is the one the invoice gets, and afterwards the setting must be one
		// higher.
		int number = Integer.parseInt(SysTools.getSetting("last_invoice_number"));
		new DocumentProcessor().processDocument(job("24060002", "3"));
		String text = previewText(SysTools.getSetting("print_invoice_layout"));
		assertTrue(text.contains("Invoice " + number) && text.contains("Keane Boutique") && text.contains("JN-200"), text);
		assertTrue(text.contains("Total: 276.75"), text);
		// The subquery counts the stored items of the document row for order 24060002. Type 1 is
		// expected here, and type 2 for the credit note below.
		ResultSet rs = SysTools.getDB().runQuery("select document_type, document_number, total, "
				+ "(select count(*) from document_items i where i.document_id = d.id) from document d where order_id = 24060002");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertEquals(number, rs.getInt(2));
		assertEquals(276.75, rs.getDouble(3), 0.001);
		assertTrue(rs.getInt(4) > 0);
		assertEquals(String.valueOf(number + 1), SysTools.getSetting("last_invoice_number"));
		// the order CSV: the template's 39 columns, one line per reference with the pieces per size
		List<String> csv = waitFor(() -> Files.readAllLines(wf.resolve("tmp/Anna Keane24060002.csv")).size() == 3 ? Files.readAllLines(wf.resolve("tmp/Anna Keane24060002.csv")) : null);
		assertEquals(39, csv.get(0).split(";").length);
		assertTrue(csv.get(0).startsWith("LINE;REFERENCE;DESIGNATION;COLOR;QUANTITY;PRICE;DISCOUNT;VAT;UNIT;S;M;L;XL"), csv.get(0));
		// Columns 1 to 12 (REFERENCE to XL) with empty cells dropped. The last four values are the
		// S, M, L and XL pieces, e.g. all 12 pieces of JN-200 are in L.
		assertEquals(List.of("JN-200", "12.00", "12.00", "0", "0", "12", "0"), List.of(csv.get(1).split(";")).subList(1, 13).stream()
				.filter(c -> !c.isEmpty()).toList());
		assertEquals(List.of("TS-100", "18.00", "4.50", "12", "6", "0", "0"), List.of(csv.get(2).split(";")).subList(1, 13).stream()
				.filter(c -> !c.isEmpty()).toList());

		// returned goods (negative quantities) make a credit note
		closePreviews();
		int creditNote = Integer.parseInt(SysTools.getSetting("last_credit_note_number"));
		JSONObject refund = job("24060003", "3");
		// Negating the totals and each line's quantity and subtotal turns the same order into a
		// return.
		refund.getJSONObject("info").put("total_quantity", "-30").put("total_price", "-225.00").put("total_vat", "-51.75");
		for (Object item : refund.getJSONObject("info").getJSONArray("goods_info")) {
			((JSONObject) item).put("quantity", "-" + ((JSONObject) item).getString("quantity")).put("subtotal", "-" + ((JSONObject) item).getString("subtotal"));
		}
		new DocumentProcessor().processDocument(refund);
		text = previewText(SysTools.getSetting("print_credit_note_layout"));
		// The credit note prints its total as Total: 276.75; a printed -276.75 would not match.
		assertTrue(text.contains("Credit note " + creditNote) && text.contains("Total: 276.75"), text);
		rs = SysTools.getDB().runQuery("select document_type from document where order_id = 24060003");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
	}

	/** the amount printed after label, e.g. "Total excl. VAT: " */
	static double amount(String text, String label) {
		// Pattern.quote keeps the label's '.' and '%' literal. The amount is an optional minus,
		// digits and exactly two decimals, and the first match counts.
		Matcher m = Pattern.compile(Pattern.quote(label) + "(-?[0-9]+\\.[0-9]{2})").matcher(text);
		assertTrue(m.find(), label + " in " + text);
		return Double.parseDouble(m.group(1));
	}

	@Test
	void itemDiscountOrderDiscountAndShippingAddUpOnTheOrderAndOnItsInvoice() throws Exception {
		// JN-200 at 12.00 after 20% off 15.00: items 54 + 27 + 144 = 225.00, 10% off the order, 12.50 of taxable shipping
		JSONObject job = job("24060010", "1");
		// The totals are set by hand to agree: 225.00 less 10% is 202.50, plus 12.50 shipping
		// gives 215.00, and 49.45 is 23% of 215.00, the same rate as 51.75 on 225.00. Item 2 is
		// JN-200.
		job.getJSONObject("info").put("sale", "10%").put("shipping_price", "12.50").put("total_price", "215.00").put("taxable_price", "215.00")
				.put("total_vat", "49.45").getJSONArray("goods_info").getJSONObject(2).put("sale", "20").put("pre_price", "15.00");
		String defaultLayout = SysTools.getSetting("print_document_layout");
		try {
			// The same job prints with the default layout and with model_2, after closePreviews
			// each time, so each layout's report is checked on its own.
			for (String layout : new String[] { defaultLayout, "report/model_2.jasper" }) {
				SysTools.setSetting("print_document_layout", layout);
				closePreviews();
				new DocumentProcessor().processDocument(job);
				String text = previewText(layout);
				assertTrue(text.contains("54.00") && text.contains("27.00") && text.contains("144.00") && text.contains("20%"), text);
				assertEquals(54 + 27 + 144, amount(text, "Items total: "), 0.001);
				// The discount is printed negative for the sum to hold: 225.00 + (-22.50) + 12.50
				// = 215.00.
				assertEquals(amount(text, "Total excl. VAT: "), amount(text, "Items total: ") + amount(text, "Order discount 10.00%: ")
						+ amount(text, "Shipping cost: "), 0.001);
				assertEquals(215.00, amount(text, "Total excl. VAT: "), 0.001);
			}
		} finally {
			// Restored in finally so other tests print with the default layout.
			SysTools.setSetting("print_document_layout", defaultLayout);
		}

		// the invoice made from it: JN-200 at its price before the discount, 20% off on its line
		closePreviews();
		// The same edited job reused as a new invoice: new id and doc_sn, and print_type 3 as in
		// the invoice test.
		job.getJSONObject("info").put("id", "24060011").put("doc_sn", "24060011").put("print_type", "3");
		new DocumentProcessor().processDocument(job);
		String text = previewText(SysTools.getSetting("print_invoice_layout"));
		// JN-200 appears at its pre-discount 15.00 with 20% and a line total of 144.00 (12 x
		// 12.00). The newlines require each value to be its own text element.
		assertTrue(text.contains("JN-200\n") && text.contains("\n15.00\n20%\n144.00\n"), text);
		assertEquals(225.00, amount(text, "Items total: "), 0.001);
		assertEquals(amount(text, "Total excl. VAT: "), amount(text, "Items total: ") + amount(text, "Discount 10.00%: ")
				+ amount(text, "Shipping cost: "), 0.001);
		assertEquals(215.00, amount(text, "Total excl. VAT: "), 0.001);
		// 264.45 is 215.00 plus 49.45 VAT.
		assertTrue(text.contains("Total: 264.45"), text);
	}

	@Test
	void cachedOrdersSurviveARestartAndTheMenuReprintsThem() throws Exception {
		new DocumentProcessor().processDocument(job("24060004", "1"));
		// Waiting for the preview makes sure the order was processed and cached before the restart
		// below.
		previewText(SysTools.getSetting("print_document_layout"));
		closePreviews();

		// the next start reads data/cache.data and lists the orders in the reprint submenu
		DocumentProcessor restarted = new DocumentProcessor();
		SystemTrayMenu menu = new SystemTrayMenu();
		menu.reloadLatestOrder(restarted.getOrderCache());
		MenuItem entry = null;
		// Looks for the submenu labelled menu_print_order in the current language, then for the
		// entry that starts with the order number and its total.
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i) instanceof Menu && menu.getItem(i).getLabel().equals(SysTools.getLang("menu_print_order"))) {
				Menu reprint = (Menu) menu.getItem(i);
				for (int j = 0; j < reprint.getItemCount(); j++) {
					if (reprint.getItem(j).getLabel().startsWith("24060004 - 276.75")) {
						entry = reprint.getItem(j);
					}
				}
			}
		}
		assertNotNull(entry);
		// Calling each listener by hand stands in for a click. The reprint must produce a new
		// preview of the order.
		for (ActionListener l : entry.getActionListeners()) {
			l.actionPerformed(new ActionEvent(entry, ActionEvent.ACTION_PERFORMED, entry.getLabel()));
		}
		assertTrue(previewText(SysTools.getSetting("print_document_layout")).contains("Order 24060004"));
	}

	@Test
	void relayPushesEachJobToTheShopAndRecordsTheDoneMessages() throws Exception {
		Relay relay = new Relay(0);
		OrderRoutes.register(backOffice, relay);
		NioEventLoopGroup group = new NioEventLoopGroup(1);
		SysTools.mcGeneration = 1;
		try {
			// what McDaemon does: register with the company's ids and the key, process each job, say it is done
			CompanyInformation company = RemoteApi.getInstance().getCompanyInformation();
			DocumentProcessor documentProcessor = new DocumentProcessor();
			PrinterClient client = new PrinterClient(relay.getPort(0), "127.0.0.1",
					new PrinterId(company.getUserId(), company.getShopId(), company.getPrinterType(), RemoteApi.getInstance().getKey().getKey()));
			client.addListener(new PrinterClientListener() {
				public void printJobComing(PrintJobHandler job) {
					// The job is processed first and only then reported done, so done messages
					// follow the printing.
					documentProcessor.processDocument(new JSONObject(job.getPrintJob()));
					job.printJobDoneNotification();
				}

				public void connectionInactive() {
				}

				public void connectionActive() {
				}
			});
			client.connect(group);
			// Jobs are posted only once the relay counts one client for the shop, so that no push
			// goes out before the client is registered.
			waitFor(() -> relay.clients(company.getShopId()) == 1);

			// a phone's orders reach the back office, which pushes them through the relay; the second one while the first prints
			JSONObject bad = job("24060007", "1");
			// Without doc_sn the back office drops this job, as checked at the end.
			bad.getJSONObject("info").remove("doc_sn");
			List<Integer> jobIds = new ArrayList<>();
			for (JSONObject job : new JSONObject[] { job("24060005", "1"), job("24060006", "1"), bad }) {
				Map<String, String> form = new HashMap<>();
				form.put("key", RemoteApi.getInstance().getKey().getKey());
				form.put("job", job.toString());
				// Each post returns its job id. These ids, in posting order, are what the relay
				// must record as done.
				jobIds.add(new JSONObject(new HttpRequester().sendPost(RemoteApi.getInstance().getURL() + "/order/print", form).getContent()).getInt("job_id"));
			}
			// All three jobs, the dropped one included, must be reported done, in posting order.
			assertEquals(jobIds, waitFor(() -> relay.getDone().size() == 3 ? relay.getDone() : null));
			// The last two cached orders are the two good ones in push order; the dropped job adds
			// none.
			assertEquals(List.of("24060005", "24060006"), documentProcessor.getOrderCache().subList(documentProcessor.getOrderCache().size() - 2,
					documentProcessor.getOrderCache().size()).stream().map(Order::getDocSn).toList());
			// each printed order is marked at the back office; the job without a number is dropped there
			JSONArray orders = backOffice.getData().getJSONArray("orders");
			for (String docSn : new String[] { "24060005", "24060006" }) {
				// The back office may mark an order after the done message, so each order's
				// printed array is awaited and must hold just doc.
				assertEquals(List.of("doc"), waitFor(() -> find(orders, docSn).getJSONArray("printed")).toList());
			}
			assertNull(find(orders, "24060007"));
		} finally {
			// Restored in finally, together with shutting the event loop and the relay, so a
			// failure leaves no client running.
			SysTools.mcGeneration = 0;
			group.shutdownGracefully().sync();
			relay.stop();
		}
	}

	/**
	 * A linear search by id that returns null when no order has it, which the check on the dropped
	 * job relies on.
	 */
	static JSONObject find(JSONArray orders, String id) {
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("id").equals(id)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}
}
