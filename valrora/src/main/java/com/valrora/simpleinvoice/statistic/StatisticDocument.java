/*
 * Builds four statistics reports for a date range from the local database: by payment method, by
 * item reference, by category and by customer. Each report nets credit notes (document_type 2)
 * against invoices (document_type 1). Each show method queries both kinds of document, merges the
 * rows into a list of records in which credit-note values are subtracted or enter negated, adds
 * report parameters, and hands everything to output, which picks a Jasper layout and opens a
 * viewer. getVatAmount and getTotalAmount add net VAT and net total figures for the whole range.
 * SQLException and JRException are logged and rethrown as plain Exceptions that carry a localized
 * message.
 */
package com.valrora.simpleinvoice.statistic;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.simpleinvoice.LocalDB;

import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.Logger;

public class StatisticDocument {
    /**
     * Logs under the InvoiceOperator category, so this class's errors appear with that logger's
     * name and settings.
     */
    Logger log = Logger.getLogger(InvoiceOperator.class);

    //Statistic: payment
    public void showStatPayment(String d1, String d2) throws Exception {
        // Produces one signed net total per payment method. For example, invoices paid in cash of
        // 100 and a cash credit note of 30 give cash 70, and a card credit note of 20 with no card
        // invoices gives card -20.
        LocalDB db = SysTools.getDB();
        // The start date gets 00:00:00 and the end date 23:59:59 appended, so the range runs from
        // the start of d1 to the last second of d2, inclusive.
        String sql = "select sum(total) as total,payment_method from document where document_type=1 and ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59' group by payment_method order by payment_method DESC";
        ResultSet rsInvoice = db.runQuery(sql);

        sql = "select sum(total) as total,payment_method from document where document_type=2 and ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59' group by payment_method order by payment_method DESC";
        ResultSet rsCreditNote = db.runQuery(sql);

        StatPaymentRecord newRecord;
        ArrayList<StatPaymentRecord> lstInvStatPaymentRecords = new ArrayList<StatPaymentRecord>();
        
        try {
            // Because the query groups by payment method, invoice rows add at most one record per
            // method, which becomes the base the credit notes are matched against.
            while (rsInvoice.next()) {
                newRecord = new StatPaymentRecord();
                newRecord.setPayment_method(rsInvoice.getString("payment_method"));
                newRecord.setTotal(rsInvoice.getDouble("total"));
                lstInvStatPaymentRecords.add(newRecord);
            }
            while (rsCreditNote.next()) {
                newRecord = new StatPaymentRecord();
                newRecord.setPayment_method(rsCreditNote.getString("payment_method"));
                newRecord.setTotal(rsCreditNote.getDouble("total"));
                //find
                boolean found = false;
                // A linear search of the invoice records, matched on payment method without regard
                // to case. The break stops at the first match.
                for (StatPaymentRecord savedRecord : lstInvStatPaymentRecords) {
                    System.out.println("newRecord:" + newRecord.getPayment_method() + ", savedRecord:" + savedRecord.getPayment_method());
                    if (newRecord.getPayment_method().equalsIgnoreCase(savedRecord.getPayment_method())) {
                        savedRecord.setTotal(savedRecord.getTotal() - newRecord.getTotal());
                        found = true;
                        break;
                    }
                }  
                // A credit note with no invoice for the same method is added as a negative total,
                // so every record in the list holds a signed net value.
                if (!found) {
                    newRecord.setTotal(newRecord.getTotal() * -1);
                    lstInvStatPaymentRecords.add(newRecord);
                }
            }
            // vat and amount_total are net figures for the whole date range, computed by separate
            // queries, not summed from this list.
            Map parameters = new HashMap();
            parameters.put("date1", d1);
            parameters.put("date2", d2);
            parameters.put("vat", getVatAmount(d1, d2));
            parameters.put("amount_total", getTotalAmount(d1, d2));
    	    this.output("stat_payment", parameters, lstInvStatPaymentRecords);
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw new Exception(SysTools.getLang("prepare_data_error"));
        } catch (JRException e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw new Exception(SysTools.getLang("data_report_error"));
        }

    }

    /**
     * Produces net quantity, pieces and amount per item reference, optionally limited to one
     * customer name. Only item lines with a positive total are counted, on both the invoice and
     * the credit-note side.
     */
    public void showStatReference(String d1, String d2, String name) throws Exception {
    	LocalDB db = SysTools.getDB();
    	// With a blank name no filter is added. Otherwise the name is quoted after escapeSql
    	// doubles its single quotes.
    	String nameSql = StringUtils.isBlank(name) ? "" : "and c_name = '" + escapeSql(name) + "' ";
        // The query groups by both item_ref and category, so the same reference can come back as
        // several rows when it appears under different categories. quantity_piece sums pack size
        // times quantity.
        String sql = "select item_ref,category,sum(quantity) as quantity,sum(q_per_pack * quantity) as quantity_piece,sum(document_items.total) as amount from document_items left join document on(document.id=document_id) where  document_type=1 and document_items.total>0 and ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59'" + nameSql + " group by item_ref,category order by quantity DESC";
        ResultSet rsInvoice = db.runQuery(sql);

        sql = "select item_ref,category,sum(quantity) as quantity,sum(q_per_pack * quantity) as quantity_piece,sum(document_items.total) as amount from document_items left join document on(document.id=document_id) where  document_type=2 and document_items.total>0 and ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59'" + nameSql + " group by item_ref,category order by quantity DESC";
        ResultSet rsCreditNote = db.runQuery(sql);

        StatItemRecord newRecord;
        ArrayList<StatItemRecord> lstInvStatCatRecords = new ArrayList<StatItemRecord>();
        
        try {
            while (rsInvoice.next()) {
                newRecord = new StatItemRecord();
                // A missing reference becomes N/A, which gives the later equalsIgnoreCase a
                // non-null key. All items without a reference therefore merge into one N/A row.
                if (rsInvoice.getString("item_ref") == null) {
                	newRecord.setItem_ref("N/A");
                }
                else {
                	newRecord.setItem_ref(rsInvoice.getString("item_ref"));
                }
                newRecord.setCategory(rsInvoice.getString("category"));
                newRecord.setQuantity(SysTools.format(rsInvoice.getDouble("quantity")));
                // quantity_piece is read with getInt, not getDouble, before formatting.
                newRecord.setQuantity_piece(SysTools.format(rsInvoice.getInt("quantity_piece")));
                newRecord.setAmount(rsInvoice.getDouble("amount"));
                lstInvStatCatRecords.add(newRecord);
            }
            while (rsCreditNote.next()) {
                newRecord = new StatItemRecord();
                if (rsCreditNote.getString("item_ref") == null) {
                	newRecord.setItem_ref("N/A");
                }
                else {
                	newRecord.setItem_ref(rsCreditNote.getString("item_ref"));
                }
                newRecord.setCategory(rsCreditNote.getString("category"));
                newRecord.setQuantity(SysTools.format(rsCreditNote.getDouble("quantity")));
                newRecord.setQuantity_piece(SysTools.format(rsCreditNote.getInt("quantity_piece")));
                newRecord.setAmount(rsCreditNote.getDouble("amount"));                
                //find
                boolean found = false;
                // Matches on item_ref alone, without regard to case, and the first match wins. For
                // example, invoiced ref A with quantity 10 and amount 50, against a credit note
                // for A with quantity 2 and amount 10, leaves quantity 8 and amount 40.
                for (StatItemRecord statCatRecord : lstInvStatCatRecords) {
                	System.out.println("newRecord:" + newRecord.getCategory() + ", savedRecord:" + statCatRecord.getCategory());
                	if (newRecord.getItem_ref().equalsIgnoreCase(statCatRecord.getItem_ref())) {
                		// Quantities are stored as formatted text, so each subtraction parses both
                		// values, subtracts them and formats the result again.
                		statCatRecord.setQuantity(SysTools.format(Double.parseDouble(statCatRecord.getQuantity()) - Double.parseDouble(newRecord.getQuantity())));
                		statCatRecord.setQuantity_piece(SysTools.format(Double.parseDouble(statCatRecord.getQuantity_piece()) - Double.parseDouble(newRecord.getQuantity_piece())));
                		statCatRecord.setAmount(statCatRecord.getAmount() - newRecord.getAmount());
                		found = true;
                		break;
                	}
                }
                // A credit note with no matching invoice line is added with its quantity, pieces
                // and amount all negated.
                if (!found) {
            		newRecord.setQuantity(SysTools.format(Double.parseDouble(newRecord.getQuantity()) * -1));
            		newRecord.setQuantity_piece(SysTools.format(Double.parseDouble(newRecord.getQuantity_piece()) * -1));
            		newRecord.setAmount(newRecord.getAmount() * -1);
                	lstInvStatCatRecords.add(newRecord);
                }
            }
            // Stays empty when no name is given or no document has that name. The query has no
            // ORDER BY, so which matching document supplies c_vat is left to the database.
            String vatCode = "";
            if(!StringUtils.isBlank(name)) {
            	sql = "select c_vat from document where c_name = '" + escapeSql(name) + "' ";
            	ResultSet rsVatCode = db.runQuery(sql);
            	// The break makes this loop read only the first row, like an if.
            	while (rsVatCode.next()) {
            		vatCode = rsVatCode.getString("c_vat");
            		break;
            	}
            }
            Map parameters = new HashMap();
            parameters.put("name", name);
            parameters.put("vatCode", vatCode);
            parameters.put("date1", d1);
            parameters.put("date2", d2);
            parameters.put("vat", getVatAmount(d1, d2));
            parameters.put("amount_total", getTotalAmount(d1, d2));
    	    this.output("stat_ref", parameters, lstInvStatCatRecords);

        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw new Exception(SysTools.getLang("prepare_data_error"));
        } catch (JRException e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw new Exception(SysTools.getLang("data_report_error"));
        }
    }

    /**
     * Follows the same netting steps as showStatReference, keyed by category instead of item
     * reference. Unlike that report, these queries have no total>0 condition, so item lines with
     * zero or negative totals are summed as well.
     */
    public void showStatCategory(String d1, String d2, String name) throws Exception {
    	LocalDB db = SysTools.getDB();
    	String nameSql = StringUtils.isBlank(name) ? "" : "and c_name = '" + escapeSql(name) + "' ";
        // document_type is fixed in each query, so grouping by it together with category still
        // yields one row per category.
        String sql = "select document_type,category,sum(quantity) as quantity,sum(q_per_pack * quantity) as quantity_piece,sum(document_items.total) as amount from document_items left join document on(document.id=document_id) where document_type=1  AND ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59' " + nameSql + " group by document_type,category order by quantity DESC";
        ResultSet rsInvoice = db.runQuery(sql);

        sql = "select document_type,category,sum(quantity) as quantity,sum(q_per_pack * quantity) as quantity_piece,sum(document_items.total) as amount from document_items left join document on(document.id=document_id) where document_type=2  AND ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59' " + nameSql + " group by document_type,category order by quantity DESC";
        ResultSet rsCreditNote = db.runQuery(sql);

        String VATCode = "";
        StatItemRecord newRecord;
        ArrayList<StatItemRecord> lstInvStatCatRecords = new ArrayList<StatItemRecord>();
        
        try {
            while (rsInvoice.next()) {
                newRecord = new StatItemRecord();
                // A null category becomes N/A, so uncategorized items form a single bucket and the
                // match below never runs on null.
                if (rsInvoice.getString("category") == null) {
                	newRecord.setCategory("N/A");
                }
                else {
                	newRecord.setCategory(rsInvoice.getString("category"));
                }
                newRecord.setQuantity(SysTools.format(rsInvoice.getDouble("quantity")));
                newRecord.setQuantity_piece(SysTools.format(rsInvoice.getInt("quantity_piece")));
                newRecord.setAmount(rsInvoice.getDouble("amount"));
                lstInvStatCatRecords.add(newRecord);
            }
            while (rsCreditNote.next()) {
                newRecord = new StatItemRecord();
                if (rsCreditNote.getString("category") == null) {
                	newRecord.setCategory("N/A");
                }
                else {
                	newRecord.setCategory(rsCreditNote.getString("category"));
                }
                newRecord.setQuantity(SysTools.format(rsCreditNote.getDouble("quantity")));
                newRecord.setQuantity_piece(SysTools.format(rsCreditNote.getInt("quantity_piece")));
                newRecord.setAmount(rsCreditNote.getDouble("amount"));               
                //find
                boolean found = false;
                for (StatItemRecord statCatRecord : lstInvStatCatRecords) {
                	System.out.println("newRecord:" + newRecord.getCategory() + ", savedRecord:" + statCatRecord.getCategory());
                	// Categories match without regard to case. For example, invoiced Drinks with
                	// amount 120 and a credit note for drinks with amount 20 merge into one row
                	// with amount 100.
                	if (newRecord.getCategory().equalsIgnoreCase(statCatRecord.getCategory())) {
                		statCatRecord.setQuantity(SysTools.format(Double.parseDouble(statCatRecord.getQuantity()) - Double.parseDouble(newRecord.getQuantity())));
                		statCatRecord.setQuantity_piece(SysTools.format(Double.parseDouble(statCatRecord.getQuantity_piece()) - Double.parseDouble(newRecord.getQuantity_piece())));
                		statCatRecord.setAmount(statCatRecord.getAmount() - newRecord.getAmount());
                		found = true;
                		break;
                	}
                }
                if (!found) {
            		newRecord.setQuantity(SysTools.format(Double.parseDouble(newRecord.getQuantity()) * -1));
            		newRecord.setQuantity_piece(SysTools.format(Double.parseDouble(newRecord.getQuantity_piece()) * -1));
            		newRecord.setAmount(newRecord.getAmount() * -1);
                	lstInvStatCatRecords.add(newRecord);
                }
            }
            // The customer's VAT code is taken from the first document row returned for that name,
            // in the same way as in the reference report.
            String vatCode = "";
            if(!StringUtils.isBlank(name)) {
            	sql = "select c_vat from document where c_name = '" + escapeSql(name) + "' ";
            	ResultSet rsVatCode = db.runQuery(sql);
            	while (rsVatCode.next()) {
            		vatCode = rsVatCode.getString("c_vat");
            		break;
            	}
            }
            Map parameters = new HashMap();
            parameters.put("name", name);
            parameters.put("vatCode", vatCode);
            parameters.put("date1", d1);
            parameters.put("date2", d2);
            parameters.put("vat", getVatAmount(d1, d2));
            parameters.put("amount_total", getTotalAmount(d1, d2));
    	    this.output("stat_cat", parameters, lstInvStatCatRecords);
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw new Exception(SysTools.getLang("prepare_data_error"));
        } catch (JRException e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw new Exception(SysTools.getLang("data_report_error"));
        }
    }

    /**
     * Uses a single query for both document types, grouped by customer name, VAT code and type,
     * and folds its rows into one record per name with counts and signed net amounts.
     */
    public void showStatCustomer(String d1, String d2, String name) throws Exception {
        LocalDB db = SysTools.getDB();
        String nameSql = StringUtils.isBlank(name) ? "" : "and c_name = '" + escapeSql(name) + "' ";
        String sql = "select c_name, c_vat,  document_type, sum(total) as amount, count(*) as counter, sum(total_vat) as amountVat  from document  where (document_type=1 or document_type=2) AND ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59' " + nameSql + " group by c_name, c_vat, document_type order by amount DESC";
        ResultSet rs = db.runQuery(sql);
        
        String vatCode = "";
        StatItemRecord record;
        // Keyed by c_name exactly as stored, so names that differ only in case stay separate here,
        // unlike the matching in the other reports.
        Map<String, StatItemRecord> mapRecord = new HashMap<String, StatItemRecord>();
        ArrayList<StatItemRecord> lstRecord = new ArrayList<StatItemRecord>();

        try {
            while (rs.next()) {
            	// HashMap accepts a null key, so all rows without a name merge into one record.
            	String name_ = rs.getString("c_name");
            	record = mapRecord.get(name_);
            	if (record == null) {
            		record = new StatItemRecord();
            		record.setName(name_);
            		record.setVatCode(rs.getString("c_vat"));
            		mapRecord.put(name_, record);
            	}
            	else {
            		// vatCode keeps the value from the last repeated name. That value, or an empty
            		// string if no name repeats, is what the report receives as vatCode.
            		vatCode = rs.getString("c_vat");
            		// A substring test on the joined codes. A new code is appended after a pipe
            		// only if it does not already appear in the text, which gives values such as
            		// A|B.
            		if (!record.getVatCode().contains(vatCode)) {
                		record.setVatCode(record.getVatCode() + "|" + vatCode);
            		}
            	}
            	// nTimes sets the sign of this row: +1 for invoices and -1 for credit notes. The
            	// query selects only types 1 and 2. Any other type raises prepare_data_error
            	// directly, since that is not an SQLException.
            	int documentType = rs.getInt("document_type");
            	int nTimes = 1;
            	if (documentType == 1) {
            		int counter = rs.getInt("counter");
            		record.setInvoiceCounter(record.getInvoiceCounter() + counter);
            		nTimes = 1;
            	}
            	else if (documentType == 2) {
            		int counter = rs.getInt("counter");
            		record.setCreditNoteCounter(record.getCreditNoteCounter() + counter);
            		nTimes = -1;
            	}
            	else {
                    throw new Exception(SysTools.getLang("prepare_data_error"));            		
            	}
            	// The running amount is rounded half-up to 2 decimals after each row. For example,
            	// an invoice row of 200 then a credit-note row of 50 for the same name give 200,
            	// then 150. new BigDecimal(double) takes the exact binary value, so a sum shown as
            	// x.xx5 can round down.
            	double amount = record.getAmount();
            	amount += (rs.getDouble("amount") * nTimes);
            	BigDecimal b = new BigDecimal(amount);
                amount = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            	record.setAmount(amount);
            	double amountVat = record.getAmountVat();
            	amountVat += (rs.getDouble("amountVat") * nTimes);
            	b = new BigDecimal(amountVat);
                amountVat = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            	record.setAmountVat(amountVat);
            }
            
            //move map to list
            for (String name_ : mapRecord.keySet()) {
            	lstRecord.add(mapRecord.get(name_));
            }
            // Sorts ascending by net amount, so the lowest or most negative customers come first.
            lstRecord.sort(new Comparator<StatItemRecord>() {
                public int compare(StatItemRecord o1, StatItemRecord o2) {
                	int i = Double.compare(o1.getAmount(), o2.getAmount());
                    return i;
                }
            });

            // Unlike the other reports, this one passes no vat or amount_total parameters.
            Map parameters = new HashMap();
            parameters.put("name", name);
            parameters.put("vatCode", vatCode);
            parameters.put("date1", d1);
            parameters.put("date2", d2);
    	    this.output("stat_cust", parameters, lstRecord);
        } catch (SQLException e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw new Exception(SysTools.getLang("prepare_data_error"));
        } catch (JRException e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            throw new Exception(SysTools.getLang("data_report_error"));
        }
    }

    // Doubles single quotes so a value cannot break out of an SQL string literal
    private static String escapeSql(String value) {
        // A null value would fail here. Every caller checks the name with isBlank first. For
        // example, it's becomes it''s.
        return value.replace("'", "''");
    }

    /**
     * Resolves the layout file for reportLayoutKey, fills it with the record list and opens a
     * viewer window. JRException from filling or viewing goes back to the calling show method.
     */
    private void output(String reportLayoutKey, Map params, ArrayList datas) throws JRException {
        // Layouts are looked up under report/ inside SysTools.currentWorkingFolder.
        String sourceFileDir = SysTools.currentWorkingFolder + "/report/";
        String reportLayoutName = SysTools.getSetting(reportLayoutKey, reportLayoutKey + ".jasper");
        String sourceFileName = sourceFileDir + reportLayoutName;
        // When the setting resolves to the default name, for example stat_cat.jasper for key
        // stat_cat, that name is written back and the settings saved. This happens on every call
        // while the default is in use.
        if (reportLayoutName.compareTo(reportLayoutKey + ".jasper") == 0) {
            //Save default report layout if there is no record at settings table.
            SysTools.setSetting(reportLayoutKey, reportLayoutName);
            SysTools.saveSettings();
        }

        //check if custom jasper report is existed.
        File file = new File(sourceFileName);
        // A missing configured file falls back to the key plus _base.jasper, for example
        // stat_cat_base.jasper. The fallback is not checked for existence, so a missing one fails
        // in the fill step.
        if (!file.exists()) {
            sourceFileName = sourceFileDir + reportLayoutKey + "_base.jasper";
        }

        // JasperReports reads each record through its getters, so the field names in the layout
        // must match the bean property names of the records.
        JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(datas);
        // Writes the filled report to a file and returns that file's name, which the viewer then
        // opens.
        String printFile = JasperFillManager.fillReportToFile(sourceFileName, params, beanColDataSource);
        // The first false says the file is not XML. The second keeps the application running when
        // the viewer window is closed.
        JasperViewer.viewReport(printFile, false, false);
    }

    /**
     * Returns net VAT for the range, invoice VAT minus credit-note VAT. For example, invoice VAT
     * of 210 and credit-note VAT of 21 give 189.
     */
    private double getVatAmount(String d1, String d2) {
        LocalDB db = SysTools.getDB();

        String sql = "select sum(total_vat) as tot_vat from document where document_type=1 AND  ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59'  group by document_type";
        ResultSet rsInvoice = db.runQuery(sql);
        double vatInvoice = 0;
        try {
            // Grouping by a single fixed document_type yields at most one row. No row leaves 0.
            if (rsInvoice.next()) {
                vatInvoice = rsInvoice.getDouble("tot_vat");
            }
        } catch (SQLException e) {
            // A failure is only printed, so that side counts as 0 and the method still returns a
            // number.
            e.printStackTrace();
        }


        sql = "select sum(total_vat) as tot_vat from document where document_type=2 AND  ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59'  group by document_type";
        ResultSet rsCreditNote = db.runQuery(sql);
        double vatCreditNote = 0;
        try {
            if (rsCreditNote.next()) {
                vatCreditNote = rsCreditNote.getDouble("tot_vat");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Either side may be 0 when no documents of that type, or a read failure, occurred in the
        // range.
        return (vatInvoice - vatCreditNote);
    }

    /**
     * Returns the net document total for the range, invoice totals minus credit-note totals, in
     * the same way as getVatAmount. For example, 1000 invoiced and 150 credited give 850.
     */
    private double getTotalAmount(String d1, String d2) {
        LocalDB db = SysTools.getDB();

        String sql = "select sum(total) as tot from document where document_type=1 AND  ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59'  group by document_type";
        ResultSet rsInvoice = db.runQuery(sql);
        double totInvoice = 0;
        try {
            // At most one row comes back. An empty range keeps 0.
            if (rsInvoice.next()) {
                totInvoice = rsInvoice.getDouble("tot");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


        sql = "select sum(total) as tot from document where document_type=2 AND  ctime between '" + d1 + " 00:00:00' and '" + d2 + " 23:59:59'  group by document_type";
        ResultSet rsCreditNote = db.runQuery(sql);
        double totCreditNote = 0;
        try {
            // When there are no credit notes this stays 0, and the result equals the invoice
            // total.
            if (rsCreditNote.next()) {
                totCreditNote = rsCreditNote.getDouble("tot");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // The result can be negative when credit notes exceed invoices in the range.
        return (totInvoice - totCreditNote);
    }
}
