/*
 * Maps a related document's id and date to the XML elements IdDocumento and Data; data is a plain
 * string, so its format is whatever the caller sets.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fixes the written order to IdDocumento before Data.
 */
@XmlType(propOrder = {"idDocument", "data"})
public class RelatedInvoice {

	private String idDocument;
	private String data;

	public String getIdDocument() {
		return idDocument;
	}

	@XmlElement(name = "IdDocumento")
	public void setIdDocument(String idDocument) {
		this.idDocument = idDocument;
	}

	public String getData() {
		return data;
	}

	@XmlElement(name = "Data")
	public void setData(String data) {
		this.data = data;
	}
}
