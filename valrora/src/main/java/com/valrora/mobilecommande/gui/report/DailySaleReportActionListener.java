/*
 * On an action, fetches the day's item sale totals and payment totals from RemoteApi and copies
 * each JSON row into ItemSaleSum and PaymentSum beans on a DailySaleReport. It then fills a
 * JasperReports report from that object and shows it. The item rows become the report's bean data
 * source, and the whole report object is passed as the "report" parameter. A text summary of the
 * payments is also built. If a JSONException is thrown, it is printed and no report is shown.
 */
package com.valrora.mobilecommande.gui.report;

import com.valrora.mobilecommande.RemoteApi;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.DailySaleReport;
import com.valrora.mobilecommande.data.ItemSaleSum;
import com.valrora.mobilecommande.data.PaymentSum;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DailySaleReportActionListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent arg0) {
		
		DailySaleReport rp = new DailySaleReport();
		JSONObject sale = RemoteApi.getInstance().getDailyItemSaleSum();
		JSONObject payment = RemoteApi.getInstance().getDailyPaymentSum();
		String msg = "";
		// gestion des items
		try {
			// Items, payments and the report are all processed only when the sale list is present.
			// Numeric fields arrive as strings and are parsed, so a non-numeric value throws a
			// NumberFormatException, which this catch does not handle.
			if (sale.getJSONArray("list") != null) {

				JSONArray array = sale.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					ItemSaleSum itemSaleSum = new ItemSaleSum();
					itemSaleSum.setItemCode(array.getJSONObject(i).getString("item_ref"));
					itemSaleSum.setColor(array.getJSONObject(i).getString("color_name"));
					itemSaleSum.setQuantity(Double.parseDouble(array.getJSONObject(i).getString("quantity")));
					itemSaleSum.setUnitQuantity(Integer.parseInt(array.getJSONObject(i).getString("unit_number")));
					rp.addItemSaleSum(itemSaleSum);
				}

              // Gestions des reglements
				if (payment.getJSONArray("list") != null) {

					array = payment.getJSONArray("list");
					double total = 0;
					for (int i = 0; i < array.length(); i++) {
						PaymentSum ps = new PaymentSum();
						ps.setName(array.getJSONObject(i).getString("payment"));
						ps.setAmount(Double.parseDouble(array.getJSONObject(i).getString("sales")));
						ps.setVat(Double.parseDouble(array.getJSONObject(i).getString("vat")));
						rp.addPaymentSum(ps);
						// The total adds amount plus VAT over every payment row; for example,
						// sales 100 with vat 20 and sales 50 with vat 10 give 180.
						total += ps.getAmount() + ps.getVat();
						
						msg += ps.getName() + "    Total:" + ps.getAmount() + "€      Vat:" + ps.getVat() + "€    \n";
					}
					msg += "-------------------\n";
					// Only the grand total goes through SysTools.format; the values for each row
					// use the default double-to-string conversion.
					msg += "Total+Vat: " + SysTools.format(total) + " €";
				}
				
				this.showReport(rp);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void showReport(DailySaleReport rp) {
		// Lecture du rapport
		  JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(rp.getListItemSaleSums());
		  // On définit le chemin du fichier rapport 
		 String sourceFileName = SysTools.currentWorkingFolder   + "/report/daily_reload_report.jasper";
		   Map parameters = new HashMap();
	        
	        try {
	        	parameters.put("report", rp);
				// fillReportToFile writes the filled report to a file and returns its name, which
				// the viewer then opens. The two false arguments mean the file is not XML and that
				// closing the viewer does not exit the program.
				String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
				      JasperViewer.viewReport(printFile, false, false);
			} catch (JRException e) {
				e.printStackTrace();
			}
	}

}
