/*
 * Holds a currency's letter code, numeric code, minor-unit digits and name, set once in the
 * constructor; the class offers no getters.
 */
package com.valrora.simpleinvoice.data;

// ISO 4217 currency
public class Currency {

	private String isoCode;
	private int numericCode;
	private int minorUnits; // -1: no minor unit (e.g. XXX)
	private String name;

	public Currency(String isoCode, int numericCode, int minorUnits, String name) {
		this.isoCode = isoCode;
		this.numericCode = numericCode;
		this.minorUnits = minorUnits;
		this.name = name;
	}
}
