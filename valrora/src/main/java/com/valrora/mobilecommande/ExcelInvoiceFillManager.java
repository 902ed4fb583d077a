/*
 * Builds .xls invoices by filling a spreadsheet template whose cells hold placeholders such as
 * %CUST_NAME. The constructor scans the template's first sheet once and records each placeholder's
 * row and column in variableMap. fillExcelInvoice then reloads the template and fills header,
 * customer and total placeholders at those recorded positions. It clones the item template row
 * once per order line, deletes the template row and writes the result into the invoice folder. The
 * recorded positions come from the unmodified template, so every single-cell fill must happen
 * before rows are inserted or removed; copyRow and getCopyFormula carry styles, merged regions and
 * shifted formula references into each cloned row.
 */
package com.valrora.mobilecommande;

import com.valrora.mobilecommande.data.CompanyInformation;
import com.valrora.mobilecommande.data.InvoiceVariableBean;
import com.valrora.mobilecommande.data.Order;
import com.valrora.simpleinvoice.InvoiceOperator;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFEvaluationWorkbook;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.FormulaParser;
import org.apache.poi.ss.formula.FormulaParsingWorkbook;
import org.apache.poi.ss.formula.FormulaRenderer;
import org.apache.poi.ss.formula.FormulaRenderingWorkbook;
import org.apache.poi.ss.formula.ptg.AreaPtgBase;
import org.apache.poi.ss.formula.ptg.Ptg;
import org.apache.poi.ss.formula.ptg.RefPtgBase;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFEvaluationWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Excel填充方式创建发票
 * Excel Fill方法
 * 
 */
public class ExcelInvoiceFillManager {
	/**
	 * The template path is read from the settings when the instance is built, and both the
	 * analysis and every fill open this same file, so a changed setting only takes effect in a new
	 * instance.
	 */
	File template = new File(SysTools.getSetting("invoice_template"));
	Logger log = Logger.getLogger(this.getClass());
	/**
	 * Holds the invoice number read from the settings at the start of each fill; it forms both the
	 * document number and the start of the file name.
	 */
	int lastInvoiceNumber;
	
	public ExcelInvoiceFillManager(){
		// Populates variableMap before any fill; if the template cannot be read, an error dialog
		// is shown and the map stays as it was.
		analyseExcelTemplate();
	}
	
	/**创建并填充发票
	 * 
	 * @param order Order实例
	 * @param openInvoiceForEdition 创建后立即打开发票进行修改
	 * @return 文件
	 */
	public File fillExcelInvoice(Order order, boolean openInvoiceForEdition){
		log.info("Start fill new invoice with order " + order.getDocSn() + ", " +
				order.getItemsArrayList().size() + " items");
		
		// Returns null without touching the template when the number lock is not obtained; once
		// inside the try, the finally block releases the lock on every exit.
		if (!SysTools.getLastNumberLock()) 	return null;
		
		//取得最后发票号
		lastInvoiceNumber = Integer.parseInt(SysTools.getSetting("last_invoice_number"));
		
		try{
			//从模版创建发票
			FileInputStream input_document = new FileInputStream(template);
			//访问Excel中的第一个sheet
			HSSFWorkbook workbook = new HSSFWorkbook (input_document);
			// A fresh workbook is loaded from the template for every invoice, so the template file
			// itself is never changed and the positions in variableMap still match this sheet.
			HSSFSheet sheet = workbook.getSheetAt(0);
			CompanyInformation c = SysTools.getRemoteApi().getCompanyInformation();

			//填充抬头
			fill(sheet, "%B_NAME", c.getName(), false);
			fill(sheet, "%B_ADDRESS", c.getAddress(), false);
			fill(sheet, "%B_ZIP", c.getZip(), false);
			fill(sheet, "%B_CITY", c.getCity(), false);
			fill(sheet, "%B_COUNTRY", c.getCountry(), false);
			fill(sheet, "%B_EMAIL", c.getEmail(), false);
			fill(sheet, "%B_TEL", c.getTel(), false);
			fill(sheet, "%B_FAX", c.getFax(), false);
			fill(sheet, "%B_VAT", c.getVatNumber(), false);
			fill(sheet, "%B_BUSINESS_NUM", c.getBusinessNumber(), false);
			fill(sheet, "%B_MANAGER_NAME", c.getManagerName(), false);

			//填充客户信息
			fill(sheet, "%CUST_NAME", order.getCustomer().getName(), false);
			fill(sheet, "%CUST_ADDRESS", order.getCustomer().getAddress(), false);
			fill(sheet, "%CUST_ZIP", order.getCustomer().getZip(), false);
			fill(sheet, "%CUST_CITY", order.getCustomer().getCity(), false);
			fill(sheet, "%CUST_COUNTRY", order.getCustomer().getCountry(), false);
			fill(sheet, "%CUST_VAT", order.getCustomer().getVat(), false);
			fill(sheet, "%CUST_PHONE", order.getCustomer().getPhone(), false);
			fill(sheet, "%CUST_MAIL", order.getCustomer().getEmail(), false);
			
			//填充统计结果
			fill(sheet, "%DOC_NUM", SysTools.getSetting("invoice_prefix") + Integer.toString(lastInvoiceNumber) + SysTools.getSetting("invoice_suffix"), false);
			// Numeric fills parse the value with Double.parseDouble and overwrite the whole cell,
			// so a non-numeric total raises an exception that the general catch below handles.
			fill(sheet, "%DOC_TOTAL", order.getTotal_price(), true);
			fill(sheet, "%DOC_SUM_Q", order.getTotal_quantity(), true);
			
			fill(sheet, "%REMARK", order.getRemark(), false);
			
			fill(sheet, "%WITH_VAT", Integer.toString(order.getIs_vat()), true);
			
			// Only an is_vat value of 1 writes the order's VAT total; any other value writes zero.
			if(order.getIs_vat()==1){
				fill(sheet, "%DOC_TOTAL_VAT", order.getTotal_vat(), true);
			}else{
				fill(sheet, "%DOC_TOTAL_VAT", "0.00", true);
			}
			
			// Formats the creation time as day-month-year, with two-digit day and month and a
			// four-digit year separated by dashes.
			DateFormat f = new SimpleDateFormat("dd-MM-yyyy");
			fill(sheet, "%DOC_DATE", f.format(order.getCreationTime()), false);

			//find the zone for items
			InvoiceVariableBean itemModel = variableMap.get("%ITEM_PRICE");
			// The row holding %ITEM_PRICE is taken as the item template row; if the template lacks
			// that placeholder, itemModel is null and the resulting exception reaches the general
			// catch.
			int itemModelRow = itemModel.getRow();
			
			//clear the item zone marker
			fill(sheet, "%DETAIL_ZONE", "", false);
			
			//填充明细行
			
			//lookup the columns
			int itemRefCell = getVarCell("%ITEM_REF");
			int ItemBOXQCell = getVarCell("%ITEM_BOX_Q");
			int ItemQCell = getVarCell("%ITEM_QUANTITY");
			int itemPriceCell = getVarCell("%ITEM_PRICE");
			int itemColorCell = getVarCell("%ITEM_COLOR");
			getVarCell("%SUBTOTAL");
			
			// Each item i is cloned into row itemModelRow+i+1, and copyRow pushes any existing
			// rows, such as totals below the template, down by one each time so they stay below
			// the items.
			for (int i = 0; i < order.getItemsArrayList().size(); i++) {
				//先复制模板行
				copyRow(workbook, sheet, itemModelRow, itemModelRow+i+1);
				// Column indexes come from the template's placeholder cells; copyRow creates a
				// cell for every column of the template row, so these cells exist on the clone.
				sheet.getRow(itemModelRow+i+1).getCell(itemRefCell).setCellValue(order.getItemsArrayList().get(i).getItem_ref());
				sheet.getRow(itemModelRow+i+1).getCell(itemColorCell).setCellValue(order.getItemsArrayList().get(i).getColor());
				// Quantities and price are held as text on the item and parsed to numbers here, so
				// a non-numeric value aborts the invoice through the general catch.
				sheet.getRow(itemModelRow+i+1).getCell(ItemBOXQCell).setCellValue(Double.parseDouble(order.getItemsArrayList().get(i).getQuantity_per_pack()));
				sheet.getRow(itemModelRow+i+1).getCell(ItemQCell).setCellValue(Double.parseDouble(order.getItemsArrayList().get(i).getQuantity()));
				sheet.getRow(itemModelRow+i+1).getCell(itemPriceCell).setCellValue(Double.parseDouble(order.getItemsArrayList().get(i).getPrice()));
			}
			//最后，删除模版行
			removeRow(sheet, itemModelRow);
			
			//save file
			File createdInvoiceFile = invoiceFile(SysTools.getSetting("invoice_folder"),
		    		lastInvoiceNumber + 
		    		"_" + 
		    		order.getCustomer().getName() +
		    		"_" + 
		    		order.getCustomer().getZip() +
		    		".xls");
			createdInvoiceFile.getParentFile().mkdirs(); // the invoice folder is made at the first invoice
			FileOutputStream out =
				    new FileOutputStream(createdInvoiceFile);

			workbook.write(out);
			out.close();
			input_document.close();
			// Runs only after the workbook has been written, so an exception earlier leaves the
			// invoice number unchanged.
			InvoiceOperator.getInstance().nextNewLastInvoiceNumber(1);
			
			SysTools.releaseLastNumberLock();
			
			//open invoice if specfied
			if (openInvoiceForEdition){
				try {
					// Opens the file in the platform's editor; if that fails for any reason, the
					// invoice folder is opened instead.
					Desktop.getDesktop().edit(createdInvoiceFile);
				} catch(Exception e){
					try {
						Desktop.getDesktop().open(new File(SysTools.getSetting("invoice_folder") + "/"));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			return createdInvoiceFile;
		} catch (FileNotFoundException e) {
			// A missing template is only logged here; control falls through to the return null
			// after the finally block.
			log.error("", e);
		} catch (IOException e) {//end of read file error
			log.error("", e);
			return null;
		} catch (Exception e){//internal exception error while generate invoice
			log.error("Fill invoice ERROR", e);
			// After an unexpected error the template is analysed again, re-recording the
			// placeholder positions in variableMap before the next attempt.
			analyseExcelTemplate();
			JOptionPane.showMessageDialog(null, SysTools.getLang("err_fill_invoice"));
			return null;
		}finally{
			SysTools.releaseLastNumberLock();
		}
		
		return null;
	}
	
	/**发票文件，必须位于发票目录中
	 * 
	 * @param folder 发票目录
	 * @param fileName 文件名
	 * @return 文件
	 */
	private File invoiceFile(String folder, String fileName) throws IOException {
		// Both paths are made canonical, so the file's parent must resolve to exactly the folder.
		// A name such as "12_a/b_75000.xls" resolves into a subfolder and is rejected with an
		// IOException, which fillExcelInvoice handles like a read or write error.
		File base = new File(folder + "/").getCanonicalFile();
		File file = new File(folder + "/" + fileName);
		File parent = file.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(base)) {
			throw new IOException("Invalid invoice file name: " + fileName);
		}
		return file;
	}
	
	/**得到占位符列
	 * 
	 * @param key 占位符
	 * @return 列
	 */
	public int getVarCell(String key){
		InvoiceVariableBean var = variableMap.get(key);
		// Returns -1 when the template has no such placeholder, so callers always get an int even
		// for absent placeholders.
		if (var == null)	return -1;
		else				return var.getCell();
	}
	
	/**填入数据
	 * 
	 * @param sheet Excel Sheet
	 * @param variable 占位符
	 * @param value 数值
	 * @param isNumber 是否数字
	 */
	private void fill (HSSFSheet sheet, String variable, String value, boolean isNumber){
		// Unknown placeholders are only logged, which lets a template omit fields; known ones are
		// located by the row and column recorded during analysis.
		InvoiceVariableBean var = variableMap.get(variable);
		if (var!=null){
			if (isNumber){
				sheet.getRow(var.getRow()).getCell(var.getCell()).setCellValue(Double.parseDouble(value));
			}
			else{
				HSSFCell cell = sheet.getRow(var.getRow()).getCell(var.getCell());
				// Only the placeholder text is replaced, e.g. "Tel: %B_TEL" filled with "0102"
				// becomes "Tel: 0102".
				cell.setCellValue(cell.getStringCellValue().replace(variable, value));
			}
		}else{
			log.info(variable + " not found");
		}
	}

	//holding all variable in a file, key:%_xx, value: infomartion of the variable.
	Map <String, InvoiceVariableBean> variableMap = new HashMap<String, InvoiceVariableBean>();
	/**
	 * when read a Excel model of invoice, set the variable map key:%_xx, value: location object
	 */
	private void analyseExcelTemplate(){
		// Reads the template's first sheet and registers every string cell containing both '%' and
		// '_' as holding placeholders; other cell types are ignored.
		try{
			//打开模板
			FileInputStream input_document = new FileInputStream(template);
			//读入模版
			HSSFWorkbook workbook = new HSSFWorkbook (input_document);
			//取得第一个工作表
			HSSFSheet sheet = workbook.getSheetAt(0);
			//取得大小
			Iterator<Row> rowIterator = sheet.iterator();

			while (rowIterator.hasNext()) {
				HSSFRow row = (HSSFRow) rowIterator.next();
				// For each row, iterate through all the columns
				Iterator<Cell> cellIterator = row.cellIterator();

				while (cellIterator.hasNext()) {
					HSSFCell cell = (HSSFCell) cellIterator.next();
					if (cell == null) {
						continue;
					}
					switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_STRING:
						if (cell.getStringCellValue().contains("%") && cell.getStringCellValue().contains("_")){
							// Splitting on '%' drops any text before the first placeholder, and
							// each later piece, trimmed, becomes a key, so "%CUST_ZIP %CUST_CITY"
							// yields %CUST_ZIP and %CUST_CITY at the same cell. Trimming removes
							// only whitespace, so other text after a placeholder becomes part of
							// its key.
							String [] vars = cell.getStringCellValue().split("\\%");
							for (int i = 1; i < vars.length; i ++){
								log.info("Analyse Invoice Template: found variable %" + vars[i]);
								// When a placeholder appears in more than one cell, only the
								// position of the last cell scanned is kept, because put replaces
								// the earlier entry.
								variableMap.put("%" + vars[i].trim(), new InvoiceVariableBean(cell.getStringCellValue(), row.getRowNum(), cell.getColumnIndex()));
							}
						}
						break;
					}
				}
			}
			
		} catch (FileNotFoundException e){
			// Errors are shown in a dialog and logged rather than thrown, so construction
			// completes even without a readable template.
			JOptionPane.showMessageDialog(null, SysTools.getLang("err_invoice_template_not_found") + SysTools.getSetting("invoice_template"));
			log.error("Invoice template not found.");
			log.error(e);
		} catch (IOException e){
			JOptionPane.showMessageDialog(null, SysTools.getLang("err_read_invoice_template"));
			log.error("Can't read invoice template");
			log.error(e);
		}
	}
	
	
	/**删除行
	 * 
	 * @param sheet Sheet
	 * @param rowIndex 行
	 */
	public void removeRow(HSSFSheet sheet, int rowIndex) {
	    // For a row inside the sheet, the rows below are shifted up by one over it; the last row
	    // has nothing below to shift, so it is removed directly. An index below zero or past the
	    // last row changes nothing.
	    int lastRowNum = sheet.getLastRowNum();
	    if (rowIndex >= 0 && rowIndex < lastRowNum) {
	        sheet.shiftRows(rowIndex + 1, lastRowNum, -1);
	    }
	    if (rowIndex == lastRowNum) {
	        HSSFRow removingRow = sheet.getRow(rowIndex);
	        if (removingRow != null) {
	            sheet.removeRow(removingRow);
	        }
	    }
	}

	/**Helper of copy formula
	 * 
	 * @param workbook 工作表
	 * @param sheet Sheet
	 * @param oldCell 旧单元格
	 * @param newCell 新单元格
	 * @return String
	 */
	public String getCopyFormula (Workbook workbook, Sheet sheet, Cell oldCell, Cell newCell){
	    // Re-parses the source cell's formula and shifts each relative row or column reference by
	    // the distance between the two cells, leaving absolute parts alone. E.g. a reference to
	    // row 9 in a cell at row 10, copied to row 12, becomes 12 - (10 - 9) = 11.
	    String oldFormula = oldCell.getCellFormula();
	    String newFormula = new String();

	    if (oldFormula != null) {
	        FormulaParsingWorkbook parsingWorkbook = null;
	        FormulaRenderingWorkbook renderingWorkbook = null;

	        // Parsing and rendering need a format-specific view of the workbook, so HSSF and XSSF
	        // workbooks each get their own evaluation workbook.
	        if(workbook instanceof HSSFWorkbook) {
	            parsingWorkbook = HSSFEvaluationWorkbook.create((HSSFWorkbook)workbook);
	            renderingWorkbook = HSSFEvaluationWorkbook.create((HSSFWorkbook)workbook);
	        } else if( workbook instanceof XSSFWorkbook) {
	            parsingWorkbook = XSSFEvaluationWorkbook.create((XSSFWorkbook)workbook);
	            renderingWorkbook = XSSFEvaluationWorkbook.create((XSSFWorkbook)workbook);
	        }
	        // The sheet index tells the parser which sheet unqualified references belong to.
	        Ptg[] ptgs = FormulaParser.parse(oldFormula, parsingWorkbook, 0, workbook.getSheetIndex(sheet));

	        for (Ptg ptg : ptgs) {
	            if (ptg instanceof RefPtgBase) { // base class for cell references
	                RefPtgBase ref = (RefPtgBase)ptg;
	                if (ref.isRowRelative()) {
	                    ref.setRow((short) (newCell.getRowIndex() - (oldCell.getRowIndex() - ref.getRow())));
	                }
	                if (ref.isColRelative()) {
	                    ref.setColumn((short) (newCell.getColumnIndex() - (oldCell.getColumnIndex() - ref.getColumn())));
	                }
	            }
	            // Ranges adjust each of their four ends independently, so in $A1:B1 column A stays
	            // fixed while both rows and the last column move.
	            if (ptg instanceof AreaPtgBase) { // base class for range references
	                AreaPtgBase ref = (AreaPtgBase)ptg;
	                if (ref.isFirstRowRelative()) {
	                	ref.setFirstRow((short) (newCell.getRowIndex() - (oldCell.getRowIndex() - ref.getFirstRow())));
	                }
	                if (ref.isLastRowRelative()) {
	                	ref.setLastRow((short) (newCell.getRowIndex() - (oldCell.getRowIndex() - ref.getLastRow())));
	                }
	                if (ref.isFirstColRelative()) {
	                	ref.setFirstColumn((short) (newCell.getColumnIndex() - (oldCell.getColumnIndex() - ref.getFirstColumn())));
	                }
	                if (ref.isLastColRelative()) {
	                	ref.setLastColumn((short) (newCell.getColumnIndex() - (oldCell.getColumnIndex() - ref.getLastColumn())));
	                }
	            }
	        }
	        newFormula = FormulaRenderer.toFormulaString(renderingWorkbook, ptgs);
	    }
	    return newFormula;
	}

	
	/**复制行
	 * 
	 * @param workbook HSSFWorkbook
	 * @param worksheet Worksheet
	 * @param sourceRowNum 要复制的行
	 * @param destinationRowNum 目标行
	 */
	private void copyRow(HSSFWorkbook workbook, HSSFSheet worksheet, int sourceRowNum,
			int destinationRowNum) {
		// Get the source / new row
		HSSFRow newRow = worksheet.getRow(destinationRowNum);
		// If the destination row already exists, every row from it to the end is pushed down one
		// so nothing is overwritten; the destination is then created empty.
		HSSFRow sourceRow = worksheet.getRow(sourceRowNum);

		// If the row exist in destination, push down all rows by 1 else create
		// a new row
		if (newRow != null) {
			worksheet.shiftRows(destinationRowNum, worksheet.getLastRowNum(), 1);
		}
		newRow = worksheet.createRow(destinationRowNum);

		// Loop through source columns to add to new row
		for (int i = 0; i < sourceRow.getLastCellNum(); i++) {
			// Grab a copy of the old/new cell
			HSSFCell oldCell = sourceRow.getCell(i);
			// A cell is created for each source column, even where the source cell is null, so the
			// clone has a cell at every index below the source's last cell number.
			HSSFCell newCell = newRow.createCell(i);

			// If the old cell is null jump to next cell
			if (oldCell == null) {
				newCell = null;
				continue;
			}

			// Copy style from old cell and apply to new cell
			newCell.setCellStyle(oldCell.getCellStyle());

			// If there is a cell comment, copy
			if (oldCell.getCellComment() != null) {
				newCell.setCellComment(oldCell.getCellComment());
			}

			// If there is a cell hyperlink, copy
			if (oldCell.getHyperlink() != null) {
				newCell.setHyperlink(oldCell.getHyperlink());
			}

			// Set the cell data type
			newCell.setCellType(oldCell.getCellType());

			// Set the cell data value
			switch (oldCell.getCellType()) {
			case HSSFCell.CELL_TYPE_BLANK:
				newCell.setCellValue(oldCell.getStringCellValue());
				break;
			case HSSFCell.CELL_TYPE_BOOLEAN:
				newCell.setCellValue(oldCell.getBooleanCellValue());
				break;
			case HSSFCell.CELL_TYPE_ERROR:
				newCell.setCellErrorValue(oldCell.getErrorCellValue());
				break;
			case HSSFCell.CELL_TYPE_FORMULA:
				// The formula is first copied as written, then replaced by the version whose
				// relative references are moved by the offset between the two cells.
				newCell.setCellFormula(oldCell.getCellFormula());
				// set the formula again, with its relative references moved to the new cell
				newCell.setCellFormula(getCopyFormula(workbook, worksheet, oldCell, newCell));
				break;
			case HSSFCell.CELL_TYPE_NUMERIC:
				newCell.setCellValue(oldCell.getNumericCellValue());
				break;
			case HSSFCell.CELL_TYPE_STRING:
				// Copies the rich text value so per-character formatting in the template survives.
				newCell.setCellValue(oldCell.getRichStringCellValue());
				break;
			default:
				{
					log.info("---Excel Invoice Fill Manager copyRow: default again---");
				}
			}
		}

		// If there are any merged regions in the source row, copy to new row
		for (int i = 0; i < worksheet.getNumMergedRegions(); i++) {
			// Merged regions that start on the source row are reproduced from the new row with the
			// same columns and height; regions that merely cover the source row without starting
			// on it are not copied.
			CellRangeAddress cellRangeAddress = worksheet.getMergedRegion(i);
			if (cellRangeAddress.getFirstRow() == sourceRow.getRowNum()) {
				CellRangeAddress newCellRangeAddress = new CellRangeAddress(
						newRow.getRowNum(),
						(newRow.getRowNum() + (cellRangeAddress.getLastRow() - cellRangeAddress
								.getFirstRow())),
						cellRangeAddress.getFirstColumn(),
						cellRangeAddress.getLastColumn());
				worksheet.addMergedRegion(newCellRangeAddress);
			}
		}
	}
}
