/*
 * Writes order data into legacy Excel (.xls) workbooks with Apache POI. exportExcel writes one
 * Order to a file named after its document number inside the configured export folder. The sheet
 * holds a header row, a customer row, a localized item header, one row per item with a line-total
 * formula, and a totals row. exportExcelOrders fetches each listed order's details from RemoteApi
 * and writes one row per item, filling the order-level columns only on each order's first item
 * row. It then saves to a timestamped file under tmp and opens it with the desktop's default
 * application. Write failures are logged rather than thrown.
 */
package com.valrora.mobilecommande;

import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.Order;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderExporter
{
	static Logger	log	= Logger.getLogger(OrderExporter.class);

	/**
	 * Both paths are made canonical, which resolves ".." and links. The separator is appended so
	 * that a sibling such as /data/out2 does not pass for base /data/out. Example: base /data/out
	 * with docSn "../x" resolves to /data/x, which fails the prefix test.
	 */
	private static boolean isInsideFolder( File baseDir, File file ) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	public final static void exportExcel( Order order )
	{
		// An empty export path setting turns the export off, and no file is written.
		if (SysTools.getSetting("document_excel_path").equalsIgnoreCase("")) return;
		SysTools.getLang("print_doc_name_order");
		File baseDir = new File(SysTools.getSetting("document_excel_path"));
		File file = new File(baseDir, order.getDocSn() + ".xls");
		try
		{
			// Stops a document number that contains path parts from writing outside the export
			// folder.
			if (!isInsideFolder(baseDir, file))
			{
				log.error("Export file name outside of document folder: " + order.getDocSn());
				return;
			}
		} catch ( IOException e )
		{
			log.error(e);
			return;
		}

		/**
		 * Simply create table by using poi-xx.jar
		 */
		Workbook wb = new HSSFWorkbook();
		Sheet sheet1 = wb.createSheet(order.getDocSn());
		HSSFCellStyle currencyStyle = (HSSFCellStyle) wb.createCellStyle();

		CellStyle rowStyle = wb.createCellStyle();
		rowStyle.setFillBackgroundColor(IndexedColors.AQUA.getIndex());
		rowStyle.setFillPattern(CellStyle.BIG_SPOTS);

		HSSFDataFormat df = (HSSFDataFormat) wb.createDataFormat();
		currencyStyle.setDataFormat(df.getFormat("# ##0.00€"));

		int cIndex = 0;
		int rIndex = 0;

		// Layout by row index: 0 holds literal field keys, 1 the customer values, 2 the localized
		// item headers, and items start at index 3, which is Excel row 4.
		Row row = sheet1.createRow(rIndex++);
		Cell cell = row.createCell(cIndex++);
		cell.setCellValue("order_sn");

		cell = row.createCell(cIndex++);
		cell.setCellValue("date");

		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_dipo_id");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_company");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_name");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_add");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_zip");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_city");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_phone");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_country");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_mail");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_company_id");
		cell = row.createCell(cIndex++);
		cell.setCellValue("customer_order_remark");
		// ------------------------------------------------
		row = sheet1.createRow(rIndex++);
		cIndex = 0;

		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getDocSn());

		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.sdfLongDate.format(order.getCreationTime()));

		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getId());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getInvoiceTitle());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getName());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getAddress());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getZip());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getCity());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getPhone());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getCountry());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getEmail());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getCustomer().getVat());
		cell = row.createCell(cIndex++);
		cell.setCellValue(order.getRemark());

		// ------------------------------------------------
		row = sheet1.createRow(rIndex++);
		cIndex = 0;

		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("product_reference"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("barcode"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("feature"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("quantity"));
		// The quantity header lands at column index 3 (D), the price at 5 (F) and the total at 6
		// (G); the totals row reuses these indexes.
		int quantityCol = cell.getColumnIndex();

		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("unit"));

		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("price"));
		int priceCol = cell.getColumnIndex();
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("total"));

		String formuleTotal = "";
		double totalQuantityPiece = 0;
		for (ItemBean item : order.getItemsArrayList())
		{
			row = sheet1.createRow(rIndex++);
			cIndex = 0;
			cell = row.createCell(cIndex++);
			cell.setCellValue(item.getItem_ref());
			cell = row.createCell(cIndex++);
			cell.setCellValue(item.getBarcode());
			cell = row.createCell(cIndex++);
			cell.setCellValue(item.getColor());
			cell = row.createCell(cIndex++);
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			// Quantity and pack size must parse as integers and price as a double. A parse failure
			// is not caught here, so it leaves exportExcel before any file is written.
			cell.setCellValue(Integer.parseInt(item.getQuantity()));

			cell = row.createCell(cIndex++);
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			cell.setCellValue(Integer.parseInt(item.getQuantity_per_pack()));

			cell = row.createCell(cIndex++);
			cell.setCellType(Cell.CELL_TYPE_NUMERIC);
			cell.setCellValue(Double.parseDouble(item.getPrice()));

			// createRow has already incremented rIndex, so rIndex equals this row's 1-based Excel
			// number. Example: the first item sits at index 3, rIndex is now 4, and the formula is
			// D4*E4*F4, meaning quantity × quantity per pack × price.
			formuleTotal = "D".concat(Integer.toString(rIndex)).concat("*").concat("E".concat(Integer.toString(rIndex)).concat("*").concat("F".concat(Integer.toString(rIndex))));

			cell = row.createCell(cIndex++);
			cell.setCellType(Cell.CELL_TYPE_FORMULA);
			cell.setCellFormula(formuleTotal);
			totalQuantityPiece += Double.parseDouble(item.getQuantity()) * Double.parseDouble(item.getQuantity_per_pack());
		}

		// Before the totals row is created, rIndex is the Excel number of the last item row.
		// Example: with two items at indexes 3 and 4, rIndex is 5, giving SUM(G4:G5).
		String fromula = "SUM(G4:G" + rIndex + ")";
		row = sheet1.createRow(rIndex++);
		cell = row.createCell(priceCol + 1);
		cell.setCellType(Cell.CELL_TYPE_FORMULA);
		cell.setCellFormula(fromula);

		// createRow just incremented rIndex to 6 in that example, so subtracting 1 keeps the same
		// last row: SUM(D4:D5).
		fromula = "SUM(D4:D" + (rIndex - 1) + ")";
		cell = row.createCell(quantityCol);
		cell.setCellType(Cell.CELL_TYPE_FORMULA);
		cell.setCellFormula(fromula);

		// The label sits in column C, just left of the quantity sum.
		cell = row.createCell(quantityCol - 1);
		cell.setCellValue("TOTAL:");

		// Write the output to a file
		try
		{
			// Any failure here is only printed and logged, and the caller is not informed.
			FileOutputStream out = new FileOutputStream(file);
			wb.write(out);
			out.flush();
			out.close();
		} catch ( IOException e )
		{
			e.printStackTrace();
			log.error(e);
		} catch ( Exception e )
		{
			e.printStackTrace();
			log.error(e);
		}
	}

	
	/**
	 * JSON read errors, from the list or from a detail response, propagate as JSONException and
	 * abort the export before any file is written.
	 */
	public final static void exportExcelOrders( JSONArray orders ) throws JSONException
	{
		JSONObject currentOrder = null;
		// The file goes under the working folder's tmp directory, and a millisecond timestamp
		// keeps successive exports apart. If that directory is absent, the stream below fails and
		// the error is only logged.
		File file = new File(SysTools.currentWorkingFolder + "/tmp/orders_"+System.currentTimeMillis() + ".xls");

		/**
		 * Simply create table by using poi-xx.jar
		 */
		Workbook wb = new HSSFWorkbook();
		Sheet sheet1 = wb.createSheet("orders");
		HSSFCellStyle currencyStyle = (HSSFCellStyle) wb.createCellStyle();

		CellStyle rowStyle = wb.createCellStyle();
		rowStyle.setFillBackgroundColor(IndexedColors.AQUA.getIndex());
		rowStyle.setFillPattern(CellStyle.BIG_SPOTS);

		HSSFDataFormat df = (HSSFDataFormat) wb.createDataFormat();
		currencyStyle.setDataFormat(df.getFormat("# ##0.00€"));

		int cIndex = 0;
		int rIndex = 0;

		Row row = sheet1.createRow(rIndex++);
		Cell cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("doc_sn"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("amount"));

		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("vat"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("remarks"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("date"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("customer"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("city"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("zip"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("country"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("address"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("payment"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("item_number"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("color"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("category"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("quantity"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("price"));
		cell = row.createCell(cIndex++);
		cell.setCellValue(SysTools.getLang("pack_quantity"));
		String savedDocumentNumber = "";
		// iterate the orders
		for (int i = 0; i < orders.length(); i++)
		{
			currentOrder = orders.getJSONObject(i);
			System.out.println("order sn:" + currentOrder.getString("doc_sn"));
			// Each listed entry only needs "doc_sn" and "id"; the full order, with its items,
			// customer and payments, is fetched remotely one call per order from the response's
			// "result" object.
			currentOrder = RemoteApi.getInstance().getOrderDetail(currentOrder.getString("id")).getJSONObject("result");

			// The row created here stays empty because the item loop creates its own rows, leaving
			// a blank line before each order, including right after the header.
			row = sheet1.createRow(rIndex++);
			JSONArray items = currentOrder.getJSONArray("goods_info");
			// Reset for each order so that its first item row carries the order-level columns.
			savedDocumentNumber = "";
			for (int itemIndex = 0; itemIndex < items.length(); itemIndex++)
			{
				row = sheet1.createRow(rIndex++);
				cIndex = 0;
				cell = row.createCell(cIndex++);
				cell.setCellValue(currentOrder.getString("doc_sn"));
				// From an order's second item onward, the document number cell is cleared and ten
				// blank cells follow. Both branches leave cIndex at 11, so item_ref always lands
				// under the item_number header.
				if (savedDocumentNumber.equalsIgnoreCase(currentOrder.getString("doc_sn")))
				{
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
					cell = row.createCell(cIndex++);
					cell.setCellValue("");
				} else
				{
					cell = row.createCell(cIndex++);
					cell.setCellValue(currentOrder.getDouble("total_price"));
					cell.setCellStyle(currencyStyle);
					
					cell = row.createCell(cIndex++);
					cell.setCellValue(currentOrder.getDouble("total_vat"));
					cell.setCellStyle(currencyStyle);
					
					cell = row.createCell(cIndex++);
					cell.setCellValue(currentOrder.getString("remark"));
					cell = row.createCell(cIndex++);
					// ctime is in seconds and is multiplied by 1000 to give the milliseconds Date
					// expects.
					cell.setCellValue(SysTools.sdfLongDate.format(new Date(currentOrder.getLong("ctime") * 1000)));
					cell = row.createCell(cIndex++);
					cell.setCellValue(currentOrder.getJSONObject("customer").getString("name"));
					cell = row.createCell(cIndex++);
					cell.setCellValue(currentOrder.getJSONObject("customer").getString("city"));
					cell = row.createCell(cIndex++);
					cell.setCellValue(currentOrder.getJSONObject("customer").getString("zip"));
					cell = row.createCell(cIndex++);
					cell.setCellValue(currentOrder.getJSONObject("customer").getString("country"));
					cell = row.createCell(cIndex++);
					cell.setCellValue(currentOrder.getJSONObject("customer").getString("address"));
					cell = row.createCell(cIndex++);
					// Uses the first entry of payment_list when there is one, otherwise falls back
					// to the order's pay_name.
					if(currentOrder.getJSONArray("payment_list").length()>0)
						cell.setCellValue(currentOrder.getJSONArray("payment_list").getJSONObject(0).getString("payment_name"));
					else
						cell.setCellValue(currentOrder.getString("pay_name"));
					
					// Styles only the first row of each order, which carries the order-level
					// columns.
					row.setRowStyle(rowStyle);
				}
				savedDocumentNumber = currentOrder.getString("doc_sn");
				cell = row.createCell(cIndex++);
				cell.setCellValue(items.getJSONObject(itemIndex).getString("item_ref"));
				cell = row.createCell(cIndex++);
				cell.setCellValue(items.getJSONObject(itemIndex).getString("color"));
				cell = row.createCell(cIndex++);
				cell.setCellValue(items.getJSONObject(itemIndex).getString("category"));
				cell = row.createCell(cIndex++);
				cell.setCellValue(items.getJSONObject(itemIndex).getInt("quantity"));
				cell = row.createCell(cIndex++);
				cell.setCellValue(items.getJSONObject(itemIndex).getDouble("price"));
				cell.setCellStyle(currencyStyle);
				
				cell = row.createCell(cIndex++);
				// num_per_pack is read and written as a string, not as a number.
				cell.setCellValue(items.getJSONObject(itemIndex).getString("num_per_pack"));
			}
		}
		// Indexes 4, 5 and 9 are the date, customer and address columns.
		sheet1.autoSizeColumn(4);
		sheet1.autoSizeColumn(5);
		sheet1.autoSizeColumn(9);
		
		// Write the output to a file
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			wb.write(out);
			out.flush();
			out.close();
			// Opens the file with the system's default handler for .xls. Platforms without Desktop
			// support throw here, and the error is caught and logged below.
			Desktop.getDesktop().open(file);
		} catch ( IOException e )
		{
			e.printStackTrace();
			log.error(e);
		} catch ( Exception e )
		{
			e.printStackTrace();
			log.error(e);
		}
	}
	

}
