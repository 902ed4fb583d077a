/*
 * Groups a parcel count, a weight and a nested Address for JAXB, marshalled in propOrder order.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder= {
		"parcelCount",
		"weight",
		"returnAddress"
})
public class TransportData {
	private String parcelCount;
	// A primitive, so this element is always written and an unset weight marshals as 0.0, unlike
	// the nullable fields, which are omitted.
	private double weight;
	private Address returnAddress;
	
	public String getParcelCount() {
		return parcelCount;
	}
	
	@XmlElement(name = "NumeroColli")
	public void setParcelCount(String parcelCount) {
		this.parcelCount = parcelCount;
	}
	
	public double getWeight() {
		return weight;
	}
	
	@XmlElement(name = "PesoNetto")
	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	public Address getReturnAddress() {
		return returnAddress;
	}
	
	@XmlElement(name = "IndirizzoResa")
	public void setReturnAddress(Address returnAddress) {
		this.returnAddress = returnAddress;
	}
}
