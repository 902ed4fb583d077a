/*
 * Turns one order received as JSON into an Order, together with its CustomerBean, invoice Address,
 * POSPayment list and ItemBean lines. parseOrder reads the payload top to bottom and fills the
 * Order step by step. It takes the RemoteApi from SysTools and uses it for the company VAT rate,
 * and to call deleteLastOrder when doc_sn is missing, in which case it returns null. The customer
 * is parsed before the goods because the customer level chooses each item's level price. Extra-tax
 * handling reads the country from settings and can rewrite the order's VAT totals. Any missing
 * required key throws JSONException and ends the parse.
 */
package com.valrora.mobilecommande;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.data.Address;
import com.valrora.mobilecommande.data.CustomerBean;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.data.POSPayment;
import com.valrora.mobilecommande.tools.QRCodeGenerator;
import com.valrora.simpleinvoice.tools.CountryISO;
import com.valrora.tools.CurrencyCalc;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to convert the order from json format to Order object
 */
public final class JsonOrderConverter {

	/**
	 * Reassigned on every parseOrder call, so all calls on one instance share this field.
	 */
	private RemoteApi remoteApi;
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Parse a JSONObject to Order object
	 * @param orderJsonObj The json object of the incoming order
	 * @return Order parsed order
	 * @throws JSONException 
	 */
	public Order parseOrder(JSONObject orderJsonObj) throws JSONException {
		
		
		// Filled in place by every step below and returned at the end, or dropped when doc_sn is
		// missing.
		Order newOrder=new Order();
				
		// Fetched before the doc_sn check because that check's failure path calls deleteLastOrder
		// on it.
		remoteApi=SysTools.getRemoteApi();
		newOrder.setPrintJobId(orderJsonObj.getInt("id"));
		if (orderJsonObj.has("from")){
			// "from" arrives as a string; a non-numeric value throws NumberFormatException out of
			// the method. The P2P operator set for 4 can be replaced later by the staff block.
			int from=Integer.parseInt(orderJsonObj.getString("from"));
			newOrder.setFrom(from);
			if (from==4)
				newOrder.setOperatorName("P2P");

		}
		
		try{
			// Without doc_sn the order is deleted remotely by its id and null is returned, so
			// callers must handle a null Order.
			newOrder.setDocSn(orderJsonObj.getString("doc_sn"));
		}catch(JSONException e){
			//delete the lastest order
		    remoteApi.deleteLastOrder(Integer.toString(orderJsonObj.getInt("id")));
			log.error(e);
			return null;
		}
		
        // print_type is read again later, where the value 3 lets a customer's extra VAT switch on
        // the order's extra tax.
        newOrder.setPrintType(orderJsonObj.getInt("print_type"));
		
		/*
		 * setting uuid if exist
		 */
		try{
		// sies_uuid is optional; any failure is ignored and leaves the UUID unset.
		newOrder.setSiesUUID(orderJsonObj.getString("sies_uuid"));
		}catch(Exception e){
			
		}
		
		newOrder.setDocumentType(orderJsonObj.getInt("doc_type"));
		
		// ctime is in seconds and is turned into milliseconds, for example 1700000000 becomes
		// 1700000000000. The Date and the display string both come from this one value.
		long ctime=orderJsonObj.getLong("ctime")*1000;
		java.sql.Date date;
		date = new Date(ctime);
		
		newOrder.setCreationTime(date);
		
		// Built on each call and using the JVM default time zone; DateFormat.format accepts the
		// Long because it takes any Number as milliseconds.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		newOrder.setcTime(formatter.format(ctime));
		newOrder.setTotal_quantity(orderJsonObj.getString("total_quantity"));
		newOrder.setTotal_price(orderJsonObj.getString("total_price"));
		
		// Has VAT or not
		newOrder.setIs_vat(orderJsonObj.getInt("is_vat"));
		
		newOrder.setTotal_vat(orderJsonObj.getString("total_vat"));
		
		
		// A missing or JSON-null client_surtax means no extra tax and a rate of 0. "0" also gives
		// no extra tax, while "1.4" sets the flag and stores 1.4 as the extra rate.
		if(orderJsonObj.has("client_surtax") && !orderJsonObj.isNull("client_surtax")){
			double extraVatRate		=	Double.parseDouble(orderJsonObj.getString("client_surtax"));
			if(extraVatRate==0){
				newOrder.setHasExtraTax(false);
			}else {
				newOrder.setHasExtraTax(true);
				newOrder.setExtraVatRate(extraVatRate);
			}
		}else{
			newOrder.setHasExtraTax(false);
			newOrder.setExtraVatRate(0);
		}
		
		// Starts from the company VAT rate from the remote API and is replaced by vat_rate when
		// the key exists. That value may be a string or a number, and any value that can't be read
		// as a number gives 0.
		double documentRate = Double.parseDouble(SysTools.getRemoteApi().getCompanyInformation().getVatRate());
		if(orderJsonObj.has("vat_rate")){
			try{
				if(orderJsonObj.get("vat_rate")==null){
					documentRate=0.0;
				}else {
					if(orderJsonObj.get("vat_rate") instanceof String){
						documentRate = Double.parseDouble(orderJsonObj.getString("vat_rate"));
					}else{
						documentRate = orderJsonObj.getDouble("vat_rate");
					}
				}
			}catch(Exception e){
				log.error(e.getMessage());
				documentRate=0;
			}
		}
		newOrder.setVatRate(documentRate);
		
		// enter_quantity gates both quantities, so return_quantity must be present whenever
		// enter_quantity is.
		if(orderJsonObj.has("enter_quantity")){
			newOrder.setOutQuantity(orderJsonObj.getString("enter_quantity"));
			newOrder.setReturnQuantity(orderJsonObj.getString("return_quantity"));
		}
		
		
		// Parsing customer data into CustomerBean
		JSONObject customerJsonObj	=	orderJsonObj.getJSONObject("customer");
		CustomerBean customer		=	new CustomerBean();
		
		// The customer id is optional; when it is missing the id stays unset.
		try {
			customer.setId(customerJsonObj.getString("id"));
		} catch (JSONException e1) {
		}
		
		
			// address_name and address_phone win over name and phone when address_name is present
			// and isn't JSON null, since org.json's NULL equals null.
			if(customerJsonObj.has("address_name") && !(customerJsonObj.get("address_name")).equals(null) ){
				customer.setName(customerJsonObj.getString("address_name"));
				customer.setPhone(customerJsonObj.getString("address_phone"));
		}else{
			customer.setName(customerJsonObj.getString("name"));
			customer.setPhone(customerJsonObj.getString("phone"));
		}
		if(customerJsonObj.has("country_phone_code")){
			customer.setCountryPhoneCode((customerJsonObj.getString("country_phone_code")));
		}
		
		// isNull is also true for a missing key, so a missing or null first_name both give an
		// empty string.
		customer.setOtherName(customerJsonObj.isNull("first_name") ? "" : customerJsonObj.getString("first_name"));
		customer.setEmail(customerJsonObj.getString("email"));
		customer.setAddress(customerJsonObj.getString("address"));
		customer.setCity(customerJsonObj.getString("city"));
		customer.setZip(customerJsonObj.getString("zip"));
		try{
			log.debug("Parse order set customer country with "+customerJsonObj.getString("country_ISO"));
		// If the country name lookup fails for any reason the country is blank. The next read of
		// country_ISO is outside the try, so a missing key still throws.
		customer.setCountry(CountryISO.getInstance().getCountryFullNameInCountryLanguage(customerJsonObj.getString("country_ISO")));
		}catch(Exception e){
			customer.setCountry("");
		}
		customer.setCountryISO(customerJsonObj.getString("country_ISO"));
		customer.setVat(customerJsonObj.getString("vat"));
		customer.setInvoiceTitle(customerJsonObj.getString("invoice_title"));
		// Both remark and delivery_remark are required and are joined with a newline.
		customer.setRemark(customerJsonObj.getString("remark")+"\n"+ customerJsonObj.getString("delivery_remark"));
		customer.setBusinessNumber(customerJsonObj.getString("business_number"));
		// Customer level and customer extra VAT are read only when the generation isn't the first.
		// A vip value that can't be parsed gives level 0.
		if(SysTools.mcGeneration!=SysTools.FIRST_GENERATION){
			try{
			customer.setLevel(Integer.parseInt(customerJsonObj.getString("vip"))); 
			}catch(Exception ex){
				customer.setLevel(0);
			}
			// A positive extra_vat_activated marks the customer, and for print_type 3 also the
			// order, which sends the order into the extra-tax block even when client_surtax was 0
			// or missing.
			if(customerJsonObj.has("extra_vat_activated") && !customerJsonObj.isNull("extra_vat_activated") ){
				double extraTax=Double.parseDouble(customerJsonObj.getString("extra_vat_activated"));
				if(extraTax>0){
					customer.setHasExtraTax(true);
					if(orderJsonObj.getInt("print_type")==3)
						newOrder.setHasExtraTax(true);
				}
					
			}
		}
		
		
		// When the customer's own business number is blank, it is taken from invoice_address if
		// that one isn't blank.
		if(customer.getBusinessNumber().trim().length()==0 && customerJsonObj.has("invoice_address")){
			
				if(customerJsonObj.getJSONObject("invoice_address").getString("business_number").trim().length()>0)
					customer.setBusinessNumber(customerJsonObj.getJSONObject("invoice_address").getString("business_number"));
		}
		
		// staff.name becomes the assigned salesperson; any failure is only logged.
		try{
			if (customerJsonObj.has("staff") && customerJsonObj.getJSONObject("staff").has("name")){
				customer.setSalesAssigned(customerJsonObj.getJSONObject("staff").getString("name"));
			}
		}catch(Exception e){
			log.info("Sales Exclusive parse exception.");
		}
		
		// Always attached to the customer, left empty when the payload has no invoice_address.
		Address invAdd=new Address();
			
		if (customerJsonObj.has("invoice_address")){
			invAdd.setName(customerJsonObj.getJSONObject("invoice_address").getString("first_name"));
			invAdd.setPhone(customerJsonObj.getJSONObject("invoice_address").getString("phone"));
			invAdd.setPhone2(customerJsonObj.getJSONObject("invoice_address").getString("tel"));
			invAdd.setOtherName((customerJsonObj.getJSONObject("invoice_address").getString("company_name")));
			invAdd.setEmail(customerJsonObj.getJSONObject("invoice_address").getString("email"));
			invAdd.setAddress(customerJsonObj.getJSONObject("invoice_address").getString("address"));
			invAdd.setCity(customerJsonObj.getJSONObject("invoice_address").getString("city"));
			invAdd.setZip(customerJsonObj.getJSONObject("invoice_address").getString("zip"));
			// The phone country code, pec_code and remark come from the customer object, not from
			// invoice_address.
			if (customerJsonObj.has("country_phone_code")
					&& customerJsonObj.getString("country_phone_code") != null) {
				invAdd.setCountryPhoneCode(customerJsonObj.getString("country_phone_code"));
			}
			if (customerJsonObj.has("pec_code")) {
				invAdd.setPecCode(customerJsonObj.getString("pec_code"));
			}
			// Same fallback as for the customer: a failed country name lookup leaves a blank
			// country.
			try{
				log.debug("Parse order set customer invoice_add country with "+customerJsonObj.getJSONObject("invoice_address").getString("country_ISO"));
			invAdd.setCountry(CountryISO.getInstance().getCountryFullNameInCountryLanguage(customerJsonObj.getJSONObject("invoice_address").getString("country_ISO")));
			}catch(Exception e){
				invAdd.setCountry("");
			}
			invAdd.setCountryIso(customerJsonObj.getJSONObject("invoice_address").getString("country_ISO"));
			invAdd.setVat(customerJsonObj.getJSONObject("invoice_address").getString("vat_num"));
			invAdd.setInvoiceTitle(customerJsonObj.getJSONObject("invoice_address").getString("invoice_title"));
			invAdd.setRemark(customerJsonObj.getString("remark"));
			invAdd.setBusinessNumber(customerJsonObj.getJSONObject("invoice_address").getString("business_number"));
		}
		customer.setInvoiceAddress(invAdd);
		newOrder.setCustomer(customer);
		
		// Splits the extra tax out of total_vat. Canada takes the rate from client_surtax, and
		// other countries take it from the spain_extra_tax setting. Only NumberFormatException is
		// caught here.
		if(newOrder.hasExtraTax()){
			try {
				double generalVatRate = Double.parseDouble(SysTools.getRemoteApi().getCompanyInformation().getVatRate());
				double extraVatRate = 0;
				if(SysTools.getCountryISOFromSettings().equalsIgnoreCase("CA")){
					extraVatRate = Double.parseDouble(orderJsonObj.getString("client_surtax"));
				}else{
					extraVatRate = Double.parseDouble(SysTools.getSetting("spain_extra_tax"));
				}
				
				// Example: total_price "100", total_vat "26.2" and a company rate of 21 give an
				// extra VAT of 5.2, total_vat 21.0 and a VAT rate of 26.2. This branch adds to the
				// company rate, not to documentRate.
				if(extraVatRate==5.2){
					log.debug("******************************");
					log.debug("******************************");
					log.debug("******************************");
					log.debug("         5.2% ON              ");
					log.debug("******************************");
					log.debug("******************************");
					log.debug("******************************");
					double totalPriceNoTax = Double.parseDouble(newOrder.getTotal_price());
					newOrder.setTotalExtraVat( CurrencyCalc.mul(totalPriceNoTax, extraVatRate/100));
					newOrder.setTotal_vat(SysTools.format(CurrencyCalc.sub(Double.parseDouble(newOrder.getTotal_vat()), newOrder.getTotalExtraVat())));
					newOrder.setVatRate(generalVatRate+extraVatRate);
					
				}else if(extraVatRate==0 && SysTools.getCountryISOFromSettings().equalsIgnoreCase("ES")){
					//reverse 5.2 on general vat
					double vatWithExtra52=CurrencyCalc.mul(Double.parseDouble(newOrder.getTotal_price()) ,((documentRate+5.2)/100));
					// With the Spanish setting at 0, the 5.2 split is applied only when
					// total_price times (documentRate+5.2)/100 exactly equals total_vat as a
					// double. For example, if 100 at 21% gives 26.2 and total_vat is "26.2", then
					// 5.2 is moved to the extra VAT.
					if(vatWithExtra52==Double.parseDouble(newOrder.getTotal_vat())){
						double totalPriceNoTax = Double.parseDouble(newOrder.getTotal_price());
						newOrder.setTotalExtraVat( CurrencyCalc.mul(totalPriceNoTax,0.052));
						newOrder.setTotal_vat(SysTools.format(CurrencyCalc.sub(Double.parseDouble(newOrder.getTotal_vat()), newOrder.getTotalExtraVat())));
						newOrder.setVatRate(documentRate+5.2);
						log.info("------Spain VatRate + 5.2------");
						newOrder.setHasExtraTax(true);
					}
			
				}else if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("CA")){
					double totalPriceNoTax = Double.parseDouble(newOrder.getTotal_price());
					newOrder.setTotalExtraVat( CurrencyCalc.mul(totalPriceNoTax, extraVatRate/100));
					newOrder.setTotal_vat(SysTools.format(CurrencyCalc.sub(Double.parseDouble(newOrder.getTotal_vat()), newOrder.getTotalExtraVat())));
					newOrder.setVatRate(documentRate+extraVatRate);
				}
				
			} catch (NumberFormatException e) {
				SysTools.showInfo("ERROR", SysTools.getLang("err_document_process_parse_vat"));
				newOrder.setTotalExtraVat(0);
			}
		}
		
		// ["a","b"] becomes "#a #b ", with a trailing space. A failure leaves the tags unset.
		if (orderJsonObj.has("tag")) {
			try {
				JSONArray tagsJsonArray = orderJsonObj.getJSONArray("tag");
				String tags = "";
				for (int i = 0; i < tagsJsonArray.length(); i++) {
					tags = tags.concat("#" + tagsJsonArray.getString(i) + " ");
				}
				newOrder.setTags(tags);
			} catch (Exception e) {

			}
		}
		newOrder.setRemark(orderJsonObj.getString("remark"));
		
		// With out_shop_id, that value becomes the shop id and shop_id becomes the order's shop
		// id. The parseInt round trip turns "007" into "7", and a non-numeric id throws.
		if(orderJsonObj.has("out_shop_id")){
			
			newOrder.setShop_id(Integer.toString(Integer.parseInt(orderJsonObj.getString("out_shop_id"))));
			newOrder.setOrderShopId(Integer.toString(Integer.parseInt(orderJsonObj.getString("shop_id"))));

		}else {
			newOrder.setShop_id(Integer.toString(Integer.parseInt(orderJsonObj.getString("shop_id"))));
		}
		newOrder.setShipping_name(orderJsonObj.getString("shipping_name"));
		if( orderJsonObj.has("shipping_remark"))
			newOrder.setShippingRemark(orderJsonObj.getString("shipping_remark"));
		newOrder.setShipping_cost(orderJsonObj.getString("shipping_price"));
		// Shipping counts as taxable when total_price and taxable_price are numerically equal, so
		// "100.00" and "100" match.
		if(orderJsonObj.has("taxable_price")){
			if(Double.parseDouble(orderJsonObj.getString("total_price"))==Double.parseDouble(orderJsonObj.getString("taxable_price")))
				newOrder.setShippingCostTaxable(true);
			else
				newOrder.setShippingCostTaxable(false);
		}
		newOrder.setPaiment_name(orderJsonObj.getString("pay_name"));
		newOrder.setCurrency(orderJsonObj.getString("currency"));
		// "1" gives true, and any other integer gives false.
		if(orderJsonObj.has("sale_discount_goods")){
			newOrder.setDiscountedItemCanGetOrderDiscount(Boolean.parseBoolean(Integer.parseInt(orderJsonObj.getString("sale_discount_goods"))==1?"true":"false"));
		}
		if(orderJsonObj.has("print_tail"))
			newOrder.setEdocumentString(orderJsonObj.getString("print_tail"));
		
		// A non-empty mask_code is stored and rendered as a QR image named after the document
		// number in the working folder's tmp directory.
		if (orderJsonObj.has("mask_code") 
				&& !orderJsonObj.isNull("mask_code") 
				&& !orderJsonObj.getString("mask_code").isEmpty()) {
			newOrder.setTransfertCode(orderJsonObj.getString("mask_code"));
			//generate the qr code to tmp 
			QRCodeGenerator.generate(newOrder.getTransfertCode(), SysTools.currentWorkingFolder+"/tmp/tqr_"+newOrder.getDocSn()+".png");
		}
		
		//init POSPayment List
		//retrieve and save the POSPayment Information if any
		if(orderJsonObj.has("pos_payment") && SysTools.mcGeneration==SysTools.SECOND_GENERATION){
			try{
				JSONArray jsonListPayment = orderJsonObj.getJSONArray("pos_payment");
				ArrayList<POSPayment> lstPayments = new ArrayList<POSPayment>();
				for(int i=0 ; i<jsonListPayment.length() ; i++){
					POSPayment p = new POSPayment();
					p.setAmount(Double.parseDouble(jsonListPayment.getJSONObject(i).getString("price")));
					p.setPaymentName(jsonListPayment.getJSONObject(i).getString("payment_name"));
					lstPayments.add(p);
				}
				newOrder.setPosPayments(lstPayments);
			}catch (JSONException e){
				log.debug("", e);
			}
			
		}else{
			ArrayList<POSPayment> lstPayments = new ArrayList<POSPayment>();
			newOrder.setPosPayments(lstPayments);
		}
		
		// staff_id "9999" marks the operator as P2P and prefixes the remark, which is why this
		// comes after the remark is set. Any other id uses the staff name and replaces the
		// operator set from "from".
		if(orderJsonObj.has("staff")){
			try{
				if(orderJsonObj.getJSONObject("staff").has("staff_id")){

					if(orderJsonObj.getJSONObject("staff").getString("staff_id").equalsIgnoreCase("9999")){
						newOrder.setOperatorName("P2P");
						newOrder.setRemark("P2P:"+newOrder.getRemark());
					}else
						newOrder.setOperatorName(orderJsonObj.getJSONObject("staff").getString("name"));
				}
			}catch(Exception e){
				log.error("parse staff exception: "+e.getMessage());
			}
		}
		
		// isReturnOrder starts true and becomes false at the first line with a positive quantity,
		// so an order with no lines, or with only zero or negative quantities, counts as a return.
		JSONArray jsonItems = orderJsonObj.getJSONArray("goods_info");
		boolean isReturnOrder = true;
		boolean promotedItemDetected = false;
		for (int i = 0; i < jsonItems.length(); i++) {
			
			ItemBean item = new ItemBean();
			
			item.setSku_id(jsonItems.getJSONObject(i).getString("sku_id"));
			item.setItem_ref(jsonItems.getJSONObject(i).getString("item_ref"));
			
			// if it's dipo project, don't parse the item name
			if(SysTools.getSetting("dipo", "false").equalsIgnoreCase("false"))
				item.setName(jsonItems.getJSONObject(i).getString("name"));
			
			//Normalize Category
			if(jsonItems.getJSONObject(i).getString("category").equalsIgnoreCase("未分类")){
				// The placeholder category value is stored as an empty category.
				item.setCategory("");
			}else
				item.setCategory(jsonItems.getJSONObject(i).getString("category"));

			item.setColor(jsonItems.getJSONObject(i).getString("color"));
			if(jsonItems.getJSONObject(i).has("color_name")){
				item.setColorNoSize(jsonItems.getJSONObject(i).getString("color_name"));
			}
			// A missing img is logged and leaves the picture URL unset.
			try{
				item.setPicUrl(jsonItems.getJSONObject(i).getString("img"));
			}
			catch(Exception e){
				e.printStackTrace();
				log.error(e);
			}


			item.setQuantity_per_pack(Integer.toString(jsonItems.getJSONObject(i).getInt("num_per_pack")));
			item.setDefaultPackQuantity(jsonItems.getJSONObject(i).getDouble("old_unit_number"));
			item.setPrice(jsonItems.getJSONObject(i).getString("price"));
			item.setSubTotal(jsonItems.getJSONObject(i).getString("subtotal"));
			// quantity may be an Integer, Double or String. Any other type, such as a Long, leaves
			// the quantity unset and doesn't change the return flag.
			if(jsonItems.getJSONObject(i).get("quantity") instanceof Integer){
				item.setQuantity(Integer.toString(jsonItems.getJSONObject(i).getInt("quantity")));
				if(jsonItems.getJSONObject(i).getInt("quantity")>0)
					isReturnOrder=false;
			}
			else if (jsonItems.getJSONObject(i).get("quantity") instanceof Double){
				item.setQuantity(SysTools.formatWithoutDecimal(jsonItems.getJSONObject(i).getDouble("quantity")));
				if(jsonItems.getJSONObject(i).getDouble("quantity")>0)
					isReturnOrder=false;
			}
			else if (jsonItems.getJSONObject(i).get("quantity") instanceof String){
				item.setQuantity(jsonItems.getJSONObject(i).getString("quantity"));
				// For strings only a leading minus counts, so "0" clears the return flag, while
				// the numeric 0 keeps it.
				if(!jsonItems.getJSONObject(i).getString("quantity").startsWith("-"))
					isReturnOrder=false;
			}
			item.setBarcode(jsonItems.getJSONObject(i).getString("goods_sn"));

			item.setRatioPackage(jsonItems.getJSONObject(i).getString("remark_package"));
			
			//default price: price_1
			try{
				
				
			// price_1 is the default for the list price, price A and the level price. A parse
			// failure sets the list price to "0.00".
			if (jsonItems.getJSONObject(i).has("price_1")){
				item.setListPrice(jsonItems.getJSONObject(i).getString("price_1"));
				item.setPriceA(jsonItems.getJSONObject(i).getString("price_1"));
				item.setLevelPrice(SysTools.parseDouble(jsonItems.getJSONObject(i).getString("price_1")));
			}
			}
			catch(Exception e){
				log.error(e.getMessage());
				item.setListPrice("0.00");
			}
			try{
				// sale_price replaces the level price, and the price_2 block below may replace it
				// again.
				if (jsonItems.getJSONObject(i).has("sale_price"))
				{
				  	item.setLevelPrice(SysTools.parseDouble(jsonItems.getJSONObject(i).getString("sale_price")));
				  	
				  	
				}
			}
			catch(Exception e){
				log.error(e.getMessage());
			}
			// With price_2 present, the level price follows the customer level: 2 uses B, 3 uses
			// C, 4 uses D, and the rest use price_1. For example, level 3 with price_3 "8.50"
			// gives 8.5.
			if (jsonItems.getJSONObject(i).has("price_2")){
				try{
				item.setPriceB(jsonItems.getJSONObject(i).getString("price_2"));
				if (jsonItems.getJSONObject(i).has("price_3")){
					item.setPriceC(jsonItems.getJSONObject(i).getString("price_3"));
				}
					
				if (jsonItems.getJSONObject(i).has("price_4")){
					item.setPriceD(jsonItems.getJSONObject(i).getString("price_4"));
				}
					
				switch (customer.getLevel()){
				case 2:
					item.setLevelPrice(SysTools.parseDouble(item.getPriceB()));
					break;
				case 3:
					item.setLevelPrice(SysTools.parseDouble(item.getPriceC()));
					break;
				case 4:
					item.setLevelPrice(SysTools.parseDouble(item.getPriceD()));
					break;
				default:
					//other customer levels use price_1
					item.setLevelPrice(SysTools.parseDouble(jsonItems.getJSONObject(i).getString("price_1")));
				}
				
				//Promotion
				if (jsonItems.getJSONObject(i).has("price_5")){
					item.setPromotionPrice(SysTools.parseDouble(jsonItems.getJSONObject(i).getString("price_5")));
				}
				}
				catch(Exception e){
					log.error("---Get price_2 Exception",e);
				}
				
			}
			
			
			
			// sale and sale_price are required on every line.
			item.setDiscount(jsonItems.getJSONObject(i).getString("sale"));
			item.setSalePrice(jsonItems.getJSONObject(i).getString("sale_price"));
			
			// A positive line discount makes pre_price the list price. pre_price is stored in
			// every case.
			if(jsonItems.getJSONObject(i).has("pre_price")){
				
				//if itemDiscount >0, use the pre_price as list price
				if(SysTools.parseDouble(item.getDiscount())>0 ){
					item.setListPrice(jsonItems.getJSONObject(i).getString("pre_price"));
				}
				try {
					item.setPrePrice(SysTools.parseDouble(jsonItems.getJSONObject(i).getString("pre_price")));
				} catch (Exception e) {
					log.error("---Get pre_price Exception",e);
				}
			}
			
			// The highest of price A, the level price and the pre-price; for example 10, 8 and 12
			// give 12.
			try {
				item.setCommonPrice(Math.max(
						Math.max(SysTools.parseDouble(item.getPriceA()),
								item.getLevelPrice()), item.getPrePrice()));
			} catch (Exception e) {
				log.error("---Get CommonPrice Exception",e);
			}
				
				
			// A discount whose absolute value is over 1e-6 keeps the pre-price as the price before
			// reduction. Otherwise, for example "0.00", the common price is used.
			try {
				String discount = item.getDiscount();
				if (!StringUtils.isBlank(discount)
						&& Math.abs(SysTools.parseDouble(discount)) > 1e-6) {
					item.setPriceBeforeReduce(item.getPrePrice());
				} else {
					item.setPriceBeforeReduce(item.getCommonPrice());
				}
			} catch (Exception e) {
				log.error("---Get priceBeforeReduce Exception",e);
			}
			
			
			// For levels above 1 with no price B, the pre-price becomes the level price.
			if(customer.getLevel()>1 && StringUtils.isBlank(item.getPriceB()))
				item.setLevelPrice(item.getPrePrice());
			
			// Only "1" enables taking part in the order reduction, and any other value disables
			// it.
			if(jsonItems.getJSONObject(i).has("participation_price_reduction")){
				if(jsonItems.getJSONObject(i).getString("participation_price_reduction").equalsIgnoreCase("1")){
					item.setParticipationOrderReduction(true);	
				}
				else
					item.setParticipationOrderReduction(false);
			}
			
			// The checks run in order: is_discount_price "1", then is_promotion "1", then
			// participation "0" with a positive discount.
			if (jsonItems.getJSONObject(i).has("is_discount_price")
					&& jsonItems.getJSONObject(i).getString("is_discount_price").equalsIgnoreCase("1")) {
				item.setPromotedItem(true);
			} else if (jsonItems.getJSONObject(i).has("is_promotion")
					&& jsonItems.getJSONObject(i).getString("is_promotion").equalsIgnoreCase("1")) {
				item.setPromotedItem(true);
			} else if (jsonItems.getJSONObject(i).has("participation_price_reduction")
					&& jsonItems.getJSONObject(i).getString("participation_price_reduction").equalsIgnoreCase("0")) {
				double d = SysTools.parseDouble(item.getDiscount());
				if (d > 0) {
					item.setPromotedItem(true);
				}
			} else {
				item.setPromotedItem(false);
			}

			if(item.getPromotedItem()){
				promotedItemDetected = true;
			}
			if(jsonItems.getJSONObject(i).has("desc")){
				item.setRemarks(jsonItems.getJSONObject(i).getString("desc"));
			}
			if(jsonItems.getJSONObject(i).has("remark_material")){
				item.setComposition(jsonItems.getJSONObject(i).getString("remark_material"));
			}
			// Both shipped totals must be integers inside the shipping object.
			if(jsonItems.getJSONObject(i).has("shipping")){
				item.setTotalQuantityShipped(jsonItems.getJSONObject(i).getJSONObject("shipping").getInt("total_shipped"));
				item.setCurrentQuantityShipped(jsonItems.getJSONObject(i).getJSONObject("shipping").getInt("current_shipped"));
			}
			// sku_mark being present means size, brand, year, season and remark must all be
			// present.
			if(jsonItems.getJSONObject(i).has("sku_mark")){
				item.setSkuRemark(jsonItems.getJSONObject(i).getString("sku_mark"));
				item.setSize(jsonItems.getJSONObject(i).getString("size_name").trim());
				item.setBrandCat(jsonItems.getJSONObject(i).getString("brand_name"));
				
				item.setYearCat(jsonItems.getJSONObject(i).getString("year_name"));
				item.setSeasonCat(jsonItems.getJSONObject(i).getString("season_name"));
				item.setSaleRemark(jsonItems.getJSONObject(i).getString("remark"));
			}
			//Warehouse position
			if(jsonItems.getJSONObject(i).has("position_name") && !jsonItems.getJSONObject(i).isNull("position_name") ){
				item.setWarehousePosition(jsonItems.getJSONObject(i).getString("position_name"));
			}
			
			// An unreadable weight shows an error dialog and prints to stdout, then stores 0.
			if(jsonItems.getJSONObject(i).has("weight") ){
				double w=0;
				try {
					w = SysTools.parseDouble(jsonItems.getJSONObject(i).getString("weight"));
				} catch (Exception e) {
					SysTools.showInfo("ERROR", jsonItems.getJSONObject(i).getString("item_ref")+" weight error");
					System.out.println(jsonItems.getJSONObject(i).getString("item_ref")+" weight error");
				}
				item.setWeight(w);
			}
			
			
			// The order discount is set from the same sale value on every line, before
			// getDiscountAmount is read below.
			newOrder.addItem(item);
			newOrder.setDiscount(orderJsonObj.getString("sale"));
			
			if(jsonItems.getJSONObject(i).has("participation_price_reduction"))
				if(jsonItems.getJSONObject(i).getString("participation_price_reduction").equalsIgnoreCase("1") && newOrder.getDiscountAmount()>0){
					//when the order has already has order reduction,
					//then the promoted reduction item need to be participated in 
					if(item.isPromotedItem())
						item.setParticipationOrderReduction(true);
				}
		}

		// The order flag is only ever set to true here, never cleared.
		if (promotedItemDetected) newOrder.setHasPromotedItem(true);
		newOrder.setReturnOrder(isReturnOrder);

		// Each missing or unparseable amount becomes negative zero, which still equals 0.0 under
		// ==.
		try{
			newOrder.setPaidPrice(Double.parseDouble(orderJsonObj.getString("paid_price")));
		}catch(Exception e){
			newOrder.setPaidPrice(-0d);
		}
		try{
			newOrder.setUnpaidPrice(Double.parseDouble(orderJsonObj.getString("unpaid_price")));
		}catch(Exception e){
			newOrder.setUnpaidPrice(-0d);
		}
		try{
			newOrder.setLastDebt(Double.parseDouble(orderJsonObj.getString("last_debt")));
		}catch(Exception e){
			newOrder.setLastDebt(-0d);
		}
		try{
			newOrder.setTotalDebt(Double.parseDouble(orderJsonObj.getString("total_debt")));
		}catch(Exception e){
			newOrder.setTotalDebt(-0d);
		}
		// Never null on this path; only the missing doc_sn case returns null.
		return newOrder;
	}
}
