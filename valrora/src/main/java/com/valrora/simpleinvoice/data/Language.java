/*
 * Holds a language's ISO code and its name in its own language and in English. The constructor
 * sets all three values, and setters replace them without any checks.
 */
package com.valrora.simpleinvoice.data;

public class Language {
    private String langIso;
    /**
     * Same pair of names that Country keeps per country in its own langNameOrg and langNameEn
     * fields.
     */
    private String langNameOrg;
    private String langNameEn;

    public Language(String langIso, String langNameOrg, String langNameEn) {
        this.langIso = langIso;
        this.langNameOrg = langNameOrg;
        this.langNameEn = langNameEn;
    }

    public String getLangIso() {
        return langIso;
    }

    public void setLangIso(String langIso) {
        this.langIso = langIso;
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
}
