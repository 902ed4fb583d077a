/*
 * Holds payment data: a condition string and one payment detail, written as CondizioniPagamento
 * then DettaglioPagamento.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"paymentCondition", "paymentDetail"})
public class PaymentData {

    private String paymentCondition;
    // A single object, not a list, so at most one DettaglioPagamento element is written.
    private PaymentDetail paymentDetail;

    public String getPaymentCondition() {
        return paymentCondition;
    }

    @XmlElement(name = "CondizioniPagamento")
    public void setPaymentCondition(String paymentCondition) {
        this.paymentCondition = paymentCondition;
    }

    public PaymentDetail getPaymentDetail() {
        return paymentDetail;
    }

    @XmlElement(name = "DettaglioPagamento")
    public void setPaymentDetail(PaymentDetail paymentDetail) {
        this.paymentDetail = paymentDetail;
    }
}
