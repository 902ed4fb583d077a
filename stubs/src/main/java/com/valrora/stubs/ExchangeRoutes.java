package com.valrora.stubs;

import org.json.JSONObject;

/**
 * Stands in for the exchange-rate service (api.exchangerate.host/latest) that CurrencyExchangeTools calls, at
 * /index.php/exchange/latest: base, symbols (split by ; or ,), amount → rates{symbol: amount in that currency},
 * computed from the rates table of the data (key "exchange_rates": the units of each currency worth one of its base).
 */
public class ExchangeRoutes {

	public static void register(BackOffice bo) {
		JSONObject table = bo.getData().getJSONObject("exchange_rates");
		bo.openRoute("/exchange/latest", form -> {
			String base = form.getOrDefault("base", "").isEmpty() ? table.getString("base") : form.get("base");
			JSONObject units = table.getJSONObject("rates");
			if (!units.has(base)) {
				return new JSONObject().put("err", 1).put("msg", "unknown currency " + base);
			}
			double amount = Double.parseDouble(form.getOrDefault("amount", "1"));
			JSONObject rates = new JSONObject();
			for (String symbol : form.getOrDefault("symbols", "").split("[;,]")) {
				if (units.has(symbol)) {
					rates.put(symbol, Math.round(amount * units.getDouble(symbol) / units.getDouble(base) * 10000) / 10000.0);
				}
			}
			return new JSONObject().put("base", base).put("amount", amount).put("rates", rates);
		});
	}
}
