/*
 * Report container that groups payment, country and VAT breakdowns for a date range held as
 * strings. Both constructors create the three lists, so the add methods always have a list to
 * append to. The getters return the stored lists themselves, so changes made through them alter
 * the statement. The two static helpers build fixed sample lists that are not attached to any
 * instance.
 */
package com.valrora.simpleinvoice.data;

import java.util.ArrayList;

public class InvoiceStatement {
    private ArrayList<InvoicePaymentStatement> invoicePaymentStatements;
    private ArrayList<CountryStatement> countryStatements;
    private ArrayList<VatStatement> vatStatements;
    private String dateFrom;
    private String dateTo;

    /**
     * Leaves dateFrom and dateTo null until their setters are called.
     */
    public InvoiceStatement(){
        this.invoicePaymentStatements = new ArrayList<>();
        this.countryStatements = new ArrayList<>();
        this.vatStatements = new ArrayList<>();
    }

    public InvoiceStatement(String dFrom, String dTo){
        this.invoicePaymentStatements = new ArrayList<>();
        this.countryStatements = new ArrayList<>();
        this.vatStatements = new ArrayList<>();
        this.dateFrom = dFrom;
        this.dateTo = dTo;
    }

    public void addPaymentStatement(InvoicePaymentStatement ps){
        this.invoicePaymentStatements.add(ps);
    }

    /**
     * Returns the internal list, not a copy.
     */
    public ArrayList<InvoicePaymentStatement> getPaymentStatements(){
        return this.invoicePaymentStatements;
    }

    /**
     * Appends to the country list, the one getCountryStatements returns.
     */
    public void addCountryPaymentStatement(CountryStatement cs){
        this.countryStatements.add(cs);
    }

    public ArrayList<CountryStatement> getCountryStatements(){
        return this.countryStatements;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void addVatStatement(VatStatement vStatement){
        this.vatStatements.add(vStatement);
    }

    public ArrayList<VatStatement> getVatStatements(){
        return this.vatStatements;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * Builds a new list on each call with two fixed entries, FRANCE and Belgique, each with an
     * amount and a quantity.
     */
    public static ArrayList<CountryStatement> getTestCountryStatement() {
        ArrayList<CountryStatement> lst = new ArrayList<>();
        CountryStatement cs = new CountryStatement();
        cs.setCountryName("FRANCE");
        cs.setAmount(999.99);
        cs.setQuantity(6);

        lst.add(cs);

        CountryStatement cs1 = new CountryStatement();
        cs1.setCountryName("Belgique");
        cs1.setAmount(6999.99);
        cs1.setQuantity(9);
        lst.add(cs1);

        return lst;
    }

    /**
     * Same pattern as the country sample, with two fixed payment entries, CASH and VISA.
     */
    public static ArrayList<InvoicePaymentStatement> getTestPaymentStatement(){
        ArrayList<InvoicePaymentStatement> lst = new ArrayList<>();
        InvoicePaymentStatement ps = new InvoicePaymentStatement();
        ps.setPaymentName("CASH");
        ps.setAmount(999.99);
        ps.setQuantity(6);

        lst.add(ps);

        InvoicePaymentStatement ps1 = new InvoicePaymentStatement();
        ps1.setPaymentName("VISA");
        ps1.setAmount(6999.99);
        ps1.setQuantity(9);

        lst.add(ps1);

        return lst;
    }


}
