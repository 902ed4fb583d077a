/*
 * Holds one discount or surcharge entry made of a type, a percentage and an amount. All three are
 * strings written exactly as given, so any number formatting has to happen before the setters are
 * called.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"type", "discount", "amount"})
public class Discount {

    // Defaults to "SC", so a new instance writes a Tipo value even when setType is never called.
    private String type = "SC";
    private String discount;
    private String amount;

    public String getType() {
        return type;
    }

    @XmlElement(name = "Tipo")
    public void setType(String type) {
        this.type = type;
    }

    public String getDiscount() {
        return discount;
    }

    @XmlElement(name = "Percentuale")
    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getAmount() {
        return amount;
    }

    @XmlElement(name = "Importo")
    public void setAmount(String amount) {
        this.amount = amount;
    }
}
