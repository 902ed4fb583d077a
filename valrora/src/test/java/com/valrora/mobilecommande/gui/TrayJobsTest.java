/*
 * Exercises the tray's reports and windows against a BackOffice that start() loads with four
 * orders: two today, one a day back, and one forty days back without VAT. A single signed-in work
 * folder from TrayTestWork.start serves all tests, and the journal, daily report and label layouts
 * are compiled into it once. Each report test runs the program's printing code, then reads the
 * filled page texts back through TrayTestWork.previewText, which also disposes the windows. Other
 * tests drive AskDateDialog from a helper thread, save an item through WinNewItem and inspect the
 * back office's data, and build an Excel invoice whose cells are read back with POI.
 */
package com.valrora.mobilecommande.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrora.mobilecommande.RemoteApi;
import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.Address;
import com.valrora.mobilecommande.data.CustomerBean;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.ItemResumeBean;
import com.valrora.mobilecommande.data.JournalCaisse;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.gui.report.DailySaleReportActionListener;
import com.valrora.stubs.BackOffice;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tray's reports and windows against a back-office stand-in holding the orders and items this test gives it. */
class TrayJobsTest {

	@TempDir
	static Path work;
	static BackOffice backOffice;
	/**
	 * Epoch seconds. Order times are offsets from it, so "today" and "yesterday" match on any run;
	 * Date needs it times 1000.
	 */
	static long now = Instant.now().getEpochSecond();

	@BeforeAll
	static void start() throws Exception {
		JSONObject data = BackOffice.loadData();
		// An order's paid amount is total_price plus total_vat. Today: 100+23=123 paid as 50 CASH
		// and 73 CARD, plus 40+9.2=49.2 by CARD. A day back: 200+46=246 CASH. Forty days back: 10
		// by CHEQUE, without VAT.
		data.put("orders", new JSONArray()
				.put(order(now, 100, 23, "CASH", "CASH", 50, "CARD", 73).put("goods_info", new JSONArray().put(goods("TS-100", "BLACK", 2, 6))))
				.put(order(now, 40, 9.2, "CARD").put("goods_info", new JSONArray().put(goods("TS-100", "BLACK", 1, 6)).put(goods("JK-220", "RED", 1, 4))))
				.put(order(now - 86400, 200, 46, "CASH").put("goods_info", new JSONArray()))
				.put(order(now - 40 * 86400, 10, 2.3, "CHEQUE").put("is_vat", 0).put("goods_info", new JSONArray())));
		// Writes the settings, loads them into SysTools and signs in; every later RemoteApi call
		// goes to this server.
		backOffice = TrayTestWork.start(work, data);
		// Only these three layouts are compiled, so only their reports can be previewed here.
		for (String layout : new String[] {"journalcaisse", "daily_reload_report", "barcodelabel"}) {
			TrayTestWork.layout(layout);
		}
	}

	@AfterAll
	static void stop() {
		backOffice.stop();
	}

	/** an order as the relay pushes it: paid by pay_name, or by the pos_payment pairs (name, amount) given */
	static JSONObject order(long ctime, double price, double vat, String payName, Object... posPayments) {
		JSONObject order = new JSONObject().put("ctime", ctime).put("total_price", price).put("is_vat", 1).put("total_vat", vat).put("pay_name", payName);
		for (int i = 0; i < posPayments.length; i += 2) {
			order.append("pos_payment", new JSONObject().put("payment_name", posPayments[i]).put("price", posPayments[i + 1]));
		}
		return order;
	}

	/**
	 * quantity counts packs and num_per_pack gives pieces per pack; the daily report multiplies
	 * them.
	 */
	static JSONObject goods(String ref, String color, int quantity, int perPack) {
		return new JSONObject().put("item_ref", ref).put("color", color).put("quantity", quantity).put("num_per_pack", perPack);
	}

	/**
	 * Prints the journal through the program's own code, then returns the filled report's texts
	 * one per line.
	 */
	static String journal(JSONObject summary) throws Exception {
		SysTools.printCaisseJournal(new JournalCaisse(summary));
		return TrayTestWork.previewText("journalcaisse");
	}

	@Test
	void cashJournalOfEachPeriod() throws Exception {
		// sdfyyyymmdd also formats the period line in the report, so the expected text is built
		// with it.
		String today = SysTools.sdfyyyymmdd.format(new Date(now * 1000));
		String text = journal(RemoteApi.getInstance().getShopSummary("today"));
		assertTrue(text.contains("Period: " + today + "\nOrders: 2\n"), text);
		// From the orders: CASH 50.00, CARD 73+49.2=122.20, total 172.20, VAT 23+9.2=32.20.
		assertTrue(text.contains("CASH\n50.00\n") && text.contains("CARD\n122.20\n"), text);
		assertTrue(text.contains("Total\n172.20\nof which VAT\n32.20"), text);

		text = journal(RemoteApi.getInstance().getShopSummary("yesterday"));
		// Only the order a day back: 200+46=246.00 in CASH.
		assertTrue(text.contains("Orders: 1\nPayment\nAmount\nCASH\n246.00\n"), text);

		// The order a day back falls in this month unless today is the first. The first eight
		// characters, year and month with their separator, decide that.
		boolean yesterdayThisMonth = SysTools.sdfyyyymmdd.format(new Date((now - 86400) * 1000)).startsWith(today.substring(0, 8));
		text = journal(RemoteApi.getInstance().getShopSummary("this_month"));
		// The month period starts on day 01 of the current month.
		assertTrue(text.contains("Period: " + today.substring(0, 8) + "01"), text);
		assertTrue(text.contains(yesterdayThisMonth ? "Orders: 3" : "Orders: 2"), text);

		// the period chosen in AskDateDialog, sent as the menu sends it
		Date[] period = {new Date((now - 41 * 86400) * 1000), new Date((now - 39 * 86400) * 1000)};
		text = journal(RemoteApi.getInstance().getShopSummary(SysTools.sdfyyyymmdd.format(period[0]), SysTools.sdfyyyymmdd.format(period[1])));
		assertTrue(text.contains("Orders: 1\nPayment\nAmount\nCHEQUE\n10.00\nTotal\n10.00"), text); // an order without VAT
	}

	@Test
	void choosingTheDatesTakesTypedDatesAndThisWeekRunsMondayToSunday() throws Exception {
		// The fields and list are reached by index in the content pane, so a layout change breaks
		// these casts.
		AskDateDialog dialog = new AskDateDialog(null, AskDateDialog.PERIODE);
		Container main = (Container) dialog.getContentPane().getComponent(0);
		JFormattedTextField from = (JFormattedTextField) main.getComponent(0), to = (JFormattedTextField) main.getComponent(1);
		JList<?> periods = (JList<?>) ((JScrollPane) main.getComponent(2)).getViewport().getView();
		SimpleDateFormat day = new SimpleDateFormat("dd-MM-yyyy");
		List<String> week = new ArrayList<>();
		// showDiag returns only when the dialog closes, so this thread acts on it once it is
		// showing.
		new Thread(() -> {
			try {
				while (!dialog.isShowing()) {
					Thread.sleep(20);
				}
				SwingUtilities.invokeAndWait(() -> {
					// Selecting index 2, the entry the checks below expect to be this week, and
					// sending a click fills both date fields; their texts are kept for the checks.
					periods.setSelectedIndex(2);
					periods.dispatchEvent(new MouseEvent(periods, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
					week.add(from.getText());
					week.add(to.getText());
					for (JFormattedTextField field : List.of(from, to)) { // typed over the mask, as the keyboard does
						field.setCaretPosition(0);
						// From caret 0, eight digits typed one at a time fill the day, month and
						// year of the mask.
						for (char digit : (field == from ? "01022026" : "07022026").toCharArray()) {
							field.replaceSelection(String.valueOf(digit));
						}
					}
					((JButton) ((Container) dialog.getContentPane().getComponent(1)).getComponent(1)).doClick();
				});
			} catch (Exception e) {
				// Disposing lets showDiag return, so a failure here cannot block the test.
				dialog.dispose();
			}
		}).start();
		Date[] chosen = dialog.showDiag();

		Calendar monday = Calendar.getInstance();
		monday.setTime(day.parse(week.get(0)));
		// The start of the listed week is a Monday, and the end is six days later, a Sunday.
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		monday.add(Calendar.DATE, 6);
		assertEquals(day.format(monday.getTime()), week.get(1));
		// The chosen period runs from the start of the first day to 23:59:59 of the last.
		assertEquals("01-02-2026 00:00:00|07-02-2026 23:59:59", SysTools.sdfLongDate.format(chosen[0]) + "|" + SysTools.sdfLongDate.format(chosen[1]));
	}

	@Test
	void dailySaleReportOfTodaysItemsAndPayments() throws Exception {
		// The listener is called with a null event, as the test needs no source.
		new DailySaleReportActionListener().actionPerformed(null);
		String text = TrayTestWork.previewText("daily_reload_report");
		// Today's goods: TS-100 BLACK 2+1=3 packs of 6 give 18 pieces; JK-220 RED is 1 pack of 4.
		// Totals are 4 packs and 22 pieces.
		assertTrue(text.contains("TS-100\nBLACK\n3\n18\nJK-220\nRED\n1\n4\nTotal\n4\n22\n"), text);
		// Each payment is split into net, VAT and gross at the orders' 23% rate. CASH:
		// 50/1.23=40.65 net and 9.35 VAT. CARD: 122.20 gives 99.35 and 22.85.
		assertTrue(text.contains("CASH\n40.65\n9.35\n50.00\n") && text.contains("CARD\n99.35\n22.85\n122.20\n"), text);
	}

	@Test
	void barcodeLabelOfAFoundItemAndNothingForAnUnknownReference() throws Exception {
		// A lower-case part of the reference finds TS-100.
		Vector<ItemResumeBean> found = RemoteApi.getInstance().findItemResume("ts-1");
		assertEquals("TS-100", found.get(0).toString());
		ItemBean black = found.get(0).getItemSKUs().get(0);
		SysTools.printBarcode(3, black, "barcodelabel.jasper");
		assertEquals("TS-100\n12.50\nBLACK - Tops\n5901234123457\n", TrayTestWork.previewText("barcodelabel"));
		assertTrue(RemoteApi.getInstance().findItemResume("ZZ-404").isEmpty());
	}

	@Test
	void newItemIsStoredWithTheLastPickedColoursAndFoundAgain() throws Exception {
		WinNewItem win = new WinNewItem();
		win.setColors(RemoteApi.getInstance().getColors());
		win.txtItemN.setText("sh-7");
		win.txtPrice.setText("19.90");
		win.txtPackage.setText("3");
		ColorTableModel model = (ColorTableModel) win.lstColor.getModel();
		// Each answer clears the model first, so only the last pick, NAVY and RED, is saved, and
		// WHITE is dropped.
		for (String[] picked : new String[][] {{"WHITE"}, {"NAVY", "RED"}}) { // the colour dialog answered twice
			model.removeAll();
			for (String color : picked) {
				model.addRow(new Object[] {color, ""});
			}
		}
		// Row 1 column 1 sets RED's stock to 12; the back office data checked at the end shows it.
		model.setValueAt("12", 1, 1);
		try {
			win.cmbSave.doClick();
		} catch (NullPointerException noTrayIconUnderXvfb) {
			// the "item_created" tray message needs the tray icon that Starter sets
		}
		win.dispose();
		// The reference typed in lower case is stored in upper case.
		Vector<ItemResumeBean> found = RemoteApi.getInstance().findItemResume("SH-7");
		Vector<ItemBean> skus = found.get(0).getItemSKUs();
		assertEquals(2, skus.size());
		assertEquals("SH-7 NAVY 19.9 3|SH-7 RED 19.9 3", skus.get(0).getItem_ref() + " " + skus.get(0).getColor() + " " + skus.get(0).getPrice() + " "
				+ skus.get(0).getQuantity_per_pack() + "|" + skus.get(1).getItem_ref() + " " + skus.get(1).getColor() + " " + skus.get(1).getPrice()
				+ " " + skus.get(1).getQuantity_per_pack());
		// Each new SKU gets a barcode of 200 followed by ten digits, different from the other
		// SKU's.
		assertTrue(skus.get(0).getBarcode().matches("200\\d{10}") && !skus.get(0).getBarcode().equals(skus.get(1).getBarcode()), skus.get(0).getBarcode());
		// The new item is the last entry of the back office's items.
		JSONArray items = backOffice.getData().getJSONArray("items");
		assertEquals(12, items.getJSONObject(items.length() - 1).getJSONArray("skus").getJSONObject(1).getInt("stock"));
	}

	@Test
	void excelInvoiceOfACachedOrder() throws Exception {
		// The template ships in the jar and is copied into the work folder; the two settings point
		// the invoice code at it and at the output folder.
		Starter.copyFromJarToDisk("data/invoice_template.xls", work.resolve("data/invoice_template.xls").toFile());
		SysTools.setSetting("invoice_template", work.resolve("data/invoice_template.xls").toString());
		SysTools.setSetting("invoice_folder", work.resolve("data/invoice").toString());
		// This number is used for the invoice, and the setting is then raised by one (10000007 to
		// 10000008).
		SysTools.setSetting("last_invoice_number", "10000007");
		Order order = new Order();
		order.setDocSn("2026121099");
		order.setCreationTime(java.sql.Date.valueOf("2026-12-10"));
		CustomerBean customer = new CustomerBean();
		customer.setName("Boutique Lila");
		customer.setAddress("4 Main Street");
		customer.setZip("T12 X70");
		customer.setCity("Cork");
		customer.setInvoiceAddress(new Address());
		order.setCustomer(customer);
		order.setTotal_price("270.00");
		order.setTotal_vat("62.10");
		order.setIs_vat(1);
		order.setTotal_quantity("3");
		order.setRemark("Thank you");
		for (String[] line : new String[][] {{"TS-100", "BLACK", "6", "2", "12.50"}, {"JK-220", "NAVY", "4", "1", "30.00"}}) {
			ItemBean item = new ItemBean();
			item.setItem_ref(line[0]);
			item.setColor(line[1]);
			item.setQuantity_per_pack(line[2]);
			item.setQuantity(line[3]);
			item.setPrice(line[4]);
			order.addItem(item);
		}
		File invoice = SysTools.makeExcelInvoice(order, false);
		// The file name is the invoice number, customer name and zip joined by underscores.
		assertEquals("10000007_Boutique Lila_T12 X70.xls", invoice.getName());
		assertEquals("10000008", SysTools.getSetting("last_invoice_number"));
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(invoice))) {
			HSSFSheet sheet = book.getSheetAt(0);
			// Evaluates the formulas so their cached results can be read below.
			HSSFFormulaEvaluator.evaluateAllFormulaCells(book);
			// Row and cell indexes are 0-based, and each cell is read with toString.
			assertEquals("Demo Shop Ltd|D02 X285 Dublin Ireland|Tel +353 1 555 0100|INV10000007R|10-12-2026|Boutique Lila|T12 X70 Cork |Thank you ",
					String.join("|", text(sheet, 0, 0), text(sheet, 2, 0), text(sheet, 3, 0), text(sheet, 7, 1), text(sheet, 8, 1),
							text(sheet, 6, 5), text(sheet, 8, 5), text(sheet, 20, 0)));
			// the item rows take the template row's place, with its formula moved along; the totals follow them
			assertEquals("TS-100 BLACK 6.0 2.0 12.5 150.0|JK-220 NAVY 4.0 1.0 30.0 120.0", line(sheet, 13) + "|" + line(sheet, 14));
			assertEquals("Total excl. VAT 270.0|VAT 62.1|Total 332.1", line(sheet, 16).trim() + "|" + line(sheet, 17).trim() + "|" + line(sheet, 18).trim());
		}
	}

	/**
	 * Throws NullPointerException if the row or cell does not exist.
	 */
	static String text(HSSFSheet sheet, int row, int cell) {
		return sheet.getRow(row).getCell(cell).toString();
	}

	/**
	 * Joins cells 0 to 5 with spaces and skips missing ones. Type 2 is POI's formula cell type,
	 * printed as its evaluated number, for example 150.0.
	 */
	static String line(HSSFSheet sheet, int row) {
		StringBuilder text = new StringBuilder();
		for (int cell = 0; cell < 6; cell++) {
			if (sheet.getRow(row).getCell(cell) != null) {
				text.append(cell == 0 ? "" : " ").append(sheet.getRow(row).getCell(cell).getCellType() == 2
						? Double.toString(sheet.getRow(row).getCell(cell).getNumericCellValue()) : text(sheet, row, cell));
			}
		}
		return text.toString();
	}
}
