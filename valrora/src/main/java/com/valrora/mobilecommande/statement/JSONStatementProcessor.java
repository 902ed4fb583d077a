/*
 * Turns an account statement message into a StatementDocument and prints it with a JasperReports
 * layout: process calls parse, then print. parse builds one StatementLine per entry in
 * info.bill.list, checks the count against list_num, and copies the bill totals, the shop name,
 * the customer and the start and end days. print passes the lines as the report's rows and the
 * document under the statedoc parameter. It then previews or prints the report, as the
 * printer_name setting decides.
 */
package com.valrora.mobilecommande.statement;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.CustomerBean;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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

final public class JSONStatementProcessor {
	public static Logger log=Logger.getLogger(SysTools.class);
	
	public static void process(JSONObject jsonObj) throws Exception{
		StatementDocument statDoc=parse(jsonObj);
		print(statDoc);
	}
	
	/**
	 * @param statementDocument
	 */
	public static void print(StatementDocument statementDocument) throws Exception{
		log.info("Print " + statementDocument.toString());
		
		// Printing stops without error when printer_name matches the localized no_print text; the
		// document has already been logged at this point.
		if(SysTools.getSetting("printer_name").equalsIgnoreCase(SysTools.getLang("no_print"))){
			log.info("Printer is set to NO_PRINT. -PRINT TASK END-");
			return;
		}
		
	    String sourceFileName=SysTools.currentWorkingFolder+"/"+SysTools.getSetting("statement_document_layout");
	    
		File layoutFile=new File(sourceFileName);
	    if(!layoutFile.exists()){
	      throw new Exception("Statement layout not exist : "+sourceFileName);
	    } 
	    
	    log.info("Start to print with layout :" + sourceFileName);

		
	    // Each StatementLine becomes one report row, read through its getters by the bean data
	    // source.
	    JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(statementDocument.getLines());
	    Map parameters = new HashMap();
	    
	    parameters.put("statedoc",statementDocument);
	    parameters.put("SysTools",SysTools.class);
	    parameters.put("company",SysTools.getRemoteApi().getCompanyInformation());
	    if(SysTools.isPreviewPrinter("printer_name") ){
	        String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
	        JasperViewer.viewReport(printFile, false, false);
	      }else{
	        JasperPrint jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);
			String strLoad=SysTools.getSelectPrinterNameFromSaveSettings("printer_name");
			SysTools.print(jp,strLoad,0);
	      }
	}
	
	public static StatementDocument parse(JSONObject jsonObj) throws JSONException, ParseException{
		StatementDocument statDoc=new StatementDocument();
		
		CustomerBean customer=new CustomerBean();
		
		// The customer fields come from client_info's invoice keys, except city, which has no
		// invoice prefix.
		JSONObject jsonCust=jsonObj.getJSONObject("info").getJSONObject("client_info");
		customer.setName(jsonCust.getString("company_name"));
		customer.setAddress(jsonCust.getString("invoice_address"));
		customer.setCity(jsonCust.getString("city"));
		customer.setZip(jsonCust.getString("invoice_zip"));
		customer.setCountry(jsonCust.getString("invoice_country"));
		
		JSONArray jsonStats=jsonObj.getJSONObject("info").getJSONObject("bill").getJSONArray("list");
		JSONObject jsonObjectBill=jsonObj.getJSONObject("info").getJSONObject("bill");
		
		ArrayList<StatementLine> arrayStatements=new ArrayList<StatementLine>();
		for(int i=0;i<jsonStats.length();i++){
			StatementLine sl=new StatementLine();
			JSONObject jsonLine=jsonStats.getJSONObject(i);
			// A type of doc marks an order line, and pay marks a payment line that also carries
			// payment_name and remark; for any other type setType is not called, but the line is
			// still added.
			if(jsonLine.getString("type").equalsIgnoreCase("doc"))
				sl.setType(StatementLine.ORDER_LINE);
			else if(jsonLine.getString("type").equalsIgnoreCase("pay")){
				sl.setType(StatementLine.PAYMENT_LINE);
				sl.setMemo(jsonLine.getString("payment_name"));
				sl.setRemark(jsonLine.getString("remark"));
			}
			// ctime is taken as seconds, so "120" becomes two minutes after the epoch.
			Date cDate=new Date(Long.parseLong(jsonLine.getString("ctime"))*1000);
			sl.setDate(cDate);
			sl.setAmount(jsonLine.getDouble("price"));
			sl.setDocument(jsonLine.getString("id"));
			sl.setDebt(jsonLine.getDouble("debt"));
			
			arrayStatements.add(sl);
		}
		
		// Every entry is added to the list, so this check fails only when list_num disagrees with
		// the list's length; for example, 4 entries against a list_num of 5 throws.
		if(arrayStatements.size()!=jsonObjectBill.getInt("list_num")){
			throw new JSONException("At less one record in bill->list are not processed");
		}
		
		statDoc.setTitre(jsonObj.getJSONObject("info").getString("shop_name"));
		statDoc.setCustomer(customer);
		statDoc.setLastDebt(jsonObjectBill.getDouble("last_debt"));
		statDoc.setTotalDocument(jsonObjectBill.getDouble("doc_total"));
		statDoc.setCurrentDebt(jsonObjectBill.getDouble("this_debt"));
		statDoc.setTotalPay(jsonObjectBill.getDouble("pay_total"));
		statDoc.setLines(arrayStatements);
		
		// day must hold at least two yyyy-MM-dd strings, start date first; a date in any other
		// form throws ParseException.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		statDoc.setStartDate(dateFormat.parse(jsonObj.getJSONObject("info").getJSONArray("day").getString(0)));
		statDoc.setEndDate(dateFormat.parse(jsonObj.getJSONObject("info").getJSONArray("day").getString(1)));
		
		return statDoc;
	}
}
