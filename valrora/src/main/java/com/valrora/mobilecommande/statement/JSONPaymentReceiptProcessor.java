/*
 * Turns a payment receipt message into a PaymentReceipt and prints it with a JasperReports layout.
 * process runs parse and then print. parse reads the customer, the documents the payment covers,
 * the payment methods and the totals from the info object. print uses the documents as the
 * report's rows and passes the receipt, the SysTools class and the company information as
 * parameters. Nothing is kept between calls; each step works only on the message and on settings
 * read through SysTools.
 */
package com.valrora.mobilecommande.statement;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.CustomerBean;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class JSONPaymentReceiptProcessor {
	public static Logger log=Logger.getLogger(SysTools.class);
	
	/**
	 * Parsing runs to completion before printing, so a malformed message throws before any printer
	 * setting is read.
	 */
	public static void process(JSONObject jsonObj) throws Exception{
		PaymentReceipt paymentReceipt=parse(jsonObj);
		print(paymentReceipt);
	}
	
	/**
	 * @param payReceipt
	 */
	public static void print(PaymentReceipt payReceipt) throws Exception{
		log.info("Print Payment Receipt" + payReceipt.toString());
		
		// Printing stops without error when printer_name matches the localized no_print text; the
		// receipt has already been logged at this point.
		if(SysTools.getSetting("printer_name").equalsIgnoreCase(SysTools.getLang("no_print"))){
			log.info("Printer is set to NO_PRINT. -PRINT TASK END-");
			return;
		}
		
	    String sourceFileName=SysTools.currentWorkingFolder+"/"+SysTools.getSetting("payment_receipt_layout");
	    
		File layoutFile=new File(sourceFileName);
	    if(!layoutFile.exists()){
	      throw new Exception("PaymentReceipt layout not exist : "+sourceFileName);
	    } 
	    
	    log.info("Start to print with layout :" + sourceFileName);

		
	    // Each PaymentLine becomes one report row, and the bean data source reads its values
	    // through the getters.
	    JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(payReceipt.getLstDocuments());
	    Map parameters = new HashMap();
	    
	    parameters.put("payReceipt",payReceipt);
	    parameters.put("SysTools",SysTools.class);
	    parameters.put("company",SysTools.getRemoteApi().getCompanyInformation());
	    // Preview fills the report to a file and opens a viewer; otherwise the filled report goes
	    // to the printer saved under printer_name.
	    if(SysTools.isPreviewPrinter("printer_name") ){
	        String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
	        JasperViewer.viewReport(printFile, false, false);
	      }else{
	        JasperPrint jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);
			String strLoad=SysTools.getSelectPrinterNameFromSaveSettings("printer_name");
			SysTools.print(jp,strLoad,0);
	      }
	}
	
	public static PaymentReceipt parse(JSONObject jsonObj) throws JSONException, ParseException{
		PaymentReceipt payReceipt=new PaymentReceipt();
		
		CustomerBean customer=new CustomerBean();
		
		// The customer, pay_more_doc, pos_payment and staff keys are required; if any is missing,
		// JSONException is thrown and nothing is printed.
		JSONObject jsonCust=jsonObj.getJSONObject("info").getJSONObject("customer");
		customer.setName(jsonCust.getString("name"));
		customer.setAddress(jsonCust.getString("address"));
		customer.setCity(jsonCust.getString("city"));
		customer.setZip(jsonCust.getString("zip"));
		customer.setCountry(jsonCust.getString("country"));
		
		JSONArray jsonDocumentConcerns=jsonObj.getJSONObject("info").getJSONArray("pay_more_doc");
		JSONArray jsonPayments=jsonObj.getJSONObject("info").getJSONArray("pos_payment");
		
		ArrayList<PaymentLine> arrayDocumentConcerns=new ArrayList<PaymentLine>();
			
		for(int i=0;i<jsonDocumentConcerns.length();i++){
			PaymentLine pl=new PaymentLine();
			JSONObject jsonLine=jsonDocumentConcerns.getJSONObject(i);
			pl.setIdDocument(jsonLine.getString("id"));
			// ctime is taken as seconds and multiplied by 1000 for Date, so "60" gives one minute
			// after the epoch.
			Date cDate=new Date(Long.parseLong(jsonLine.getString("ctime"))*1000);
			pl.setDateDocument(cDate);
			// Amounts arrive as strings, and one that is not a number throws
			// NumberFormatException, which parse does not catch for these lines.
			pl.setTotalDocument(Double.parseDouble(jsonLine.getString("total_price")));
			pl.setVat(Double.parseDouble(jsonLine.getString("vat")));
			pl.setTotalPay(Double.parseDouble(jsonLine.getString("paid_price")));
			arrayDocumentConcerns.add(pl);
		}
		
		String paymentResume="";
		for(int i=0;i<jsonPayments.length();i++){
			JSONObject pJsonObject=jsonPayments.getJSONObject(i);
			// Each payment adds its name, a tab, its price and a newline, so a payment named Cash
			// with a price of 20.00 adds "Cash\t20.00\n"; with no payments the summary stays
			// empty.
			paymentResume+=pJsonObject.getString("payment_name")+"\t"+pJsonObject.getString("price")+"\n";
		}
		payReceipt.setPaymentResume(paymentResume);
		payReceipt.setCustomer(customer);
		payReceipt.setLstDocuments(arrayDocumentConcerns);
		payReceipt.setOperatorCode(jsonObj.getJSONObject("info").getJSONObject("staff").getString("name"));
		
		
		JSONObject info=jsonObj.getJSONObject("info");
		//Paid price 
		try{
			payReceipt.setPaidPrice(Double.parseDouble(info.getString("paid_price")));
		}catch (Exception e) {
			payReceipt.setPaidPrice(-0.0);
		}
		// Unpaid 
		try{
			payReceipt.setUnpaidPrice(Double.parseDouble(info.getString("unpaid_price")));
		}catch (Exception e) {
			payReceipt.setUnpaidPrice(-0.0);
		}
		// Last debt
		try{
			payReceipt.setLastDebt(Double.parseDouble(info.getString("last_debt")));
		}catch (Exception e) {
			payReceipt.setLastDebt(-0.0);
		}
		// Total debt 
		try{
			payReceipt.setTotalDebt(Double.parseDouble(info.getString("total_debt")));
		}catch (Exception e) {
			payReceipt.setTotalDebt(-0.0);
		}
		
		// Remarks
		try{
			payReceipt.setRemark(info.getString("remark"));
		}catch (Exception e) {
			payReceipt.setRemark("");
		}
		return payReceipt;
	}
}
