/*
 * Pairs a country code with a VAT number as two child elements, country first; TransmissionData
 * uses it for its sender identifier, and either value left null is left out of the XML.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder= {
		"countryISO",
		"vatNumber"
})

public class VATID {

	private String countryISO;
	private String vatNumber;
	
	public String getCountryISO() {
		return countryISO;
	}
	
	@XmlElement(name = "IdPaese")
	public void setCountryISO(String countryISO) {
		this.countryISO = countryISO;
	}
	
	public String getVatNumber() {
		return vatNumber;
	}
	
	@XmlElement(name = "IdCodice")
	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}
	
}
