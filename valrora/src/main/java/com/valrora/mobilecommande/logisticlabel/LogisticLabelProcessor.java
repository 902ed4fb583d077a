/*
 * Prints a shipping label for one order message with a JasperReports layout. printLabel returns
 * early when printing is turned off. Otherwise it builds a LogisticLabel with parse, checks that
 * the layout file exists under the working folder, and fills the report with the label, the
 * SysTools class and the company information as parameters. The printer setting decides whether
 * the result is shown in a viewer or sent to the saved printer, with as many copies as the times
 * value.
 */
package com.valrora.mobilecommande.logisticlabel;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.CompanyInformation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

final public class LogisticLabelProcessor {
	public static Logger log=Logger.getLogger(SysTools.class);
	
	public static void printLabel(JSONObject jsonRep) throws Exception{
		// The setting is compared with the localized no_print text, so the setting must hold that
		// same text, in any case, to turn label printing off.
		if(SysTools.getSetting("logistic_printer_name").equalsIgnoreCase(SysTools.getLang("no_print"))){
			log.info("Logistic Printer is set to NO_PRINT. -PRINT TASK END-");
			return;
		}
		// times must be an integer string; anything else throws NumberFormatException before the
		// label is built or the layout is checked.
		int copyPage=Integer.parseInt(jsonRep.getJSONObject("info").getString("times"));
		log.info("Print " + jsonRep.getJSONObject("info").getString("times"));
		
		LogisticLabel lbl=parse(jsonRep); 
	    String sourceFileName=SysTools.currentWorkingFolder+"/"+SysTools.getSetting("logistic_label_layout");
	    
		File layoutFile=new File(sourceFileName);
	    if(!layoutFile.exists()){
	      throw new Exception("Logistical label layout not exist : "+sourceFileName);
	    }
	    
	    log.info("Start to print with layout :" + sourceFileName);
	    
	
	    Map parameters = new HashMap();
	    parameters.put("label",lbl);
	    parameters.put("SysTools",SysTools.class);
	    parameters.put("company",SysTools.getRemoteApi().getCompanyInformation());
	    try{
	      if(SysTools.isPreviewPrinter("logistic_printer_name") ){
	        // Preview writes the filled report to a file and opens it in a viewer; the copy count
	        // is not used in this branch.
	        String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters);
	        JasperViewer.viewReport(printFile, false, false);
	      }else{
	        JasperPrint jp = JasperFillManager.fillReport(sourceFileName, parameters);
			String strLoad=SysTools.getSelectPrinterNameFromSaveSettings("logistic_printer_name");
			SysTools.print(jp, strLoad, copyPage,0);
	      }
	    }catch(JRException e){
	    	// A JRException from filling or viewing is only logged by its cause, so printLabel
	    	// returns normally, while a missing layout file throws to the caller.
	    	log.error(e.getCause());
	    } 
	    
	}

	private static LogisticLabel parse(JSONObject jsonLbl) throws JSONException {
		LogisticLabel lbl=new LogisticLabel();
		// Sender details come from the company information and recipient and order details from
		// the info object; any missing key makes getString throw JSONException.
		CompanyInformation comp=SysTools.getRemoteApi().getCompanyInformation();
		JSONObject info=jsonLbl.getJSONObject("info");
		
		lbl.setExpCompany(comp.getName());
		lbl.setExpAddress(comp.getAddress());
		lbl.setExpZip(comp.getZip());
		lbl.setExpCity(comp.getCity());
		lbl.setExpCountry(comp.getCountry());
		
		lbl.setExpShop(jsonLbl.getString("shop_id"));
		lbl.setExpTel(comp.getTel());
                lbl.setExpWeb(comp.getWeb());
                lbl.setExpMail(comp.getEmail());
		
		

		String companyName=info.getString("address_name");
		lbl.setOrderCompany(info.getString("client_invoice_title"));
		lbl.setDestCompany(companyName);
		lbl.setDestName(info.getString("client_name"));
		lbl.setDestAddress(info.getString("address"));
		lbl.setDestZip(info.getString("zip"));
		lbl.setDestCity(info.getString("city"));
		lbl.setDestCountry(info.getString("country_fullname"));
		lbl.setDestCountryISO(info.getString("country"));
		lbl.setDestTel(info.getString("phone"));
		
		lbl.setOrderNumber(info.getString("number"));
		lbl.setOrderRemark(info.getString("remark"));
		lbl.setTotalParcel(Integer.parseInt(info.getString("times")));
		lbl.setTransporterName(info.getString("shipping_name"));
		if(info.has("total_weight")){
			try{
				// If getDouble cannot read the value, weight is set to 0 instead of failing the
				// whole label.
				lbl.setWeight(info.getDouble("total_weight")/1000); //Convert gram to kg
			}catch (Exception e){
				lbl.setWeight(0);
			}
		}
		return lbl;
	}
}
