/*
 * Fetches currency exchange rates over HTTP and returns them as a map from currency code to rate.
 * One shared instance is created lazily in getInstance and owns the HttpRequester used for every
 * call. latest sends base, symbols and amount as query parameters and reads the "rates" object of
 * the JSON reply. It returns null when the host, the read or the parsing fails, so callers must
 * check for null.
 */
package com.valrora.mobilecommande.tools;

import com.valrora.mobilecommande.SysTools;
import com.valrora.network.http.HttpRequester;
import com.valrora.network.http.HttpRespons;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyExchangeTools {
	private static CurrencyExchangeTools instance;
	private CurrencyExchangeTools() {
		httpRequester= new HttpRequester();
	}

	private Logger log = Logger.getLogger(getClass());
	private HttpRequester httpRequester=null;
	
	public static CurrencyExchangeTools getInstance() {
		if (instance==null)
			instance=new CurrencyExchangeTools();
		return instance;
	}

	String api = "https://api.exchangerate.host/latest";

	public Map<String, Double> latest(String baseCurrency, String exchangeCurrencys,double amount) {
		Map<String, String> params = new HashMap<>();
		params.put("base", baseCurrency);
		params.put("symbols", exchangeCurrencys);
		params.put("amount", Double.toString(amount));
		try {
			// The exchange_rate_url setting overrides the default endpoint held in api.
			HttpRespons httpResponse =httpRequester.sendGet(SysTools.getSetting("exchange_rate_url", api), params);
			if (httpResponse == null) {
				// A null response is treated like an unknown host, so it shares that catch and its
				// logging.
				throw new UnknownHostException();
			}
			log.info("Exchange response:" + httpResponse.getContent());
			Map<String, Double> respons = new HashMap<>();
			JSONObject jsonRep = new JSONObject(httpResponse.getContent()).getJSONObject("rates");
			// Several currencies are separated by semicolons, so "USD;GBP" yields two entries; a
			// code absent from rates raises JSONException and the whole call returns null.
			if (exchangeCurrencys.contains(";")) {				
				String[] exCurrencysStrings=exchangeCurrencys.split(";");
				for (int i=0;i<exCurrencysStrings.length;i++) {
					respons.put(exCurrencysStrings[i], jsonRep.getDouble(exCurrencysStrings[i]));
				}
			}else {				
						respons.put(exchangeCurrencys, jsonRep.getDouble(exchangeCurrencys));
					}
			return respons;
		} catch (UnknownHostException e) {
			log.error("Host unknown " + api);
			return null;
		} catch (IOException e) {
			
			log.error("API could not read ");
			return null;
		} catch (JSONException e) {

			log.error(e.getLocalizedMessage(), e);
			return null;
		}
	}

}
