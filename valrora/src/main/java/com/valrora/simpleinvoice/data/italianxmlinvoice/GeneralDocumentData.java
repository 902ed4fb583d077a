/*
 * Carries the main header fields of the invoice document: type, currency, date, number, stamp
 * data, discount, total and reason. JAXB writes each field to its own element. Every value is
 * stored and written exactly as given, with no checks or conversion.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The output order follows this list, not the field order. DatiBollo and ScontoMaggiorazione come
 * before ImportoTotaleDocumento, and Causale comes last.
 */
@XmlType(propOrder = {"documentType", "currency", "date", "documentUniqueId", "virtualTimbreData", "discount", "amount", "noTaxCause"})
public class GeneralDocumentData {

    private String documentType;
    private String currency;
    private String date;
    private String documentUniqueId;
    // Held as a string, so the total appears in the XML exactly as the caller formatted it. For
    // example, "100.50" is written unchanged.
    private String amount;
    private String noTaxCause;
    private Discount discount;
    private VirtualTimbreData virtualTimbreData;

    public String getDocumentType() {
        return documentType;
    }

    @XmlElement(name = "TipoDocumento")
    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public String getCurrency() {
        return currency;
    }

    @XmlElement(name = "Divisa")
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDate() {
        return date;
    }

    @XmlElement(name = "Data")
    public void setDate(String date) {
        this.date = date;
    }

    public String getDocumentUniqueId() {
        return documentUniqueId;
    }

    @XmlElement(name = "Numero")
    public void setDocumentUniqueId(String documentUniqueId) {
        this.documentUniqueId = documentUniqueId;
    }

    public String getAmount() {
        return amount;
    }

    public VirtualTimbreData getVirtualTimbreData() {
        return virtualTimbreData;
    }

    @XmlElement(name = "DatiBollo")
    public void setVirtualTimbreData(VirtualTimbreData virtualTimbreData) {
        this.virtualTimbreData = virtualTimbreData;
    }

    // This setter is declared away from its getter and after the DatiBollo setter. The element's
    // position still comes only from propOrder.
    @XmlElement(name = "ImportoTotaleDocumento")
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Discount getDiscount() {
        return discount;
    }

    @XmlElement(name = "ScontoMaggiorazione")
    public void setDiscount(Discount discount) {
        this.discount = discount;
    }

    public String getNoTaxCause() {
        return noTaxCause;
    }

    @XmlElement(name = "Causale")
    public void setNoTaxCause(String noTaxCause) {
        this.noTaxCause = noTaxCause;
    }
}
