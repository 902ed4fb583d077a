/*
 * Describes one invoice line. It holds the line number, item code, description, quantity, unit,
 * unit price, optional discount, total, VAT rate, nature and an optional extra reference. Every
 * value except the line number is a string or a nested object, written exactly as given. The XML
 * element order comes only from propOrder.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The discount sits between price and total in the output, even though its getter and setter are
 * declared elsewhere. Each name here must match a bean property.
 */
@XmlType(propOrder = {"lineNumber", "itemCode", "description", "quantity", "unit", "price", "lineDiscount",
        "total", "vatRate", "nature", "lineDetailAutreReference"})
public class LineDetail {

    // A primitive int can never be null, so NumeroLinea is always written, as 0 if never set.
    private int lineNumber;
    private ItemCode itemCode;
    private String description;
    private String unit;
    private String quantity;
    private String price;
    private String total;
    private String vatRate;
    private String nature;
    // Reuses Discount, so a line discount that is set defaults its type to "SC".
    private Discount lineDiscount;
    private LineDetailAutreReference lineDetailAutreReference;

    public int getLineNumber() {
        return lineNumber;
    }

    @XmlElement(name = "NumeroLinea")
    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public ItemCode getItemCode() {
        return itemCode;
    }

    @XmlElement(name = "CodiceArticolo")
    public void setItemCode(ItemCode itemCode) {
        this.itemCode = itemCode;
    }

    public String getDescription() {
        return description;
    }

    @XmlElement(name = "Descrizione")
    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    @XmlElement(name = "UnitaMisura")
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getQuantity() {
        return quantity;
    }

    @XmlElement(name = "Quantita")
    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    @XmlElement(name = "PrezzoUnitario")
    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotal() {
        return total;
    }

    public Discount getLineDiscount() {
        return lineDiscount;
    }

    @XmlElement(name = "ScontoMaggiorazione")
    public void setLineDiscount(Discount lineDiscount) {
        this.lineDiscount = lineDiscount;
    }

    @XmlElement(name = "PrezzoTotale")
    public void setTotal(String total) {
        this.total = total;
    }

    public String getVatRate() {
        return vatRate;
    }

    @XmlElement(name = "AliquotaIVA")
    public void setVatRate(String vatRate) {
        this.vatRate = vatRate;
    }

    public String getNature() {
        return nature;
    }

    @XmlElement(name = "Natura")
    public void setNature(String nature) {
        this.nature = nature;
    }

    // Here the annotation is on the getter rather than the setter. JAXB accepts either one of the
    // getter/setter pair.
    @XmlElement(name = "AltriDatiGestionali")
    public LineDetailAutreReference getLineDetailAutreReference() {
        return lineDetailAutreReference;
    }

    public void setLineDetailAutreReference(LineDetailAutreReference lineDetailAutreReference) {
        this.lineDetailAutreReference = lineDetailAutreReference;
    }
}
