/*
 * Writes two kinds of semicolon-separated UTF-8 CSV files. For orders, the template constructor
 * reads column names from a properties file, then generateCsvFromOrder writes one row per item
 * reference, summing quantities overall and per size into fixed column positions. For invoice
 * documents it writes a fixed layout: a document header row, one document data row, an item header
 * row, then one row per item. The order path depends on headers and columnCounter, which only the
 * template constructor sets; the document path uses neither.
 */
package com.valrora.simpleinvoice.tools;

import com.csvreader.CsvWriter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.Order;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.data.DocumentItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class CsvInvoiceExporter {

	Logger log = Logger.getLogger(getClass());
	
	/**
	 * Column names from the template, taken from its keys; null until a template loads.
	 */
	private String[] headers;
	/**
	 * Width of every order row; initNewLine writes up to index 38, so this must be at least 39.
	 */
	private int columnCounter = 0;
	
	public CsvInvoiceExporter() {
	}
	
	public CsvInvoiceExporter(String csvTemplate) {
		
		// The template is looked up in the working folder's data directory; if it is absent, the
		// exporter keeps null headers and a zero column count.
		File fileCsvTemplateFile = new File(SysTools.currentWorkingFolder.concat("/data/".concat(csvTemplate)));
		if(	!fileCsvTemplateFile.exists()) {
			log.error("!!!! Invoice exporter csv template not found.");
			return;
		}
		Properties csvProperties = new OrderedProperties();
		try {
			FileInputStream in = new FileInputStream(fileCsvTemplateFile);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			// The reader uses the platform default charset.
			csvProperties.load(reader);
			in.close();
			columnCounter = csvProperties.stringPropertyNames().size();
			headers = new String[columnCounter];
			int i = 0;

			// Only the keys become header names and their values are ignored; header order follows
			// the key iteration of the OrderedProperties instance, and the count taken above sizes
			// the array.
			Set<Object> keys = csvProperties.keySet();
			for (Object key : keys) {
				headers[i++] = key.toString();
				
			}
			
		} catch (FileNotFoundException e) {
			log.error("!!!! Invoice exporter csv template not found.", e);
			e.printStackTrace();
		} catch (IOException e) {
			log.error("Read error of csv template", e);
			e.printStackTrace();
		}		
	}

	public void generateCsvFromOrder(Order order) {
	log.info("GENERATE CSV");
		
		CsvWriter csvWriter = new CsvWriter(SysTools.currentWorkingFolder.concat("/tmp/").concat(order.getCustomer().getName()).concat(order.getDocSn().concat(".csv")), ';', Charset.forName("UTF-8"));
				
		try {
			csvWriter.writeRecord(headers);
			
			//sort item
			order.sortByRef();
			// Merging below only joins consecutive items with equal references, so it relies on
			// the order sortByRef leaves.
			String[] newLine = initNewLine();
			String savedRef = "";
			String price = "0.00";
			String discount = "0.00";
			String size = "";
			double quantityTotal = 0;
			// The first group's price and discount come from the first item; percent signs are
			// stripped, so 10% is written as 10.
			if(order.getItemsArrayList() != null) {
				price = SysTools.format(order.getItemsArrayList().get(0).getPriceBeforeDiscount().doubleValue());
				quantityTotal = 0;
				discount = order.getItemsArrayList().get(0).getDiscount();
				if(discount != null && discount.contains("%")) {
					discount = discount.replace("%", "");
				}
			}
			ItemBean item = new ItemBean();
			double quantity = 0;
			for (ItemBean itemBean : order.getItemsArrayList()) {
				// A reference change closes the current group: its row is written with the summed
				// quantity, then a fresh row starts with the new item's price and discount.
				// Setting savedRef here sends the new item into the same-reference branch below.
				if(savedRef.length()>0 && !savedRef.equalsIgnoreCase(itemBean.getItem_ref())) {
					
					newLine[1] = savedRef;
					newLine[4] = SysTools.format(quantityTotal);
					newLine[5] = price;
					newLine[6] = discount;
					csvWriter.writeRecord(newLine);
					
					newLine = initNewLine();
					savedRef = itemBean.getItem_ref();
					quantityTotal = 0;
					price = SysTools.format(itemBean.getPriceBeforeDiscount().doubleValue());
					discount = itemBean.getDiscount();
					if(discount != null && discount.contains("%")) {
						discount = discount.replace("%", "");
					}
				}
					
				// Units are packs times units per pack, e.g. quantity 3 with 12 per pack gives 36;
				// a non-numeric value throws NumberFormatException, which the IOException handler
				// does not catch.
				quantity = Double.parseDouble(itemBean.getQuantity()) * Double.parseDouble(itemBean.getQuantity_per_pack());
				
				size = itemBean.getSize();

				
				// Sizes S, M, L and XL add into columns 9 to 12, so two S lines of 4 and 6 give
				// 10; any other size counts only towards the total.
				if(savedRef.equalsIgnoreCase(itemBean.getItem_ref())) {
					quantityTotal = quantityTotal + quantity;
					
					if(size.equalsIgnoreCase("S")) {
						quantity = Double.parseDouble(newLine[9]) + quantity;
						newLine[9] = SysTools.formatWithoutDecimal(quantity);
					}
					else if(size.equalsIgnoreCase("M")) {
						quantity = Double.parseDouble(newLine[10]) + quantity;
						newLine[10] = SysTools.formatWithoutDecimal(quantity);
					}
					else if(size.equalsIgnoreCase("L")) {
						quantity = Double.parseDouble(newLine[11]) + quantity;
						newLine[11] = SysTools.formatWithoutDecimal(quantity);
					}
					else if(size.equalsIgnoreCase("XL")) {
						quantity = Double.parseDouble(newLine[12]) + quantity;
						newLine[12] = SysTools.formatWithoutDecimal(quantity);
					}
				}
				
				else {
					// Reached only while savedRef is still empty, that is for the first item. The
					// row is fresh, so the size cell is set rather than added, and column 4 is
					// overwritten with the final total when the row is written.
					savedRef = itemBean.getItem_ref();
					newLine[1] = savedRef;
					newLine[4] = SysTools.format(quantityTotal);
					newLine[5] = price;
					newLine[6] = discount;
					
					quantityTotal = quantityTotal + quantity;
					
					if(itemBean.getSize().equalsIgnoreCase("S")) {
						newLine[9] = SysTools.formatWithoutDecimal(quantity);
					}
					else if(itemBean.getSize().equalsIgnoreCase("M")) {
						newLine[10] = SysTools.formatWithoutDecimal(quantity);
					}
					else if(itemBean.getSize().equalsIgnoreCase("L")) {
						newLine[11] = SysTools.formatWithoutDecimal(quantity);
					}
					else if(itemBean.getSize().equalsIgnoreCase("XL"))
						newLine[12] = SysTools.formatWithoutDecimal(quantity);
				}
				
				savedRef = itemBean.getItem_ref();
				
			}
			// Groups are only written on a reference change, so the last group is written here
			// after the loop.
			newLine[1] = savedRef;
			newLine[4] = SysTools.format(quantityTotal);
			newLine[5] = price;
			newLine[6] = discount;
			csvWriter.writeRecord(newLine);
			
			csvWriter.close();
			
			log.info("GENERATE CSV "+ order.getDocSn() +" = OK");
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds an empty order row of columnCounter cells: a blank first cell, an empty reference,
	 * zero quantity, price and discount, and zeros in columns 9 to 38. Cells 2, 3, 7, 8 and any
	 * past 38 stay null.
	 */
	private String[] initNewLine() {
		String[] newLine = new String[columnCounter];
		newLine[0] = " ";
		newLine[1] = ""; // ref
		newLine[4] = "0";
		newLine[5] = "0"; // price
		newLine[6] = "0"; // remise
		for(int i = 9; i < 39; i++) // quantity per size, 30 columns
			newLine[i] = "0";
		
		return newLine;
	}
	
	/**
	 * Shows the target folder, then writes each document to its own file in list order.
	 */
	public void exportInvoicesToCsv(List<Document> docs, String path) {
		SysTools.showMsg(SysTools.getLang("invoice_folder") + path);
		
		log.info("exportInvoiceToCsv");
		for(Document doc : docs) {
			generateCsvFromDocument(doc, path);
		}
	}
	
	public void exportInvoiceToCsv(Document doc, String path) {
		generateCsvFromDocument(doc, path);
	}
	
	/**
	 * The path is joined to the file name with no separator added, so it must end with one; files
	 * are named customer name, underscore, document number.
	 */
	private void generateCsvFromDocument(Document doc, String path) {
		String dir = path;
		String fileName = doc.getCustomer().getName().concat("_" + String.valueOf(doc.getDocumentNumber()));
			
		// find a file name that does not exist yet
		String curName = fileName;
		int i = 0;
		// Existing files are kept: for base name_12 it tries name_12.csv, then name_12_0.csv,
		// name_12_1.csv and so on until a free name is found.
		while (true) {
			File file = new File(dir.concat(curName).concat(".csv"));
			if (file.exists()) {
				curName = fileName + "_" + String.valueOf(i);
				i++;
			} else {
				break;
			}
		}
		
		fileName = dir.concat(curName).concat(".csv");
		CsvWriter csvWriter = new CsvWriter(fileName, ';', Charset.forName("UTF-8"));
		
		try {
			// 39 matches the document headers written below (13 customer, 9 delivery, 10 document
			// and 7 total fields), and 9 matches the item headers; docInfo fills the same
			// positions in the same order.
			int docColumnCounter = 39;
			int itemColumnCounter = 9;
			
			String[] docHeaders = new String[docColumnCounter];
			String[] docInfo = new String[docColumnCounter];
			String[] itemHeaders = new String[itemColumnCounter];
			int index = 0;
			
			//headers
			docHeaders[index++] = "c_id";//c id 
			docHeaders[index++] = "c_company_name";//Invice title
			docHeaders[index++] = "c_name";//company or customer name
			docHeaders[index++] = "c_address";// address
			docHeaders[index++] = "c_zip";// zip
			docHeaders[index++] = "c_city";//city
			docHeaders[index++] = "c_country";//c_country
			docHeaders[index++] = "c_country_iso";//c_country_iso
			docHeaders[index++] = "c_number_vat";
			docHeaders[index++] = "c_custom_number";
			docHeaders[index++] = "c_email";
			docHeaders[index++] = "c_phone";
			docHeaders[index++] = "c_remarks";
				
			docHeaders[index++] = "d_name";
			docHeaders[index++] = "d_address";
			docHeaders[index++] = "d_zip";
			docHeaders[index++] = "d_city";
			docHeaders[index++] = "d_country";
			docHeaders[index++] = "d_country_iso";
			docHeaders[index++] = "d_vat";
			docHeaders[index++] = "d_custorm_number";
			docHeaders[index++] = "d_remarks";
			
			docHeaders[index++] = "document_number";
			docHeaders[index++] = "document_type";
			docHeaders[index++] = "document_date(yyyy-MM-dd)";
			docHeaders[index++] = "shipping_date(yyyy-MM-dd)";
			docHeaders[index++] = "vat_regime";
			docHeaders[index++] = "shipping_name";
			docHeaders[index++] = "shipping_cost";
			docHeaders[index++] = "shipping_cost_taxable";
			docHeaders[index++] = "payment_method";
			docHeaders[index++] = "is_paid";
			
			docHeaders[index++] = "total_before_discount";
			docHeaders[index++] = "discount";
			docHeaders[index++] = "total_before_tax";
			docHeaders[index++] = "vat_rate";
			docHeaders[index++] = "total_vat";
			docHeaders[index++] = "total";
			docHeaders[index++] = "remarks";
			
			csvWriter.writeRecord(docHeaders);
						
			//document header info
			index = 0;
			docInfo[index++] = doc.getC_id();
			docInfo[index++] = doc.getcInvoiceTitle();
			docInfo[index++] = doc.getcName();
			docInfo[index++] = doc.getcAddress();
			docInfo[index++] = doc.getcZip();
			docInfo[index++] = doc.getcCity();
			docInfo[index++] = doc.getcCountry();
			docInfo[index++] = doc.getcCountryISO();
			docInfo[index++] = doc.getcVat();
			docInfo[index++] = doc.getcBnumber();
			docInfo[index++] = doc.getcEmail();
			docInfo[index++] = doc.getcPhone();
			docInfo[index++] = doc.getcRemark();
			
			docInfo[index++] = doc.getDeliveryAddress().getName();
			docInfo[index++] = doc.getDeliveryAddress().getAddress();
			docInfo[index++] = doc.getDeliveryAddress().getZip();
			docInfo[index++] = doc.getDeliveryAddress().getCity();
			docInfo[index++] = doc.getDeliveryAddress().getCountry();
			docInfo[index++] = doc.getDeliveryAddress().getCountryIso();
			docInfo[index++] = doc.getDeliveryAddress().getVat();
			docInfo[index++] = doc.getDeliveryAddress().getBusinessNumber();
			docInfo[index++] = doc.getDeliveryAddress().getRemark();
			
			docInfo[index++] = String.valueOf(doc.getDocumentNumber());
			docInfo[index++] = String.valueOf(doc.getDocumentType());

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Timestamp date1 = doc.getDocumentDate();
			// Missing dates become empty cells; others are written as year-month-day.
			docInfo[index++] = date1 == null ? "" : dateFormat.format(date1) ;
			Timestamp date2 = doc.getShippingDate();
			docInfo[index++] = date2 == null ? "" : dateFormat.format(date2) ;
			docInfo[index++] = String.valueOf(doc.getRegime());
			docInfo[index++] = doc.getShippingName();
			docInfo[index++] = String.valueOf(doc.getShippingCost());
			// Booleans are written as 1 or 0.
			docInfo[index++] = String.valueOf(doc.isShippingCostTaxable() ? 1 : 0);
			docInfo[index++] = doc.getPaymentMethod();
			docInfo[index++] = String.valueOf(doc.isPaid() ? 1 : 0);
			
			docInfo[index++] = String.valueOf(doc.getTotalBeforeDiscount());
			docInfo[index++] = String.valueOf(doc.getDiscount());
			docInfo[index++] = String.valueOf(doc.getTotalWithoutVat());
			docInfo[index++] = String.valueOf(doc.getVatRate());
			docInfo[index++] = String.valueOf(doc.getTotalVat());
			docInfo[index++] = String.valueOf(doc.getTotal());
			docInfo[index++] = doc.getMemo();
			
			csvWriter.writeRecord(docInfo); //write headers info

			//write document items
			index = 0;
			itemHeaders[index++] = "is_promotion_price";
			itemHeaders[index++] = "item_code";
			itemHeaders[index++] = "description";
			itemHeaders[index++] = "quantity";
			itemHeaders[index++] = "quantity_box";
			itemHeaders[index++] = "quantity_total";
			itemHeaders[index++] = "unit_price";
			itemHeaders[index++] = "item_discount";
			itemHeaders[index++] = "item_total"; // total price of the item!!
			csvWriter.writeRecord(itemHeaders); //write headers info
			
			// One row per document item, in list order, with the same nine fields as the item
			// header row.
			for(int i1 = 0; i1 < doc.getDocumentItems().size(); i1++){
				DocumentItem item = doc.getDocumentItems().get(i1);
				String[] itemInfo = new String[itemColumnCounter];
				index = 0;
				itemInfo[index++] = String.valueOf(item.getPromotionPrice() ? 1 : 0);
				itemInfo[index++] = item.getItemCode();
				itemInfo[index++] = item.getDescription();
				itemInfo[index++] = String.valueOf(item.getQuantity());
				itemInfo[index++] = String.valueOf(item.getQuantityBox());
				itemInfo[index++] = String.valueOf(item.getQuantityTotal());
				itemInfo[index++] = String.valueOf(item.getPrice());
				itemInfo[index++] = String.valueOf(item.getDiscount());
				itemInfo[index++] = String.valueOf(item.getTotal());
				csvWriter.writeRecord(itemInfo); //write item info
			}
			csvWriter.close();
		} catch (Exception e) {
			// Any exception while building or writing the file, such as from a null delivery
			// address, is printed and not rethrown, so callers get no failure signal.
			e.printStackTrace();
		}

	}
		
}
