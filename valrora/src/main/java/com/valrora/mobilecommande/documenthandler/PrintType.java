package com.valrora.mobilecommande.documenthandler;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/** The print type of a job, read the way BarcodeHandler reads it: "type", else info.print_type; -1 when unreadable */
class PrintType {

	private static Logger log = Logger.getLogger(PrintType.class);

	/**
	 * Returns -1 for a non-numeric value or a missing info object, and 0 when neither key exists.
	 */
	static int of(JSONObject message) {
		try {
			// "type" wins over info.print_type when both are present.
			if (message.has("type")) {
				return Integer.parseInt(message.getString("type"));
			} else if (message.getJSONObject("info").has("print_type")) {
				return Integer.parseInt(message.getJSONObject("info").getString("print_type"));
			}
		} catch (NumberFormatException | JSONException e) {
			log.error(e);
			return -1;
		}
		return 0;
	}
}
