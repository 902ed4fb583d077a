/*
 * Turns a type 11 message into a stock-count report and either previews it or sends it to a
 * printer. process reads the type the same way the barcode handler does, then reads the "info"
 * object. When "inventory_order_type" is "preview", it builds an InventoryDocument from "sku_list"
 * with only names, categories, colors and previous quantities. Otherwise it builds the full
 * document from "goods_info", including totals, staff and per-item counts. print fills a
 * JasperReports layout with the document and its item list.
 */
package com.valrora.mobilecommande.documenthandler;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.InventoryDocument;
import com.valrora.mobilecommande.data.InventoryItem;
import com.valrora.mobilecommande.handlerchain.ParentHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryHandler implements ParentHandler<JSONObject> {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public int process(JSONObject message) {

		int type = 0;
		// Same type lookup as the barcode handler: a top-level "type" string first, otherwise
		// "info.print_type". If neither is present, type stays 0 and the message is rejected.
		if(message.has("type")) {
			try {
				type = Integer.parseInt(message.getString("type"));
			} catch (NumberFormatException num) {
				log.error(num);
				return NOT_HANDLED;
			} catch (JSONException e) {
				log.error(e);
				return NOT_HANDLED;
			}
		} else {
			try {
				if(message.getJSONObject("info").has("print_type")) {
					type = Integer.parseInt(message.getJSONObject("info").getString("print_type"));
				}
			} catch (JSONException e) {
				log.error("ERROR", e);
				return NOT_HANDLED;
			}
		}

		// type 11 for inventory
		if(type != 11){ // This is for inventory
			return NOT_HANDLED;
		}
		boolean isPreview = false;
		try{
			message = message.getJSONObject("info");
			InventoryDocument doc = new InventoryDocument();
			// A missing or unreadable "inventory_order_type" leaves judge empty, which selects the
			// full-document branch.
			String judge = "";
			try{
				judge = message.getString("inventory_order_type");
			}catch(Exception ex){
			}
			
			if("preview".compareTo(judge) == 0){
				isPreview = true;
				doc.setShopName(message.getString("shop_name"));
				// "ctime" holds seconds, while Date expects milliseconds: "60" becomes 60000 ms
				// after the epoch.
				doc.setCreationDate(new Date(Long.parseLong(message.getString("ctime")) * 1000));

				JSONArray jsonItems = message.getJSONArray("sku_list");

				// The SKU total is the number of entries in the list, not the sum of their
				// quantities.
				doc.setTotalSKU(jsonItems.length());

				ArrayList<InventoryItem> listItems = new ArrayList<InventoryItem>();
				for (int i = 0; i < jsonItems.length(); i++) 
				{
					InventoryItem item = new InventoryItem();
					item.setName(jsonItems.getJSONObject(i).getString("name"));
					item.setItem_ref(jsonItems.getJSONObject(i).getString("item_ref"));
					
					// The same fixed category name is blanked here as in the barcode handler.
					if(jsonItems.getJSONObject(i).getString("category_name").equalsIgnoreCase("未分类")){
						item.setCategory("");
					}else{
						item.setCategory(jsonItems.getJSONObject(i).getString("category_name"));
					}
					
					item.setColor(jsonItems.getJSONObject(i).getString("color_name"));
					if (jsonItems.getJSONObject(i).has("color_name"))
					{
						item.setColorNoSize(jsonItems.getJSONObject(i).getString("color_name"));
					}
					// Text that is not a number throws NumberFormatException. The outer catch
					// turns that into an error pop-up and NOT_HANDLED, and nothing is printed.
					item.setPreviousQuantity(Double.parseDouble(jsonItems.getJSONObject(i).getString("original_num")));
					listItems.add(item);
				}
				doc.setLstItems(listItems);
			}else{
				// The full branch needs every key read with getString. Any missing key aborts the
				// document through the outer catch.
				doc.setDocumentNumber(message.getString("doc_sn"));
				doc.setShopName(message.getString("shop_name"));
				doc.setOperatorName(message.getJSONObject("staff").getString("name"));
				doc.setRemark(message.getString("remark"));
				doc.setCreationDate(new Date(Long.parseLong(message.getString("ctime")) * 1000));
				// Totals go through SysTools.parseDouble, while per-item quantities below use
				// Double.parseDouble.
				doc.setTotalQuantityOfInventoryGain(SysTools.parseDouble(message.getString("total_quantity_of_inventory_gain")));
				doc.setTotalQuantityOfInventoryLoss(SysTools.parseDouble(message.getString("total_quantity_of_inventory_loss")));
				doc.setTotalValueOfInventoryGain(SysTools.parseDouble(message.getString("total_value_of_inventory_gain")));
				doc.setTotalValueOfInventoryLoss(SysTools.parseDouble(message.getString("total_value_of_inventory_loss")));

				JSONArray jsonItems = message.getJSONArray("goods_info");

				doc.setTotalSKU(jsonItems.length());

				ArrayList<InventoryItem> listItems = new ArrayList<InventoryItem>();
				for (int i = 0; i < jsonItems.length(); i++) 
				{
					InventoryItem item = new InventoryItem();
					item.setSku_id(jsonItems.getJSONObject(i).getString("sku_id"));
					item.setItem_ref(jsonItems.getJSONObject(i).getString("item_ref"));
					
					if(jsonItems.getJSONObject(i).getString("category").equalsIgnoreCase("未分类")){
						item.setCategory("");
					}else{
						item.setCategory(jsonItems.getJSONObject(i).getString("category"));
					}
					
					item.setColor(jsonItems.getJSONObject(i).getString("color"));
					if (jsonItems.getJSONObject(i).has("color_name"))
					{
						item.setColorNoSize(jsonItems.getJSONObject(i).getString("color_name"));
					}
					// The picture is the one per-item field whose failure is only logged, so an
					// item without "img" is still printed.
					try
					{
						item.setPicUrl(jsonItems.getJSONObject(i).getString("img"));
					}
					catch(Exception e)
					{
						e.printStackTrace();
						log.error(e);
					}
					
					item.setQuantity_per_pack(jsonItems.getJSONObject(i).getString("unit_number"));
					// "old_unit_number" is read twice: as a JSON double for the default pack
					// quantity, and parsed from its string for the previous unit quantity.
					item.setDefaultPackQuantity(jsonItems.getJSONObject(i).getDouble("old_unit_number"));
					item.setBarcode(jsonItems.getJSONObject(i).getString("goods_sn"));
					item.setRatioPackage(jsonItems.getJSONObject(i).getString("remark_package"));	
					if (jsonItems.getJSONObject(i).has("desc")){
						item.setRemarks(jsonItems.getJSONObject(i).getString("desc"));	
					}
					if (jsonItems.getJSONObject(i).has("remark_material")){
						item.setComposition(jsonItems.getJSONObject(i).getString("remark_material"));
					}
					
					item.setSize(jsonItems.getJSONObject(i).getString("size_name").trim());
					item.setBrandCat(jsonItems.getJSONObject(i).getString("brand_name"));
					item.setYearCat(jsonItems.getJSONObject(i).getString("year_name"));
					item.setSeasonCat(jsonItems.getJSONObject(i).getString("season_name"));
					
					item.setPreviousQuantity(Double.parseDouble(jsonItems.getJSONObject(i).getString("original_num")));
					item.setPreviousUnitQuantity(Double.parseDouble(jsonItems.getJSONObject(i).getString("old_unit_number")));
					item.setInventoryQuantity(Double.parseDouble(jsonItems.getJSONObject(i).getString("inventory_num")));
					listItems.add(item);
				}
				doc.setLstItems(listItems);
			}
			// A failure inside print that is not a JRException reaches the catch below and is
			// reported as NOT_HANDLED.
			print(doc, isPreview);

			return HANDLED;
		} catch (Exception e) {
			log.error("ERROR", e);
			SysTools.showInfo("Print Inventory Error", "Print inventory exception: " + e.getMessage());
			return NOT_HANDLED;
		}
	}

	private void print(InventoryDocument inventoryDocument, boolean isPreviewInventory) {
		String sourceFileName = "";
		
		// Both cases read the same "inventory_layout" setting, so once it is set, preview and full
		// documents use that one layout. Only the default file name differs.
		if(isPreviewInventory){
			sourceFileName = SysTools.currentWorkingFolder + "/report/" + SysTools.getSetting("inventory_layout", "inventory_preview.jasper");
		}else{
			sourceFileName = SysTools.currentWorkingFolder + "/report/" + SysTools.getSetting("inventory_layout", "inventory.jasper");
		}	

		JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(inventoryDocument.getLstItems());
		// The layout reaches the whole document under "inventory" and the company details under
		// "company"; the item rows come from the bean data source.
		Map parameters = new HashMap();
		parameters.put("inventory", inventoryDocument);
		parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());

		try {
			log.info("Start to print purchase document " + inventoryDocument.getDocumentNumber() + " with layout :" + sourceFileName);

			// Whether the printer setting is a preview decides between an on-screen viewer and a
			// real printer.
			if (SysTools.isPreviewPrinter("printer_name"))
			{
				log.info("Print action is preview");
				// Report will print with JasperReport Preview
				String printFile = null;

				// A fresh data source is built just before filling, because a fill iterates the
				// bean collection once from the start.
				beanColDataSource = new JRBeanCollectionDataSource(inventoryDocument.getLstItems()); 
				printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
				// The filled report is shown from its file; the two false flags mean the file is
				// not XML and closing the viewer does not exit the program.
				JasperViewer.viewReport(printFile, false, false);
			}
			else
			{
				// Report will print with real printer
				String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("printer_name");
				log.info("Report will print with printer: " + strLoad);
				
				JasperPrint jp = null;
				beanColDataSource = new JRBeanCollectionDataSource(inventoryDocument.getLstItems());
				jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);
				// The report is filled in memory and passed to SysTools.print together with the
				// printer name taken from the "printer_name" setting.
				SysTools.print(jp, strLoad,1);

			}
		} catch (JRException e) {
			log.error(e);
			e.printStackTrace();
		}
	}
}
