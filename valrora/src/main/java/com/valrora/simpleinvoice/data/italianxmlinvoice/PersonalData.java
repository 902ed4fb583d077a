/*
 * Holds a party's personal data: the VAT identifier, fiscal code, name and fiscal regime. JAXB
 * writes each to its own element in propOrder sequence.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The output order follows this list even though fiscalRegime is declared before name. Any null
 * property is left out.
 */
@XmlType(propOrder = {"vatid", "fiscalNumber", "name", "fiscalRegime"})
public class PersonalData {

    private VATID vatid;
    private String fiscalNumber;
    private String fiscalRegime;
    private PersonalName name;

    public VATID getVatid() {
        return vatid;
    }

    @XmlElement(name = "IdFiscaleIVA")
    public void setVatid(VATID vatid) {
        this.vatid = vatid;
    }

    public String getFiscalNumber() {
        return fiscalNumber;
    }

    @XmlElement(name = "CodiceFiscale")
    public void setFiscalNumber(String fiscalNumber) {
        this.fiscalNumber = fiscalNumber;
    }

    public PersonalName getName() {
        return name;
    }

    @XmlElement(name = "Anagrafica")
    public void setName(PersonalName name) {
        this.name = name;
    }

    public String getFiscalRegime() {
        return fiscalRegime;
    }

    @XmlElement(name = "RegimeFiscale")
    public void setFiscalRegime(String fiscalRegime) {
        this.fiscalRegime = fiscalRegime;
    }
}
