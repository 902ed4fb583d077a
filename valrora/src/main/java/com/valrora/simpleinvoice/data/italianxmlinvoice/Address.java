/*
 * Holds one postal address and maps each field to an XML element through JAXB annotations on the
 * setters. The zip setter pads short codes with leading zeros before it stores them.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder sets the element order on output, whatever order the fields are declared in, and each
 * entry must match a bean property name.
 */
@XmlType(propOrder = {"address", "zip", "city", "country"})
public class Address {

    private String address;
    private String zip;
    private String city;
    private String country;

    public String getAddress() {
        return address;
    }

    @XmlElement(name = "Indirizzo")
    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip() {
        return zip;
    }

    @XmlElement(name = "CAP")
    public void setZip(String zipCode) {
        this.zip = zipCode;
        // left-pad with zeros to five digits
        if (zip.length() < 5) {
            // The pad count is fixed once, before the loop makes zip longer. For "123" it is 2,
            // giving "00123". Values of five or more characters stay unchanged, and a null
            // argument throws when length() is called.
            int fillZero = 5 - zip.length();
            for (int i = 0; i < fillZero; i++) {
                zip = "0" + zip;
            }
        }
    }

    public String getCity() {
        return city;
    }

    @XmlElement(name = "Comune")
    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    @XmlElement(name = "Nazione")
    public void setCountry(String country) {
        this.country = country;
    }
}
