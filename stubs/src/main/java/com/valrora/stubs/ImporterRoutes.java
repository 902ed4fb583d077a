package com.valrora.stubs;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the back office's routes of the Excel item importer (McImportAPI) and for the phone app
 * that approves its QR sign-in. Shops and categories come from the data's "importer" key; imported items are
 * kept under "items" (one entry per item_ref and shop, with its colour/size SKUs), purchases under "purchases".
 */
public class ImporterRoutes {

	static final int ERR_WAITING = 6061;
	static final int ERR_UNKNOWN_CODE = 6062;

	public static void register(BackOffice bo) {
		JSONObject importer = bo.getData().getJSONObject("importer");
		// QR codes handed out: random string -> key once the phone approved it (null until then)
		Map<String, String> codes = new HashMap<>();
		bo.openRoute("/user/get_random", form -> {
			String random = UUID.randomUUID().toString().replace("-", "");
			codes.put(random, null);
			return new JSONObject().put("random", random);
		});
		bo.openRoute("/user/get_web_token", form -> {
			String random = form.getOrDefault("random", "");
			if (!codes.containsKey(random)) {
				return new JSONObject().put("err", ERR_UNKNOWN_CODE).put("msg", "unknown code");
			}
			if (codes.get(random) == null) {
				return new JSONObject().put("err", ERR_WAITING).put("msg", "waiting for the phone");
			}
			return new JSONObject().put("token", codes.remove(random));
		});
		// the phone app's call: a signed-in user approves the code it scanned
		bo.route("/user/approve_random", form -> {
			String random = form.getOrDefault("random", "");
			if (!codes.containsKey(random)) {
				return new JSONObject().put("err", ERR_UNKNOWN_CODE).put("msg", "unknown code");
			}
			codes.put(random, bo.newKey());
			return new JSONObject().put("msg", "approved");
		});
		bo.route("/user/startup", form -> new JSONObject().put("user_info", new JSONObject()
				.put("shop_list", importer.getJSONArray("shop_list")).put("category", importer.getJSONArray("category"))));
		bo.route("/goods/import_v1", form -> {
			// MC1 posts goods (objects), MC2 posts data (a key row, then one value row per item)
			JSONArray rows = form.containsKey("goods") ? new JSONArray(form.get("goods")) : rowsOf(new JSONArray(form.get("data")));
			int n = store(bo, importer, form.get("shop_id"), rows, "1".equals(form.get("stock_incremental")));
			return new JSONObject().put("msg", n + " items imported");
		});
		bo.route("/order/add_purchase", form -> {
			JSONArray rows = new JSONArray(form.get("goods"));
			store(bo, importer, form.get("shop_id"), rows, true);
			double total = 0;
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = rows.getJSONObject(i);
				total += num(r.opt("price_in")) * (num(r.opt("quantity")) * num(r.opt("unit_number")) + num(r.opt("quantity_one")));
			}
			JSONArray purchases = bo.list("purchases");
			JSONObject purchase = new JSONObject().put("id", purchases.length() + 1).put("shop_id", Integer.parseInt(form.get("shop_id")))
					.put("remark", form.getOrDefault("remark", "")).put("is_vat", "1".equals(form.get("is_vat")))
					.put("lines", rows.length()).put("total_price_in", Math.round(total * 100) / 100.0);
			purchases.put(purchase);
			return new JSONObject().put("id", purchase.getInt("id")).put("msg", rows.length() + " lines purchased");
		});
	}

	/** MC2's rows: the first is the key list, each next one the values in that order */
	private static JSONArray rowsOf(JSONArray data) {
		JSONArray keys = data.getJSONArray(0);
		JSONArray rows = new JSONArray();
		for (int i = 1; i < data.length(); i++) {
			rows.put(data.getJSONArray(i).toJSONObject(keys));
		}
		return rows;
	}

	/**
	 * Checks every row, then stores each as a SKU (colour, size) of the item item_ref in the shop: the item's fields
	 * are replaced, the SKU's stock set to the row's quantity (recovery) or increased by it (purchase).
	 */
	private static int store(BackOffice bo, JSONObject importer, String shopId, JSONArray rows, boolean incremental) {
		boolean knownShop = false;
		for (int i = 0; i < importer.getJSONArray("shop_list").length(); i++) {
			knownShop |= String.valueOf(importer.getJSONArray("shop_list").getJSONObject(i).getInt("id")).equals(shopId);
		}
		if (!knownShop) {
			throw new IllegalArgumentException("unknown shop " + shopId);
		}
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			if (str(r.opt("item_ref")).isEmpty() || color(r).isEmpty() || num(r.opt("unit_number")) <= 0) {
				throw new IllegalArgumentException("item " + (i + 1) + ": item_ref, color and unit_number are needed");
			}
		}
		JSONArray items = bo.list("items");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			JSONObject item = null;
			for (int j = 0; j < items.length() && item == null; j++) {
				JSONObject it = items.getJSONObject(j);
				if (it.getString("item_ref").equals(str(r.opt("item_ref"))) && String.valueOf(it.getInt("shop_id")).equals(shopId)) {
					item = it;
				}
			}
			if (item == null) {
				item = new JSONObject().put("id", items.length() + 1).put("shop_id", Integer.parseInt(shopId))
						.put("item_ref", str(r.opt("item_ref"))).put("skus", new JSONArray());
				items.put(item);
			}
			item.put("name", str(r.opt("name"))).put("category_name", str(r.has("category") ? r.opt("category") : r.opt("cat_name")))
					.put("unit_number", (int) num(r.opt("unit_number"))).put("price_in", num(r.opt("price_in")))
					.put("price_1", num(r.opt("price_1"))).put("price_2", num(r.opt("price_2")))
					.put("price_3", num(r.opt("price_3"))).put("price_4", num(r.opt("price_4")))
					.put("remark_package", str(r.opt("remark_package"))).put("remark_material", str(r.opt("remark_material")))
					.put("desc", str(r.opt("desc"))).put("brand", str(r.opt("brand")))
					.put("year", str(r.opt("year"))).put("season", str(r.opt("season")));
			JSONArray skus = item.getJSONArray("skus");
			JSONObject sku = null;
			for (int j = 0; j < skus.length() && sku == null; j++) {
				JSONObject s = skus.getJSONObject(j);
				if (s.getString("color_name").equals(color(r)) && s.getString("size").equals(str(r.opt("size")))) {
					sku = s;
				}
			}
			if (sku == null) {
				sku = new JSONObject().put("sku_id", item.getInt("id") + "-" + (skus.length() + 1))
						.put("color_name", color(r)).put("size", str(r.opt("size"))).put("stock", 0).put("stock_piece", 0);
				skus.put(sku);
			}
			// MC1 names the stock quantity / quantity_one, MC2 stock / stock_piece
			int stock = (int) num(r.has("stock") ? r.opt("stock") : r.opt("quantity"));
			int pieces = (int) num(r.has("stock_piece") ? r.opt("stock_piece") : r.opt("quantity_one"));
			sku.put("goods_sn", str(r.opt("goods_sn")))
					.put("stock", stock + (incremental ? sku.getInt("stock") : 0))
					.put("stock_piece", pieces + (incremental ? sku.getInt("stock_piece") : 0));
		}
		return rows.length();
	}

	/** MC1 names the colour color_name, MC2 color */
	private static String color(JSONObject r) {
		return str(r.has("color") ? r.opt("color") : r.opt("color_name"));
	}

	private static String str(Object o) {
		return o == null || o == JSONObject.NULL ? "" : o.toString();
	}

	private static double num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		return str(o).trim().isEmpty() ? 0 : Double.parseDouble(str(o).trim());
	}
}
