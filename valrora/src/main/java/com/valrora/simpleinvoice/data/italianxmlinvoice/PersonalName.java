/*
 * Wraps a single Denominazione element holding the party's name text.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;

public class PersonalName {

    private String denomination;

    public String getDenomination() {
        return denomination;
    }

    @XmlElement(name = "Denominazione")
    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }
}
