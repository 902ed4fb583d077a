package com.valrora.stubs;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** The back office's country list (/common/country_list: lang → data[{key: ISO code, name in that language}]), from the JDK's locales. */
public class CountryRoutes {

	public static void register(BackOffice bo) {
		bo.route("/common/country_list", form -> {
			JSONArray data = new JSONArray();
			for (String iso : Locale.getISOCountries()) {
				data.put(new JSONObject().put("key", iso).put("name", new Locale("", iso).getDisplayCountry(new Locale(form.getOrDefault("lang", "en")))));
			}
			return new JSONObject().put("data", data);
		});
	}
}
