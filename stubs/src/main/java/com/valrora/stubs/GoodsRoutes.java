package com.valrora.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The back office's items (stand-in): colours, adding an item with its SKUs, searching items by reference and
 * listing an item's SKUs, on "colors" [{id, name}] and "items" [{id, shop_id, item_ref, name, category_name,
 * unit_number, price_1, skus[{sku_id, color_name, size, stock, goods_sn}]}] (the items the importer stores too).
 */
public class GoodsRoutes {

	public static void register(BackOffice bo) {
		JSONArray colors = bo.list("colors");
		JSONArray items = bo.list("items");
		int shopId = bo.getData().getJSONObject("shop").getJSONObject("company").getInt("shop_id");
		bo.route("/goods/colors", form -> new JSONObject().put("list", colors));
		bo.route("/goods/add", form -> {
			String ref = form.getOrDefault("item_ref", "").trim();
			if (ref.isEmpty() || find(items, "item_ref", ref) != null) {
				return new JSONObject().put("err", 1).put("msg", "reference empty or already used: " + ref);
			}
			int id = items.length() + 1;
			JSONArray skus = new JSONArray();
			for (Object s : new JSONArray(form.getOrDefault("sku", "[]"))) {
				JSONObject color = find(colors, "id", ((JSONObject) s).get("color_id").toString());
				if (color == null) {
					return new JSONObject().put("err", 1).put("msg", "no colour " + ((JSONObject) s).get("color_id"));
				}
				// num: the packs in stock of this colour; the back office gives each new SKU an in-store EAN-13 barcode
				String stock = ((JSONObject) s).optString("num").trim();
				skus.put(new JSONObject().put("sku_id", id + "-" + (skus.length() + 1)).put("color_name", color.getString("name")).put("size", "")
						.put("stock", stock.isEmpty() ? 0 : Integer.parseInt(stock)).put("goods_sn", ean13(String.format("200%05d%04d", id, skus.length() + 1))));
			}
			items.put(new JSONObject().put("id", id).put("shop_id", shopId).put("item_ref", ref).put("name", ref).put("category_name", "")
					.put("unit_number", Integer.parseInt(form.get("num_per_pack"))).put("price_1", Double.parseDouble(form.get("price")))
					.put("skus", skus));
			return new JSONObject().put("id", id);
		});
		bo.route("/goods/search", form -> {
			String ref = form.getOrDefault("item_ref", "").trim().toUpperCase();
			JSONArray list = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				if (!ref.isEmpty() && items.getJSONObject(i).getString("item_ref").toUpperCase().contains(ref)) {
					list.put(new JSONObject().put("id", items.getJSONObject(i).getInt("id")).put("item_ref", items.getJSONObject(i).getString("item_ref")));
				}
			}
			return new JSONObject().put("list", list);
		});
		bo.route("/goods/sku_list", form -> {
			JSONObject item = find(items, "id", form.get("goods_id"));
			JSONArray list = new JSONArray();
			for (Object s : item == null ? new JSONArray() : item.getJSONArray("skus")) {
				JSONObject sku = (JSONObject) s;
				list.put(new JSONObject().put("sku_id", sku.getString("sku_id")).put("item_ref", item.getString("item_ref"))
						.put("name", item.getString("name")).put("category_name", item.getString("category_name"))
						.put("color_name", sku.getString("color_name")).put("goods_sn", sku.getString("goods_sn"))
						.put("price_1", item.get("price_1").toString()).put("unit_number", item.get("unit_number").toString()));
			}
			return new JSONObject().put("list", list);
		});
	}

	/** the entry of the array whose key has this value (compared as text, without case) */
	private static JSONObject find(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).get(key).toString().equalsIgnoreCase(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	/** an EAN-13 barcode: the 12 digits and their check digit */
	private static String ean13(String digits) {
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
		}
		return digits + (10 - sum % 10) % 10;
	}
}
