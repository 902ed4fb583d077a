/*
 * Holds an item code as a pair: the code type and its value, written as CodiceTipo then
 * CodiceValore.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder keeps the type ahead of the value in the output.
 */
@XmlType(propOrder = {"itemCode", "itemNumber"})
public class ItemCode {

    private String itemCode;
    private String itemNumber;

    public String getItemCode() {
        return itemCode;
    }

    @XmlElement(name = "CodiceTipo")
    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    @XmlElement(name = "CodiceValore")
    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }
}
