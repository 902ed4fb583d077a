package com.valrora.mobilecommande;

import com.valrora.mobilecommande.data.Color;
import com.valrora.mobilecommande.data.CompanyInformation;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.ItemResumeBean;
import com.valrora.mobilecommande.data.Payments;
import com.valrora.network.http.HttpRequester;
import com.valrora.network.http.HttpRespons;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the shop's back office: form POSTs to getURL() + route, with the sign-in key,
 * JSON answers carrying err (0 = ok). Key, account and user name are kept in the settings.
 */
public class RemoteApi {

	private static final String DEFAULT_URL = "https://api.valrora.example/index.php";
	private static final String DEFAULT_TEST_URL = "https://api-test.valrora.example/index.php";
	private static final String DEFAULT_IMG_HOST = "https://img.valrora.example/";

	private static RemoteApi instance;
	private Logger log = Logger.getLogger(getClass());
	private HttpRequester httpRq = new HttpRequester();
	private String url = null;
	private CompanyInformation companyInformation = null;

	private RemoteApi() {
	}

	/**
	 * Created lazily on first call; every later call returns the same client, so the cached host
	 * and company information are shared.
	 */
	public static RemoteApi getInstance() {
		if (instance == null) {
			instance = new RemoteApi();
		}
		return instance;
	}

	/** the key stored by the last sign-in (setting api_key), null when signed out */
	public TestKey getKey() {
		// logOut stores an empty key, so an empty setting and a missing one both mean signed out.
		String key = SysTools.getSetting("api_key", "");
		if (key.isEmpty()) {
			return null;
		}
		return new TestKey(key, SysTools.getSetting("type_print_app"));
	}

	/** base URL: setting api_test_url when test=true, otherwise api_url */
	public void switchToGoodHost() {
		// Compared without regard to case; any value other than "true", or no value, selects the
		// production host.
		if (SysTools.getSetting("test", "false").equalsIgnoreCase("true")) {
			url = SysTools.getSetting("api_test_url", DEFAULT_TEST_URL);
		} else {
			url = SysTools.getSetting("api_url", DEFAULT_URL);
		}
		log.info("API host: " + url);
	}

	/**
	 * The host is resolved once. A later change to the test setting takes effect only after
	 * switchToGoodHost() is called again.
	 */
	public String getURL() {
		if (url == null) {
			switchToGoodHost();
		}
		return url;
	}

	/** prefix of relative picture paths, setting img_host */
	public String getImgHost() {
		return SysTools.getSetting("img_host", DEFAULT_IMG_HOST);
	}

	public String getAccount() {
		return SysTools.getSetting("api_account", "");
	}

	public String getUserName() {
		return SysTools.getSetting("api_user_name", "");
	}

	/** /user/login: account, user_name, password → key, type_print_app */
	public boolean login(String account, String userName, String password) {
		Map<String, String> params = new HashMap<>();
		params.put("account", account);
		params.put("user_name", userName);
		params.put("password", password);
		JSONObject rep = post("/user/login", params);
		// An answer without err reads as -1, so it counts as a failed sign-in, just like a network
		// or JSON failure (null).
		if (rep == null || rep.optInt("err", -1) != 0) {
			return false;
		}
		SysTools.setSetting("api_key", rep.optString("key"));
		SysTools.setSetting("type_print_app", rep.optString("type_print_app"));
		SysTools.setSetting("api_account", account);
		SysTools.setSetting("api_user_name", userName);
		// Dropping the cache makes the next getCompanyInformation() read the newly signed-in
		// account's shop.
		companyInformation = null;
		return true;
	}

	/** /user/logout: key; then forgets the key (the account and user name stay for the login dialog) */
	public void logOut() {
		// Sent before the key is cleared, because rq() reads the key from the settings. The
		// settings are cleared even if this request fails.
		rq("/user/logout", null);
		SysTools.setSetting("api_key", "");
		SysTools.setSetting("type_print_app", "");
		companyInformation = null;
		SysTools.saveSettings();
	}

	/** /user/company: key → info{user_id, shop_id, printer_type, name, address, zip, city, country, country_iso, tel, fax, email, web,
	 * vat_number, business_number, manager_name, bank_account, swift_code, vat_rate, unit_price_precision, shipping_cost_taxable, payments[]};
	 * null before sign-in or when the request fails, cached once read */
	public CompanyInformation getCompanyInformation() {
		// No request is made while signed out. A failed request leaves the cache null, so the next
		// call tries again.
		if (companyInformation == null && getKey() != null) {
			JSONObject rep = rq("/user/company", null);
			if (rep != null && rep.optInt("err", -1) == 0 && rep.optJSONObject("info") != null) {
				companyInformation = new CompanyInformation(rep.getJSONObject("info"));
				// the shop's payment names (info.payments) become the program's payments, unless it has its own
				JSONArray names = rep.getJSONObject("info").optJSONArray("payments");
				// Payments that are already set are never replaced, and the shop's names are
				// copied only with the first successful read.
				if (names != null && SysTools.getPayments() == null) {
					Payments payments = new Payments();
					for (int i = 0; i < names.length(); i++) {
						payments.addPayment(names.getString(i));
					}
					SysTools.setPayments(payments);
				}
			}
		}
		return companyInformation;
	}

	/** /goods/colors: key → list[{id, name}] */
	public Vector<Color> getColors() {
		Vector<Color> colors = new Vector<>();
		// list() turns a failed request into an empty list, so callers cannot tell a failure from
		// an empty answer.
		JSONArray list = list(rq("/goods/colors", null));
		for (int i = 0; i < list.length(); i++) {
			Color c = new Color();
			// A missing or non-numeric field throws JSONException out of this method; only list()
			// shields against a missing list.
			c.setId(list.getJSONObject(i).getInt("id"));
			c.setName(list.getJSONObject(i).getString("name"));
			colors.add(c);
		}
		return colors;
	}

	/** /goods/add: item_ref, price, num_per_pack, sku (JSON [{color_id, num, pic_url}]) */
	public boolean addItem(Map<String, String> item) {
		JSONObject rep = rq("/goods/add", item);
		return rep != null && rep.optInt("err", -1) == 0;
	}

	/** /goods/search: item_ref → list[{id, item_ref}] */
	public Vector<ItemResumeBean> findItemResume(String ref) {
		Map<String, String> params = new HashMap<>();
		params.put("item_ref", ref);
		Vector<ItemResumeBean> items = new Vector<>();
		JSONArray list = list(rq("/goods/search", params));
		for (int i = 0; i < list.length(); i++) {
			ItemResumeBean item = new ItemResumeBean();
			item.setId(list.getJSONObject(i).getInt("id"));
			item.setItemCode(list.getJSONObject(i).getString("item_ref"));
			items.add(item);
		}
		return items;
	}

	/** /goods/sku_list: goods_id → list[{sku_id, item_ref, name, category_name, color_name, goods_sn, price_1, unit_number}] */
	public Vector<ItemBean> findItemsSKU(int itemId) {
		Map<String, String> params = new HashMap<>();
		params.put("goods_id", Integer.toString(itemId));
		Vector<ItemBean> skus = new Vector<>();
		JSONArray list = list(rq("/goods/sku_list", params));
		for (int i = 0; i < list.length(); i++) {
			JSONObject sku = list.getJSONObject(i);
			ItemBean item = new ItemBean();
			item.setSku_id(sku.getString("sku_id"));
			item.setItem_ref(sku.getString("item_ref"));
			item.setName(sku.getString("name"));
			item.setCategory(sku.getString("category_name"));
			item.setColor(sku.getString("color_name"));
			item.setBarcode(sku.getString("goods_sn"));
			item.setPrice(sku.getString("price_1"));
			item.setQuantity_per_pack(sku.getString("unit_number"));
			skus.add(item);
		}
		return skus;
	}

	/** /report/shop_summary: period (today, yesterday, this_month) → info{date, price_total, order_total, paid_list{name: amount}} */
	public JSONObject getShopSummary(String period) {
		Map<String, String> params = new HashMap<>();
		params.put("period", period);
		return rq("/report/shop_summary", params);
	}

	/** /report/shop_summary: start_date, end_date (yyyy-MM-dd) → same answer as above */
	public JSONObject getShopSummary(String from, String to) {
		Map<String, String> params = new HashMap<>();
		params.put("start_date", from);
		params.put("end_date", to);
		return rq("/report/shop_summary", params);
	}

	/** /report/daily_item_sale: key → list[{item_ref, color_name, quantity, unit_number}] of today */
	public JSONObject getDailyItemSaleSum() {
		return rq("/report/daily_item_sale", null);
	}

	/** /report/daily_payment: key → list[{payment, sales, vat}] of today */
	public JSONObject getDailyPaymentSum() {
		return rq("/report/daily_payment", null);
	}

	/** /order/list: start_date, end_date (yyyy-MM-dd), shop_id → list[{id, doc_sn}] */
	public JSONObject getOrders(String from, String to, String shopId) {
		Map<String, String> params = new HashMap<>();
		params.put("start_date", from);
		params.put("end_date", to);
		params.put("shop_id", shopId);
		return rq("/order/list", params);
	}

	/** /order/detail: id → result{doc_sn, total_price, total_vat, remark, ctime, customer{...}, payment_list, pay_name, goods_info[...]} */
	public JSONObject getOrderDetail(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("id", id);
		return rq("/order/detail", params);
	}

	/** /order/set_printed: doc_sn, type (doc, invoice, distribution) */
	public void setDocumentPrinted(String docSn, String kind) {
		Map<String, String> params = new HashMap<>();
		params.put("doc_sn", docSn);
		params.put("type", kind);
		rq("/order/set_printed", params);
	}

	/** /order/delete_last: id (the print job the server should drop) */
	public void deleteLastOrder(String printJobId) {
		Map<String, String> params = new HashMap<>();
		params.put("id", printJobId);
		rq("/order/delete_last", params);
	}

	/** /common/country_list: lang → data[{key, name}] */
	public JSONObject getCountryList(String lang) {
		Map<String, String> params = new HashMap<>();
		params.put("lang", lang);
		return rq("/common/country_list", params);
	}

	/**
	 * A null answer, or one without a list array, gives an empty array instead of null.
	 */
	private JSONArray list(JSONObject rep) {
		if (rep == null || rep.optJSONArray("list") == null) {
			return new JSONArray();
		}
		return rep.getJSONArray("list");
	}

	/** request with the sign-in key */
	private JSONObject rq(String route, Map<String, String> params) {
		// The caller's own map is changed, because key is put into it (addItem's item map
		// included).
		if (params == null) params = new HashMap<>();
		TestKey key = getKey();
		// Without a key the request is still sent, unsigned, and the server decides what to
		// answer.
		if (key != null) params.put("key", key.getKey());
		return post(route, params);
	}

	private JSONObject post(String route, Map<String, String> params) {
		HttpRespons rep = null;
		try {
			rep = httpRq.sendPost(getURL() + route, params);
			// the key and the password are kept out of the log
			Map<String, String> logParams = new HashMap<>(params);
			logParams.remove("key");
			logParams.remove("password");
			log.debug(route + "," + logParams.toString() + "," + rep.getContent());
			JSONObject json = new JSONObject(rep.getContent());
			// A non-zero err is only logged. The JSON is still returned, so callers must check err
			// themselves.
			if (json.optInt("err", -1) != 0) {
				log.error("URL:" + route + ", ERR:" + json.optInt("err", -1) + ", " + json.optString("msg"));
			}
			return json;
		} catch (JSONException e) {
			log.error("URL:" + route + ", REP. JSON ERROR. CONTENT:" + rep.getContent(), e);
		} catch (IOException e) {
			log.error("URL:" + route + " NOT REQUEST", e);
		}
		// Null means either no answer from the network or an answer that is not JSON.
		return null;
	}
}
