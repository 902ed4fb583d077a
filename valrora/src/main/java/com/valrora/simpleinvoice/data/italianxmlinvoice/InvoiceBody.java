/*
 * Holds the body of the invoice in three parts: general data, line items with their summaries, and
 * payment data. JAXB writes them as DatiGenerali, DatiBeniServizi and DatiPagamento, in that
 * order.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element order in the output. Any part left null is not written.
 */
@XmlType(propOrder = {"generalData", "itemsData", "paymentData"})
public class InvoiceBody {

    private GeneralData generalData;
    private ItemsData itemsData;
    private PaymentData paymentData;

    public GeneralData getGeneralData() {
        return generalData;
    }

    @XmlElement(name = "DatiGenerali")
    public void setGeneralData(GeneralData generalData) {
        this.generalData = generalData;
    }

    public ItemsData getItemsData() {
        return itemsData;
    }

    @XmlElement(name = "DatiBeniServizi")
    public void setItemsData(ItemsData itemsData) {
        this.itemsData = itemsData;
    }

    public PaymentData getPaymentData() {
        return paymentData;
    }

    @XmlElement(name = "DatiPagamento")
    public void setPaymentData(PaymentData paymentData) {
        this.paymentData = paymentData;
    }
}
