/*
 * Holds the invoice header: transmission data, the vendor and the customer. JAXB writes them in
 * propOrder sequence under the FatturaElettronicaHeader element of the root.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With no name given, the class can be marshalled on its own under the default name invoiceHeader.
 * When it is nested, the element name comes from the parent's FatturaElettronicaHeader annotation.
 */
@XmlRootElement
@XmlType(propOrder = {"transmissionData", "vendor", "customer"})
public class InvoiceHeader {

    private TransmissionData transmissionData;
    private Vendor vendor;
    private Customer customer;

    public TransmissionData getTransmissionData() {
        return transmissionData;
    }

    @XmlElement(name = "DatiTrasmissione")
    public void setTransmissionData(TransmissionData transmissionData) {
        this.transmissionData = transmissionData;
    }

    public Vendor getVendor() {
        return vendor;
    }

    @XmlElement(name = "CedentePrestatore")
    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }

    public Customer getCustomer() {
        return customer;
    }

    @XmlElement(name = "CessionarioCommittente")
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
