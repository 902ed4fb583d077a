/*
 * Converts a related document between its semicolon-separated stored text and typed fields;
 * parseFromTxt reads that text and toString writes it back in the same order.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice.related;

import java.text.SimpleDateFormat;
import java.util.Date;

// document referenced by an Italian e-invoice, stored in document.xml_inv_related_doc as "FAT;yyyy-MM-dd;number" or "DDT;yyyy-MM-dd;number"
public class RelatedDocument {

	public static final int INVOICE = 1;

	private int type;
	private String documentNumber;
	private Date date;

	public static RelatedDocument parseFromTxt(String txt) {
		// The limit of 3 keeps any further semicolons in the number, e.g. "FAT;<date>;12;A" gives
		// number "12;A"; fewer than three parts throws ArrayIndexOutOfBoundsException.
		String[] parts = txt.split(";", 3);
		RelatedDocument doc = new RelatedDocument();
		// Any prefix other than "FAT" becomes 3, and toString writes every type other than 1 back
		// as "DDT".
		doc.setType(parts[0].equals("FAT") ? INVOICE : 3);
		// java.sql.Date.valueOf needs yyyy-[m]m-[d]d and throws IllegalArgumentException for
		// anything else.
		doc.setDate(java.sql.Date.valueOf(parts[1]));
		doc.setDocumentNumber(parts[2]);
		return doc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getDateString() {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	@Override
	public String toString() {
		return (type == INVOICE ? "FAT" : "DDT") + ";" + getDateString() + ";" + documentNumber;
	}
}
