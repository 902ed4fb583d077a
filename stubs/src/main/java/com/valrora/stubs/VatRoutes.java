package com.valrora.stubs;

import java.time.OffsetDateTime;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the EU VAT number check (VIES REST, /ms/{country}/vat/{number}) that SysTools.checkVat calls
 * through the setting vat_check_url. Answers VIES-shaped JSON from the table of registered VAT numbers
 * (vat_register in backoffice.json).
 */
public class VatRoutes {

	public static void register(BackOffice bo) {
		JSONArray register = bo.getData().getJSONArray("vat_register");
		bo.openRoute("/vat/check", form -> {
			String country = form.getOrDefault("country_code", "").trim().toUpperCase(Locale.ROOT);
			String number = form.getOrDefault("vat_number", "").replaceAll("[\\s.-]", "").toUpperCase(Locale.ROOT);
			JSONObject rep = new JSONObject().put("isValid", false).put("userError", "INVALID").put("name", "---").put("address", "---")
					.put("requestDate", OffsetDateTime.now().toString()).put("vatNumber", number);
			for (int i = 0; i < register.length(); i++) {
				JSONObject vat = register.getJSONObject(i);
				if (vat.getString("country_code").equals(country) && vat.getString("vat_number").equals(number)) {
					rep.put("isValid", true).put("userError", "VALID").put("name", vat.getString("name")).put("address", vat.getString("address"));
				}
			}
			return rep;
		});
	}
}
