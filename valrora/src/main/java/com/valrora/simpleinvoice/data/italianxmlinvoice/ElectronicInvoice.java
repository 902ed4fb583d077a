/*
 * Root of the invoice object tree. JAXB marshals it as a FatturaElettronica element that holds the
 * header and then the body, plus a versione attribute.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The q1 prefix is part of the literal element name. This class declares no namespace for it.
 */
@XmlRootElement(name = "q1:FatturaElettronica")
@XmlType(propOrder = {"invoiceHeader", "invoiceBody"})
public class ElectronicInvoice {

    // The field is bound directly and has no getter or setter, so instances built in code always
    // carry FPR12. Attributes need not appear in propOrder.
    @XmlAttribute(name = "versione")
    private String version = "FPR12";
    private InvoiceHeader invoiceHeader;
    private InvoiceBody invoiceBody;

    public InvoiceHeader getInvoiceHeader() {
        return invoiceHeader;
    }

    @XmlElement(name = "FatturaElettronicaHeader")
    public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
        this.invoiceHeader = invoiceHeader;
    }

    public InvoiceBody getInvoiceBody() {
        return invoiceBody;
    }

    @XmlElement(name = "FatturaElettronicaBody")
    public void setInvoiceBody(InvoiceBody invoiceBody) {
        this.invoiceBody = invoiceBody;
    }
}
