/*
 * Holds an extra reference for a line: a type, a text reference and a date, written as TipoDato,
 * RiferimentoTesto and RiferimentoData.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"type", "reference", "date"})
public class LineDetailAutreReference {

    private String type;
    private String reference;
    private String date;

    // The setters are annotated and declared before the getters. Element order still comes from
    // propOrder alone.
    @XmlElement(name = "TipoDato")
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @XmlElement(name = "RiferimentoTesto")
    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    @XmlElement(name = "RiferimentoData")
    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
