/*
 * Represents one sales document (invoice, credit note or debit note) as customer details, line
 * items and derived totals. The customer setters also copy each value into the shared
 * CustomerBean. Items added through addItem or insertItem get a listener that calls
 * reComputeDocument whenever the item reports a change. That method derives the discount, VAT,
 * extra tax, TPS, shipping and grand total, then notifies the single outer listener. New, updated
 * and removed items are kept in separate lists that callers read back, and the constructor needs
 * SysTools' remote API and settings to be ready.
 */
package com.valrora.simpleinvoice.data;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.gui.invoice.DocumentChangedLister;
import com.valrora.tools.CurrencyCalc;
import com.valrora.tools.CurrencyUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.log4j.Logger;

public class Document {

	// datas for a Document
	private String c_id;
	/**
	 * Set to "0" by the constructor and never normalised afterwards, unlike c_id, which getC_id
	 * turns into "0" when it is null or blank.
	 */
	private String c_idOutSide;
	private String cInvoiceTitle;
	private String cName;
	private String cAddress;
	private String cCity;
	private String cZip;
	private String cCountry;
	private String cCountryISO;
	private String cVat;
	private String cBnumber;
	private String cRemark;
	private String memo;
	private String paymentMethod;
	private String discount;
	private CustomerBean customer;
	private String shippingName;
	private String cPhone;
	private String cPhone2;
	private String cEmail;
	private String operatorName;
	

	private int documentId;
	private int documentType;
	private int documentNumber;
	private int orderId;
	private int regime; //régime

	private Timestamp documentDate;
	private Timestamp shippingDate;
	private Double vatRate;
	private Double extraTaxRate;
	private Double totalVat;
	private Double vatBase;
	private Double vatExtra;
	private Double total;
	private Double total_taxable; //HT BEFORE DISCOUNT. this value is refreshed by reComputeDocument
	
	private Double totalQuantity;
	private Double extra_tax;
	private Double shippingCost;

	private boolean isPaid;
	private boolean withVat;
	/**
	 * documentItems is the live list used for totals. The other three lists track changes: items
	 * with id 0 added since load, persisted items marked updated, and persisted items deleted.
	 */
	private ArrayList<DocumentItem> documentItems;
	private ArrayList<DocumentItem> documentNewItems;
	private ArrayList<DocumentItem> documentUpdatedItems;
	private ArrayList<DocumentItem> documentRemovedItems;

	private DocumentChangedLister itemChangedLister;
	private Logger log = Logger.getLogger(this.getClass());
    /**
     * Values for documentType; they are not checked by setDocumentType.
     */
    public static final int INVOICE = 1;
    public static final int CREDIT_NOTE = 2;
    public static final int DEBIT_NOTE = 3;

	private Address deliveryAddress;
	/**
	 * When true, promoted items are discounted like every other item. When false,
	 * reComputeDocument sums them apart and leaves them undiscounted.
	 */
	private boolean saleItemCanHaveDiscount = false;
	private int xmlSendNumber;
	private int parcelCount;
	private String relatedDocumentTxt ="";
	private boolean haveVirtualTimbre = false;
	private boolean shippingCostTaxable = false;
	private double tpsTax; //TPS rate
	private double tpsAmount; //Amount of TPS
	private String dealerId;
	private String shopId;
	private int synch_state;
	/**
	 * Sync status codes for synch_state. They are public static but not final, so any code can
	 * reassign them.
	 */
	public static int STATUS_ERROR = -1;
	public static int STATUS_NON_PUSH = 0;
	public static int STATUS_PUSHED = 1;
	public static int STATUS_TAKE_BACK = 2;
	public static int STATUS_TAKE_BACK_NON = 7;
	public static int STATUS_RE_PUSHED = 8;
	public static int STATUS_OPER_FAILED = 9;
	
	private String paidPrice;
	private String unpaidPrice;
	private String lastDebt;
	private String totalDebt;
	private boolean hasPromotedItem = false;
	private String currency;
	
	/**
	 * Defaults run through the setters so that each customer field is mirrored into the
	 * CustomerBean.
	 */
	public Document() {
		documentItems = new ArrayList<DocumentItem>();
		documentNewItems = new ArrayList<DocumentItem>();
		documentUpdatedItems = new ArrayList<DocumentItem>();
		documentRemovedItems = new ArrayList<DocumentItem>();
		// Must be created before the first customer setter below, since each of those setters
		// writes into customer.
		this.customer = new CustomerBean(); 
		this.setcName("");
		this.setcRemark("");
		this.setcPhone("");
		this.setcEmail("");
		this.setDocumentId(-1);
		this.setDocumentNumber(0);
		this.setDiscount("0.00");
		this.setExtra_tax(0.00);
		// Not guarded: a failing remote call or a non-numeric VAT rate string throws out of the
		// constructor, so no Document can be built.
		this.setVatRate(Double.parseDouble(SysTools.getRemoteApi().getCompanyInformation().getVatRate()));
		try{
			// A failure here is only logged and leaves extraTaxRate null, which getTotalExtraTax
			// later passes to CurrencyCalc.
			this.setExtraTaxRate(Double.parseDouble(SysTools.getSetting("spain_extra_tax", "0.0")));
		}
		catch(Exception e){
		
			log.error("setExtraTaxRate Error");
		}
		this.setWithVat(true);
		this.setDocumentDate(new Timestamp(System.currentTimeMillis()));
		this.setShippingDate(new Timestamp(System.currentTimeMillis()));
		this.setShippingCost(0.0);
		this.setcBnumber("");
		this.setC_idOutSide("0");

		// This one listener instance is shared by every item, so a change in any item recomputes
		// the whole document.
		itemChangedLister  = new DocumentChangedLister() {
	    	
	    	@Override
	    	public void doWhenDocumentHasChanged() {
	    		reComputeDocument();
	    	}
	    };
	    
	    deliveryAddress = new Address();
	    
	    this.setcCountryISO("");
	    this.setPaymentMethod("");
	    
	    // Resets the art15 running sum; reComputeDocument rebuilds it from the items on every
	    // pass.
	    this.setTotalArt15Amount(0.00);
	    
	    this.setDealerId("");
	    this.setShopId("");
	    this.setOrderId(-1);
	    
	    // Debt and payment figures are plain display strings and stay "N/A" until a caller sets
	    // them.
	    this.paidPrice = "N/A";
	    this.unpaidPrice = "N/A";
	    this.lastDebt = "N/A";
	    this.totalDebt = "N/A";
	}
	/**
	 * Does not recompute totals itself. Totals refresh only when the item fires its change
	 * listener or a caller runs reComputeDocument.
	 */
	public void addItem(DocumentItem item){
		
		this.documentItems.add(item);
		item.addDocumentDataChangedListener(itemChangedLister);
		// Stamps the item with this document's id. The id is still -1 for a document that has not
		// been given one.
		item.setDocumentId(getDocumentId());
		// An id of 0 marks an item not yet stored, so it goes into the new-items list.
		if (item.getId()==0){
			this.documentNewItems.add(item);
			log.info("New Item "+item.getItemCode()+", id:"+item.getId()+" has added");

		}	
	}

	/**
	 * Same bookkeeping as addItem, but at position row, which must be between 0 and the current
	 * size or ArrayList throws.
	 */
	public void insertItem(DocumentItem item,int row){
		documentItems.add(row, item);
		item.setDocumentId(getDocumentId());
		item.addDocumentDataChangedListener(itemChangedLister);
		if (item.getId()==0){
			log.info("New Item "+item.getItemCode()+", id:"+item.getId()+" has inserded");
			this.documentNewItems.add(item);
		}	
	}

	/**
	 * row must be a valid index into documentItems. The item is read first so it can be cleared
	 * from the change lists before it leaves the live list.
	 */
	public void removeItem(int row){
		DocumentItem itemRemoved = this.documentItems.get(row);

		if (itemRemoved.getId()==0){
			this.documentNewItems.remove(itemRemoved);
			log.info("New Item "+itemRemoved.getItemCode()+", id:"+itemRemoved.getId()+" has removed");

		}
		if (this.documentUpdatedItems.contains(itemRemoved)){
			this.documentUpdatedItems.remove(itemRemoved);
			log.info("Updated Item "+itemRemoved.getItemCode()+", id:"+itemRemoved.getId()+" has removed");

		}	
		// Only items that already have a stored id are queued for deletion; an unsaved item simply
		// disappears.
		if (itemRemoved.getId()>0)
			this.documentRemovedItems.add(itemRemoved);

		this.documentItems.remove(row);


		// Recomputes here because, unlike adding, removing an item fires no item listener.
		reComputeDocument();


	}
	public ArrayList<DocumentItem> getDocumentItems(){
		return this.documentItems;
	}
	/**
	 * @return the cName
	 */
	public String getcName() {
		return cName;
	}
	/**
	 * @param cName the cName to set
	 */
	public void setcName(String cName) {
		this.cName = cName;
		customer.setName(cName);
	}
	
	/**
	 * @return the cAddress
	 */
	public String getcAddress() {
		return cAddress;
	}
	
	/**
	 * @param cAddress the cAddress to set
	 */
	public void setcAddress(String cAddress) {
		this.cAddress = cAddress;
		customer.setAddress(cAddress);
	}
	
	/**
	 * @return the cCity
	 */
	public String getcCity() {
		return cCity;
	}
	/**
	 * @param cCity the cCity to set
	 */
	public void setcCity(String cCity) {
		this.cCity = cCity;
		customer.setCity(cCity);
	}
	/**
	 * @return the cZip
	 */
	public String getcZip() {
		return cZip;
	}
	/**
	 * @param cZip the cZip to set
	 */
	public void setcZip(String cZip) {
		this.cZip = cZip;
		customer.setZip(cZip);
	}
	/**
	 * @return the cCountry
	 */
	public String getcCountry() {
		return cCountry;
	}
	/**
	 * @param cCountry the cCountry to set
	 */
	public void setcCountry(String cCountry) {
		this.cCountry = cCountry;
		customer.setCountry(cCountry);
	}
	/**
	 * @return the cCountryISO
	 */
	public String getcCountryISO() {
		return cCountryISO;
	}
	/**
	 * @param cCountryISO the cCountryISO to set
	 */
	public void setcCountryISO(String cCountryISO) {
		this.cCountryISO = cCountryISO;
		customer.setCountryIso(cCountryISO);
	}
	/**
	 * @return the cVat
	 */
	public String getcVat() {
		return cVat;
	}
	/**
	 * @param cVat the cVat to set
	 */
	public void setcVat(String cVat) {
		this.cVat = cVat;
		customer.setVat(cVat);
	}

	/**
	 * @return the memo
	 */
	public String getMemo() {
		return memo;
	}
	/**
	 * @param memo the memo to set
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}
	/**
	 * @return the paymentMethod
	 */
	public String getPaymentMethod() {
		return paymentMethod;
	}
	/**
	 * @param paymentMethod the paymentMethod to set
	 */
	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
	/**
	 * @return the documentId
	 */
	public int getDocumentId() {
		return documentId;
	}
	/**
	 * @param documentId the documentId to set
	 */
	public void setDocumentId(int documentId) {
		this.documentId = documentId;
	}

	/**
	 * @return the documentType
	 */
	public int getDocumentType() {
		return documentType;
	}
	/**
	 * @param documentType the documentType to set
	 */
	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}
	/**
	 * @return the documentNumber
	 */
	public int getDocumentNumber() {
		return documentNumber;
	}
	/**
	 * @param documentNumber the documentNumber to set
	 */
	public void setDocumentNumber(int documentNumber) {
		this.documentNumber = documentNumber;
	}

	/**
	 * @return the orderId
	 */
	public int getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	/**
	 * @return the documentDate
	 */
	public Timestamp getDocumentDate() {
		return documentDate;
	}
	/**
	 * @param documentDate the documentDate to set
	 */
	public void setDocumentDate(Timestamp documentDate) {
		this.documentDate = documentDate;
	}
	/**
	 * @return the vatRate
	 */
	public Double getVatRate() {
		return vatRate;
	}
	/**
	 * @param vatRate the vatRate to set
	 */
	public void setVatRate(Double vatRate) {
		this.vatRate = vatRate;
	}
	/**
	 * @return the totalWithoutVat
	 */
	public double getTotalWithoutVat() {
		return totalWithoutVat;
	}
	/**
	 * @param totalWithoutVat the totalWithoutVat to set
	 */
	public void setTotalWithoutVat(double totalWithoutVat) {
		this.totalWithoutVat = totalWithoutVat;
	}
	/**
	 * @return the totalVat
	 */
	public Double getTotalVat() {
		return totalVat;
	}
	/**
	 * @param totalVat the totalVat to set
	 */
	public void setTotalVat(Double totalVat) {
		this.totalVat = totalVat;
	}
	/**
	 * @return the total
	 */
	public Double getTotal() {
		return total;
	}
	/**
	 * @param total the total to set
	 */
	public void setTotal(Double total) {
		this.total = total;
	}

	/**
	 * @return the isPaid
	 */
	public boolean isPaid() {
		return isPaid;
	}
	/**
	 * @param isPaid the isPaid to set
	 */
	public void setPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}
	/**
	 * @return the withVat
	 */
	public boolean isWithVat() {
		return withVat;
	}
	/**
	 * @param withVat the withVat to set
	 */
	public void setWithVat(boolean withVat) {
		this.withVat = withVat;
	}
	/**
	 * @return the regime
	 */


	public int getRegime() {
		return regime;
	}
	/**
	 * @param regime the regime to set
	 */
	public void setRegime(int regime) {
		this.regime = regime;
	}

	/**
	 * @return the cInvoiceTitle
	 */
	public String getcInvoiceTitle() {
		return cInvoiceTitle;
	}
	/**
	 * @param cInvoiceTitle the cInvoiceTitle to set
	 */
	public void setcInvoiceTitle(String cInvoiceTitle) {
		this.cInvoiceTitle = cInvoiceTitle;
		customer.setInvoiceTitle(cInvoiceTitle);
	}
	
	public String getCustomerRemark() {
		return cRemark;
	}
	public void setCustomerRemark(String txt) {
		this.cRemark = txt;
		customer.setRemark(txt);
	}
	/**
	 * Always appends the euro sign, whatever currency is set.
	 */
	@Override
	public String toString() {
		return "Document:"+getDocumentId()+", "+"Client:"+getcName()+", "+"Total:"+getTotal()+"€";		
	};
	/**
	 * Recomputed from scratch by reComputeDocument. It includes art15 items and taxable shipping,
	 * but not VAT, TPS or untaxable shipping.
	 */
	double totalWithoutVat = 0;
	
	/**
	 * Holds at most one outer listener, which is called at the end of each reComputeDocument.
	 */
	private DocumentChangedLister documentChangedLister;
	
	
	/**
	 * Example with saleItemCanHaveDiscount false: a 100 regular item, a 50 promoted item, a 20
	 * "art15" item, discount "10%", VAT 21 and no extra tax, TPS or shipping. Sums are 120 and 50,
	 * and art15 is 20. The net is (120-20)*0.9+50+20 = 160, VAT is (160-20)*0.21 = 29.4 and the
	 * total is 189.4.
	 */
	public void reComputeDocument(){
		log.debug("re compute document "+getDocumentId());
		double totalBeforeDiscount = 0;
		double totalSaleItemBeforeDiscount = 0;
		double totalQ = 0;
		totalWithoutVat = 0;
		this.totalArt15Amount =0;
		// Each item's total goes into exactly one of the two sums. Art15 items are also added to
		// totalArt15Amount, so art15 amounts sit inside totalBeforeDiscount or the promoted sum.
		for(DocumentItem item : getDocumentItems()){
			if (this.isSaleItemCanHaveDiscount())
				totalBeforeDiscount = CurrencyCalc.add(totalBeforeDiscount, item.getTotal());
			else
			{
				// promoted items are kept apart so the discount does not apply to them
				if (item.getPromotionPrice())
				{
					totalSaleItemBeforeDiscount = CurrencyCalc.add(totalSaleItemBeforeDiscount, item.getTotal());
				}
				else
					totalBeforeDiscount = CurrencyCalc.add(totalBeforeDiscount, item.getTotal());
			}
			
			// Matched case-insensitively, so "ART15" counts too; these amounts are kept out of the
			// percentage discount and out of the VAT base.
			if (item.getItemCode().equalsIgnoreCase("art15"))
				this.totalArt15Amount = CurrencyCalc.add(totalArt15Amount, item.getTotal());
			
			
			// Quantities are summed for every item, art15 and promoted items included.
			totalQ += item.getQuantityTotal();
			
		}
		setTotalQuantity(totalQ);
		// Any parse failure below, such as "abc" or "x%", is caught and falls back to the
		// undiscounted sum, for example 170 instead of 160.
		try {
			String discountString = getDiscount();
			// a missing discount is treated as zero
			if (discountString == null || discountString.isEmpty()) {
				discountString = "0";
				setDiscount(discountString);
			}

			// A trailing "%" means a percentage: "12.5%" parses to 12.5 and scales the
			// discountable sum by 0.875.
			if(getDiscount().endsWith("%")) {
				double discountPourcent = Double.parseDouble(getDiscount().substring(0,getDiscount().length()-1));
				totalWithoutVat = CurrencyCalc.mul(totalBeforeDiscount-this.totalArt15Amount, (1.00 - discountPourcent/100.00));
				totalWithoutVat += totalSaleItemBeforeDiscount; // then plus promoted items, undiscounted
				totalWithoutVat += this.totalArt15Amount;

			}
			else{
				// A plain number is a fixed amount taken off the whole sum, promoted and art15
				// items included. With discount "5", the example above gives 120+50-5 = 165.
				totalWithoutVat = totalBeforeDiscount+totalSaleItemBeforeDiscount;

				totalWithoutVat -= Double.parseDouble(getDiscount());
			}

		} catch(Exception ex) {

			totalWithoutVat=totalBeforeDiscount+totalSaleItemBeforeDiscount;
			log.error("ERROR Discount:");
			log.error(ex);

		}
		// The stored value removes art15 and adds shipping whether or not shipping is taxable.
		// With 10 shipping, the example gives 120+50-20+10 = 160.
		this.setTotalBeforeDiscount(totalBeforeDiscount+totalSaleItemBeforeDiscount - this.totalArt15Amount + this.getShippingCost());
		

		// Taxable shipping joins the net total here so that VAT is charged on it. Untaxable
		// shipping is added to the grand total only after VAT.
		if (isShippingCostTaxable())
			totalWithoutVat = CurrencyCalc.add(totalWithoutVat, getShippingCost());
		this.totalVat = 0.0;

		log.debug("Document "+getDocumentNumber()+", vat="+this.isWithVat());
		if (this.isWithVat()) 
		{
			double diff = totalWithoutVat-this.totalArt15Amount;
			// A fixed discount larger than the non-art15 amount makes the base negative; VAT is
			// then zero rather than negative.
			if (diff<0)
			{
				this.totalVat = 0.0;
			}
			else
			{
				// A positive extra_tax is treated as a share of the VAT rate. With base 140, VAT
				// 21 and extra 5.2, this gives 140*0.052 = 7.28 plus 140*0.158 = 22.12, so VAT is
				// still 29.4.
				if (getExtra_tax()>0){
					double extraTaxAmount = CurrencyCalc.mul((totalWithoutVat-this.totalArt15Amount), CurrencyCalc.div(this.getExtra_tax(), 100, 4));
					double normalVatRate = (this.getVatRate()-this.getExtra_tax())/100;
					this.totalVat =  CurrencyCalc.mul((totalWithoutVat-this.totalArt15Amount), normalVatRate)+extraTaxAmount;
				}
				else
					this.totalVat = CurrencyCalc.mul(totalWithoutVat-this.totalArt15Amount, CurrencyCalc.div(this.getVatRate(), 100, 4));
			}
		}

		this.setTotalVat(totalVat);
		tpsAmount = 0.0;
		// getTpsTax returns 0 under regime 1, so no TPS is charged in that case. Otherwise TPS
		// uses the same base without art15, for example 140*5/100 = 7.
		if (getTpsTax()>0){
			tpsAmount = CurrencyCalc.mul(totalWithoutVat-this.totalArt15Amount, CurrencyCalc.div(getTpsTax(), 100, 4));
	}
		// The total is built in steps: net plus VAT, then TPS, then untaxable shipping if any.
		this.setTotal(CurrencyCalc.add(totalWithoutVat, getTotalVat()));
		this.setTotal(CurrencyCalc.add(getTotal(), getTpsAmount()));
		if (!isShippingCostTaxable())
			this.setTotal(CurrencyCalc.add(getTotal(), getShippingCost()));
		log.debug("Total totalArt15Amount: "+this.totalArt15Amount);
		log.debug("Total HT item promoted: "+totalSaleItemBeforeDiscount);
		log.debug("Total HT before discount(without item promoted): "+totalBeforeDiscount);
		log.debug("Extrat TAX: "+getExtra_tax());
		log.debug("Shipping cost:"+getShippingCost());
		log.debug("Shipping Cost Taxable:"+isShippingCostTaxable());
		log.debug("TPS : "+ getTpsAmount()+", %="+getTpsTax());
		log.debug("Total NO VAT:"+totalWithoutVat+", Total VAT:"+getTotalVat()+", Total:"+getTotal()+", Vat rate:"+getVatRate());
		// The outer listener runs before vatExtra and vatBase are updated below, so during the
		// callback those two still hold the previous pass's values.
		if(documentChangedLister!=null){
			documentChangedLister.doWhenDocumentHasChanged();
		}

		// Removes untaxable shipping from the total before splitting VAT. With extra 5.2 and the
		// example total 189.4, vatExtra is (189.4-29.4-0)*0.052 = 8.32 and vatBase is 29.4-8.32 =
		// 21.08.
		double tmp = this.isShippingCostTaxable() ? 0.0 : this.getShippingCost();
		vatExtra = (getTotal()-getTotalVat() - tmp)*getExtra_tax()*0.01;
		vatBase = getTotalVat()-vatExtra;
	}
	/**
	 * Replaces any earlier listener instead of adding a second one.
	 */
	public void addDocumentDataChangedListener(DocumentChangedLister listener){
		documentChangedLister = listener;
	}
	/**
	 * Only items with a stored id are recorded. There is no duplicate check, so each call appends
	 * the item again.
	 */
	public void setItemUpdated(DocumentItem updatedItem) {
		if (updatedItem.getId()>0){
			log.info("Item "+updatedItem.getItemCode()+", id:"+updatedItem.getId()+" has updated");
			this.documentUpdatedItems.add(updatedItem);
		}
	}
	public ArrayList<DocumentItem> getDocumentNewItems() {
		return documentNewItems;
	}
	public ArrayList<DocumentItem> getDocumentUpdatedItems() {
		return documentUpdatedItems;
	}
	public ArrayList<DocumentItem> getDocumentRemovedItems() {
		return documentRemovedItems;
	}
	/**
	 * The same DocumentItem instance is added twice, so both entries share one object and changing
	 * one changes the other.
	 */
	public static ArrayList<DocumentItem> getTestItems(){
		ArrayList<DocumentItem> lst = new ArrayList<DocumentItem>();
		DocumentItem n = new DocumentItem();
		n.setItemCode("Plat Plat");
		n.setDescription("testtest");
		n.setPrice(13.99);
		n.setQuantity(1.0);
		n.setQuantityBox(12);
		n.setTotal(13.99);
		lst.add(n);
		lst.add(n);
		return lst;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
		log.debug("set discount "+discount);
	}
	/**
	 * Returns the value written at the end of reComputeDocument: art15 removed, shipping added,
	 * discount not applied.
	 */
	public Double getTotalBeforeDiscount() {
		return total_taxable;
	}
	public void setTotalBeforeDiscount(Double total_taxable) {
		this.total_taxable = total_taxable;
	}
	public Double getTotalQuantity() {
		return totalQuantity;
	}
	public void setTotalQuantity(Double totalQuantity) {
		this.totalQuantity = totalQuantity;
	}
	public Double getExtra_tax() {
		return extra_tax;
	}
	public void setExtra_tax(Double extra_tax) {
		this.extra_tax = extra_tax;
	}
	/**
	 * @return the c_id
	 */
	public String getC_id() {
		if (c_id == null) {
			c_id = "0";
		} else if (c_id.trim().equalsIgnoreCase("")) {
			c_id = "0";
		}
		return c_id;
	}
	/**
	 * @param c_id the c_id to set
	 */
	public void setC_id(String c_id) {
		this.c_id = c_id;
		customer.setId(c_id);
	}
	/**
	 * @return the cBnumber
	 */
	public String getcBnumber() {
		return cBnumber;
	}
	/**
	 * @param cBnumber the cBnumber to set
	 */
	public void setcBnumber(String cBnumber) {
		this.cBnumber = cBnumber;
		customer.setBusinessNumber(cBnumber);
	}
	/**
	 * @return the cRemark
	 */
	public String getcRemark() {
		return cRemark;
	}
	/**
	 * @param cRemark the cRemark to set
	 */
	public void setcRemark(String cRemark) {
		this.cRemark = cRemark;
		customer.setRemark(cRemark);
	}
	/**
	 * True only when the discount parses to more than zero. A null discount throws
	 * NullPointerException on endsWith, which is caught like a parse error, so the result is
	 * false.
	 */
	public boolean hasDiscount() {
		try{
		if(getDiscount().endsWith("%")) {
			double discountPourcent = Double.parseDouble(getDiscount().substring(0,getDiscount().length()-1));
			if (discountPourcent>0) return true;
			else return false;
		} else {
				if (Double.parseDouble(getDiscount())>0) return true;
				else return false;
		
		}
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	public String getShippingName() {
		return shippingName;
	}
	public void setShippingName(String shippingName) {
		this.shippingName = shippingName;
	}
	/**
	 * Counts distinct item codes, compared case-sensitively: codes A, B, A give 2.
	 */
	public int  getItemReferenceCounter() {
		ArrayList<String> lstReference = new ArrayList<String>();
		for(DocumentItem item : getDocumentItems()){
			if (!lstReference.contains(item.getItemCode())){
				lstReference.add(item.getItemCode());
			}
		}
		return lstReference.size();
	}
	/**
	 * Sorts the live list in place by natural String order, so uppercase codes come before
	 * lowercase ones.
	 */
	public void sortByRef(){
		Collections.sort(getDocumentItems(), new Comparator<DocumentItem>(){
			@Override
			public int compare(DocumentItem itemA, DocumentItem itemB) {
				return itemA.getItemCode().compareTo(itemB.getItemCode());
			}	
		});

	}
	/**
	 * Takes text from the first occurrence of tag and returns what lies between the first "(" and
	 * the first ")" after it. For remark "x #ref(123) y" and tag "#ref" the result is "123".
	 * Without ")" the substring throws and the result is "#tag_missing". Without "(" the start
	 * index becomes 0, so "#ref 12)" yields "#ref 12".
	 */
	public String getTag(String tag){
		if (hasTag(tag)){
			try{
				String tagSub = getcRemark().substring(getcRemark().indexOf(tag));
				System.out.println(tagSub);
				return tagSub.substring(tagSub.indexOf("(")+1,tagSub.indexOf(")"));
			}catch(StringIndexOutOfBoundsException e){
				return"#tag_missing";
			}
		}
		else return"#tag_missing";
	}
	/**
	 * Plain substring search on cRemark, so a tag that is part of a longer word still matches.
	 */
	public boolean hasTag(String tag){
			return getcRemark().contains(tag);
	}
	/**
	 * @return the deliveryAddress
	 */
	public Address getDeliveryAddress() {
		return deliveryAddress;
	}
	/**
	 * @param deliveryAddress the deliveryAddress to set
	 */
	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
		customer.setDeliveryAddress(deliveryAddress);
	}

	/**
	 * @return the shippingDate
	 */
	public Timestamp getShippingDate() {
		return shippingDate;
	}
	/**
	 * @param shippingDate the shippingDate to set
	 */
	public void setShippingDate(Timestamp shippingDate) {
		this.shippingDate = shippingDate;
	}

	/**
	 * @return the cPhone
	 */
	public String getcPhone() {
		return cPhone;
	}
	/**
	 * @param cPhone the cPhone to set
	 */
	public void setcPhone(String cPhone) {
		this.cPhone = cPhone;
		customer.setPhone(cPhone);
	}
	/**
	 * @return the cPhone2
	 */
	public String getcPhone2() {
		return cPhone2;
	}

	/**
	 * @param cPhone2 the cPhone2 to set
	 */
	public void setcPhone2(String cPhone2) {
		this.cPhone2 = cPhone2;
	}
	/**
	 * @return the cEmail
	 */
	public String getcEmail() {
		return cEmail;
	}
	/**
	 * @param cEmail the cEmail to set
	 */
	public void setcEmail(String cEmail) {
		this.cEmail = cEmail;
		customer.setEmail(cEmail);
	}
	
	
	/**
	 * Returns the sorted distinct non-null categories, each followed by ";": Food, Drink, Food
	 * gives "Drink;Food;".
	 */
	public String getItemsCategory(){
		String cats = "";
		String savedCatString = "";
		ArrayList<String> arrCategorys = new ArrayList<String>();
		for (DocumentItem documentItem : documentItems) {
		if (documentItem.getCategory()!=null)
		arrCategorys.add(documentItem.getCategory());
		}
		
		Collections.sort(arrCategorys, new Comparator<String>() {

			@Override
			public int compare(String cat1, String cat2) {
				return cat1.compareTo(cat2);
			}
		});
		
		for(String cat : arrCategorys){
			// Duplicates are dropped only against the previous entry and case-insensitively, while
			// the sort is case-sensitive. So "A","B","a" stays "A;B;a;".
			if (!savedCatString.equalsIgnoreCase(cat))
			cats+=cat+";";
			savedCatString = cat;
		}
		return cats;
		
	}
	
	
	
	
	/**
	 * Sums weight times total quantity for every item; the result is 0 for an empty document.
	 */
	public double getWeightTotal() {
		double total =0.00;
		for (DocumentItem documentItem : documentItems) {

			total+= documentItem.getWeight()*documentItem.getQuantityTotal();
		}
		return total;
	}

	public boolean isSaleItemCanHaveDiscount() {
		return saleItemCanHaveDiscount;
	}
	public void setSaleItemCanHaveDiscount(boolean saleItemCanHaveDiscount) {
		this.saleItemCanHaveDiscount = saleItemCanHaveDiscount;
	}
	public Double getShippingCost() {
		return shippingCost;
	}
	public void setShippingCost(Double shippingCost) {
		this.shippingCost = shippingCost;
	}
	public int getXmlSendNumber() {
		return xmlSendNumber;
	}
	public void setXmlSendNumber(int xmlSendNumber) {
		this.xmlSendNumber = xmlSendNumber;
	}
	public CustomerBean getCustomer() {
		return customer;
	}
	public void setCustomer(CustomerBean customer) {
		this.customer = customer;
	}
	public String getRelatedDocumentTxt() {
		return relatedDocumentTxt;
	}
	/**
	 * Null is stored as an empty string, so getRelatedDocumentTxt never returns null.
	 */
	public void setRelatedDocumentTxt(String relatedDocumentTxt) {
		if (relatedDocumentTxt==null)
			relatedDocumentTxt ="";
		this.relatedDocumentTxt = relatedDocumentTxt;
	}
	/**
	 * Set to 0 by the constructor and rebuilt by reComputeDocument from items whose code is
	 * "art15".
	 */
	double totalArt15Amount;
	public double getTotalArt15Amount() {
		return totalArt15Amount;
	}
	public void setTotalArt15Amount(double totalArt15Amount) {
		this.totalArt15Amount = totalArt15Amount;
	}
	/**
	 * @return the c_idOutSide
	 */
	public String getC_idOutSide() {
		return c_idOutSide;
	}
	/**
	 * @param c_idOutSide the c_idOutSide to set
	 */
	public void setC_idOutSide(String c_idOutSide) {
		this.c_idOutSide = c_idOutSide;
	}
	public boolean isHaveVirtualTimbre() {
		return haveVirtualTimbre;
	}
	public void setHaveVirtualTimbre(boolean haveVirtualTimbre) {
		this.haveVirtualTimbre = haveVirtualTimbre;
	}
	public int getParcelCount() {
		return parcelCount;
	}
	public void setParcelCount(int parcelCount) {
		this.parcelCount = parcelCount;
	}
	public boolean isShippingCostTaxable() {
		return shippingCostTaxable;
	}
	public void setShippingCostTaxable(boolean shippingCostTaxable) {
		this.shippingCostTaxable = shippingCostTaxable;
	}
	/**
	 * Regime 1 always reports a zero TPS rate, whatever tpsTax holds, and reComputeDocument
	 * follows this value.
	 */
	public double getTpsTax() {
		if (getRegime()==1)
			return 0.00;
		return tpsTax;
	}
	public void setTpsTax(double tpsTax) {
		this.tpsTax = tpsTax;
	}
	public double getTpsAmount() {
		return tpsAmount;
	}
	public void setTpsAmount(double tpsAmount) {
		this.tpsAmount = tpsAmount;
	}
	public Double getExtraTaxRate() {
		return extraTaxRate;
	}
	
	public void setExtraTaxRate(Double extraTaxRate) {
		this.extraTaxRate = extraTaxRate;
	}

	/**
	 * Uses extraTaxRate from the settings, not extra_tax, applied to the net total from the last
	 * recompute: 160 with a rate of 5.2 gives 8.32. Returns zero when withVat is false.
	 */
	public Double getTotalExtraTax()
	{
		if (withVat)
		{
			return CurrencyCalc.mul(getTotalWithoutVat(), CurrencyCalc.div(getExtraTaxRate(), 100, 4));
		}

		return 0.00;
	}

	public String getDealerId() {
		return dealerId;
	}
	public void setDealerId(String dealerId) {
		this.dealerId = dealerId;
	}
	public String getShopId() {
		return shopId;
	}
	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	public int getSynchState() {
		return synch_state;
	}
	public void setSynchState(int synch_state) {
		this.synch_state = synch_state;
	}
	
	public String getPaidPrice() {
		return paidPrice;
	}
	public void setPaidPrice(String paidPrice) {
		this.paidPrice = paidPrice;
	}
	public String getUnpaidPrice() {
		return unpaidPrice;
	}
	public void setUnpaidPrice(String unpaidPrice) {
		this.unpaidPrice = unpaidPrice;
	}
	public String getLastDebt() {
		return lastDebt;
	}
	public void setLastDebt(String lastDebt) {
		this.lastDebt = lastDebt;
	}
	public String getTotalDebt() {
		return totalDebt;
	}
	public void setTotalDebt(String totalDebt) {
		this.totalDebt = totalDebt;
	}
	public boolean hasPromotedItem() {
		return hasPromotedItem ;
	}
	public void setHasPromotedItem(boolean hasPromotedItem) {
		this.hasPromotedItem = hasPromotedItem;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	/**
	 * Looks up the symbol for the stored currency code; currency is not set by the constructor.
	 */
	public String getCurrencySymbol()
	{
		return CurrencyUtils.getCurrencySymbol(currency);
	}

	public Double getVatBase() {
		return vatBase;
	}

	public void setVatBase(Double vatBase) {
		this.vatBase = vatBase;
	}

	public Double getVatExtra() {
		return vatExtra;
	}

	public void setVatExtra(Double vatExtra) {
		this.vatExtra = vatExtra;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(final String operatorName) {
		// a blank operator name is stored as "~"
		this.operatorName = StringUtils.isBlank(operatorName) ? "~" : operatorName;
	}
}
