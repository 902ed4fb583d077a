/*
 * Plain data holder for a country, with two separate groups of fields that share no method. The
 * eight-argument constructor fills the ISO code, the names and the language codes and names, and
 * sets iso3 to an empty string. The two-argument constructor fills only IsoCode and name and
 * leaves every other field null. toString returns name, so a country built only with the
 * eight-argument constructor prints as null until setName is called.
 */
package com.valrora.simpleinvoice.data;

public class Country {
    private String iso;
    private String iso3;
    private String nameEn;
    private String nameOrg;
    private String officalLangIso;
    private String langNameOrg;
    private String langNameEn;
    private String firstLangIso;
    private String defaultUILangIso;

    /**
     * Separate from iso and nameEn: nothing copies values between these two fields and the fields
     * above, so a caller must read the group its constructor filled.
     */
    private String IsoCode;
    private String name;

    public Country(String iso, String nameEn, String nameOrg, String officalLangIso, String langNameOrg, String langNameEn, String firstLangIso, String defaultUILangIso) {
        this.iso = iso;
        // iso3 is not a parameter, so it starts as an empty string rather than null and keeps that
        // value until setIso3 is called.
        this.iso3 = "";
        this.nameEn = nameEn;
        this.nameOrg = nameOrg;
        this.officalLangIso = officalLangIso;
        this.langNameOrg = langNameOrg;
        this.langNameEn = langNameEn;
        this.firstLangIso = firstLangIso;
        this.defaultUILangIso = defaultUILangIso;
    }

    /**
     * Leaves iso, iso3, nameEn and all language fields null, so their getters return null on
     * objects built this way.
     */
    public Country(String IsoCode, String name) {
        this.IsoCode = IsoCode;
        this.name = name;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getIso3() {
        return iso3;
    }

    public void setIso3(String iso3) {
        this.iso3 = iso3;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getNameOrg() {
        return nameOrg;
    }

    public void setNameOrg(String nameOrg) {
        this.nameOrg = nameOrg;
    }

    public String getFirstLangIso() {
        return firstLangIso;
    }

    public void setFirstLangIso(String firstLangIso) {
        this.firstLangIso = firstLangIso;
    }

    public String getOfficalLangIso() {
        return officalLangIso;
    }

    public void setOfficalLangIso(String officalLangIso) {
        this.officalLangIso = officalLangIso;
    }

    public String getDefaultUILangIso() {
        return defaultUILangIso;
    }

    public void setDefaultUILangIso(String defaultUILangIso) {
        this.defaultUILangIso = defaultUILangIso;
    }

    public String getLangNameOrg() {
        return langNameOrg;
    }

    public void setLangNameOrg(String langNameOrg) {
        this.langNameOrg = langNameOrg;
    }

    public String getLangNameEn() {
        return langNameEn;
    }

    public void setLangNameEn(String langNameEn) {
        this.langNameEn = langNameEn;
    }

    public String getIsoCode() {
        return IsoCode;
    }

    public void setIsoCode(String isoCode) {
        IsoCode = isoCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Shows only name, which a list or combo box uses as the display text; the eight-argument
     * constructor never sets it.
     */
    public String toString(){
        return this.getName();
    }
}
