/*
 * A mutable bean for one row of a statistics report, holding a name, VAT code, category, item
 * reference, invoice and credit-note counts, quantities and amounts. StatisticDocument fills these
 * objects and passes a list of them to JasperReports, which reads each value through its getter,
 * so the getter names are the property names a report layout refers to.
 */
package com.valrora.simpleinvoice.statistic;

public class StatItemRecord {
    /**
     * Starts at 0 by default, and the customer report adds each credit-note row's count to it.
     */
    private int creditNoteCounter;

    public int getCreditNoteCounter() {
        return creditNoteCounter;
    }

    public void setCreditNoteCounter(int creditNoteCounter) {
        this.creditNoteCounter = creditNoteCounter;
    }

    public int getInvoiceCounter() {
        return invoiceCounter;
    }

    public void setInvoiceCounter(int invoiceCounter) {
        this.invoiceCounter = invoiceCounter;
    }

    /**
     * The explicit 0 matches the default. The customer report adds invoice counts onto this value,
     * so it must start at zero.
     */
    private int invoiceCounter = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;
    private double amountVat;

    public double getAmountVat() {
        return amountVat;
    }

    public void setAmountVat(double amountVat) {
        this.amountVat = amountVat;
    }

    private String vatCode;

    public String getVatCode() {
        return vatCode;
    }

    public void setVatCode(String vatCode) {
        this.vatCode = vatCode;
    }

    private String category;
    /**
     * Holds the text from SysTools.format, not a number. The reference and category reports read
     * it back with Double.parseDouble to subtract credit notes, so the formatted text must stay
     * parseable.
     */
    private String quantity;
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    private double amount;

    public String getItem_ref() {
        return item_ref;
    }

    public void setItem_ref(String item_ref) {
        this.item_ref = item_ref;
    }

    private String item_ref;
    /**
     * Holds the pieces count (pack size times quantity) as formatted text, and is parsed and
     * re-formatted in the same way as quantity.
     */
    private String quantity_piece;

    public String getQuantity_piece() {
        return quantity_piece;
    }

    public void setQuantity_piece(String quantity_piece) {
        this.quantity_piece = quantity_piece;
    }
}
