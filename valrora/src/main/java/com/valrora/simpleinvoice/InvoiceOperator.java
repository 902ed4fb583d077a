/*
 * Keeps sales documents (type 1 invoices, type 2 credit notes, type 3 debit notes) and their item
 * lines in a local database. Documents are created from a mobile order or from a Document edited
 * by the user, read back into Document objects, searched, deleted, printed and exported through
 * JasperReports. Numbers come from last_invoice_number, last_credit_note_number and
 * last_debit_note_number in SysTools settings. Number changes run only while SysTools' last-number
 * lock is held, and deleted invoice numbers can be queued for reuse in document_delete_list. One
 * lazily built instance owns the connection and the prepared statements that every write path
 * binds and commits. Documents are also pushed to and taken back from a remote invoice bus through
 * an asynchronous Forest client, whose callbacks write the returned sync state back with
 * saveDocument.
 */
package com.valrora.simpleinvoice;

import com.dtflys.forest.Forest;
import com.dtflys.forest.http.ForestResponse;
import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.Order;
import com.valrora.simpleinvoice.data.Address;
import com.valrora.simpleinvoice.data.CustomerBean;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.data.DocumentItem;
import com.valrora.simpleinvoice.data.InvoiceStatement;
import com.valrora.simpleinvoice.data.invoicebus.InvoiceSynchResult;
import com.valrora.simpleinvoice.exception.DocumentNumberUsed;
import com.valrora.simpleinvoice.gui.DocumentWindow;
import com.valrora.simpleinvoice.tools.CountryISO;
import com.valrora.simpleinvoice.tools.IsoUnits;
import com.valrora.simpleinvoice.tools.StringTools;
import com.valrora.simpleinvoice.tools.VatRegimeSelector;
import com.valrora.tools.CurrencyUtils;
import com.valrora.tools.NumTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.PatternSyntaxException;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.Logger;

/**
 * Single shared object that holds one LocalDB connection and five prepared statements reused by
 * every write. Each write path switches auto-commit off, binds one of the shared statements, then
 * commits or rolls back. Two writes running at once would therefore mix their parameters and
 * transactions. createDocument, insertNewDocument and updateExistingDocument are synchronized on
 * this instance. Other methods that toggle auto-commit, such as deleteDocument and reuseNumber,
 * are not synchronized here and rely only on the settings lock or on being called from one thread.
 */
public class InvoiceOperator {
    /**
     * Connection wrapper created in the constructor and passed to SysTools.setDB before any
     * statement is prepared. All queries in this class run through it, except
     * getDocumentsResultSet, which goes through SysTools.getDB().
     */
    LocalDB db;
    Logger log = Logger.getLogger(InvoiceOperator.class);

    /**
     * Shared by createDocument and insertNewDocument. Its 55 placeholders follow the column list
     * in the constructor, so both binders must set the same index for the same column. It is
     * prepared with RETURN_GENERATED_KEYS so that getGeneratedKeys can return the new document id
     * right after executeUpdate.
     */
    private PreparedStatement psInvoiceInsert = null;
    private PreparedStatement psInvoiceItemsInsert = null;
    /**
     * Bound only by updateExistingDocument. Its 52nd and last placeholder is the id in the WHERE
     * clause, and the 51 before it follow the SET list.
     */
    private PreparedStatement psInvoiceUpdate = null;
    private PreparedStatement psInvoiceItemsUpdate = null;
    private PreparedStatement psDeleteItem = null;
    VatRegimeSelector vatRegimeSelector;
    /**
     * Set to the current time once in the constructor. isDocumentNumberUsed reads only its year,
     * so that year stays fixed for the life of the instance.
     */
    Calendar calendar = Calendar.getInstance();
    NumberFormat nFormat = new DecimalFormat("0.0000");

    /**
     * Whole-number VAT rates that judgeDocument accepts before a push. The field is filled only in
     * the constructor from the turkey_vat_rates setting, so later edits to that setting are not
     * seen by judgeDocument until a new instance is built.
     */
    private int[] givenVatRatesTurkey;

    /**
     * Declarative HTTP client for the invoice bus. Its async methods take a success callback and
     * an error callback, which run after the calling method has already returned.
     */
    private ForestClientInvoiceBus forest = Forest.client(ForestClientInvoiceBus.class);

    private static InvoiceOperator instance;

    /**
     * Paid filters for findDocuments and getDocumentCount. UNPAID adds is_paid=0. PAID, or any
     * value other than these three, adds is_paid=1. PAID_UNPAID adds no paid condition at all.
     */
    public static final int PAID_UNPAID = 2;
    public static final int PAID = 1;
    public static final int UNPAID = 0;

    /**
     * Regime number mapped to a label for the user interface. The label's leading digits are not
     * always the key: in non-Italian mode, key 5 carries a label that starts with "9.".
     */
    Map<Integer, String> lstRegimes;

    /**
     * Day-only pattern used by getCustomerInvoiceAmountByPayment to build the 00:00:00 to 23:59:59
     * bounds of a document's day.
     */
    private final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Cached TPS tax rate. The value -999 marks "not read yet", and getTpsRate replaces it from
     * settings on first use.
     */
    private double tpsRate = -999;

    /**
     * The order of work matters here. The database is opened and registered first, then every
     * statement is prepared once and reused for the rest of the run. The regime labels depend on
     * the Italian-mode check, and VatRegimeSelector is built from the country name in settings.
     * Finally, the one-off shipping repair runs and the Turkish VAT rates are loaded for
     * judgeDocument.
     */
    private InvoiceOperator() {
        db = new LocalDB();
        SysTools.setDB(db);

        // Column order of this INSERT defines the parameter indexes used in createDocument and
        // insertNewDocument. Indexes 1 to 26 are header fields set by number, and 27 to 55 are set
        // through a running index starting at 27. Adding a column means adding a "?" and shifting
        // every later index in both binders.
        psInvoiceInsert = db.getPreparedStatement("INSERT INTO document "
                + "(document_type,memo,c_id,c_name,c_add,c_zip,c_city,c_country,c_vat,document_number,is_paid,payment_method,ctime,osn,total,vat_rate,total_vat,is_vat,regime,discount,total_before_discount,invoice_title,extra_tax,c_remark,c_bnumber,shipping_name, d_name,d_add,d_zip,d_city,d_country,d_vat,d_bnumber,d_remark,c_phone,c_email,d_phone,d_email,sale_item_maygot_discount,shipping_cost,c_country_iso,xml_inv_related_doc,parcel_count,virtual_timbre,c_phone2,is_shipping_taxable,tps_tax,extra_tax_rate, order_id, dealer_id, shop_id, synch_state, currency, c_id_outside, operator) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", PreparedStatement.RETURN_GENERATED_KEYS);
        // The SET list leaves out document_number, osn, c_remark, c_phone2 and
        // sale_item_maygot_discount. An update therefore keeps whatever the insert stored in those
        // columns. shipping_date appears only here, at index 32, so it is never set on insert.
        psInvoiceUpdate = db.getPreparedStatement("Update document set "
                + "document_type=?,memo=?,c_name=?,c_add=?,c_zip=?,c_city=?,c_country=?,c_vat=?,is_paid=?,payment_method=?,"
                + "ctime=?,total=?,vat_rate=?,total_vat=?,is_vat=?,regime=?,discount=?,total_before_discount=?,invoice_title=?,extra_tax=?,"
                + "c_id=?,c_bnumber=?,shipping_name=?, d_name=?,d_add=?,d_zip=?,d_city=?,d_country=?,d_vat=?,d_bnumber=?,d_remark=?,shipping_date=?,"
                + "c_phone=?,c_email=?,d_phone=?,d_email=?,shipping_cost=?,c_country_iso=?,xml_inv_related_doc=?,parcel_count=?,virtual_timbre=?,"
                + "is_shipping_taxable=?,tps_tax=?,extra_tax_rate=?, order_id=?, dealer_id=?, shop_id=?, synch_state=?, currency=?,c_id_outside=?,operator=? where id=?");

        // Twenty-one placeholders: document_id first, then the item fields. Indexes 16 to 21
        // (color_no_size through pre_price) are set through a running counter in all three
        // item-insert loops.
        psInvoiceItemsInsert = db.getPreparedStatement("insert into document_items "
                + "(document_id,item_ref,description,color,q_per_pack, quantity,price,total,category,barcode,discount,is_promotion_price,weight, product_id, "
                + "ratio_package, color_no_size, size, level_price, common_price, price_before_reduce, pre_price) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        // Unlike the item INSERT, this has no document_id and no weight column. product_id is
        // therefore index 12, the six trailing fields are 14 to 19, and the item id for the WHERE
        // clause is 20.
        psInvoiceItemsUpdate = db.getPreparedStatement("Update document_items set "
                + "item_ref=?,description=?,color=?,q_per_pack=?, quantity=?,price=?,total=?,category=?,barcode=?,discount=?,is_promotion_price=?, product_id=? ,"
                + " ratio_package=?, color_no_size=?, size=?, level_price=?, common_price=?, price_before_reduce=?, pre_price=?"
                + " where id=?");
        psDeleteItem = db.getPreparedStatement("delete from document_items where id=?");

        // Keys 1 to 3 exist in every mode. The labels are prefixed with the regime number and
        // translated through SysTools.getLang.
        lstRegimes = new HashMap<Integer, String>();
        lstRegimes.put(1, "1." + SysTools.getLang("no_vat_europe"));
        lstRegimes.put(2, "2." + SysTools.getLang("no_vat_no_europe"));
        lstRegimes.put(3, "3." + SysTools.getLang("with_vat_europe"));
        // In Italian mode key 4 gets a fixed placeholder label and keys 5 to 8 get
        // Italian-specific labels. Otherwise key 4 is the overseas label and key 5 the
        // third-country label. The two modes produce different key sets, so callers cannot rely on
        // keys above 4 meaning the same thing.
        if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
            lstRegimes.put(4, "4.****************************");
        } else {
            lstRegimes.put(4, "4." + SysTools.getLang("outremer_fr"));
            lstRegimes.put(5, "9." + SysTools.getLang("without_vat_third_foreign_sales"));
        }

        if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
            lstRegimes.put(5, "5." + SysTools.getLang("8c_interm_it"));
            lstRegimes.put(6, "6." + SysTools.getLang("58c_it"));
            lstRegimes.put(7, "7." + SysTools.getLang("71_it"));
            lstRegimes.put(8, "8." + SysTools.getLang("8b_it"));
        }

        // The selector is built from the English country name stored in settings. createDocument
        // consults it only when that country's ISO code is an EU one.
        vatRegimeSelector = new VatRegimeSelector(SysTools.getCountryNameEnFromSettings());
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);

        // Runs on every construction of the singleton, so it runs once per program start.
        repairShippingTaxableIssue();

        // Loading here also writes the default "3, 8, 18" back to settings when the stored value
        // cannot be parsed.
        givenVatRatesTurkey = loadTurkeyVatRates();
    }

    /**
     * Creates the instance on the first call. That first call also opens the database, prepares
     * statements and runs the startup repair, so its cost lands on whichever caller arrives first.
     * Later calls return the same object.
     */
    public static InvoiceOperator getInstance() {
        if (instance == null) {
            instance = new InvoiceOperator();
        }
        return instance;
    }

    /**
     * Closes the underlying database. The prepared statements held by this instance belong to that
     * connection and cannot be used afterwards.
     */
    public void shutdown() {
        db.shutdown();
    }

    /**
     * Returns createDocument's status code: 0 on success or when the number lock was busy, 1 on
     * failure with rollback, 2 when the order already has a document (which is then reprinted), 3
     * when the stored number is not an integer.
     */
    public int createInvoice(Order order) {
        return createDocument(order, 1);
    }

    /**
     * Same flow as createInvoice, but with document type 2. createDocument stores every item
     * quantity and line total negated for this type, while the unit price keeps its sign.
     */
    public int createCreditNote(Order order) {
        return createDocument(order, 2);
    }

    /**
     * Turns one order into a new document row plus item rows inside a single transaction. The
     * steps are: take the number lock, validate the next number, reprint and stop if the order
     * already has a document, copy the customer into the customer book, insert header and items,
     * commit, then advance the number and re-save the recomputed document. Any exception after the
     * lock is taken rolls back and returns 1. The finally block always closes the last result set
     * and releases the lock.
     */
    private synchronized int createDocument(Order order, int document_type) {
        // Runs before the try block, so a non-integer order number throws NumberFormatException to
        // the caller before the lock is taken. Example: " 0042 " becomes the literal 42.
        String docSn = toNumberLiteral(order.getDocSn());
        // Matches either the order_id column or the older osn column. A document stored under
        // either one counts as already existing.
        ResultSet rs = db.runQuery("select id,order_id from document where order_id=" + docSn + " or osn=" + docSn);
        log.info("-----1-----");
        // A busy lock returns 0, the same code as success. The caller cannot tell "nothing done"
        // from "created", and the query result above is left unclosed on this path.
        if (!SysTools.getLastNumberLock()) {
            return 0;
        }
        try {
            int lastDocumentNumber = 0;
            // The number read here is the one the new document will get. Only types 1 and 2 are
            // handled; any other type keeps 0. A number already used this calendar year throws
            // DocumentNumberUsed. The generic catch below turns that into a rollback, releases the
            // lock and returns 1.
            switch (document_type) {
                case 1:
                    try {
                        lastDocumentNumber = Integer.parseInt(SysTools.getSetting("last_invoice_number"));
                    } catch (NumberFormatException e) {
                        log.error("Invoice Number must be a number, not as: " + SysTools.getSetting("last_invoice_number"));
                        SysTools.showInfo("Must Be a Number", SysTools.getLang("invoice_must_number") + SysTools.getSetting("last_invoice_number"));
                        // Returning from inside the try still runs the finally block, so the lock
                        // is released and the lookup result set is closed.
                        return 3;
                    }
                    if (isDocumentNumberUsed(lastDocumentNumber, document_type)) {
                        SysTools.showMsg(SysTools.getLang("invoice_number_used"));
                        throw new DocumentNumberUsed(SysTools.getLang("invoice_number_used"));
                    }
                    break;
                case 2:
                    try {
                        lastDocumentNumber = Integer.parseInt(SysTools.getSetting("last_credit_note_number"));
                    } catch (NumberFormatException e) {
                        log.error("Credit Note Number must be a number, not as: " + SysTools.getSetting("last_credit_note_number"));
                        SysTools.showInfo("Must Be a Number", SysTools.getLang("credit_must_number") + SysTools.getSetting("last_credit_note_number"));
                        return 3;
                    }
                    if (isDocumentNumberUsed(lastDocumentNumber, document_type)) {
                        SysTools.showMsg(SysTools.getLang("credit_note_number_used"));
                        throw new DocumentNumberUsed(SysTools.getLang("credit_note_number_used"));
                    }
                    break;
            }

            // An existing document is rebuilt from the database, given the order's debt figures
            // and promotion flag, and printed again. No new number is consumed, and the number
            // setting is left unchanged.
            if (rs.next()) {
                Document existingInv = getDocument(rs.getInt("id"));
                prepareDebt(existingInv, order);
                existingInv.setHasPromotedItem(order.hasPromotedItem());
                printDocument(existingInv);
                log.info("Invoice exist for this order");
                return 2;
            }

            // The customer record is built from the order's invoice address. The delivery address
            // built below comes from the customer's own top-level fields, so the two addresses can
            // differ.
            CustomerBean nCust = new CustomerBean();
            nCust.setIdOutside(order.getCustomer().getId());
            nCust.setName(order.getCustomer().getInvoiceAdd().getName().trim());
            nCust.setInvoiceTitle(order.getCustomer().getInvoiceAdd().getInvoiceTitle().trim());
            nCust.setOtherName(order.getCustomer().getInvoiceAdd().getOtherName().trim());
            nCust.setAddress(order.getCustomer().getInvoiceAdd().getAddress().trim());
            nCust.setZip(order.getCustomer().getInvoiceAdd().getZip());
            nCust.setCity(order.getCustomer().getInvoiceAdd().getCity());
            nCust.setEmail(order.getCustomer().getInvoiceAdd().getEmail().trim());
            nCust.setPhone(order.getCustomer().getInvoiceAdd().getPhone());
            nCust.setPhone2(order.getCustomer().getInvoiceAdd().getPhone2());
            nCust.setCountryIso(order.getCustomer().getInvoiceAdd().getCountryIso());
            nCust.setCountry(order.getCustomer().getInvoiceAdd().getCountry());

            if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
                if (order.getCustomer().getPecCode().length() > 0) {
                    String pecCode = order.getCustomer().getPecCode().trim();
                    if (!pecCode.startsWith("#") && !pecCode.contains("@")) {
                        pecCode = "#" + pecCode;
                    }
                    nCust.setEmail(pecCode);
                }
            }

            // A three-or-more-character value is treated as not being a two-letter code, so the
            // ISO is looked up from the local country name instead.
            if (nCust.getCountryIso().length() >= 3) {
                nCust.setCountryIso(CountryISO.getInstance().getISOFromLocalCountries(nCust.getCountry()));
            }
            nCust.setVat(order.getCustomer().getInvoiceAdd().getVat());
            nCust.setBusinessNumber(order.getCustomer().getInvoiceAdd().getBusinessNumber());
            nCust.setRemark(order.getCustomer().getInvoiceAdd().getRemark());

            // The delivery address id is the order customer's id. Trimming is applied to name,
            // title, other name, address and email, but not to zip, city or phone.
            Address deliveryAdd = new Address();
            deliveryAdd.setId(order.getCustomer().getId());
            deliveryAdd.setName(order.getCustomer().getName().trim());
            deliveryAdd.setInvoiceTitle(order.getCustomer().getInvoiceTitle().trim());
            deliveryAdd.setOtherName(order.getCustomer().getOtherName().trim());
            deliveryAdd.setAddress(order.getCustomer().getAddress().trim());
            deliveryAdd.setZip(order.getCustomer().getZip());
            deliveryAdd.setCity(order.getCustomer().getCity());
            deliveryAdd.setPhone(order.getCustomer().getPhone());
            deliveryAdd.setEmail(order.getCustomer().getEmail().trim());

            log.info("-----4-----");

            // Three characters or fewer are taken as a country code and expanded to the full name
            // in that country's language. Longer values are used as the country name directly.
            if (order.getCustomer().getCountryIso().length() <= 3) {
                //Country Code
                deliveryAdd.setCountry(CountryISO.getInstance().getCountryFullNameInCountryLanguage(order.getCustomer().getCountryIso()));
            } else {
                //Full Country Name
                deliveryAdd.setCountry(order.getCustomer().getCountry());

            }
            // The delivery ISO is copied only when mcGeneration is non-zero. Otherwise it stays at
            // the Address default.
            if (SysTools.mcGeneration != 0) {
                deliveryAdd.setCountryIso(order.getCustomer().getCountryIso());
            }

            // The delivery address never carries its own VAT or business number. These go blank in
            // d_vat and d_bnumber.
            deliveryAdd.setVat("");
            deliveryAdd.setBusinessNumber("");
            deliveryAdd.setRemark(order.getCustomer().getRemark());
            nCust.setDeliveryAddress(deliveryAdd);
            // A failure while adding the customer is only logged and the document is still
            // written. The header then relies on getIdOutside, which comes from the order and not
            // from the book.
            try {
                CustomerOperator.getInstance().add(nCust);
                log.debug(" CUSTOMER ID IN INV:" + nCust.getId());
            } catch (Exception e) {
                log.error("Creation customer error", e);
            }

            // From here until commit every statement belongs to one transaction. The catch blocks
            // roll back and re-enable auto-commit.
            db.setAutoCommit(false);
            psInvoiceInsert.setInt(1, document_type);
            psInvoiceInsert.setString(2, order.getRemark());
            // The c_id column is filled with the order customer's outside id parsed as an int. A
            // non-numeric id lands in the NumberFormatException branch, which rolls back and
            // returns 1.
            psInvoiceInsert.setInt(3, Integer.parseInt(nCust.getIdOutside()));
            psInvoiceInsert.setString(4, nCust.getName());

            // The address is cut to at most 200 characters. Example: a 230-character address keeps
            // characters 0 to 199.
            String address = nCust.getAddress();
            int nSizeAdd = address.length() > 200 ? 200 : address.length();
            psInvoiceInsert.setString(5, address.substring(0, nSizeAdd));

            String zip = nCust.getZip().trim();
            psInvoiceInsert.setString(6, zip);

            // An over-long zip only triggers a warning. The full value is already bound and is
            // still sent to the database.
            if (zip.length() > 9) {
                log.error("Zip size error, zip: " + zip);
                SysTools.showInfo("Zip Size Error", SysTools.getLang("zip_size_error") + " - " + zip);
            }
            psInvoiceInsert.setString(7, nCust.getCity());
            psInvoiceInsert.setString(8, nCust.getCountry());
            psInvoiceInsert.setString(9, nCust.getVat());

            // The number read from settings at the start. It is advanced only after the commit
            // succeeds.
            psInvoiceInsert.setInt(10, lastDocumentNumber);

            // New documents from orders always start unpaid.
            psInvoiceInsert.setInt(11, 0);
            // In Italian mode, a payment name without "#" that mentions either of the two
            // online-payment names gets "#08" appended. That changed name is also written back
            // into the order object.
            if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
                if (!order.getPaiment_name().contains("#")) {
                    log.debug("Order Paiement name:" + order.getPaiment_name());
                    if (order.getPaiment_name().contains("PayPal") || order.getPaiment_name().contains("Stripe")) {
                        order.setPaiment_name(order.getPaiment_name().trim() + "#08");
                    }
                    log.debug("Order Paiement name:" + order.getPaiment_name());
                }
            }
            psInvoiceInsert.setString(12, order.getPaiment_name().trim());
            psInvoiceInsert.setTimestamp(13, new Timestamp(System.currentTimeMillis()));
            // osn is filled with the order number parsed as a long. order_id at index 49 parses
            // the same string as an int.
            psInvoiceInsert.setLong(14, Long.parseLong(order.getDocSn()));
            psInvoiceInsert.setDouble(15, Double.parseDouble(order.getTotalWithVat()));
            psInvoiceInsert.setDouble(16, order.getVatRate());
            psInvoiceInsert.setDouble(17, Double.parseDouble(order.getTotal_vat()));

            // The regime is chosen in three stages, each overriding the last: no fiscal country
            // set in settings, then EU versus non-EU country, then a tag in the invoice-address
            // remark.
            int regime = -1;
            //check VAT Regime
            String iso = SysTools.getCountryISOFromSettings();
            // With no fiscal country, default_vat_regime (default "2") is used and the user is
            // warned. The document is still created.
            if (StringUtils.isBlank(iso)) {
                regime = Integer.parseInt(SysTools.getSetting("default_vat_regime", "2"));
                psInvoiceInsert.setInt(19, regime);
                SysTools.showInfo(SysTools.getLang("error"), SysTools.getLang("fical_based_country_not_set"));
            } else {
                // For an EU fiscal country the selector decides from the customer's
                // invoice-address ISO and customer data. Any non-EU fiscal country gets regime 2.
                if (IsoUnits.isCountryEU(iso)) {
                    regime = vatRegimeSelector.getRegime(order.getCustomer().getInvoiceAdd().getCountryIso(), nCust);
                } else {
                    regime = 2;
                }
                psInvoiceInsert.setInt(19, regime);
            }
            //regime forced by a tag in the invoice address remark
            if (order.getCustomer().getInvoiceAdd().getRemark().contains("#x")) {
                // The first tag found wins, in the order #x→4, #a→1, #b→5, #71→6, #8b→7, #c→2.
                // Example: a remark "#x #a" gives 4. Matching is by substring, so "#71" also
                // matches inside "#710".
                regime = 4;
                psInvoiceInsert.setInt(19, regime);
            } else if (order.getCustomer().getInvoiceAdd().getRemark().contains("#a")) {
                regime = 1;
                psInvoiceInsert.setInt(19, regime);
            } else if (order.getCustomer().getInvoiceAdd().getRemark().contains("#b")) {
                regime = 5;
                psInvoiceInsert.setInt(19, regime);
            } else if (order.getCustomer().getInvoiceAdd().getRemark().contains("#71")) {
                regime = 6;
                psInvoiceInsert.setInt(19, regime);
            } else if (order.getCustomer().getInvoiceAdd().getRemark().contains("#8b")) {
                regime = 7;
                psInvoiceInsert.setInt(19, regime);
            } else if (order.getCustomer().getInvoiceAdd().getRemark().contains("#c")) {
                regime = 2;
                psInvoiceInsert.setInt(19, regime);
            }

            // Only regime 2 marks the document as VAT-inclusive. Every other regime, including the
            // -1 start value, stores is_vat=0.
            boolean hasVat = false;
            if (regime == 2) {
                hasVat = true;
            }
            log.info("---regime: " + regime + ", remark: " + order.getCustomer().getInvoiceAdd().getRemark());
            // Bound after the tag overrides so that is_vat follows the final regime.
            psInvoiceInsert.setInt(18, hasVat ? 1 : 0);

            psInvoiceInsert.setString(20, order.getDiscount());
            psInvoiceInsert.setDouble(21, order.getTotalBeforeDiscount());
            psInvoiceInsert.setString(22, nCust.getInvoiceTitle());

            log.info("-----9-----");

            // The extra tax applies if either the order or the customer has it. For a Canadian
            // fiscal country the order's own rate is stored. Elsewhere the spain_extra_tax setting
            // must be non-zero, or the method shows an error, throws, rolls back and returns 1.
            if (order.hasExtraTax() || order.getCustomer().hasExtraTax()) {
                if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("CA")) {
                    psInvoiceInsert.setDouble(23, order.getExtraVatRate());
                } else {
                    if (Double.parseDouble(SysTools.getSetting("spain_extra_tax")) == 0) {
                        SysTools.showMsg(SysTools.getLang("invoice_extra_tax_not_set_error"));
                        throw new Exception(SysTools.getLang("invoice_extra_tax_not_set_error"));
                    }
                    psInvoiceInsert.setDouble(23, Double.parseDouble(SysTools.getSetting("spain_extra_tax")));
                }
            } else {
                psInvoiceInsert.setDouble(23, 0);
            }

            psInvoiceInsert.setString(24, nCust.getRemark());
            psInvoiceInsert.setString(25, order.getCustomer().getBusinessNumber());

            // The shipping name is cut to 100 characters, the same way the address is cut to 200.
            String shippingName = order.getShipping_name();
            int nSize = shippingName.length() > 100 ? 100 : shippingName.length();
            shippingName = shippingName.substring(0, nSize);
            psInvoiceInsert.setString(26, shippingName);

            // From index 27 the running counter must advance exactly once per column, in the
            // column order of the INSERT.
            int index = 27;
            psInvoiceInsert.setString(index++, deliveryAdd.getName());

            address = deliveryAdd.getAddress();
            nSizeAdd = address.length() > 200 ? 200 : address.length();
            psInvoiceInsert.setString(index++, address.substring(0, nSizeAdd));

            zip = deliveryAdd.getZip().trim();
            psInvoiceInsert.setString(index++, zip);
            if (zip.length() > 9) {
                log.error("Zip size error, zip: " + zip);
                SysTools.showInfo("Zip Size Error", SysTools.getLang("zip_size_error") + " - " + zip);
            }

            psInvoiceInsert.setString(index++, deliveryAdd.getCity());
            psInvoiceInsert.setString(index++, deliveryAdd.getCountry());
            psInvoiceInsert.setString(index++, deliveryAdd.getVat());
            psInvoiceInsert.setString(index++, deliveryAdd.getBusinessNumber());
            psInvoiceInsert.setString(index++, deliveryAdd.getRemark());

            psInvoiceInsert.setString(index++, nCust.getPhone());
            // Emails of 49 characters or more are cut to their first 49. Example: a 60-character
            // email keeps characters 0 to 48.
            psInvoiceInsert.setString(index++, nCust.getEmail().length() >= 49 ? nCust.getEmail().substring(0, 49) : nCust.getEmail());
            psInvoiceInsert.setString(index++, deliveryAdd.getPhone());
            psInvoiceInsert.setString(index++, deliveryAdd.getEmail().length() >= 49 ? deliveryAdd.getEmail().substring(0, 49) : deliveryAdd.getEmail());
            psInvoiceInsert.setBoolean(index++, order.isDiscountedItemCanGetOrderDiscount());
            double shipCost = Double.parseDouble(order.getShipping_cost());
            // A negative shipping cost is stored as its absolute value. Example: "-5.0" is stored
            // as 5.0.
            psInvoiceInsert.setDouble(index++, shipCost < 0 ? (shipCost = -1 * shipCost) : shipCost);
            psInvoiceInsert.setString(index++, nCust.getCountryIso());
            // Related-document text starts empty and parcel count starts at 0. Both can be changed
            // later through updateExistingDocument.
            psInvoiceInsert.setString(index++, "");
            psInvoiceInsert.setInt(index++, 0);
            // The virtual stamp flag is set only for regime 4 when the order's pre-VAT total is
            // above 77.47. Example: 77.47 gives 0 and 77.48 gives 1. The flag later adds a fixed
            // stamp line to the items.
            if (regime == 4 && Double.parseDouble(order.getTotal_price()) > 77.47) {
                psInvoiceInsert.setInt(index++, 1);//virtual timbre
            } else {
                psInvoiceInsert.setInt(index++, 0);//virtual timbre
            }

            psInvoiceInsert.setString(index++, nCust.getPhone2());
            psInvoiceInsert.setBoolean(index++, order.isShippingCostTaxable());
            // Reads the cached TPS rate. The first call parses the setting, and later calls reuse
            // that value.
            psInvoiceInsert.setDouble(index++, getTpsRate());
            psInvoiceInsert.setDouble(index++, order.getExtraVatRate());
            // Integer.parseInt here accepts only values up to 2147483647. A larger order number
            // fails with NumberFormatException, while osn, parsed with Long.parseLong, would still
            // have accepted it.
            psInvoiceInsert.setInt(index++, Integer.parseInt(order.getDocSn()));
            // Dealer and shop ids come from the remote company information and are stored as
            // strings.
            psInvoiceInsert.setString(index++, String.valueOf(SysTools.getRemoteApi().getCompanyInformation().getUserId()));
            int shopId = SysTools.getRemoteApi().getCompanyInformation().getShopId();
            psInvoiceInsert.setString(index++, String.valueOf(shopId));
            // A new document starts with synch_state 0. The push and take-back callbacks later set
            // a digit inside this value.
            psInvoiceInsert.setInt(index++, 0);
            // Currency is stored only when it is a recognised ISO code. Anything else, including
            // null, becomes an empty string.
            if (order.getCurrency() != null && CurrencyUtils.isCurrencyIso(order.getCurrency())) {
                psInvoiceInsert.setString(index++, order.getCurrency());
            } else {
                psInvoiceInsert.setString(index++, "");
            }
            psInvoiceInsert.setString(index++, nCust.getIdOutside());
            String operatorName = order.getOperatorName();
            // A blank operator name is stored as "~" so the column is never empty.
            // insertNewDocument and updateExistingDocument apply the same rule.
            operatorName = StringUtils.isBlank(operatorName) ? "~" : operatorName;
            psInvoiceInsert.setString(index++, operatorName);

            psInvoiceInsert.executeUpdate();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            String lastUpdate = simpleDateFormat.format(System.currentTimeMillis());
            // Records a minute-precision yyyyMMddHHmm change stamp. It is written before the items
            // are inserted and committed, so it is not undone by a later rollback of this
            // transaction.
            LocalDB.updateTmsMark(false, lastUpdate, null);

            // rs now points at the generated keys. The finally block closes this result set, not
            // the lookup result set from the start of the method.
            rs = psInvoiceInsert.getGeneratedKeys();

            // If the driver returns no key, invoice_id stays 0 and the items are attached to
            // document 0.
            int invoice_id = 0;
            if (rs.next()) {
                invoice_id = rs.getInt(1);
            }
            log.info("PS create invoice with id " + invoice_id);

            // Description flags are read once per document. Each enabled flag appends its part to
            // the default description, separated by a space.
            boolean item_description_with_name = Boolean.parseBoolean(SysTools.getSetting("invoice_item_description_with_name", "false"));
            boolean descWithColor = Boolean.parseBoolean(SysTools.getSetting("description_with_color", "false"));
            boolean descWithCat = Boolean.parseBoolean(SysTools.getSetting("inv_desc_with_cat", "false"));
            boolean descWithMaterial = Boolean.parseBoolean(SysTools.getSetting("inv_desc_with_material", "false"));
            boolean descWithRemarks = Boolean.parseBoolean(SysTools.getSetting("inv_desc_with_remarks", "false"));
            boolean descWithBc = Boolean.parseBoolean(SysTools.getSetting("inv_desc_with_bc", "false"));

            // The order supplies its items already sorted and merged by reference, color and pack.
            ArrayList<ItemBean> itemArrayList = order.getItemsArrayListSortAndCombineByRefColorPack();

            // A positive surcharge becomes an extra line with reference "++++", quantity 1 and
            // subtotal equal to its formatted price. Example: an increase of 4.5 adds one line
            // priced at the formatted 4.5.
            if (order.getIncreasedAmount() > 0) {
                ItemBean incItem = new ItemBean();
                incItem.setItem_ref("++++");
                incItem.setName("");
                incItem.setColor("");
                incItem.setPrice(SysTools.format(order.getIncreasedAmount()));
                incItem.setQuantity("1");
                incItem.setQuantity_per_pack("1");
                incItem.setSubTotal(incItem.getPrice());

                itemArrayList.add(incItem);
            }
            log.info("-----12-----");

            // Each item gets a fresh parameter set on the shared item statement. Parameters from
            // the previous item stay bound until overwritten, so every index from 1 to 21 is set
            // on each pass.
            for (ItemBean item : itemArrayList) {
                // Every item's description restarts from default_invoice_description. Example:
                // default "" with name "Shirt" and color "Red" enabled gives " Shirt Red", with a
                // leading space.
                String description = SysTools.getSetting("default_invoice_description", "");
                psInvoiceItemsInsert.setInt(1, invoice_id);

                // A non-blank default_invoice_item_code replaces every item reference. Otherwise
                // the item reference is stored with Chinese characters removed.
                if (SysTools.getSetting("default_invoice_item_code").trim().length() > 0) {
                    psInvoiceItemsInsert.setString(2, SysTools.getSetting("default_invoice_item_code"));
                } else {
                    psInvoiceItemsInsert.setString(2, StringTools.removeChinese(item.getItem_ref()));
                }

                if (item_description_with_name) {
                    description = description + " " + item.getName();
                }

                if (descWithColor) {
                    description = description + " " + item.getColor();
                }

                if (descWithCat) {
                    description = description + " " + item.getCategory();
                }
                if (descWithRemarks) {
                    if (item.getRemarks() != null && item.getRemarks() != "") {
                        description = description + " " + item.getRemarks();
                    }
                }
                if (descWithMaterial) {
                    if (item.getComposition() != null && item.getComposition() != "") {
                        description = description + " " + item.getComposition();
                    }
                }
                if (descWithBc) {
                    if (item.getBarcode() != null && item.getBarcode() != "") {
                        description = description + " " + item.getBarcode();
                    }
                }

                // SysTools.parseDouble is used for the price, but Double.parseDouble for quantity,
                // subtotal and sale price. A malformed value in those three fields ends in the
                // NumberFormatException rollback.
                double price = SysTools.parseDouble(item.getPrice());

                psInvoiceItemsInsert.setString(3, description);
                psInvoiceItemsInsert.setString(4, item.getColor());
                psInvoiceItemsInsert.setInt(5, Integer.parseInt(item.getQuantity_per_pack()));

                // For credit notes (type 2) quantity and line total are stored negated while the
                // unit price stays positive. Example: 3 pieces totalling 30 are stored as -3 and
                // -30.
                psInvoiceItemsInsert.setDouble(6, Double.parseDouble(item.getQuantity()) * (document_type == 2 ? -1 : 1));
                psInvoiceItemsInsert.setDouble(7, price);
                psInvoiceItemsInsert.setDouble(8, Double.parseDouble(item.getSubTotal()) * (document_type == 2 ? -1 : 1));
                psInvoiceItemsInsert.setString(9, item.getCategory());
                psInvoiceItemsInsert.setString(10, item.getBarcode());
                // Used only below, to decide which price to keep when the item has no discount.
                double salePrice = Double.parseDouble(item.getSalePrice());

                double itemDiscount = 0;
                // The percent sign is removed before parsing. Example: "10%" becomes 10.0. An
                // empty discount string leaves 0.
                if (!item.getDiscount().isEmpty()) {
                    //strip the percent sign
                    itemDiscount = Double.parseDouble(item.getDiscount().replace("%", ""));
                }

                // A fraction below 1 is taken as a ratio and turned into a percentage. Example:
                // 0.15 becomes 15. When a discount exists, the unit price is replaced by the price
                // before discount, so the stored line shows the list price plus its percentage.
                if (itemDiscount > 0) {
                    if (itemDiscount < 1 && itemDiscount > 0) {
                        itemDiscount = itemDiscount * 100;
                    }
                    psInvoiceItemsInsert.setDouble(7, item.getPriceBeforeDiscount());
                } else if (itemDiscount == 0 && price < salePrice) {
                    psInvoiceItemsInsert.setDouble(7, price);
                }

                psInvoiceItemsInsert.setDouble(11, itemDiscount);
                // A line is flagged as a promotion price only when the item is promoted and does
                // not take part in the order-wide reduction.
                if (item.isPromotedItem() && !item.isParticipationOrderReduction()) {
                    psInvoiceItemsInsert.setBoolean(12, true);
                } else {
                    psInvoiceItemsInsert.setBoolean(12, false);
                }

                psInvoiceItemsInsert.setDouble(13, item.getWeight());

                log.info("sku_id: " + item.getSku_id());
                try {
                    // A non-numeric SKU is stored as product id -1. That value still passes
                    // judgeDocument, which rejects only ids below -1.
                    psInvoiceItemsInsert.setInt(14, Integer.parseInt(item.getSku_id()));
                } catch (NumberFormatException e) {
                    psInvoiceItemsInsert.setInt(14, -1);
                    log.error("product id parse error");
                }

                // The ratio package is cut to 100 characters. Any exception while reading it, for
                // example a null value, stores an empty string instead of failing the item.
                try {
                    String ratioPackage = item.getRatioPackage();
                    ratioPackage = ratioPackage.substring(0, ratioPackage.length() > 100 ? 100 : ratioPackage.length());
                    psInvoiceItemsInsert.setString(15, ratioPackage);
                } catch (Exception e) {
                    log.error("ratio_package parse error");
                    psInvoiceItemsInsert.setString(15, "");
                }

                // Columns 16 to 21 each fall back to "" or 0 on any exception. The counter must
                // still advance on the fallback path, which is why each catch also uses
                // index_item_insert++.
                int index_item_insert = 16;

                try {
                    psInvoiceItemsInsert.setString(index_item_insert++, item.getColorNoSize());
                } catch (Exception e) {
                    log.error("colorNoSize parse error");
                    psInvoiceItemsInsert.setString(index_item_insert++, "");
                }

                try {
                    psInvoiceItemsInsert.setString(index_item_insert++, item.getSize());
                } catch (Exception e) {
                    log.error("size parse error");
                    psInvoiceItemsInsert.setString(index_item_insert++, "");
                }

                try {
                    psInvoiceItemsInsert.setDouble(index_item_insert++, item.getLevelPrice());
                } catch (Exception e) {
                    log.error("levelPrice parse error");
                    psInvoiceItemsInsert.setDouble(index_item_insert++, 0);
                }

                try {
                    psInvoiceItemsInsert.setDouble(index_item_insert++, item.getCommonPrice());
                } catch (Exception e) {
                    log.error("commonPrice parse error");
                    psInvoiceItemsInsert.setDouble(index_item_insert++, 0);
                }

                try {
                    psInvoiceItemsInsert.setDouble(index_item_insert++, item.getPriceBeforeReduce());
                } catch (Exception e) {
                    log.error("priceBeforeReduce parse error");
                    psInvoiceItemsInsert.setDouble(index_item_insert++, 0);
                }

                try {
                    psInvoiceItemsInsert.setDouble(index_item_insert++, item.getPrePrice());
                } catch (Exception e) {
                    log.error("prePrice parse error");
                    psInvoiceItemsInsert.setDouble(index_item_insert++, 0);
                }

                // A constraint violation is printed and rethrown. The outer SQLException catch
                // then rolls back the header and every item already inserted, and the method
                // returns 1.
                try {
                    psInvoiceItemsInsert.executeUpdate();
                } catch (SQLIntegrityConstraintViolationException e) {
                    System.out.println(e.getErrorCode());
                    System.out.println(e.getSQLState());
                    e.printStackTrace();
                    throw e;
                }
            }

            log.info("DB Commit transaction");
            // Everything inserted above becomes visible together here. The number advance below
            // happens only after this commit succeeds.
            db.commit();
            db.setAutoCommit(true);

            // Automatic sending needs three things: invoice_bus_use set to "true", a Turkish
            // fiscal country, and autu_sending_to_bus set to "true" in any letter case.
            boolean enable = SysTools.getSetting("invoice_bus_use", "false").equalsIgnoreCase("true") &&
                    SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR") &&
                    "true".equalsIgnoreCase(SysTools.getSetting("autu_sending_to_bus", "false"));

            if (enable) {
                int documentId = invoice_id;
                // The push runs on a new Timer thread with no delay. createDocument continues and
                // returns without waiting for it.
                Timer timerAutoSending = new Timer();
                timerAutoSending.schedule(new TimerTask() {
                    public void run() {
                        autoSendingEInvoice(documentId);
                    }
                }, 0);
            }

            // For invoices the local increment is not used. nextNewLastInvoiceNumber decides the
            // next number, either by returning from a reused number or by adding one. Credit notes
            // store this incremented value directly.
            lastDocumentNumber++;
            if (document_type == 1) {
                getInstance().nextNewLastInvoiceNumber(1);
            } else if (document_type == 2) {
                SysTools.setSetting("last_credit_note_number", Integer.toString(lastDocumentNumber));
            }

            SysTools.saveSettings();

            log.debug("Foce Recompute document::::::");
            // The document is read back from the database so that the stored rows, not the order,
            // drive the recomputation.
            Document newInv = getDocument(invoice_id);

            // The stamp line has a fixed price of 2 and quantity 1 under code art15. It is added
            // only to the in-memory document and reaches the database through
            // updateExistingDocument below.
            if (newInv.isHaveVirtualTimbre()) {
                DocumentItem vTimbre = new DocumentItem();
                vTimbre.setItemCode("art15");
                vTimbre.setDescription("Bollo Virtuale");
                vTimbre.setQuantity(1);
                vTimbre.setQuantityBox(1);
                vTimbre.setPrice(2);
                vTimbre.setTotal(2);
                newInv.addItem(vTimbre);
            }

            // The recomputed totals and any added line are written with a second, separate
            // transaction. If that update fails, the already-committed insert stays, and the
            // method ends in the generic catch with return 1.
            newInv.reComputeDocument();
            updateExistingDocument(newInv);
            log.info("-----14-----");

        } catch (SQLException e) {
            log.info(order);
            e.printStackTrace();
            log.error(e.getMessage(), e.fillInStackTrace());

            db.rollback();
            db.setAutoCommit(true);
            return 1;

        } catch (NumberFormatException e) {
            log.info(order);
            e.printStackTrace();
            log.error(e.getMessage(), e.fillInStackTrace());
            db.rollback();
            db.setAutoCommit(true);
            SysTools.showInfo(SysTools.getLang("error_invoice_add"), SysTools.getLang("invoice_number_eroor"));
            return 1;
        } catch (Exception e) {
            log.info(order);
            e.printStackTrace();
            log.error(e.getMessage(), e.fillInStackTrace());
            db.rollback();
            db.setAutoCommit(true);
            return 1;
        } finally {
            // rs is never null at this point because the lookup query always assigned it.
            // Releasing the lock here covers every return and exception after the lock was taken.
            try {
                rs.close();
                rs = null;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            SysTools.releaseLastNumberLock();
        }

        // Reached only after the commit and the follow-up update both succeeded.
        return 0;
    }

    //*****************************************************************************************
    //Start of Connection with Cloud Server
    //*****************************************************************************************
    //post documents to server
    public String pushDocument(Document document) {
        // Wraps one document in a list so it goes through the same validation and callbacks as a
        // batch. It returns the first validation message, or "Sending".
        List<Document> documents = new ArrayList<>();
        documents.add(document);
        return pushDocuments(documents);
    }

    /**
     * Validates the whole batch first and sends nothing if any document fails. After that it
     * returns "Sending" at once, while the result arrives later in one of the two callbacks.
     */
    public String pushDocuments(List<Document> documents) {
        String strJudge = judgeDocuments(documents);
        // judgeDocument returns the literal "OK" on success, and Java interns string literals, so
        // this reference comparison matches that value. Any other message, even with the same
        // text, is a different object.
        if (strJudge != "OK") {
            return strJudge;
        }
        // The success callback runs on the client's thread after this method has returned. It
        // changes the Document objects in the caller's list and saves each of them.
        forest.asyncSendInvoice("123", documents,
                (resText, request, response) -> {
                    System.out.println(resText);
                    // The result map is keyed by document id, and one entry is expected for every
                    // document sent.
                    Map<Integer, InvoiceSynchResult> ret =
                            (Map<Integer, InvoiceSynchResult>) response.getResult();
                    // Counts are kept only for the log line below. The five keys must cover every
                    // state the server can return, because mapCount.get on a missing key would
                    // return null.
                    Map<Integer, Integer> mapCount = new HashMap<>();
                    mapCount.put(Document.STATUS_NON_PUSH, 0);
                    mapCount.put(Document.STATUS_PUSHED, 0);
                    mapCount.put(Document.STATUS_RE_PUSHED, 0);
                    mapCount.put(Document.STATUS_OPER_FAILED, 0);
                    mapCount.put(Document.STATUS_ERROR, 0);
                    for (Document doc : documents) {
                        int retState = ret.get(doc.getDocumentId()).getState();
                        mapCount.put(retState, mapCount.get(retState) + 1);
                        // Counts keep the server's state, but the stored state folds "re-pushed"
                        // into "pushed" and "error" into "failed". Example: a document the server
                        // already had is counted as Existed and stored as pushed.
                        retState = retState == Document.STATUS_RE_PUSHED ? Document.STATUS_PUSHED : retState;
                        retState = retState == Document.STATUS_ERROR ? Document.STATUS_OPER_FAILED : retState;
                        int cur = doc.getSynchState();
                        // Only the digit at position 1 of synch_state is replaced with the result,
                        // through NumTools.setDigitByPos. The other digits are kept.
                        int newState = NumTools.setDigitByPos(cur, 1, retState);
                        doc.setSynchState(newState);
                        try {
                            // Documents here have real ids, so saveDocument takes the update path
                            // and rewrites the full header and item lists. A failed save is only
                            // printed and the loop goes on.
                            saveDocument(doc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The window status is set only if its lock is free at that moment. Otherwise
                    // the flag is left unchanged.
                    if (DocumentWindow.getStatusLock()) {
                        DocumentWindow.status = 1;
                        DocumentWindow.releaseStatusLock();
                    }
                    log.info("------Call InvoiceBus Invoice Synchronise Service Successfully: ------");
                    log.info("[No Push]: " + mapCount.get(Document.STATUS_NON_PUSH) + ", "
                            + "[Add New]: " + mapCount.get(Document.STATUS_PUSHED) + ", "
                            + "[Existed]: " + mapCount.get(Document.STATUS_RE_PUSHED) + ", "
                            + "[Failed]: " + mapCount.get(Document.STATUS_OPER_FAILED) + ", "
                            + "[With Dirty Data]: " + mapCount.get(Document.STATUS_ERROR));
                    log.info(response.getStatusCode());
                },
                (ex, request, response) -> {
                    log.info("------Push Documents Failed------");
                    log.info("---[Ex.Message]---: " + ex.getMessage());
                    log.info("-----[ErrMsg]-----: " + response.getHeaderValue("ErrMsg"));
                    for (Document doc : documents) {
                        int cur = doc.getSynchState();
                        int newState = NumTools.setDigitByPos(cur, 1, Document.STATUS_OPER_FAILED);
                        doc.setSynchState(newState);
                        try {
                            saveDocument(doc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        return "Sending";
    }

    /**
     * Stops at the first document that fails and returns its message. An empty list returns "OK".
     */
    public String judgeDocuments(List<Document> docList) {
        String result = "OK";
        for (Document doc : docList) {
            String strJudge = judgeDocument(doc);
            if (strJudge != "OK") {
                return strJudge;
            }
        }
        return result;
    }

    /**
     * Returns "OK" or a translated message naming the first failed check and the document or item
     * code. As a side effect, a passing document gets blank dealer and shop ids filled from the
     * company information.
     */
    public String judgeDocument(Document document) {
        String strDoc = SysTools.getLang("document_number_field") + String.valueOf(document.getDocumentNumber());
        if (document.getOrderId() < 0) {
            String strErr = SysTools.getLang("judge_order_id_err");
            return strErr + strDoc;
        }
        if (document.getDocumentId() < 0) {
            String strErr = SysTools.getLang("judge_invoice_id_err");
            return strErr + strDoc;
        }
        if (document.getDocumentDate() == null) {
            String strErr = SysTools.getLang("judge_document_date_err");
            return strErr + strDoc;
        }
        if (StringUtils.isBlank(document.getcName())) {
            String strErr = SysTools.getLang("judge_customer_name_err");
            return strErr + strDoc;
        }
        if (StringUtils.isBlank(document.getcAddress())) {
            String strErr = SysTools.getLang("judge_customer_address_err");
            return strErr + strDoc;
        }
        if (StringUtils.isBlank(document.getcCity())) {
            String strErr = SysTools.getLang("judge_customer_city_err");
            return strErr + strDoc;
        }
        if (StringUtils.isBlank(document.getcPhone())) {
            String strErr = SysTools.getLang("judge_customer_phone_err");
            return strErr + strDoc;
        }
        if (StringUtils.isBlank(document.getDeliveryAddress().getAddress())) {
            String strErr = SysTools.getLang("judge_delivery_address_err");
            return strErr + strDoc;
        }
        if (StringUtils.isBlank(document.getDeliveryAddress().getCity())) {
            String strErr = SysTools.getLang("judge_delivery_city_err");
            return strErr + strDoc;
        }
        // The VAT rate is rounded to the nearest whole number before matching. Example: 17.6
        // becomes 18 and is accepted with the default rates, while 17.4 becomes 17 and is
        // rejected.
        int rate = (int) Math.round(document.getVatRate());
        boolean bMatch = false;
        String strRates = "";
        // Builds the list shown in the error text. With rates 3, 8, 18 the loop gives "3, 8, " and
        // then "or18" for the last entry, producing "3, 8, or18".
        for (int i = 0; i < givenVatRatesTurkey.length; i++) {
            int cur = givenVatRatesTurkey[i];
            if (rate == cur) {
                bMatch = true;
            }
            if (i == givenVatRatesTurkey.length - 1) {
                strRates += "or" + String.valueOf(cur);
            } else {
                strRates += String.valueOf(cur) + ", ";
            }

        }
        if (!bMatch) {
            String strErr = SysTools.getLang("judge_vat_rate_err");
            return strErr + strRates + strDoc;
        }
        if (document.getExtra_tax() < 0) {
            String strErr = SysTools.getLang("judge_extra_tax_err");
            return strErr + strDoc;
        }
        if (document.getTotal() < 0) {
            String strErr = SysTools.getLang("judge_total_err");
            return strErr + strDoc;
        }

        if (document.getTotal() < 0) {
            String strErr = SysTools.getLang("judge_total_err");
            return strErr + strDoc;
        }

        // From here the message suffix names the item code instead of the document number. An item
        // list with no lines passes every item check.
        for (DocumentItem item : document.getDocumentItems()) {
            strDoc = SysTools.getLang("document_item_code_field") + String.valueOf(item.getItemCode());
            // Only ids below -1 are rejected. The -1 stored for unparseable SKUs is accepted.
            if (item.getProductId() < -1) {
                String strErr = SysTools.getLang("judge_item_product_id_err");
                return strErr + strDoc;
            }
            if (StringUtils.isBlank(item.getItemCode())) {
                String strErr = SysTools.getLang("judge_item_code_err");
                return strErr + strDoc;
            }
            if (StringUtils.isBlank(item.getDescription())) {
                String strErr = SysTools.getLang("judge_item_product_description_err");
                return strErr + strDoc;
            }
            if (StringUtils.isBlank(item.getBarcode())) {
                String strErr = SysTools.getLang("judge_item_barcode_err");
                return strErr + strDoc;
            }
            // Both pack size and quantity must be positive. Credit notes, whose quantities are
            // stored negative, therefore fail this check.
            if (item.getQuantityBox() <= 0) {
                String strErr = SysTools.getLang("judge_quantity_box_err");
                return strErr + strDoc;
            }
            if (item.getQuantity() <= 0) {
                String strErr = SysTools.getLang("judge_quantity_err");
                return strErr + strDoc;
            }
            if (item.getTotal() < 0) {
                String strErr = SysTools.getLang("judge_item_total_err");
                return strErr + strDoc;
            }
        }

        // Fills missing dealer and shop ids on the Document object only. They reach the database
        // when a callback saves the document.
        if (StringUtils.isBlank(document.getDealerId())) {
            document.setDealerId(String.valueOf(SysTools.getRemoteApi().getCompanyInformation().getUserId()));
        }
        if (StringUtils.isBlank(document.getShopId())) {
            document.setShopId(String.valueOf(SysTools.getRemoteApi().getCompanyInformation().getShopId()));
        }

        return "OK";
    }

    //cancel documents from server
    public String takeBackDocument(Document document) {
        // Takes back a single document under its own stored dealer and shop ids. It returns
        // "TakeBacking" at once.
        List<Document> documents = new ArrayList<>();
        documents.add(document);
        return takeBackDocuments(document.getDealerId(), document.getShopId(), documents);
    }

    /**
     * Sends only the ids of the documents. The result is applied in the success callback, while
     * the failure callback only logs and leaves synch_state unchanged.
     */
    public String takeBackDocuments(String dearlerId, String shopId, List<Document> documents) {
        List<Integer> idList = new ArrayList<>();
        for (Document doc : documents) {
            idList.add(doc.getDocumentId());
        }
        forest.takeBackInvoice("123", dearlerId, shopId, idList,
                (resText, request, response) -> {
                    System.out.println(resText);
                    Map<Integer, InvoiceSynchResult> ret =
                            (Map<Integer, InvoiceSynchResult>) response.getResult();
                    Map<Integer, Integer> mapCount = new HashMap<>();
                    mapCount.put(Document.STATUS_NON_PUSH, 0);
                    mapCount.put(Document.STATUS_TAKE_BACK, 0);
                    mapCount.put(Document.STATUS_TAKE_BACK_NON, 0);
                    mapCount.put(Document.STATUS_OPER_FAILED, 0);
                    for (Document doc : documents) {
                        int id = doc.getDocumentId();
                        int retState = ret.get(id).getState();
                        mapCount.put(retState, mapCount.get(retState) + 1);
                        // Both "taken back" and "did not exist on the server" are stored as not
                        // pushed, so either way the document can be pushed again. The counts still
                        // tell them apart in the log.
                        retState = retState == Document.STATUS_TAKE_BACK_NON ? Document.STATUS_NON_PUSH : retState;
                        retState = retState == Document.STATUS_TAKE_BACK ? Document.STATUS_NON_PUSH : retState;
                        int cur = doc.getSynchState();
                        int newState = NumTools.setDigitByPos(cur, 1, retState);
                        doc.setSynchState(newState);
                        try {
                            saveDocument(doc);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (DocumentWindow.getStatusLock()) {
                        DocumentWindow.status = 1;
                        DocumentWindow.releaseStatusLock();
                    }
                    log.info("------Call InvoiceBus Invoice Take Back Service Successfully: ------");
                    log.info("[No Push]: " + mapCount.get(Document.STATUS_NON_PUSH) + ", "
                            + "[Take Back]: " + mapCount.get(Document.STATUS_TAKE_BACK) + ", "
                            + "[Not Exist]: " + mapCount.get(Document.STATUS_TAKE_BACK_NON) + ", "
                            + "[Failed]: " + mapCount.get(Document.STATUS_OPER_FAILED));
                    log.info(response.getStatusCode());
                },
                (ex, request, response) -> {
                    log.info("------Push Documents Failed------");
                    log.info("---[Ex.Message]---: " + ex.getMessage());
                    log.info("-----[ErrMsg]-----: " + response.getHeaderValue("ErrMsg"));
                });
        return "TakeBacking";
    }

    //load vat rates
    public int[] loadTurkeyVatRates() {
        // Parses a comma-separated list, trimming each entry. Example: "1, 10 ,20" gives [1, 10,
        // 20]. An empty or non-numeric entry, such as "3,,8", makes the whole list fall back to 3,
        // 8, 18, and that fallback is saved to settings.
        int[] rates = null;
        int size = 0;
        String strVatRates = SysTools.getSetting("turkey_vat_rates", "3, 8, 18");
        try {
            String[] vatRates = strVatRates.split(",");
            size = vatRates.length;
            rates = new int[size];
            for (int i = 0; i < size; i++) {
                String cur = vatRates[i];
                cur = cur.trim();
                rates[i] = Integer.parseInt(cur);
            }
        } catch (PatternSyntaxException e) {
            size = -1;
        } catch (NumberFormatException e) {
            size = -1;
        }
        // The size of -1 is the only signal of a parse failure. The fallback replaces any partly
        // filled array.
        if (size == -1) {
            log.error("---Load turkey_vat_rates error---");
            size = 3;
            rates = new int[size];
            rates[0] = 3;
            rates[1] = 8;
            rates[2] = 18;
            saveTurkeyVatRatesSettings(rates);
        }
        return rates;
    }

    //save vat rates settings
    public void saveTurkeyVatRatesSettings(int[] rates) {
        // Writes the rates as "a, b, c", the same format loadTurkeyVatRates reads. An empty array
        // stores an empty string, which the next load treats as a parse failure.
        int size = rates.length;
        String strVatRates = "";
        for (int i = 0; i < size; i++) {
            int cur = rates[i];
            strVatRates += String.valueOf(cur);
            if (i != size - 1) {
                strVatRates += ", ";
            }
        }
        SysTools.setSetting("turkey_vat_rates", strVatRates);
    }

    //switch bir fatura
    public List<String> switchBirFatura(int oper, int dealerId, int shopId) {
        // When oper is 1, the local payment names are sent first (asynchronously), then the switch
        // call runs synchronously. On success it returns two entries: the invoice bus URL and the
        // server's response body. On failure it returns an empty list.
        if (1 == oper) {
            ArrayList<String> listPay = SysTools.getPayments().getPayments();
            getInstance().updatePaymentsToInvoiceBus(dealerId, listPay);
        }

        List<String> urlAndToken = new ArrayList<>();
        ForestResponse<String> response = forest.SwitchBirFatura("123", oper, String.valueOf(dealerId), String.valueOf(shopId));
        if (response.isSuccess()) {
            log.info("------Switch BirFatura Successfully------");
            log.info(response.getStatusCode());
            urlAndToken.add(InvoiceBusInfo.getInstance().getUrl());
            urlAndToken.add(response.getResult());
            return urlAndToken;
        } else if (response.isError()) {
            log.info("------Switch BirFatura Failed------");
            log.info("---[Ex.Message]---: " + response.getException().getMessage() + "[ErrMsg:" + response.getHeaderValue("ErrMsg") + "]");
            response.getException().printStackTrace();
        }
        return urlAndToken;
    }

    //update payments to invoice bus
    public void updatePaymentsToInvoiceBus(int dealerId, List<String> payments) {
        // Fire-and-forget upload of payment names. Success and failure are only logged, and the
        // local variable ret is never changed.
        boolean ret = false;
        forest.updatePaymentsToInvoiceBus("123", String.valueOf(dealerId), payments,
                (resText, request, response) -> {
                    log.info("------Update Payments To Invoice Bus Successfully------");
                    log.info(response.getStatusCode());
                },
                (ex, request, response1) -> {
                    log.info("------Update Payments To Invoice Bus Failed------");
                    log.info("---[Ex.Message]---: " + response1.getException().getMessage() + "[ErrMsg:" + response1.getHeaderValue("ErrMsg") + "]");
                }
        );
    }
    //*****************************************************************************************
    //End of Connection with Cloud Server
    //*****************************************************************************************

    /**
     * Delete the document and its items, and record its number for reuse when enabled
     *
     * @param doc
     */
    public void deleteDocument(Document doc) {

        // Deletes the items before the header in one transaction, so no item row is left pointing
        // at a removed document. After that it records a change stamp. For invoices, when reuse is
        // enabled, it also records the freed number.
        int document_id = doc.getDocumentId();
        int document_number = doc.getDocumentNumber();
        int document_type = doc.getDocumentType();
        db.setAutoCommit(false);
        //1.delete document items
        db.runUpdate("delete from document_items where document_id=" + document_id);
        //2.delete document
        db.runUpdate("delete from document where id=" + document_id);
        db.commit();
        db.setAutoCommit(true);
        // 3.TMS Mark
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
        String lastUpdate = simpleDateFormat.format(System.currentTimeMillis());
        LocalDB.updateTmsMark(false, lastUpdate, null);

        // 4.number reuse for invoices
        if ("true".compareTo(SysTools.getSetting("reuse_invoice_number_function", "false")) == 0
                && doc.getDocumentType() == 1) {
            // Reuse bookkeeping runs only when reuse_invoice_number_function is exactly "true"
            // (compareTo is case-sensitive) and the document is an invoice. Errors here are logged
            // only, and the deletion above stays committed.
            try {
                //5.last number process
                db.setAutoCommit(false);
                String sqlQuery = "select del_document_number from document_delete_list where document_type="
                        + document_type + " and del_document_number = " + document_number;
                ResultSet rs = db.runQuery(sqlQuery);

                // A number freed a second time resets its existing row instead of adding a
                // duplicate. That row is reset to not reusing, with no saved last number, and gets
                // the deleted document's date.
                if (rs.next()) {
                    String sqlUpdate = "update document_delete_list set last_document_number=-1, reusing=0, invoice_date='"
                            + SysTools.formatDate(doc.getDocumentDate(), "dd/MM/yyyy")
                            + "', tms='" + SysTools.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")
                            + "' where document_type=" + document_type + " and del_document_number=" + document_number;
                    db.runUpdate(sqlUpdate);
                } else {
                    String sqlInsert = "insert into document_delete_list (del_document_number, document_type, invoice_date, tms) "
                            + "values (" + document_number + ", " + document_type + ", '"
                            + SysTools.formatDate(doc.getDocumentDate(), "dd/MM/yyyy") + "', '" +
                            SysTools.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") + "')";
                    db.runUpdate(sqlInsert);
                }
                db.commit();
                db.setAutoCommit(true);
            } catch (Exception e) {
                log.error("---Insert del_document " + e.getMessage());
                e.printStackTrace();
                db.setAutoCommit(true);
            }
            // The message appears whenever reuse is enabled for an invoice, even if the
            // bookkeeping above failed.
            SysTools.showInfo("Delete Document Message",
                    SysTools.getLang("delete_document_msg") + ": " + doc.getDocumentNumber());
        }
    }

    /**
     * Lists freed numbers that are not currently reserved, highest first. Each entry is formatted
     * as "57 ( Date: <invoice_date> )". The limit argument is not applied to the query.
     */
    public List<String> getReusableNumbers(int document_type, int limit) {
        List<String> list = new ArrayList<String>();
        String sql = "select del_document_number, invoice_date from document_delete_list where document_type="
                + document_type + " and reusing = 0 order by del_document_number DESC";
        ResultSet rs = db.runQuery(sql);
        try {
            String cur;
            while (rs.next()) {
                cur = String.valueOf(rs.getInt("del_document_number"));
                cur += " ( Date: " + String.valueOf(rs.getString("invoice_date") + " )");
                list.add(cur);
            }
            rs.close();
        } catch (SQLException e) {
            log.error("parse document error", e);
        }
        return list;
    }

    // add number reuse
    public boolean reuseNumber(int document_type, int num) {
        // Reserves a freed invoice number as the next one to issue, while remembering the normal
        // counter so it can be restored later. Example: counter at 120, reuseNumber(1, 57) stores
        // 120 on row 57, marks it reusing and sets last_invoice_number to 57. If the number lock
        // is busy, it returns true without doing anything.
        boolean bRet = true;

        if (!SysTools.getLastNumberLock()) {
            return true;
        }
        try {
            // A non-integer counter throws here, before the transaction starts. The catch still
            // resets auto-commit and returns false.
            int last_num = Integer.parseInt(SysTools.getSetting("last_invoice_number"));

            //1.last number process
            db.setAutoCommit(false);

            // Looks for a different number that is already reserved. Only one reservation at a
            // time keeps the original counter value.
            String sqlQuery = "select del_document_number, last_document_number from document_delete_list where document_type="
                    + document_type + " and del_document_number<>" + num + " and reusing = 1";
            ResultSet rs = db.runQuery(sqlQuery);

            int lastOrg, numReusing;
            String sqlUpdate;
            // Switching reservations moves the saved counter. Example: 57 was reserved with 120
            // saved, and the user now picks 60. Row 57 is cleared back to not reusing, and row 60
            // gets 120 and becomes the reservation.
            if (rs.next()) {
                lastOrg = rs.getInt("last_document_number");
                numReusing = rs.getInt("del_document_number");

                sqlUpdate = "update document_delete_list set last_document_number=-1, reusing=0"
                        + ", tms='" + SysTools.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")
                        + "' where document_type=" + document_type + " and del_document_number=" + numReusing;
                db.runUpdate(sqlUpdate);

                sqlUpdate = "update document_delete_list set last_document_number=" + lastOrg
                        + ", tms='" + SysTools.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")
                        + "' , reusing = 1 where document_type=" + document_type + " and del_document_number=" + num;
                db.runUpdate(sqlUpdate);
            } else {
                sqlUpdate = "update document_delete_list set last_document_number=" + last_num
                        + ", tms='" + SysTools.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")
                        + "' , reusing = 1 where document_type=" + document_type + " and del_document_number=" + num;
                db.runUpdate(sqlUpdate);
            }
            db.commit();
            db.setAutoCommit(true);

            // The setting changes only after the commit. A failure inside the transaction leaves
            // last_invoice_number unchanged.
            SysTools.setSetting("last_invoice_number", String.valueOf(num));
            SysTools.saveSettings();
        } catch (Exception e) {
            log.error("---Reuse Number Exception" + e.getMessage());
            e.printStackTrace();
            db.setAutoCommit(true);
            bRet = false;
        } finally {
            SysTools.releaseLastNumberLock();
        }
        return bRet;
    }

    // if there is a number reusing program, the next new last invoice number
    // should be get from reusing list
    public boolean nextNewLastInvoiceNumber(int document_type) {
        // Called after an invoice has been created. If a reservation exists, its row is deleted
        // and the counter goes back to the saved value. Example: after issuing 57, the counter
        // returns to 120. Otherwise the counter is simply incremented. It returns false on any
        // exception, in which case the counter may stay on the number just used.
        boolean bRet = true;
        try {
            int cur_last_num = Integer.parseInt(SysTools.getSetting("last_invoice_number"));

            //1.last number process
            db.setAutoCommit(false);

            String sqlQuery = "select del_document_number, last_document_number from document_delete_list where document_type="
                    + document_type + " and reusing = 1";
            ResultSet rs = db.runQuery(sqlQuery);

            int lastOrg, numReusing;
            String sqlDelete;
            if (rs.next()) {
                lastOrg = rs.getInt("last_document_number");
                numReusing = rs.getInt("del_document_number");

                sqlDelete = "delete from document_delete_list where document_type=" + document_type
                        + " and del_document_number=" + numReusing;
                db.runUpdate(sqlDelete);

                // The restored value is the counter from before the reservation, so the normal
                // sequence continues where it left off.
                SysTools.setSetting("last_invoice_number", String.valueOf(lastOrg));
                SysTools.saveSettings();
            } else {
                cur_last_num++;
                SysTools.setSetting("last_invoice_number", String.valueOf(cur_last_num));
                SysTools.saveSettings();
            }
            db.commit();
            db.setAutoCommit(true);
        } catch (Exception e) {
            log.error("---nextNewLastInvoiceNumber" + e.getMessage());
            e.printStackTrace();
            db.setAutoCommit(true);
            bRet = false;
        }
        return bRet;
    }

    /**
     * Drops a freed number from the list for good, whichever state its row is in. A number with no
     * row deletes nothing and still returns true.
     */
    public boolean ignoreNumber(int document_type, int num) {
        boolean bRet = true;
        try {
            //1.last number process
            db.setAutoCommit(false);

            String sql = "delete from document_delete_list where document_type="
                    + document_type + " and del_document_number=" + num;
            db.runUpdate(sql);

            db.commit();
            db.setAutoCommit(true);
        } catch (Exception e) {
            log.error("---Ignore Number Exception" + e.getMessage());
            e.printStackTrace();
            db.setAutoCommit(true);
            bRet = false;
        }
        return bRet;
    }

    /**
     * Shows the latest documents of one type, paid and unpaid. A limit of 0 or less returns every
     * row.
     */
    public ResultSet showLastDocuments(int document_type, int limit) {
        return findDocuments(null, document_type, null, null, PAID_UNPAID, limit);
    }

    /**
     * Builds the WHERE clause from the filters that are set and returns the open result set, which
     * the caller must close. The customer text is matched as a case-insensitive substring of name,
     * title or phone. Numeric text also matches the exact document number.
     */
    public ResultSet findDocuments(String cust_name, int document_type, String date1, String date2, int is_paid, int limit) {
        String condition = "";
        if (!StringUtils.isBlank(cust_name)) {
            String tmp = " '%" + escapeSql(cust_name.toUpperCase()) + "%' ";
            condition = condition + " and ( UPPER(c_name) like" + tmp + "or "
                    + "UPPER(invoice_title) like" + tmp + "or "
                    + "UPPER(c_phone) like" + tmp;
            // Example: "1024" matches names containing 1024 and also document_number 1024. A value
            // like "12.5" also counts as numeric and is compared as a number.
            if (isNumeric(cust_name)) {
                condition += " or document_number = " + cust_name;
            }
            condition += " ) ";
        }

        if (document_type > 0) {
            condition = condition + " and document_type=" + document_type + " ";
        }

        // One date gives a prefix match on ctime, for example "2023-05" covers the whole month.
        // Two dates give an inclusive range from the first day at 00:00:00 to the second day at
        // 23:59:59.
        if (date1 != null && date1 != "") {
            if (date2 != null && date2 != "") {
                condition = condition + " and ctime between '" + escapeSql(date1) + " 00:00:00' and '" + escapeSql(date2) + " 23:59:59' ";
            } else {
                condition = condition + " and ctime like '" + escapeSql(date1) + "%' ";
            }
        }

        if (is_paid != PAID_UNPAID) {
            if (is_paid == UNPAID) {
                condition = condition + " and is_paid=0 ";
            } else {
                condition = condition + " and is_paid=1 ";
            }
        }

        // Sorting by day first is the default, so documents from the same day are then ordered by
        // number, newest first. Without it, only the number decides.
        boolean invoiceSortByDate = Boolean.parseBoolean(SysTools.getSetting("invoice_sort_by_date", "true"));
        String sql = "select id,document_type,total_vat,xml_inv_sequence_number,xml_inv_send_to_sdi, synch_state, "
                + "c_name,document_number,ctime,total,is_paid,payment_method,memo from document  where 1=1 " + condition
                + " order by " + (invoiceSortByDate ? "date(ctime) DESC ," : " ") + "document_number DESC " +
                (limit > 0 ? "FETCH FIRST " + limit + " ROWS ONLY" : "");
        log.info(sql);
        return db.runQuery(sql);
    }

    /**
     * Counts documents of one type with the same date and paid filters as findDocuments, but
     * without the customer filter. It returns -999999 when the query fails.
     */
    public int getDocumentCount(String date1, String date2, int is_paid, int documentType) {

        String condition = "";

        if (date1 != null && date1 != "") {
            if (date2 != null && date2 != "") {
                condition = condition + " and ctime between '" + escapeSql(date1) + " 00:00:00' and '" + escapeSql(date2) + " 23:59:59' ";
            } else {
                condition = condition + " and ctime like '" + escapeSql(date1) + "%' ";
            }
        }
        if (is_paid != PAID_UNPAID) {
            if (is_paid == UNPAID) {
                condition = condition + " and is_paid=0 ";
            } else {
                condition = condition + " and is_paid=1 ";
            }
        }
        String sql = "select count(id) as counter from document  where document_type=" + documentType + " " + condition;
        log.info(sql);
        try {
            ResultSet rsCount = db.runQuery(sql);
            rsCount.next();
            return rsCount.getInt("counter");
        } catch (SQLException e) {
            log.error(e, e.fillInStackTrace());
            return -999999;
        }
    }

    /**
     * Loads full Document objects, items included, for every matching row, in ascending number
     * order. A database error stops the loop and returns the documents read so far.
     */
    public List<Document> getDocuments(String cust_name, int document_type, String date1, String date2) {
        ResultSet rs = getDocumentsResultSet(cust_name, document_type, date1, date2);
        List<Document> documents = new ArrayList<Document>();
        Document document = null;

        try {
            while (rs.next()) {
                document = getDocumentFromResultSet(rs);
                documents.add(document);
            }
            rs.close();
        } catch (SQLException e) {
            log.error("parse document error", e);
        }
        return documents;
    }

    /**
     * Unlike findDocuments, the customer text matches only c_name, and this method uses
     * SysTools.getDB() instead of the db field.
     */
    public ResultSet getDocumentsResultSet(String cust_name, int document_type, String date1, String date2) {
        String condition = "";
        if (!StringUtils.isBlank(cust_name)) {
            condition = condition + " and UPPER(c_name) like '%" + escapeSql(cust_name.toUpperCase()) + "%' ";
        }

        if (document_type > 0) {
            condition = condition + " and document_type=" + document_type + " ";
        }

        if (date1 != null && date1 != "") {
            if (date2 != null && date2 != "") {
                condition = condition + " and ctime between '" + escapeSql(date1) + " 00:00:00' and '" + escapeSql(date2) + " 23:59:59' ";
            } else {
                condition = condition + " and ctime like '" + escapeSql(date1) + "%' ";
            }
        }

        String sql = "select * from document  where 1=1 " + condition + " order by document_number ASC ";
        log.info(sql);
        return SysTools.getDB().runQuery(sql);
    }

    // doubles single quotes so the value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Brien becomes O''Brien, which keeps the quote inside the SQL string literal.
        // Backslashes and other characters are left unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    // renders a whole number given as text as an SQL numeric literal
    private static String toNumberLiteral(String value) {
        // Throws NumberFormatException for anything that is not a whole number within long range.
        // Example: " 007 " becomes "7".
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Returns null when no row has that id. Callers that use the result directly, such as
     * autoSendingEInvoice, depend on the id existing.
     */
    public Document getDocument(int id) {
        String sql = "select * from document where id=" + id;
        ResultSet rs = db.runQuery(sql);
        Document document = null;

        try {
            if (rs.next()) {
                document = getDocumentFromResultSet(rs);
            }
            rs.close();
        } catch (SQLException e) {
            log.error("parse document error", e);
        }
        return document;
    }

    /**
     * Copies one header row into a Document, fills the delivery address, loads its item rows with
     * a second query and recomputes totals. On an SQLException the document filled so far is
     * returned instead of null.
     */
    private Document getDocumentFromResultSet(ResultSet rs) {
        Document document = null;

        try {
            document = new Document();
            document.setDocumentId(rs.getInt("id"));
            document.setDealerId(rs.getString("dealer_id"));
            document.setShopId(rs.getString("shop_id"));
            document.setcInvoiceTitle(rs.getString("invoice_title"));
            document.setC_id(rs.getString("c_id"));
            document.setcName(rs.getString("c_name"));
            document.setcAddress(rs.getString("c_add"));
            document.setcZip(rs.getString("c_zip"));
            document.setcCity(rs.getString("c_city"));
            document.setcCountry(rs.getString("c_country"));
            document.setcVat(rs.getString("c_vat"));
            document.setDocumentDate(rs.getTimestamp("ctime"));
            document.setDocumentType(rs.getInt("document_type"));
            document.setDocumentNumber(rs.getInt("document_number"));
            document.setPaid(rs.getBoolean("is_paid"));
            document.setMemo(rs.getString("memo"));
            document.setPaymentMethod(rs.getString("payment_method"));
            document.setOrderId(rs.getInt("order_id"));
            document.setTotal(rs.getDouble("total"));
            document.setTotalVat(rs.getDouble("total_vat"));
            document.setVatRate(rs.getDouble("vat_rate"));
            document.setRegime(rs.getInt("regime"));
            document.setDiscount(rs.getString("discount"));
            document.setTotalBeforeDiscount(rs.getDouble("total_before_discount"));
            document.setExtra_tax(rs.getDouble("extra_tax"));
            document.setCustomerRemark(rs.getString("c_remark"));
            document.setcBnumber(rs.getString("c_bnumber"));
            document.setcInvoiceTitle(rs.getString("invoice_title"));
            document.setShippingName(rs.getString("shipping_name"));
            document.setShippingDate(rs.getTimestamp("shipping_date"));
            document.setcPhone(rs.getString("c_phone"));
            document.setcEmail(rs.getString("c_email"));
            document.setSaleItemCanHaveDiscount(rs.getBoolean("sale_item_maygot_discount"));
            document.setShippingCost(rs.getDouble("shipping_cost"));
            document.setcCountryISO(rs.getString("c_country_iso"));
            document.setParcelCount(rs.getInt("parcel_count"));
            document.setHaveVirtualTimbre(rs.getBoolean("virtual_timbre"));
            document.setShippingCostTaxable(rs.getBoolean("is_shipping_taxable"));
            document.setcPhone2(rs.getString("c_phone2"));
            document.setTpsTax(rs.getDouble("tps_tax"));
            document.setExtraTaxRate(rs.getDouble("extra_tax_rate"));
            document.setSynchState(rs.getInt("synch_state"));
            document.setCurrency(rs.getString("currency"));
            document.setOperatorName(rs.getString("operator"));
            document.setC_idOutSide(rs.getString("c_id_outside"));
            // The two e-invoice columns are read only in Italian mode. In other modes they keep
            // the Document defaults.
            if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
                document.setXmlSendNumber(rs.getInt("xml_inv_sequence_number"));
                document.setRelatedDocumentTxt(rs.getString("xml_inv_related_doc"));
            }

            Address add = new Address();

            add.setName(rs.getString("d_name"));
            add.setAddress(rs.getString("d_add"));
            add.setZip(rs.getString("d_zip"));
            add.setCity(rs.getString("d_city"));
            add.setCountry(rs.getString("d_country"));
            add.setVat(rs.getString("d_vat"));
            add.setBusinessNumber(rs.getString("d_bnumber"));
            add.setRemark(rs.getString("d_remark"));
            add.setPhone(rs.getString("d_phone"));
            add.setEmail(rs.getString("d_email"));

            // When the stored delivery address has a country name but no ISO, the ISO is looked up
            // from the English name first and then from the local name. If neither lookup matches,
            // the ISO stays empty.
            if (!add.getCountry().trim().isEmpty() && add.getCountryIso().isEmpty()) {
                String dISO = CountryISO.getInstance().getISOFromEnglishCountries(add.getCountry());
                if (dISO != null) {
                    add.setCountryIso(dISO);
                } else {
                    dISO = CountryISO.getInstance().getISOFromLocalCountries(add.getCountry());
                    if (dISO != null) {
                        add.setCountryIso(dISO);
                    }
                }
            }
            document.setDeliveryAddress(add);

            System.out.println("Discount of this document=" + document.getDiscount());

            // A stored VAT rate of 0 is replaced by the company's rate. Documents saved with a
            // real zero rate therefore come back with the company rate.
            if (document.getVatRate() == 0) {
                document.setVatRate(Double.parseDouble(SysTools.getRemoteApi().getCompanyInformation().getVatRate()));
            }
            document.setWithVat(rs.getBoolean("is_vat"));

            // The second query runs while the header result set is still open on the same
            // connection wrapper.
            String sql = "select * from document_items where document_id=" + document.getDocumentId();
            ResultSet rsItems = null;
            rsItems = db.runQuery(sql);

            while (rsItems.next()) {
                DocumentItem nItem = new DocumentItem();
                nItem.setDocumentId(document.getDocumentId());
                nItem.setProductId(rsItems.getInt("product_id"));
                nItem.setItemCode(rsItems.getString("item_ref"));
                nItem.setCategory(rsItems.getString("category"));
                nItem.setDescription(rsItems.getString("description"));

                nItem.setColor(rsItems.getString("color"));
                nItem.setQuantityBox(rsItems.getInt("q_per_pack"));
                nItem.setQuantity(rsItems.getDouble("quantity"));
                nItem.setPrice(rsItems.getDouble("price"));
                nItem.setTotal(rsItems.getDouble("total"));
                nItem.setBarcode(rsItems.getString("barcode"));
                nItem.setDiscount(rsItems.getDouble("discount"));
                nItem.setPromotionPrice(rsItems.getBoolean("is_promotion_price"));
                nItem.setWeight(rsItems.getDouble("weight"));
                nItem.setColorNoSize(rsItems.getString("color_no_size"));

                nItem.setSize(rsItems.getString("size"));
                nItem.setRatioPackage(rsItems.getString("ratio_package"));
                nItem.setLevelPrice(rsItems.getDouble("level_price"));
                nItem.setCommonPrice(rsItems.getDouble("common_price"));
                nItem.setPriceBeforeReduce(rsItems.getDouble("price_before_reduce"));
                nItem.setPrePrice(rsItems.getDouble("pre_price"));

                nItem.setId(rsItems.getInt("id"));
                document.addItem(nItem);
            }
            rsItems.close();

            // Totals are recomputed from the loaded items, so the in-memory figures may differ
            // from the stored total columns.
            document.reComputeDocument();

        } catch (SQLException e) {
            log.error("parse document error", e);
        }

        return document;
    }

    /**
     * An id of -1 marks a document that has never been stored. Any other id is updated in place.
     */
    public void saveDocument(Document document) throws Exception {

        if (document.getDocumentId() == -1) {
            insertNewDocument(document);
        } else {
            updateExistingDocument(document);
        }
    }

    /**
     * Stores a user-made document of type 1, 2 or 3 under the next number for its type, then
     * advances that number. If the number lock is busy, it returns silently without storing
     * anything. An SQLException rolls back and is rethrown as a RuntimeException.
     */
    private synchronized void insertNewDocument(Document document) throws DocumentNumberUsed {

        ResultSet rs = null;
        int lastDocumentNumber = 0;
        if (!SysTools.getLastNumberLock()) {
            return;
        }

        try {
        // Each exit before the insert must release the lock itself, because the finally block
        // below covers only the second try. Number-format errors are released and rethrown for the
        // same reason.
        switch (document.getDocumentType()) {
            case 1:
                lastDocumentNumber = Integer.parseInt(SysTools.getSetting("last_invoice_number"));

                if (isDocumentNumberUsed(lastDocumentNumber, document.getDocumentType())) {
                    SysTools.releaseLastNumberLock();
                    throw new DocumentNumberUsed(SysTools.getLang("invoice_number_used"));
                }
                break;
            case 2:
                lastDocumentNumber = Integer.parseInt(SysTools.getSetting("last_credit_note_number"));

                if (isDocumentNumberUsed(lastDocumentNumber, document.getDocumentType())) {
                    SysTools.releaseLastNumberLock();
                    throw new DocumentNumberUsed(SysTools.getLang("credit_note_number_used"));
                }
                break;
            case 3:
                lastDocumentNumber = Integer.parseInt(SysTools.getSetting("last_debit_note_number"));

                if (isDocumentNumberUsed(lastDocumentNumber, document.getDocumentType())) {
                    SysTools.releaseLastNumberLock();
                    throw new DocumentNumberUsed(SysTools.getLang("debit_note_number_used"));
                }
                break;
        }
        } catch (NumberFormatException e) {
            SysTools.releaseLastNumberLock();
            throw e;
        }
        try {
            // A c_id of "0" marks a customer typed in by hand, who is added to the customer book
            // first. The id given by the book then becomes c_id.
            if ("0".equals(document.getC_id())) {
                // a customer typed in by hand goes into the customer book, which gives its id
                CustomerOperator.getInstance().add(document.getCustomer());
                document.setC_id(document.getCustomer().getId());
            }
            db.setAutoCommit(false);
            psInvoiceInsert.setInt(1, document.getDocumentType());
            psInvoiceInsert.setString(2, document.getMemo());
            psInvoiceInsert.setString(2, document.getMemo());
            psInvoiceInsert.setString(2, document.getMemo());
            psInvoiceInsert.setInt(3, Integer.parseInt(document.getC_id()));
            psInvoiceInsert.setString(4, document.getcName());

            psInvoiceInsert.setString(5, document.getcAddress());
            psInvoiceInsert.setString(6, document.getcZip());

            psInvoiceInsert.setString(7, document.getcCity());
            psInvoiceInsert.setString(8, document.getcCountry());
            psInvoiceInsert.setString(9, document.getcVat());

            // The stored number comes from settings, not from the Document. The Document's own
            // number is overwritten after the commit.
            psInvoiceInsert.setInt(10, lastDocumentNumber);

            psInvoiceInsert.setInt(11, document.isPaid() ? 1 : 0);
            psInvoiceInsert.setString(12, document.getPaymentMethod());
            psInvoiceInsert.setTimestamp(13, document.getDocumentDate());
            // osn is always 0 for documents not created from an order.
            psInvoiceInsert.setInt(14, 0);//osn
            psInvoiceInsert.setDouble(15, document.getTotal());
            psInvoiceInsert.setDouble(16, document.getVatRate());
            psInvoiceInsert.setDouble(17, document.getTotalVat());
            psInvoiceInsert.setInt(18, document.isWithVat() ? 1 : 0);

            psInvoiceInsert.setInt(19, document.getRegime());

            psInvoiceInsert.setString(20, document.getDiscount());
            psInvoiceInsert.setDouble(21, document.getTotalBeforeDiscount());
            psInvoiceInsert.setString(22, document.getcInvoiceTitle());
            psInvoiceInsert.setDouble(23, document.getExtra_tax());

            psInvoiceInsert.setString(24, document.getCustomerRemark());
            psInvoiceInsert.setString(25, document.getcBnumber());
            psInvoiceInsert.setString(26, document.getShippingName());

            int index = 27;
            Address add = document.getDeliveryAddress();
            psInvoiceInsert.setString(index++, add.getName());
            psInvoiceInsert.setString(index++, add.getAddress());
            psInvoiceInsert.setString(index++, add.getZip());
            psInvoiceInsert.setString(index++, add.getCity());
            psInvoiceInsert.setString(index++, add.getCountry());
            psInvoiceInsert.setString(index++, add.getVat());
            psInvoiceInsert.setString(index++, add.getBusinessNumber());
            psInvoiceInsert.setString(index++, add.getRemark());

            psInvoiceInsert.setString(index++, document.getcPhone());
            psInvoiceInsert.setString(index++, document.getcEmail());
            psInvoiceInsert.setString(index++, add.getPhone());
            psInvoiceInsert.setString(index++, add.getEmail());
            psInvoiceInsert.setInt(index++, document.isSaleItemCanHaveDiscount() ? 1 : 0);
            psInvoiceInsert.setDouble(index++, document.getShippingCost());
            psInvoiceInsert.setString(index++, document.getcCountryISO());
            psInvoiceInsert.setString(index++, document.getRelatedDocumentTxt());
            psInvoiceInsert.setInt(index++, document.getParcelCount());
            psInvoiceInsert.setBoolean(index++, document.isHaveVirtualTimbre());
            psInvoiceInsert.setString(index++, document.getcPhone2());
            psInvoiceInsert.setInt(index++, document.isShippingCostTaxable() ? 1 : 0);
            psInvoiceInsert.setDouble(index++, document.getTpsTax());
            psInvoiceInsert.setDouble(index++, document.getExtraTaxRate());
            psInvoiceInsert.setInt(index++, document.getOrderId());
            psInvoiceInsert.setString(index++, document.getDealerId());
            psInvoiceInsert.setString(index++, document.getShopId());
            psInvoiceInsert.setInt(index++, document.getSynchState());
            if (document.getCurrency() != null && CurrencyUtils.isCurrencyIso(document.getCurrency())) {
                psInvoiceInsert.setString(index++, document.getCurrency());
            } else {
                psInvoiceInsert.setString(index++, "");
            }
            psInvoiceInsert.setString(index++, document.getC_idOutSide());
            String operatorName = document.getOperatorName();
            operatorName = StringUtils.isBlank(operatorName) ? "~" : operatorName;
            psInvoiceInsert.setString(index++, operatorName);

            psInvoiceInsert.executeUpdate();

            rs = psInvoiceInsert.getGeneratedKeys();

            int document_id = 0;
            if (rs.next()) {
                document_id = rs.getInt(1);
            }
            log.info("Create document " + document.getDocumentType() + " with id " + document_id);

            for (DocumentItem item : document.getDocumentItems()) {
                psInvoiceItemsInsert.setInt(1, document_id);
                psInvoiceItemsInsert.setString(2, item.getItemCode());
                psInvoiceItemsInsert.setString(3, item.getDescription());
                psInvoiceItemsInsert.setString(4, "");
                psInvoiceItemsInsert.setInt(5, item.getQuantityBox());
                psInvoiceItemsInsert.setDouble(6, item.getQuantity());
                psInvoiceItemsInsert.setDouble(7, item.getPrice());
                psInvoiceItemsInsert.setDouble(8, item.getTotal());
                psInvoiceItemsInsert.setString(9, item.getCategory());
                String barcode = item.getBarcode();
                // A blank barcode is stored as "999999", which keeps the row able to pass the
                // barcode check in judgeDocument.
                if (StringUtils.isBlank(barcode)) {
                    psInvoiceItemsInsert.setString(10, "999999");
                } else {
                    psInvoiceItemsInsert.setString(10, item.getBarcode());
                }

                psInvoiceItemsInsert.setDouble(11, item.getDiscount());
                psInvoiceItemsInsert.setBoolean(12, item.getPromotionPrice());
                psInvoiceItemsInsert.setDouble(13, item.getWeight());

                int productId = item.getProductId();
                // Any product id of 0 or below is stored as -1.
                if (productId > 0) {
                    psInvoiceItemsInsert.setInt(14, productId);
                } else {
                    log.info("productId: " + productId);
                    psInvoiceItemsInsert.setInt(14, -1);
                    log.error("product id Set default value: -1");
                }

                try {
                    String ratioPackage = item.getRatioPackage();
                    ratioPackage = ratioPackage.substring(0, ratioPackage.length() > 100 ? 100 : ratioPackage.length());
                    psInvoiceItemsInsert.setString(15, ratioPackage);
                } catch (Exception e) {
                    log.error("ratio_package parse error");
                    psInvoiceItemsInsert.setString(15, "");
                }

                int i = 16;
                try {
                    psInvoiceItemsInsert.setString(i++, item.getColorNoSize());
                } catch (Exception e) {
                    log.error("colorNoSize parse error");
                    psInvoiceItemsInsert.setString(i++, "");
                }

                try {
                    psInvoiceItemsInsert.setString(i++, item.getSize());
                } catch (Exception e) {
                    log.error("size parse error");
                    psInvoiceItemsInsert.setString(i++, "");
                }

                try {
                    psInvoiceItemsInsert.setDouble(i++, item.getLevelPrice());
                } catch (Exception e) {
                    log.error("levelPrice parse error");
                    psInvoiceItemsInsert.setDouble(i++, 0);
                }

                try {
                    psInvoiceItemsInsert.setDouble(i++, item.getCommonPrice());
                } catch (Exception e) {
                    log.error("commonPrice parse error");
                    psInvoiceItemsInsert.setDouble(i++, 0);
                }

                try {
                    psInvoiceItemsInsert.setDouble(i++, item.getPriceBeforeReduce());
                } catch (Exception e) {
                    log.error("priceBeforeReduce parse error");
                    psInvoiceItemsInsert.setDouble(i++, 0);
                }

                try {
                    psInvoiceItemsInsert.setDouble(i++, item.getPrePrice());
                } catch (Exception e) {
                    log.error("prePrice parse error");
                    psInvoiceItemsInsert.setDouble(i++, 0);
                }

                psInvoiceItemsInsert.executeUpdate();
            }

            log.info("DB Commit transaction");
            db.commit();
            db.setAutoCommit(true);
            // The document learns its number only after a successful commit. It does not learn its
            // generated database id here.
            document.setDocumentNumber(lastDocumentNumber);

            // For invoices nextNewLastInvoiceNumber decides the next number, so a reserved reuse
            // number is released properly. Credit and debit notes store the local increment.
            lastDocumentNumber++;
            switch (document.getDocumentType()) {
                case 1:
                    getInstance().nextNewLastInvoiceNumber(1);
                    break;
                case 2:
                    SysTools.setSetting("last_credit_note_number", Integer.toString(lastDocumentNumber));
                    break;
                case 3:
                    SysTools.setSetting("last_debit_note_number", Integer.toString(lastDocumentNumber));
                    break;
            }
            SysTools.saveSettings();

        } catch (SQLException e) {
            log.error(e.getMessage(), e.fillInStackTrace());
            db.rollback();
            db.setAutoCommit(true);
            SysTools.getDB().compressAll();
            throw new RuntimeException(e);

        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                rs = null;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Runs for the insert path only. The early exits above already released the lock
            // themselves.
            SysTools.releaseLastNumberLock();
        }
    }

    /**
     * Rewrites the header and applies the document's three item change lists (updated, new,
     * removed) in one transaction, then returns true. Only SQLException triggers rollback here. It
     * is rethrown after auto-commit is restored.
     */
    private synchronized boolean updateExistingDocument(Document document) throws Exception {

        db.setAutoCommit(false);
        log.info("Update document id:" + document.getDocumentId());
        try {
            psInvoiceUpdate.setInt(1, document.getDocumentType());
            psInvoiceUpdate.setString(2, document.getMemo());
            psInvoiceUpdate.setString(3, document.getcName());
            psInvoiceUpdate.setString(4, document.getcAddress());

            psInvoiceUpdate.setString(5, document.getcZip());
            psInvoiceUpdate.setString(6, document.getcCity());
            psInvoiceUpdate.setString(7, document.getcCountry());
            psInvoiceUpdate.setString(8, document.getcVat());

            psInvoiceUpdate.setInt(9, document.isPaid() ? 1 : 0);
            psInvoiceUpdate.setString(10, document.getPaymentMethod());
            psInvoiceUpdate.setTimestamp(11, document.getDocumentDate());
            psInvoiceUpdate.setDouble(12, document.getTotal());
            psInvoiceUpdate.setDouble(13, document.getVatRate());
            psInvoiceUpdate.setDouble(14, document.getTotalVat());
            psInvoiceUpdate.setInt(15, document.isWithVat() ? 1 : 0);

            psInvoiceUpdate.setInt(16, document.getRegime());
            psInvoiceUpdate.setString(17, document.getDiscount());
            psInvoiceUpdate.setDouble(18, document.getTotalBeforeDiscount());
            psInvoiceUpdate.setString(19, document.getcInvoiceTitle());
            psInvoiceUpdate.setDouble(20, document.getExtra_tax());

            // c_id must parse as an int, so a document still holding a non-numeric customer id
            // cannot be updated.
            psInvoiceUpdate.setInt(21, Integer.parseInt(document.getC_id()));
            psInvoiceUpdate.setString(22, document.getcBnumber());
            psInvoiceUpdate.setString(23, document.getShippingName());

            int index = 24;
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getName());
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getAddress());
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getZip());
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getCity());
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getCountry());
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getVat());
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getBusinessNumber());
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getRemark());
            psInvoiceUpdate.setTimestamp(index++, document.getShippingDate());
            psInvoiceUpdate.setString(index++, document.getcPhone());
            psInvoiceUpdate.setString(index++, document.getcEmail());
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getPhone());
            psInvoiceUpdate.setString(index++, document.getDeliveryAddress().getEmail());
            psInvoiceUpdate.setDouble(index++, document.getShippingCost());
            psInvoiceUpdate.setString(index++, document.getcCountryISO());
            psInvoiceUpdate.setString(index++, document.getRelatedDocumentTxt());
            psInvoiceUpdate.setInt(index++, document.getParcelCount());
            psInvoiceUpdate.setBoolean(index++, document.isHaveVirtualTimbre());
            psInvoiceUpdate.setBoolean(index++, document.isShippingCostTaxable());
            psInvoiceUpdate.setDouble(index++, document.getTpsTax());
            psInvoiceUpdate.setDouble(index++, document.getExtraTaxRate());
            psInvoiceUpdate.setInt(index++, document.getOrderId());
            psInvoiceUpdate.setString(index++, document.getDealerId());
            psInvoiceUpdate.setString(index++, document.getShopId());
            psInvoiceUpdate.setInt(index++, document.getSynchState());
            if (document.getCurrency() != null && CurrencyUtils.isCurrencyIso(document.getCurrency())) {
                psInvoiceUpdate.setString(index++, document.getCurrency());
            } else {
                psInvoiceUpdate.setString(index++, "");
            }
            psInvoiceUpdate.setString(index++, document.getC_idOutSide());
            String operatorName = document.getOperatorName();
            operatorName = StringUtils.isBlank(operatorName) ? "~" : operatorName;
            psInvoiceUpdate.setString(index++, operatorName);

            psInvoiceUpdate.setInt(index++, document.getDocumentId());
            // The change stamp is written as soon as the header update succeeds, before the item
            // changes are applied.
            psInvoiceUpdate.executeUpdate();

            // TMS Mark
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
            String lastUpdate = simpleDateFormat.format(System.currentTimeMillis());
            LocalDB.updateTmsMark(false, lastUpdate, null);

            //update changed document_items
            for (DocumentItem uItem : document.getDocumentUpdatedItems()) {
                // Only items reported as changed are rewritten. The running index starts at 12
                // because this statement has no weight column.
                psInvoiceItemsUpdate.setString(1, uItem.getItemCode());
                psInvoiceItemsUpdate.setString(2, uItem.getDescription());
                psInvoiceItemsUpdate.setString(3, uItem.getColor());
                psInvoiceItemsUpdate.setInt(4, uItem.getQuantityBox());
                psInvoiceItemsUpdate.setDouble(5, uItem.getQuantity());
                psInvoiceItemsUpdate.setDouble(6, uItem.getPrice());
                psInvoiceItemsUpdate.setDouble(7, uItem.getTotal());
                psInvoiceItemsUpdate.setString(8, uItem.getCategory());
                String barcode = uItem.getBarcode();
                if (StringUtils.isBlank(barcode)) {
                    psInvoiceItemsUpdate.setString(9, "999999");
                } else {
                    psInvoiceItemsUpdate.setString(9, uItem.getBarcode());
                }
                psInvoiceItemsUpdate.setDouble(10, uItem.getDiscount());
                psInvoiceItemsUpdate.setBoolean(11, uItem.getPromotionPrice());
                index = 12;
                int productId = uItem.getProductId();
                if (productId > 0) {
                    psInvoiceItemsUpdate.setInt(index++, productId);
                } else {
                    log.info("productId: " + productId);
                    psInvoiceItemsUpdate.setInt(index++, -1);
                    log.error("product id Set default value: -1");
                }
                try {
                    String ratioPackage = uItem.getRatioPackage();
                    ratioPackage = ratioPackage.substring(0, ratioPackage.length() > 100 ? 100 : ratioPackage.length());
                    psInvoiceItemsUpdate.setString(index++, ratioPackage);
                } catch (Exception e) {
                    log.error("ratio_package parse error");
                    psInvoiceItemsUpdate.setString(index++, "");
                }

                try {
                    psInvoiceItemsUpdate.setString(index++, uItem.getColorNoSize());
                } catch (Exception e) {
                    log.error("colorNoSize parse error");
                    psInvoiceItemsUpdate.setString(index++, "");
                }

                try {
                    psInvoiceItemsUpdate.setString(index++, uItem.getSize());
                } catch (Exception e) {
                    log.error("size parse error");
                    psInvoiceItemsUpdate.setString(index++, "");
                }

                try {
                    psInvoiceItemsUpdate.setDouble(index++, uItem.getLevelPrice());
                } catch (Exception e) {
                    log.error("levelPrice parse error");
                    psInvoiceItemsUpdate.setDouble(index++, 0);
                }

                try {
                    psInvoiceItemsUpdate.setDouble(index++, uItem.getCommonPrice());
                } catch (Exception e) {
                    log.error("commonPrice parse error");
                    psInvoiceItemsUpdate.setDouble(index++, 0);
                }

                try {
                    psInvoiceItemsUpdate.setDouble(index++, uItem.getPriceBeforeReduce());
                } catch (Exception e) {
                    log.error("priceBeforeReduce parse error");
                    psInvoiceItemsUpdate.setDouble(index++, 0);
                }

                try {
                    psInvoiceItemsUpdate.setDouble(index++, uItem.getPrePrice());
                } catch (Exception e) {
                    log.error("prePrice parse error");
                    psInvoiceItemsUpdate.setDouble(index++, 0);
                }

                // The item id fills the WHERE placeholder at position 20, after the 19 data
                // columns.
                psInvoiceItemsUpdate.setInt(index++, uItem.getId());
                psInvoiceItemsUpdate.executeUpdate();
            }
            //insert new document_items
            for (DocumentItem nItem : document.getDocumentNewItems()) {
                // A new item is attached to the id it carries itself, not to the document being
                // updated. Lines added in memory must therefore already carry the right document
                // id.
                psInvoiceItemsInsert.setInt(1, nItem.getDocumentId());
                psInvoiceItemsInsert.setString(2, nItem.getItemCode());
                psInvoiceItemsInsert.setString(3, nItem.getDescription());
                psInvoiceItemsInsert.setString(4, nItem.getColor());
                psInvoiceItemsInsert.setInt(5, nItem.getQuantityBox());
                psInvoiceItemsInsert.setDouble(6, nItem.getQuantity());
                psInvoiceItemsInsert.setDouble(7, nItem.getPrice());
                psInvoiceItemsInsert.setDouble(8, nItem.getTotal());
                psInvoiceItemsInsert.setString(9, nItem.getCategory());
                String barcode = nItem.getBarcode();
                if (StringUtils.isBlank(barcode)) {
                    psInvoiceItemsInsert.setString(10, "999999");
                } else {
                    psInvoiceItemsInsert.setString(10, nItem.getBarcode());
                }
                psInvoiceItemsInsert.setDouble(11, nItem.getDiscount());
                psInvoiceItemsInsert.setBoolean(12, nItem.getPromotionPrice());
                psInvoiceItemsInsert.setDouble(13, nItem.getWeight());
                index = 14;
                int productId = nItem.getProductId();
                if (productId > 0) {
                    psInvoiceItemsInsert.setInt(index++, productId);
                } else {
                    log.info("productId: " + productId);
                    psInvoiceItemsInsert.setInt(index++, -1);
                    log.error("product id Set default value: -1");
                }

                try {
                    String ratioPackage = nItem.getRatioPackage();
                    ratioPackage = ratioPackage.substring(0, ratioPackage.length() > 100 ? 100 : ratioPackage.length());
                    psInvoiceItemsInsert.setString(index++, ratioPackage);
                } catch (Exception e) {
                    log.error("ratio_package parse error");
                    psInvoiceItemsInsert.setString(index++, "");
                }

                // The running index has reached 16 after product id (14) and ratio package (15).
                // The separate counter restarts at that same value for the six trailing columns.
                int i = 16;
                try {
                    psInvoiceItemsInsert.setString(i++, nItem.getColorNoSize());
                } catch (Exception e) {
                    log.error("colorNoSize parse error");
                    psInvoiceItemsInsert.setString(i++, "");
                }

                try {
                    psInvoiceItemsInsert.setString(i++, nItem.getSize());
                } catch (Exception e) {
                    log.error("size parse error");
                    psInvoiceItemsInsert.setString(i++, "");
                }

                try {
                    psInvoiceItemsInsert.setDouble(i++, nItem.getLevelPrice());
                } catch (Exception e) {
                    log.error("levelPrice parse error");
                    psInvoiceItemsInsert.setDouble(i++, 0);
                }

                try {
                    psInvoiceItemsInsert.setDouble(i++, nItem.getCommonPrice());
                } catch (Exception e) {
                    log.error("commonPrice parse error");
                    psInvoiceItemsInsert.setDouble(i++, 0);
                }

                try {
                    psInvoiceItemsInsert.setDouble(i++, nItem.getPriceBeforeReduce());
                } catch (Exception e) {
                    log.error("priceBeforeReduce parse error");
                    psInvoiceItemsInsert.setDouble(i++, 0);
                }

                try {
                    psInvoiceItemsInsert.setDouble(i++, nItem.getPrePrice());
                } catch (Exception e) {
                    log.error("prePrice parse error");
                    psInvoiceItemsInsert.setDouble(i++, 0);
                }

                psInvoiceItemsInsert.executeUpdate();
            }
            //delete removed document_items
            for (DocumentItem dItem : document.getDocumentRemovedItems()) {
                // Removed items are deleted by their own ids, last of the three lists, inside the
                // same transaction.
                psDeleteItem.setInt(1, dItem.getId());
                psDeleteItem.executeUpdate();
            }
            log.info("DB Commit transaction: delete,update,insert");
            db.commit();
            db.setAutoCommit(true);
            return true;
        } catch (SQLException e) {
            db.rollback();
            db.setAutoCommit(true);
            throw e;
        }

    }

    /**
     * Prints the document stored for an order, found by order_id or osn. It adds the order's debt
     * figures first. If no document matches, it only logs.
     */
    public void printDocument(Order order) {
        String docSn = toNumberLiteral(order.getDocSn());
        ResultSet rs = db.runQuery("select id,order_id from document where order_id=" + docSn + " or osn=" + docSn);
        try {
            if (rs.next()) {
                Document doc = getDocument(rs.getInt("id"));
                doc = prepareDebt(doc, order);
                doc.setHasPromotedItem(order.hasPromotedItem());
                printDocument(doc);
            } else {
                log.info("SYS not found invoice with id " + order.getDocSn());
            }

        } catch (SQLException e) {
            e.printStackTrace();
            log.error("ERROR Print document found by documentSN", e);
        }
    }

    /**
     * Each debt figure is copied separately, so one failed conversion is logged and skipped
     * without stopping the others. The same Document is returned.
     */
    private Document prepareDebt(Document doc, Order order) {
        // add paid price , unpaid price to document
        try {
            doc.setPaidPrice(SysTools.format(order.getPaidPrice()));
        } catch (Exception e) {
            log.error("---Create Document Error\uff1a paid price");
        }
        try {
            doc.setUnpaidPrice(SysTools.format(order.getUnpaidPrice()));
        } catch (Exception e) {
            log.error("---Create Document Error\uff1a unpaid price");
        }
        try {
            doc.setLastDebt(SysTools.format(order.getLastDebt()));
        } catch (Exception e) {
            log.error("---Create Document Error\uff1a last debt");
        }
        try {
            doc.setTotalDebt(SysTools.format(order.getTotalDebt()));
        } catch (Exception e) {
            log.error("---Create Document Error\uff1a total debt");
        }
        return doc;
    }

    /**
     * Refuses to print when the cash quota check fails. Otherwise it picks the layout for the
     * document type, fills it with the items and the document and company parameters, and previews
     * or prints it. After that it may print the related document with a fresh copy of the item
     * source.
     */
    public void printDocument(Document doc) {

        // A reached quota stops printing entirely and shows the message both as an info dialog and
        // as a status message.
        if (isCustomerCashQuotaReached(doc)) {
            log.error(SysTools.getLang("max_cash_reached_msg"));
            SysTools.showInfo(SysTools.getLang("err_printing"), SysTools.getLang("max_cash_reached_msg"));
            SysTools.showMsg(SysTools.getLang("max_cash_reached_msg"));
            return;
        }
        System.out.println(doc.getcPhone() + ", " + doc.getcEmail() + "," + doc.getDeliveryAddress().getPhone() + "," + doc.getDeliveryAddress().getEmail());
        String sourceFileName = null;
        // The layout path is the working folder joined with the per-type setting. Only types 1 to
        // 3 have a layout, and any other type leaves the path null.
        switch (doc.getDocumentType()) {
            case 1:
                sourceFileName = SysTools.currentWorkingFolder + "/"
                        + SysTools.getSetting("print_invoice_layout", SysTools.currentWorkingFolder + "/report/invoice.jasper");
                break;
            case 2:
                sourceFileName = SysTools.currentWorkingFolder + "/"
                        + SysTools.getSetting("print_credit_note_layout", SysTools.currentWorkingFolder + "/report/credit_note.jasper");
                break;
            case 3:
                sourceFileName = SysTools.currentWorkingFolder + "/"
                        + SysTools.getSetting("print_debit_note_layout", SysTools.currentWorkingFolder + "/report/debit_note.jasper");
                break;
        }
        log.info("Start to print document " + doc.getDocumentNumber() + " with layout :" + sourceFileName);
        // A bean collection source is read once while a report is filled. The related-document
        // print therefore gets cloneDataSource() instead of this source.
        JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(doc.getDocumentItems());

        Map parameters = new HashMap<>();

        try {
            parameters.put("document", doc);
            parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
            // Preview writes the filled report to a file and opens the viewer. Otherwise the
            // report is sent to the saved invoice printer with invoice_print_copy copies (default
            // 1).
            if (SysTools.isPreviewPrinter("invoice_printer")) {
                log.info("Print action is preview");
                String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
                JasperViewer.viewReport(printFile, false, false);
            } else {
                String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("invoice_printer");
                log.info("Report will print with printer: " + strLoad);
                JasperPrint jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);
                SysTools.print(jp, strLoad, Integer.parseInt(SysTools.getSetting("invoice_print_copy", "1")), 2);
            }
            // print related document when requested
            printRelatedDocument(doc, parameters, beanColDataSource.cloneDataSource());
        } catch (JRException e) {
            log.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Writes a PDF of the document only when invoice_folder is set. It uses the same per-type
     * layout and parameters as printing. Errors are logged, and no file is produced.
     */
    public final void exportPDF(Document doc) {
        if (SysTools.getSetting("invoice_folder").equalsIgnoreCase("")) {
            return;
        }
        JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(doc.getDocumentItems());
        String sourceFileName = "";
        switch (doc.getDocumentType()) {
            case 1:
                sourceFileName = SysTools.currentWorkingFolder + "/"
                        + SysTools.getSetting("print_invoice_layout", SysTools.currentWorkingFolder + "/report/invoice.jasper");
                break;
            case 2:
                sourceFileName = SysTools.currentWorkingFolder + "/"
                        + SysTools.getSetting("print_credit_note_layout", SysTools.currentWorkingFolder + "/report/credit_note.jasper");
                break;
            case 3:
                sourceFileName = SysTools.currentWorkingFolder + "/"
                        + SysTools.getSetting("print_debit_note_layout", SysTools.currentWorkingFolder + "/report/debit_note.jasper");
                break;
        }

        Map parameters = new HashMap<>();
        JasperPrint jp = null;

        parameters = new HashMap<>();
        parameters.put("document", doc);
        parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());

        try {
            jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);
            JRPdfExporter exporterPdf = new JRPdfExporter();
            exporterPdf.setParameter(JRXlsExporterParameter.JASPER_PRINT, jp);
            exporterPdf.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
            exporterPdf.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
            // The file name is the working folder, then invoice_folder, then invoice_prefix
            // followed by the document number. Example: prefix "INV" and number 57 give INV57.pdf
            // inside that folder.
            exporterPdf.setParameter(JRXlsExporterParameter.OUTPUT_FILE_NAME, SysTools.currentWorkingFolder + "/"
                    + SysTools.getSetting("invoice_folder") + "/"
                    + SysTools.getSetting("invoice_prefix") + doc.getDocumentNumber() + ".pdf");
            exporterPdf.exportReport();

        } catch (JRException e) {
            log.error(e);
            e.printStackTrace();
        } catch (Exception e) {
            log.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Applies only to invoices. If inv_print_related_doc is true and the user answers Yes, the
     * related document is printed. Any other case, including a No answer, falls through to the
     * automatic tag rule.
     */
    public void printRelatedDocument(Document doc, Map parameters, JRBeanCollectionDataSource beanColDataSource) throws JRException {
        System.out.println("Cats: " + doc.getItemsCategory());
        if (doc.getDocumentType() == 1) {
            if (Boolean.parseBoolean(SysTools.getSetting("inv_print_related_doc"))
                    && JOptionPane.showConfirmDialog(null, SysTools.getLang("print_related_document_for") + " " + doc.getcName()) == JOptionPane.YES_OPTION) {
                printRelatedDocument(parameters, beanColDataSource);
            } else {
                // A blank tag turns the automatic rule off. Otherwise the related document prints
                // whenever the document carries that tag.
                String tag = SysTools.getSetting("inv_print_auto_relateddocument_tag", "");
                if (tag.trim().length() == 0) {
                    return;
                }
                if (doc.hasTag(tag)) {
                    printRelatedDocument(parameters, beanColDataSource);
                }
            }
        }
    }

    /**
     * Uses inv_related_doc_layout (default related_x.jasper) with the same parameters as the main
     * print, and the same preview-or-print choice on the invoice printer.
     */
    private void printRelatedDocument(Map parameters, JRBeanCollectionDataSource beanColDataSource) throws JRException {
        String sourceFileName = SysTools.currentWorkingFolder + "/"
                + SysTools.getSetting("inv_related_doc_layout", SysTools.currentWorkingFolder + "/report/related_x.jasper");
        if (SysTools.isPreviewPrinter("invoice_printer")) {
            log.info("Related - Print action is preview");
            String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
            JasperViewer.viewReport(printFile, false, false);
        } else {
            String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("invoice_printer");
            log.info("Related - Report will print with printer: " + strLoad);
            JasperPrint jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);
            SysTools.print(jp, strLoad, 3);
        }
    }

    /**
     * Runs the given SQL and feeds its rows straight into a report from the working folder's
     * report directory. A non-null param map replaces the default empty map as the parameters.
     */
    public void printReport(String sql, String report, Map<String, Object> param) {
        String sourceFileName = SysTools.currentWorkingFolder + "/report/" + report;
        log.info("REPORT SQL:" + sql);
        JRResultSetDataSource dataSource = new JRResultSetDataSource(db.runQuery(sql));
        Map parameters = new HashMap<>();
        try {
            if (param != null) {
                parameters = param;
            }
            if (SysTools.isPreviewPrinter("invoice_printer")) {
                log.info("Print action is preview");
                String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, dataSource);
                JasperViewer.viewReport(printFile, false, false);
            } else {
                String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("invoice_printer");
                log.info("Report will print with printer: " + strLoad);
                JasperPrint jp = JasperFillManager.fillReport(sourceFileName, parameters, dataSource);
                SysTools.print(jp, strLoad, 0);
            }

        } catch (JRException e) {
            log.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Prints a statement with one row per country statement. Payment and VAT statements are passed
     * as parameters. This report uses the printer_name setting, not the invoice printer.
     */
    public void printInvoiceStatement(InvoiceStatement invoiceStatement) {

        String sourceFileName = SysTools.currentWorkingFolder + "/report/invoicestatement.jasper";
        JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(invoiceStatement.getCountryStatements());

        Map parameters = new HashMap<>();
        parameters.put("invoiceStatement", invoiceStatement);
        parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
        parameters.put("paymentStatement", invoiceStatement.getPaymentStatements());
        parameters.put("vatStatement", invoiceStatement.getVatStatements());
        try {
            if (SysTools.isPreviewPrinter("printer_name")) {
                String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
                JasperViewer.viewReport(printFile, false, false);
            } else {
                JasperPrint jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);
                String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("printer_name");
                SysTools.print(jp, strLoad, 0);
            }

        } catch (JRException e) {
            e.printStackTrace();
        }
    }

    //document number must be unique within the current year
    public boolean isDocumentNumberUsed(int number, int document_type) {
        // A number counts as used only when a document of the same type has it within the year
        // held in calendar. The same number in another year or type is free. A query error reports
        // "not used".
        String sql = "select document_number from document where document_number=" + number + " AND document_type="
                + document_type + " AND YEAR(ctime)=" + calendar.get(Calendar.YEAR);
        ResultSet rs = db.runQuery(sql);
        try {
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the live map, so any change a caller makes is seen by every other caller.
     */
    public Map<Integer, String> getRegimes() {
        return lstRegimes;
    }

    /**
     * Accepts an optional minus sign, digits, and an optional decimal part. Example: "-12", "3.5"
     * and "007" match, while "1e3", "" and " 5" do not.
     */
    public static boolean isNumeric(String str) {
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    /**
     * Exactly one row must change. Zero rows and more than one row raise different translated
     * errors. A non-integer sequence number fails earlier in toNumberLiteral.
     */
    public void updateXmlSequenceNumber(String seqNumber, int idDoc) throws Exception {
        String sql = "update document set xml_inv_sequence_number=" + toNumberLiteral(seqNumber) + " where id=" + idDoc;
        int rs = db.runUpdate(sql);
        if (rs != 1) {
            if (rs == 0) {
                throw new Exception(SysTools.getLang("err_sequence_number_not_update"));
            } else if (rs > 1) {
                throw new Exception(SysTools.getLang("err_seq_update_docnumber_duplicated"));
            }
        }

    }

    /**
     * Marks one document as sent to the exchange system. It uses the same one-row rule as
     * updateXmlSequenceNumber.
     */
    public void updateXmlSdiStatus(int idDoc) throws Exception {
        String sql = "update document set xml_inv_send_to_sdi=1 where id=" + idDoc;
        int rs = db.runUpdate(sql);
        if (rs != 1) {
            if (rs == 0) {
                throw new Exception(SysTools.getLang("err_einv_sdi_status_not_update"));
            } else if (rs > 1) {
                throw new Exception(SysTools.getLang("err_seq_update_docnumber_duplicated"));
            }
        }

    }

    /**
     * Scales the value, rounds half up with Math.round, then scales back. Example: round(1.2345,
     * 2) gives 123.45, which rounds to 123 and becomes 1.23. Negative places throw
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Sums the totals of the customer's other invoices paid with the given method on the same day
     * as this document, excluding its own number. Hand-typed customers (c_id "0") are matched by
     * exact name, others by c_id. With no rows the SQL sum is NULL, which getDouble returns as 0.
     */
    private double getCustomerInvoiceAmountByPayment(String payment2Check, Document inv) throws Exception {
        String date1 = sDateFormat.format(inv.getDocumentDate());
        String sql = "";
        if (inv.getC_id().equalsIgnoreCase("0")) {
            sql = "select sum(total) as total from document where document_type=1 and payment_method = '" + escapeSql(payment2Check) + "' and document_number!=" + inv.getDocumentNumber()
                    + " and c_name='" + escapeSql(inv.getcName()) + "' and ctime between '" + date1 + " 00:00:00' and '" + date1 + " 23:59:59' ";
        } else {
            sql = "select sum(total) as total from document where document_type=1 and payment_method = '" + escapeSql(payment2Check) + "' and document_number!=" + inv.getDocumentNumber()
                    + " and c_id=" + inv.getC_id() + " and ctime between '" + date1 + " 00:00:00' and '" + date1 + " 23:59:59' ";
        }
        log.debug(sql);
        ResultSet rs = db.runQuery(sql);
        double totalAmount = 0;
        if (rs.next()) {
            totalAmount = rs.getDouble("total");
        }
        log.debug("CUSTOMER CASH LIMIT REQUEST: " + totalAmount + ", C_ID=" + inv.getC_id());
        return totalAmount;
    }

    /**
     * Only invoices paid with the selected cash method are checked. A quota of 0 turns the check
     * off. Any error, including unparseable settings, lets the document through.
     */
    public boolean isCustomerCashQuotaReached(Document document) {
        if (document.getDocumentType() != 1) {
            //only manage this for final invoices. no to returning credit note!
            return false;
        }

        try {
            // inv_selected_cash_payment_name holds an index into the payment list, not a name.
            // Example: "0" picks the first payment name.
            String payment2Check = SysTools.getPayments().getPayments().get(Integer.parseInt(SysTools.getSetting("inv_selected_cash_payment_name", "0")));
            double quota = Double.parseDouble(SysTools.getSetting("inv_max_cash_allowed_by_client"));
            if (quota == 0) {
                return false;
            }

            if (!document.getPaymentMethod().equalsIgnoreCase(payment2Check)) {
                //no cash paiement means no problem!
                return false;
            }

            //is client around the quota?
            try {
                // Example: quota 1000, earlier cash invoices that day total 700, this invoice 300.
                // 700 + 300 = 1000 reaches the quota and printing is refused.
                return (getInstance().getCustomerInvoiceAmountByPayment(payment2Check, document) + document.getTotal()) >= quota;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;

        } catch (Exception e) {
            //if there is any error, then we return false as non-blocking error
            return false;
        }
    }

    /**
     * TPS counts as active only for a rate above 0. An unparseable setting is treated as off.
     */
    public boolean isTpsON() {
        try {
            if (!(getTpsRate() > 0)) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The rate is read once and cached. A comma decimal separator is accepted: "5,5" becomes 5.5.
     * Later changes to the setting are not seen until a new instance is built. A parse failure
     * throws, and the value stays uncached.
     */
    public double getTpsRate() {
        if (tpsRate == -999) {
            tpsRate = Double.parseDouble(SysTools.getSetting("tps_tax", "0.00").replaceAll(",", "."));
        }
        return tpsRate;
    }

    /**
     * Marks every document that has a shipping cost as shipping-taxable, and only in that one
     * build. The update runs on every start of that build.
     */
    public void repairShippingTaxableIssue() {
        //version 2653: mark documents with shipping costs as shipping taxable
        if (SysTools.versionPrint == 2653) {
            log.warn("****************");
            db.runUpdate("update document set is_shipping_taxable=1 where shipping_cost>0");
        }
    }

    /**
     * Runs on the timer thread started by createDocument. It reloads the committed document by id
     * and pushes it through the same validation and asynchronous send as a manual push.
     */
    public void autoSendingEInvoice(int doc_id) {
        Document doc = getDocument(doc_id);
        pushDocument(doc);
    }
}
