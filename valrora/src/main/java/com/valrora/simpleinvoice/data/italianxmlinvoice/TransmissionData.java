/*
 * Holds the transmission header values that JAXB marshals as one element group, in the order fixed
 * by propOrder. Each property is bound through the @XmlElement on its setter, and a property left
 * null produces no element.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Every name here must match a bean property exactly; renaming a getter/setter pair without
 * updating this list makes JAXB fail when it builds its context.
 */
@XmlType(propOrder= {
		"transmissionID",
		"invoiceNumber",
		"transmissionType",
		"buyerId",
		"buyerPecMail"
})

public class TransmissionData {

	private VATID transmissionID;
	private String invoiceNumber;
	// Written as-is unless a caller replaces it; setting it to null drops the element from the
	// output.
	private String transmissionType = "FPR12";
	// Default kept until setBuyerId replaces it.
	private String buyerId = "0000000";
	private String buyerPecMail;
	
	public VATID getTransmissionID() {
		return transmissionID;
	}
	
	@XmlElement(name = "IdTrasmittente")
	public void setTransmissionID(VATID transmissionID) {
		this.transmissionID = transmissionID;
	}
	
	public String getInvoiceNumber() {
		return invoiceNumber;
	}
	
	@XmlElement(name = "ProgressivoInvio")
	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}
	
	public String getTransmissionType() {
		return transmissionType;
	}
	
	@XmlElement(name = "FormatoTrasmissione")
	public void setTransmissionType(String transmissionType) {
		this.transmissionType = transmissionType;
	}
	
	public String getBuyerId() {
		return buyerId;
	}
	
	@XmlElement(name = "CodiceDestinatario")
	public void setBuyerId(String buyerId) {
		this.buyerId = buyerId;
	}
	
	public String getBuyerPecMail() {
		return buyerPecMail;
	}
	@XmlElement(name ="PECDestinatario")
	public void setBuyerPecMail(String buyerPecMail) {
		this.buyerPecMail = buyerPecMail;
	}
}
