package com.valrora.stubs;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The back office's orders (data key "orders": the order info of each print job a phone sent): a phone's order
 * (/order/print) is stored and pushed to the shop's MC through the relay; the list, the detail, the printed marks
 * and the drop of a bad job.
 */
public class OrderRoutes {

	public static void register(BackOffice bo) {
		JSONArray orders = bo.list("orders");
		bo.route("/order/list", form -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				String day = LocalDate.ofInstant(Instant.ofEpochSecond(o.getLong("ctime")), ZoneId.systemDefault()).toString();
				if (day.compareTo(form.getOrDefault("start_date", "")) >= 0 && day.compareTo(form.getOrDefault("end_date", "9")) <= 0
						&& (form.getOrDefault("shop_id", "").isEmpty() || form.get("shop_id").equals(o.optString("shop_id")))) {
					list.put(new JSONObject().put("id", o.optString("id")).put("doc_sn", o.optString("doc_sn")));
				}
			}
			return new JSONObject().put("list", list);
		});
		bo.route("/order/detail", form -> {
			JSONObject o = find(orders, "id", form.get("id"));
			JSONObject c = o.getJSONObject("customer");
			JSONArray goods = new JSONArray();
			for (Object g : o.getJSONArray("goods_info")) {
				JSONObject item = (JSONObject) g;
				goods.put(new JSONObject().put("item_ref", item.get("item_ref")).put("color", item.get("color"))
						.put("category", item.get("category")).put("quantity", item.getInt("quantity"))
						.put("price", item.getDouble("price")).put("num_per_pack", item.optString("num_per_pack")));
			}
			JSONArray payments = new JSONArray();
			for (Object p : o.optJSONArray("pos_payment", new JSONArray())) {
				payments.put(new JSONObject().put("payment_name", ((JSONObject) p).get("payment_name")));
			}
			return new JSONObject().put("result", new JSONObject().put("doc_sn", o.getString("doc_sn"))
					.put("total_price", o.getDouble("total_price")).put("total_vat", o.getDouble("total_vat"))
					.put("remark", o.getString("remark")).put("ctime", o.getLong("ctime"))
					.put("customer", new JSONObject().put("name", c.get("name")).put("city", c.get("city")).put("zip", c.get("zip"))
							.put("country", c.get("country_ISO")).put("address", c.get("address")))
					.put("payment_list", payments).put("pay_name", o.getString("pay_name")).put("goods_info", goods)
					.put("printed", o.optJSONArray("printed", new JSONArray())));
		});
		bo.route("/order/set_printed", form -> {
			JSONObject o = find(orders, "doc_sn", form.get("doc_sn"));
			JSONArray printed = o.optJSONArray("printed", new JSONArray());
			if (!printed.toList().contains(form.get("type"))) {
				printed.put(form.get("type"));
			}
			o.put("printed", printed);
			return new JSONObject().put("doc_sn", o.getString("doc_sn")).put("printed", printed);
		});
		bo.route("/order/delete_last", form -> {
			int before = orders.length();
			for (int i = orders.length() - 1; i >= 0; i--) {
				if (orders.getJSONObject(i).optString("id").equals(form.get("id"))) {
					orders.remove(i);
				}
			}
			return new JSONObject().put("deleted", before - orders.length());
		});
	}

	/** /order/print: job (a print job's JSON text, as a phone sends it) → the order is stored and the job pushed through the relay */
	public static void register(BackOffice bo, Relay relay) {
		JSONArray orders = bo.list("orders");
		int shopId = bo.getData().getJSONObject("shop").getJSONObject("company").getInt("shop_id");
		bo.route("/order/print", form -> {
			JSONObject job = new JSONObject(form.get("job"));
			JSONObject info = job.optJSONObject("info");
			if (info != null && info.has("id") && info.has("goods_info")) {
				for (int i = orders.length() - 1; i >= 0; i--) {
					if (orders.getJSONObject(i).optString("id").equals(info.optString("id"))) {
						orders.remove(i);
					}
				}
				orders.put(new JSONObject(info.toString()));
			}
			int jobId = relay.push(shopId, job.toString());
			return new JSONObject().put("job_id", jobId).put("clients", relay.clients(shopId));
		});
	}

	private static JSONObject find(JSONArray orders, String key, String value) {
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).optString(key).equals(value)) {
				return orders.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException("no order with " + key + " " + value);
	}
}
