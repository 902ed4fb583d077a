/*
 * Signs in once for the whole class by QR: McImportAPI passes the QR random to its listener, the
 * test acts as the phone by logging in over HTTP and approving that random, then waits for the
 * connect event. All tests share that session and the server's data. SysTools.mcGeneration picks
 * the parser, V1 at 0 and V2 at 1, and is reset after each test. Items are read back from the
 * server's JSON through stored, which flattens one item into a single comparable line.
 */
package com.valrora.mcimporter.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valrora.mcimporter.ExcelParserListener;
import com.valrora.mcimporter.HeaderRowNotConformException;
import com.valrora.mcimporter.ImportErrorException;
import com.valrora.mcimporter.ToolMcItemExcelParserV1;
import com.valrora.mcimporter.ToolMcItemExcelParserV2;
import com.valrora.mobilecommande.SysTools;
import com.valrora.network.http.HttpRequester;
import com.valrora.stubs.BackOffice;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Excel item importer against the back-office stand-in: QR sign-in, shops, both parsers, both modes. */
class McImportTest {

	static BackOffice bo;
	static List<String> events = new ArrayList<>();
	static String random;

	@BeforeAll
	static void signInByQr(@TempDir Path work) throws Exception {
		bo = new BackOffice(0, BackOffice.loadData());
		bo.start();
		Files.createDirectories(work.resolve("data"));
		Files.writeString(work.resolve("data/user_settings.properties"), "api_url=http://127.0.0.1:" + bo.getPort() + "/index.php\n");
		SysTools.currentWorkingFolder = work.toString();
		SysTools.loadSettings();
		SysTools.getRemoteApi().switchToGoodHost();
		// Cleared so getInstance builds a new instance after the settings above are loaded.
		McImportAPI.instance = null;
		// Released on the connect event; await gives up after ten seconds without failing, leaving
		// later assertions to catch a missing sign-in.
		CountDownLatch connected = new CountDownLatch(1);
		McImportAPI.getInstance().LoginMcImport((event, response) -> {
			events.add(event + ":" + response);
			if (event == McImportAPI.EV_QR_VALUE) random = response;
			if (event == McImportAPI.EV_CONNECT) connected.countDown();
		});
		// the phone: the signed-in user approves the scanned code
		String url = "http://127.0.0.1:" + bo.getPort() + "/index.php";
		HttpRequester http = new HttpRequester();
		String key = new JSONObject(http.sendPost(url + "/user/login",
				Map.of("account", "demo", "user_name", "admin", "password", "demo123")).getContent()).getString("key");
		// random must be set by now, so the QR event has to be delivered before LoginMcImport
		// returns.
		http.sendPost(url + "/user/approve_random", Map.of("key", key, "random", random));
		connected.await(10, TimeUnit.SECONDS);
	}

	@AfterAll
	static void stop() {
		// Logged out before the server it talks to stops.
		McImportAPI.getInstance().logout();
		bo.stop();
	}

	@AfterEach
	void generationBack() {
		// Tests that switch to generation 1 would otherwise send later tests through the V2
		// parser.
		SysTools.mcGeneration = 0;
	}

	@Test
	void qrSignInGivesTokenShopsAndCategories() throws Exception {
		// Exactly two events in order: the QR value carrying the random, then the connect event
		// with a null response.
		assertEquals(List.of("3:" + random, "5:null"), events);
		List<String> shops = new ArrayList<>();
		for (MCShop shop : McImportAPI.getInstance().getShops()) {
			shops.add(shop.getShopId() + " " + shop);
		}
		assertEquals(List.of("42 Demo Shop Ltd", "43 Demo Shop Cork"), shops);
		assertEquals(2, McImportAPI.getInstance().getCategoryId("Bags"));
		// An unknown category name gives 0.
		assertEquals(0, McImportAPI.getInstance().getCategoryId("Hats"));
	}

	@Test
	void fileWithErrorsIsListedByLineAndNotUploaded() throws Exception {
		List<String> log = new ArrayList<>();
		// row is 0-based, so row 2 reports as "Line:3"; any other event is the final item count.
		ExcelParserListener listener = (event, row, message) -> log.add(event == ToolMcItemExcelParserV1.EV_DATA_CONFLIT
				? "Line:" + (row + 1) + ", " + message : "CHECK ITEMS " + message);
		ToolMcItemExcelParserV1.getInstance().importExcel(sample("items_v1_errors.xls"), listener);
		assertEquals(List.of("Line:3, ERROR: unit_number!", "Line:4, ERROR: price!", "Line:4, ERROR: color_name!",
				"Line:5, ERROR: quantity and quantity_one is set both!", "CHECK ITEMS 4"), log);
		log.clear();
		ToolMcItemExcelParserV2.getInstance().importExcel(sample("items_v2_errors.xls"), listener);
		assertEquals(List.of("Line:3, ERROR: unit number!", "Line:3, ERROR: color!", "Line:4, ERROR: price A!",
				"Line:4, ERROR: quantity!", "CHECK ITEMS 3"), log);
		// a file of the other layout is refused at its header
		assertThrows(HeaderRowNotConformException.class, () -> ToolMcItemExcelParserV1.getInstance().importExcel(sample("items_v2.xls"), listener));
		// the back office refuses an unknown shop
		SysTools.mcGeneration = 1;
		// confirmImportation takes no file; it sends what the last importExcel of that parser
		// kept, here to shop 99.
		ImportErrorException refused = assertThrows(ImportErrorException.class,
				() -> ToolMcItemExcelParserV2.getInstance().confirmImportation(99, ToolMcItemExcelParserV2.RECOVERY_IMPORT));
		assertEquals("CODE:1, unknown shop 99", refused.getMessage());
	}

	@Test
	void v1FileStoredByRecoveryThenPurchase() throws Exception {
		importInBothModes("items_v1.xls", 43);
		// the eight-digit item code and the EAN-13 barcodes keep their digits
		assertEquals("A100 Shoes 6 12.5: Black 5391234000016 20+0, Brown 5391234000023 8+0", stored(43, "A100"));
		assertEquals("12345678 Bags 1 29.9: Red 5391234000061 0+6", stored(43, "12345678"));
		JSONArray purchases = bo.getData().getJSONArray("purchases");
		// The newest purchase, checked for its remark, line count and total_price_in.
		JSONObject purchase = purchases.getJSONObject(purchases.length() - 1);
		assertEquals("import from mc desktop 3 lines 562.8", purchase.getString("remark") + " " + purchase.getInt("lines")
				+ " lines " + purchase.getDouble("total_price_in"));
	}

	@Test
	void v2FileStoredByRecoveryThenAdd() throws Exception {
		// V2 files go through the V2 parser only when mcGeneration is 1.
		SysTools.mcGeneration = 1;
		importInBothModes("items_v2.xls", 42);
		assertEquals("B200 Bags 1 24.9: Navy 8412345678905 10+0, Green 8412345678912 6+0", stored(42, "B200"));
		assertEquals("87654321012 Scarves 12 15.0: Grey 8412345678929 4+12", stored(42, "87654321012"));
	}

	/** as the import window does: the file checked by the parser of mc_generation and sent, in recovery then in add mode */
	private static void importInBothModes(String file, int shopId) throws Exception {
		// The V1 mode constants drive the V2 parser too, so both parsers must give the modes the
		// same values.
		for (int mode : new int[] {ToolMcItemExcelParserV1.RECOVERY_IMPORT, ToolMcItemExcelParserV1.PURCHASE_IMPORT}) {
			if (SysTools.mcGeneration == 0) {
				ToolMcItemExcelParserV1.getInstance().importExcel(sample(file), (event, row, message) -> { });
				ToolMcItemExcelParserV1.getInstance().confirmImportation(shopId, mode);
			} else {
				ToolMcItemExcelParserV2.getInstance().importExcel(sample(file), (event, row, message) -> { });
				ToolMcItemExcelParserV2.getInstance().confirmImportation(shopId, mode);
			}
		}
	}

	/** the stand-in's item: ref, category, unit number, price A, then each colour with its barcode and stock (packs+pieces) */
	private static String stored(int shopId, String ref) {
		JSONArray items = bo.getData().getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			// Matching on shop as well as ref keeps items of other shops out.
			if (it.getInt("shop_id") == shopId && it.getString("item_ref").equals(ref)) {
				List<String> skus = new ArrayList<>();
				for (int j = 0; j < it.getJSONArray("skus").length(); j++) {
					JSONObject s = it.getJSONArray("skus").getJSONObject(j);
					skus.add(s.getString("color_name") + " " + s.getString("goods_sn") + " " + s.getInt("stock") + "+" + s.getInt("stock_piece"));
				}
				return ref + " " + it.getString("category_name") + " " + it.getInt("unit_number") + " " + it.getDouble("price_1") + ": " + String.join(", ", skus);
			}
		}
		// null makes the comparing assertEquals fail and show null as the actual value.
		return null;
	}

	private static File sample(String name) throws Exception {
		// Loaded from the classpath, so the sample files sit in the com/valrora/mcimporter
		// resource folder.
		return new File(McImportTest.class.getResource("/com/valrora/mcimporter/" + name).toURI());
	}
}
