/*
 * Holds a head-office address with street, house number, zip, comune, province and country, each
 * bound to its own XML element. As in Address, the zip setter pads short codes with leading zeros
 * before storing them.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Element order on output follows this list. Each entry must match a property name, such as
 * "comune" for getComune/setComune.
 */
@XmlType(propOrder = {"address", "number", "zip", "comune", "province", "country"})
public class HeadOffice {

    private String address;
    private String number;
    private String zip;
    private String comune;
    private String province;
    private String country;

    public String getAddress() {
        return address;
    }

    @XmlElement(name = "Indirizzo")
    public void setAddress(String address) {
        this.address = address;
    }

    public String getNumber() {
        return number;
    }

    @XmlElement(name = "NumeroCivico")
    public void setNumber(String number) {
        this.number = number;
    }

    public String getZip() {
        return zip;
    }

    @XmlElement(name = "CAP")
    public void setZip(String zipCode) {
        this.zip = zipCode;
        // left-pad with zeros to five digits
        if (zip.length() < 5) {
            // The pad count is fixed once, before zip grows. For "9" it is 4, so the loop runs
            // four times and yields "00009". Values of five or more characters stay unchanged, and
            // a null argument throws when length() is called.
            int fillZero = 5 - zip.length();
            for (int i = 0; i < fillZero; i++) {
                zip = "0" + zip;
            }
        }
    }

    public String getComune() {
        return comune;
    }

    @XmlElement(name = "Comune")
    public void setComune(String comune) {
        this.comune = comune;
    }

    public String getProvince() {
        return province;
    }

    @XmlElement(name = "Provincia")
    public void setProvince(String province) {
        this.province = province;
    }

    public String getCountry() {
        return country;
    }

    @XmlElement(name = "Nazione")
    public void setCountry(String country) {
        this.country = country;
    }
}
