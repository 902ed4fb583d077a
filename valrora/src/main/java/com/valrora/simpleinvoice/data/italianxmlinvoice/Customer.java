/*
 * Pairs a customer's personal data with its head office, so JAXB writes DatiAnagrafici and then
 * Sede, in the order propOrder sets.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = {"personalData", "headOffice"})
public class Customer {

    // Like every null object property in these classes, an unset value is left out of the XML
    // rather than written as an empty element.
    private PersonalData personalData;
    private HeadOffice headOffice;

    public PersonalData getPersonalData() {
        return personalData;
    }

    @XmlElement(name = "DatiAnagrafici")
    public void setPersonalData(PersonalData personalData) {
        this.personalData = personalData;
    }

    public HeadOffice getHeadOffice() {
        return headOffice;
    }

    @XmlElement(name = "Sede")
    public void setHeadOffice(HeadOffice headOffice) {
        this.headOffice = headOffice;
    }
}
