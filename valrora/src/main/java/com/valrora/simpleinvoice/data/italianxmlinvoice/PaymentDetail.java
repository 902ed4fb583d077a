/*
 * Holds one payment detail: the method, due date, amount and bank identifiers. All values are
 * strings written exactly as given, in propOrder sequence.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"paymentModality", "deadLineDate", "amountPay", "iban", "bic"})
public class PaymentDetail {

    private String paymentModality;
    private String deadLineDate;
    // Stored as text, so the caller must format the amount before setting it. For example,
    // "250.00" appears in the XML unchanged.
    private String amountPay;
    private String iban;
    // Like iban, this is written only when it is not null, because JAXB skips null elements.
    private String bic;

    public String getPaymentModality() {
        return paymentModality;
    }

    @XmlElement(name = "ModalitaPagamento")
    public void setPaymentModality(String paymentModality) {
        this.paymentModality = paymentModality;
    }

    public String getDeadLineDate() {
        return deadLineDate;
    }

    @XmlElement(name = "DataScadenzaPagamento")
    public void setDeadLineDate(String deadLineDate) {
        this.deadLineDate = deadLineDate;
    }

    public String getAmountPay() {
        return amountPay;
    }

    @XmlElement(name = "ImportoPagamento")
    public void setAmountPay(String amountPay) {
        this.amountPay = amountPay;
    }

    public String getIban() {
        return iban;
    }

    @XmlElement(name = "IBAN")
    public void setIban(String iban) {
        this.iban = iban;
    }

    public String getBic() {
        return bic;
    }

    @XmlElement(name = "BIC")
    public void setBic(String bic) {
        this.bic = bic;
    }
}
