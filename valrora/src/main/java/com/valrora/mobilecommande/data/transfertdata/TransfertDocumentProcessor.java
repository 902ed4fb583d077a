/*
 * Builds TransfertDocument objects from JSON transfer data and prints them through JasperReports.
 * process reads a layout with nested customer and staff objects and a goods_info array, while
 * process_v1 reads a flat layout with from_shop, to_shop and goods. Both return null when a
 * required key is missing. printTransferDocument sorts the items as a setting chooses and
 * generates the QR image. It then fills the configured Jasper layout and either shows it in a
 * viewer or sends it to the saved printer.
 */
package com.valrora.mobilecommande.data.transfertdata;

import com.valrora.mobilecommande.SysTools;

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

/**
 * 创建TransfertDocument。
 * 
 * 
 */
public class TransfertDocumentProcessor {
	/**
	 * The logger is registered under TransfertDocument's class, so these entries appear under that
	 * category.
	 */
	public static Logger log = Logger.getLogger(TransfertDocument.class);


	/**
	 * 从Json对象创建调拨单。
	 * 
	 * @param transferData 待创建的调拨单
	 * @return 调拨单，Json格式有误时返回null。
	 */
	public final static TransfertDocument process(JSONObject transferData) {
		TransfertDocument document = new TransfertDocument();
		try {

			document.setDocumentId(transferData.getString("doc_id"));
			document.setFromShopName(transferData.getString("shop_name"));
			document.setToShopName(transferData.getJSONObject("customer").getString("name"));
			document.setCreatorName(transferData.getJSONObject("staff").getString("name"));
			document.setRemark(transferData.getString("remark"));
			document.setStatus(transferData.getInt("status"));
			document.setQrCodeValue(transferData.getString("transfer_code"));
			// ctime is in seconds and Date wants milliseconds, so 60 becomes 60000.
			document.setDate(new Date(transferData.getLong("ctime") * 1000));


			JSONArray jsonItems = transferData.getJSONArray("goods_info");
			for (int i = 0; i < jsonItems.length(); i++) {
				TransferItemBean item = new TransferItemBean();
				item.setSkuId(jsonItems.getJSONObject(i).getString("sku_id"));
				// num_per_pack becomes the unit quantity that getTotalQuantityPiece multiplies by
				// each item's quantity.
				item.setUnitQuantity(jsonItems.getJSONObject(i).getDouble("num_per_pack"));
				item.setQuantity(jsonItems.getJSONObject(i).getDouble("quantity"));
				item.setItemRef(jsonItems.getJSONObject(i).getString("item_ref"));
				item.setColor(jsonItems.getJSONObject(i).getString("color"));
				item.setRemarks(jsonItems.getJSONObject(i).getString("desc"));

				item.setBarcode(jsonItems.getJSONObject(i).getString("goods_sn"));
				item.setName(jsonItems.getJSONObject(i).getString("name"));
				item.setMaterial(jsonItems.getJSONObject(i).getString("remark_material"));
				item.setWarehousePosition(jsonItems.getJSONObject(i).getString("position_name"));

				// The category label 未分类 is stored as an empty string; any other label is kept as
				// given.
				if (jsonItems.getJSONObject(i).getString("category").equalsIgnoreCase("未分类")) {
					item.setCategory("");
				} else {
					item.setCategory(jsonItems.getJSONObject(i).getString("category"));
				}


				// color_name and size_name are optional; without color_name, colorNoSize stays
				// unset and sortByRefColorSize compares by color instead.
				if (jsonItems.getJSONObject(i).has("color_name")) {
					item.setColorNoSize(jsonItems.getJSONObject(i).getString("color_name"));

				}


				if (jsonItems.getJSONObject(i).has("size_name")) {

					item.setSize(jsonItems.getJSONObject(i).getString("size_name").trim());
				}

				// The image link is optional: a missing img is logged and the item is still added.
				try {
					item.setPicUrl(jsonItems.getJSONObject(i).getString("img"));
				} catch (Exception e1) {
					e1.printStackTrace();
					log.error(e1);
				}
				// Brand, year and season are read in that order; the first missing key leaves it
				// and the later ones unset and logs at info level, but the item is kept.
				try {
					item.setBrandCat(jsonItems.getJSONObject(i).getString("brand_name"));
					item.setYearCat(jsonItems.getJSONObject(i).getString("year_name"));
					item.setSeasonCat(jsonItems.getJSONObject(i).getString("season_name"));
				} catch (Exception e2) {
					log.info("Parse brand year season exception.");
				}

				document.addItem(item);
			}



		} catch (JSONException e) {
			// JSON格式有误时在此捕获并返回null
			e.printStackTrace();
			// A missing required key or a wrong type in the document or in any item discards the
			// whole document.
			return null;
		}
		return document;
	}

	/**
	 * 从Json对象创建调拨单。
	 * 
	 * @param transferData
	 * @return 调拨单，Json格式有误时返回null。
	 */
	public final static TransfertDocument process_v1(JSONObject transferData) {
		TransfertDocument document = new TransfertDocument();
		try {

			document.setDocumentId(transferData.getString("doc_id"));
			document.setFromShopName(transferData.getString("from_shop"));
			document.setToShopName(transferData.getString("to_shop"));
			// Only this layout sets totalQuantity; process leaves it at 0, and there the sums come
			// from getTotalQuantityUnit and getTotalQuantityPiece.
			document.setTotalQuantity(transferData.getDouble("total_quantity"));
			document.setCreatorName(transferData.getString("create_staff_name"));
			document.setRemark(transferData.getString("remark"));
			document.setStatus(transferData.getInt("status"));
			document.setQrCodeValue(transferData.getString("qr_code"));
			document.setDate(new Date(transferData.getLong("ctime") * 1000));


			JSONArray jsonItems = transferData.getJSONArray("goods");
			for (int i = 0; i < jsonItems.length(); i++) {
				TransferItemBean item = new TransferItemBean();
				item.setDocumentId(jsonItems.getJSONObject(i).getString("doc_id"));
				item.setGoodsId(jsonItems.getJSONObject(i).getString("goods_id"));
				item.setSkuId(jsonItems.getJSONObject(i).getString("sku_id"));
				item.setUnitQuantity(jsonItems.getJSONObject(i).getDouble("unit_number"));
				item.setQuantity(jsonItems.getJSONObject(i).getDouble("quantity"));
				item.setItemRef(jsonItems.getJSONObject(i).getString("item_ref"));
				item.setColor(jsonItems.getJSONObject(i).getString("color_name"));
				item.setRemarks(jsonItems.getJSONObject(i).getString("desc"));

				item.setName(jsonItems.getJSONObject(i).getString("name"));

				if (jsonItems.getJSONObject(i).getString("category").equalsIgnoreCase("未分类")) {
					item.setCategory("");
				} else {
					item.setCategory(jsonItems.getJSONObject(i).getString("category"));
				}
				document.addItem(item);
			}


		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return document;
	}

	/**
	 * 打印调拨单。
	 * 
	 * @param tDoc 待打印的调拨单。
	 */
	public final static void printTransferDocument(TransfertDocument tDoc) {
		// Setting values 1 to 6 choose the item order; 3, 5 and 6 all sort by warehouse position,
		// and 0 or any other number keeps the JSON order. A non-numeric setting throws
		// NumberFormatException out of this method.
		int sortBy = Integer.parseInt(SysTools.getSetting("items_warehouse_order_by", "0"));
		switch (sortBy) {
		case 1:
			tDoc.sortByBarcode();
			break;
		case 2:
			tDoc.sortByRefColorSize();
			break;
		case 3:
			tDoc.sortByWarehousePosition();
			break;
		case 4:
			tDoc.sortByName();
			break;
		case 5:
			tDoc.sortByWarehousePosition();
			break;
		case 6:
			tDoc.sortByWarehousePosition();
			break;
		}

		// The QR image has to exist before the parameters are built, because qrcode_img_path is
		// read from its absolute path.
		tDoc.setQrCodeFile();

		// This value is only logged; the fill calls below read transfer_document_layout again with
		// the default transfer.jasper and resolve it under currentWorkingFolder.
		String sourceFileName = SysTools.getSetting("transfer_document_layout", "/report/transfer.jasper");
		log.info("Start to print transfer document: " + tDoc.getDocumentId() + " with layout :" + sourceFileName);

		// Each TransferItemBean becomes one report row; both branches create a fresh data source
		// from the sorted list right before filling.
		JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(tDoc.getLstItems());

		Map parameters = new HashMap();

		try {
			// Besides the item rows, the layout receives the whole document, the company
			// information and the QR image path as named parameters.
			parameters.put("document", tDoc);
			parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
			parameters.put("qrcode_img_path", tDoc.getQrCodeFile().getAbsolutePath());

			// For a preview printer the report is filled to a file and opened in JasperViewer; the
			// two false flags mark the file as not XML and keep the application running when the
			// viewer closes.
			if (SysTools.isPreviewPrinter("transfer_printer_name")) {
				log.info("Print action is preview");
				// 是否播放提示音
				if (SysTools.getSetting("preparation_siren", "true").equalsIgnoreCase("true")) {
					SysTools.playSound();
				}
				String printFile = null;
				beanColDataSource = new JRBeanCollectionDataSource(tDoc.getLstItems());

				printFile = JasperFillManager.fillReportToFile(
						SysTools.currentWorkingFolder + "/"
								+ SysTools.getSetting("transfer_document_layout", "transfer.jasper"),
						parameters, beanColDataSource);
				JasperViewer.viewReport(printFile, false, false);
			} else {
				String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("transfer_printer_name");
				log.info("Report will print with printer: " + SysTools.currentWorkingFolder + "/" + strLoad);
				JasperPrint jp = null;
				// 是否播放提示音
				if (SysTools.getSetting("preparation_siren", "true").equalsIgnoreCase("true")) {
					SysTools.playSound();
				}
				beanColDataSource = new JRBeanCollectionDataSource(tDoc.getLstItems());

				jp = JasperFillManager.fillReport(
						SysTools.currentWorkingFolder + "/"
								+ SysTools.getSetting("transfer_document_layout", "transfer.jasper"),
						parameters, beanColDataSource);
				// Sends the filled report to the printer name saved under transfer_printer_name.
				SysTools.print(jp, strLoad, 8);
			}

		} catch (JRException e) {
			// Fill and viewer failures are only logged, so the caller gets no sign that nothing
			// was printed.
			log.error(e);
			e.printStackTrace();
		}
	}
}
