package com.valrora.simpleinvoice.tools;

// "Natura" code of a VAT exemption in the Italian e-invoice, with its description
public class Nature {

	private String nature;
	private String description;

	/**
	 * Both values are kept exactly as given; nothing here checks or trims them.
	 */
	public Nature(String nature, String description) {
		this.nature = nature;
		this.description = description;
	}

	public String getNature() {
		return nature;
	}

	public String getDescription() {
		return description;
	}
}
