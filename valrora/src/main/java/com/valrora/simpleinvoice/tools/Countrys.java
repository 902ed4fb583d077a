/*
 * Stores the seller country value given to its constructor, next to a map of countries keyed by
 * string.
 */
package com.valrora.simpleinvoice.tools;

import com.valrora.simpleinvoice.data.Country;

import java.util.Map;

public class Countrys {
	
	private String sellerCountry;
	
	private Map<String, Country> countrys;
	
	public Countrys(String sCountry) {
		sellerCountry = sCountry;
	}

}
