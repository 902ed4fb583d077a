/*
 * Answers sign-in, sign-out and company routes from the shop object of the loaded data.
 */
package com.valrora.stubs;

import org.json.JSONObject;

/** Sign-in, sign-out and the company information of the back-office stand-in. */
public class UserRoutes {

	public static void register(BackOffice bo) {
		JSONObject shop = bo.getData().getJSONObject("shop");
		bo.openRoute("/user/login", form -> {
			if (!shop.getString("account").equalsIgnoreCase(form.getOrDefault("account", ""))
					|| !shop.getString("user_name").equals(form.get("user_name"))
					|| !shop.getString("password").equals(form.get("password"))) {
				return new JSONObject().put("err", 1).put("msg", "wrong account, user or password");
			}
			return new JSONObject().put("key", bo.newKey()).put("type_print_app", shop.getString("type_print_app"));
		});
		bo.route("/user/logout", form -> {
			bo.dropKey(form.get("key"));
			return new JSONObject();
		});
		bo.route("/user/company", form -> new JSONObject().put("info", shop.getJSONObject("company")));
	}
}
