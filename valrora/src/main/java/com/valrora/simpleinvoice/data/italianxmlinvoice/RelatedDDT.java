/*
 * Identifies one linked delivery note by number and date, written as NumeroDDT then DataDDT.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"numeroDDT", "dateDDT"})
public class RelatedDDT {

    // Both values are strings written exactly as given, so the date must already be in its final
    // text form.
    private String numeroDDT;
    private String dateDDT;

    public String getNumeroDDT() {
        return numeroDDT;
    }

    @XmlElement(name = "NumeroDDT")
    public void setNumeroDDT(String numeroDDT) {
        this.numeroDDT = numeroDDT;
    }

    public String getDateDDT() {
        return dateDDT;
    }

    @XmlElement(name = "DataDDT")
    public void setDateDDT(String dateDDT) {
        this.dateDDT = dateDDT;
    }
}
