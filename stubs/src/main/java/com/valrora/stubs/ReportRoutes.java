package com.valrora.stubs;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The back office's reports (stand-in): the cash journal of a period and today's sums per item and per payment,
 * computed from the stored orders ("orders": the order info of each print job, as the relay pushes it: ctime in seconds,
 * total_price without VAT, total_vat, is_vat, pay_name or pos_payment[{payment_name, price}], goods_info[{item_ref, color,
 * quantity, num_per_pack}]).
 */
public class ReportRoutes {

	public static void register(BackOffice bo) {
		JSONArray orders = bo.list("orders");
		bo.route("/report/shop_summary", form -> {
			LocalDate today = LocalDate.now();
			LocalDate from = form.containsKey("start_date") ? LocalDate.parse(form.get("start_date")) : today;
			LocalDate to = form.containsKey("end_date") ? LocalDate.parse(form.get("end_date")) : today;
			String period = form.getOrDefault("period", "");
			if (period.equals("yesterday")) {
				from = to = today.minusDays(1);
			} else if (period.equals("this_month")) {
				from = today.withDayOfMonth(1);
			}
			double total = 0;
			int count = 0;
			JSONObject paid = new JSONObject();
			for (JSONObject order : ordersBetween(orders, from, to)) {
				total += withVat(order);
				count++;
				for (Object p : payments(order)) {
					JSONObject payment = (JSONObject) p;
					paid.put(payment.getString("payment_name"), round(paid.optDouble(payment.getString("payment_name"), 0) + payment.getDouble("price")));
				}
			}
			String date = from.equals(to) ? from.toString() : from + " - " + to;
			return new JSONObject().put("info", new JSONObject().put("date", date).put("price_total", round(total))
					.put("order_total", count).put("paid_list", paid));
		});
		bo.route("/report/daily_item_sale", form -> {
			Map<String, double[]> sums = new LinkedHashMap<>();
			for (JSONObject order : ordersBetween(orders, LocalDate.now(), LocalDate.now())) {
				for (Object g : order.getJSONArray("goods_info")) {
					JSONObject goods = (JSONObject) g;
					double[] sum = sums.computeIfAbsent(goods.getString("item_ref") + "\t" + goods.getString("color"), k -> new double[2]);
					sum[0] += goods.getDouble("quantity");
					sum[1] += goods.getDouble("quantity") * goods.getDouble("num_per_pack");
				}
			}
			JSONArray list = new JSONArray();
			sums.forEach((key, sum) -> list.put(new JSONObject().put("item_ref", key.split("\t")[0]).put("color_name", key.split("\t")[1])
					.put("quantity", Double.toString(sum[0])).put("unit_number", Long.toString(Math.round(sum[1])))));
			return new JSONObject().put("list", list);
		});
		bo.route("/report/daily_payment", form -> {
			Map<String, double[]> sums = new LinkedHashMap<>();
			for (JSONObject order : ordersBetween(orders, LocalDate.now(), LocalDate.now())) {
				double withVat = withVat(order);
				for (Object p : payments(order)) {
					JSONObject payment = (JSONObject) p;
					double[] sum = sums.computeIfAbsent(payment.getString("payment_name"), k -> new double[2]);
					double vat = withVat == 0 ? 0 : payment.getDouble("price") * (withVat - order.getDouble("total_price")) / withVat;
					sum[0] += payment.getDouble("price") - vat;
					sum[1] += vat;
				}
			}
			JSONArray list = new JSONArray();
			sums.forEach((name, sum) -> list.put(new JSONObject().put("payment", name)
					.put("sales", Double.toString(round(sum[0]))).put("vat", Double.toString(round(sum[1])))));
			return new JSONObject().put("list", list);
		});
	}

	/** the orders whose ctime falls on a day from..to (both included), in this machine's time zone */
	private static List<JSONObject> ordersBetween(JSONArray orders, LocalDate from, LocalDate to) {
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < orders.length(); i++) {
			LocalDate day = Instant.ofEpochSecond(orders.getJSONObject(i).getLong("ctime")).atZone(ZoneId.systemDefault()).toLocalDate();
			if (!day.isBefore(from) && !day.isAfter(to)) {
				found.add(orders.getJSONObject(i));
			}
		}
		return found;
	}

	private static double withVat(JSONObject order) {
		return order.getDouble("total_price") + (order.optInt("is_vat", 1) == 1 ? order.getDouble("total_vat") : 0);
	}

	/** the order's payments: pos_payment, or else the whole of it paid by pay_name */
	private static JSONArray payments(JSONObject order) {
		return order.optJSONArray("pos_payment", new JSONArray().put(new JSONObject().put("payment_name", order.getString("pay_name")).put("price", withVat(order))));
	}

	private static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}
}
