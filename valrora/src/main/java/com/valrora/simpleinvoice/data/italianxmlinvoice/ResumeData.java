/*
 * Holds one VAT summary entry: rate, nature, rounding, taxable amount, tax, VAT chargeability and
 * the legal reference. All values are strings written exactly as given, in propOrder sequence.
 */
package com.valrora.simpleinvoice.data.italianxmlinvoice;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Arrotondamento comes between Natura and ImponibileImporto in the output, even though its field
 * and setter are declared elsewhere. Each entry must match a bean property name, such as
 * "arrondi".
 */
@XmlType(propOrder = {"vatRate", "nature", "arrondi", "amountWithoutTax", "amountTax", "exemptionVat", "descriptionNature"})
public class ResumeData {

    private String vatRate;
    private String nature;
    private String amountWithoutTax;
    private String amountTax;
    // Defaults to "I", so every entry writes EsigibilitaIVA unless setExemptionVat replaces the
    // value. Setting it to null removes the element.
    private String exemptionVat = "I";
    private String descriptionNature;
    private String arrondi;

    public String getVatRate() {
        return vatRate;
    }

    @XmlElement(name = "AliquotaIVA")
    public void setVatRate(String vatRate) {
        this.vatRate = vatRate;
    }

    public String getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public String getArrondi() {
        return arrondi;
    }

    @XmlElement(name = "Arrotondamento")
    public void setArrondi(String arrondi) {
        this.arrondi = arrondi;
    }

    @XmlElement(name = "ImponibileImporto")
    public void setAmountWithoutTax(String amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public String getAmountTax() {
        return amountTax;
    }

    @XmlElement(name = "Imposta")
    public void setAmountTax(String amountTax) {
        this.amountTax = amountTax;
    }

    public String getExemptionVat() {
        return exemptionVat;
    }

    @XmlElement(name = "EsigibilitaIVA")
    public void setExemptionVat(String exemptionVat) {
        this.exemptionVat = exemptionVat;
    }

    public String getNature() {
        return nature;
    }

    @XmlElement(name = "Natura")
    public void setNature(String nature) {
        this.nature = nature;
    }

    public String getDescriptionNature() {
        return descriptionNature;
    }

    @XmlElement(name = "RiferimentoNormativo")
    public void setDescriptionNature(String descriptionNature) {
        this.descriptionNature = descriptionNature;
    }
}
