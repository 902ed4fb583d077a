/*
 * Collects the document-level data of an invoice body. It holds the main document data, lists of
 * linked invoices and delivery notes, and transport data, and JAXB writes them in propOrder
 * sequence.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"generalDocumentData", "relatedInvoices", "relatedDDTs", "transportData"})
public class GeneralData {

    private GeneralDocumentData generalDocumentData;
    // Each list entry becomes its own repeated DatiFattureCollegate element with no wrapper
    // element around them. A null or empty list writes nothing.
    private ArrayList<RelatedInvoice> relatedInvoices;
    // Works the same way as relatedInvoices: one DatiDDT element per entry, and none when the list
    // is null or empty.
    private ArrayList<RelatedDDT> relatedDDTs;
    private TransportData transportData;

    public GeneralDocumentData getGeneralDocumentData() {
        return generalDocumentData;
    }

    @XmlElement(name = "DatiGeneraliDocumento")
    public void setGeneralDocumentData(GeneralDocumentData generalDocumentData) {
        this.generalDocumentData = generalDocumentData;
    }

    public ArrayList<RelatedInvoice> getRelatedInvoices() {
        return relatedInvoices;
    }

    @XmlElement(name = "DatiFattureCollegate")
    public void setRelatedInvoices(ArrayList<RelatedInvoice> relatedInvoices) {
        this.relatedInvoices = relatedInvoices;
    }

    public ArrayList<RelatedDDT> getRelatedDDTs() {
        return relatedDDTs;
    }

    @XmlElement(name = "DatiDDT")
    public void setRelatedDDTs(ArrayList<RelatedDDT> relatedDDTs) {
        this.relatedDDTs = relatedDDTs;
    }

    public TransportData getTransportData() {
        return transportData;
    }

    @XmlElement(name = "DatiTrasporto")
    public void setTransportData(TransportData transportData) {
        this.transportData = transportData;
    }
}
