/*
 * Reads the first sheet of an Excel workbook into a buffered JSON array holding one item object
 * per data row, then hands that array to McImportAPI once the caller confirms. importExcel checks
 * the header row with checkColumn and skips rows whose first cell is empty. It reports per-row
 * problems through checkRow and the listener, and builds each JSONObject with cellToString and
 * cellToObject. The array stays in the shared singleton between calls, so importExcel must run
 * before confirmImportation, which clears it afterwards. Problems in data rows are reported as
 * events rather than thrown, while a header mismatch ends importExcel with an exception.
 */
package com.valrora.mcimporter;

import com.valrora.mcimporter.api.McImportAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolMcItemExcelParserV1 {

    private Logger log = Logger.getLogger(getClass());
    /**
     * Lazily created by getInstance, so every caller shares this one object and with it the
     * listener and the buffered items.
     */
    static ToolMcItemExcelParserV1 instance;

    /**
     * Holds the listener of the most recent importExcel call; the row loop and checkRow report
     * through it.
     */
    ExcelParserListener excelParserListener;

    private ToolMcItemExcelParserV1() {

    }

    public static ToolMcItemExcelParserV1 getInstance() {
        if (instance == null) {
            instance = new ToolMcItemExcelParserV1();
        }
        return instance;
    }

    /**
     * Sends the rows buffered by the last importExcel to McImportAPI for the given shop.
     * RECOVERY_IMPORT selects importItems, and any other mode, PURCHASE_IMPORT included, selects
     * purchaseItems.
     */
    public void confirmImportation(int shopId, int import_mode) throws NotAllowImportException, ImportErrorException {

        // The buffer is null or empty when importExcel has not built one since the last
        // confirmation, or when no row was added; in every such case this throws before the API is
        // called.
        if (itemJsonArray == null || itemJsonArray.length() == 0) {
            throw new NotAllowImportException("Import Not Allow");
        }
        if (import_mode == RECOVERY_IMPORT) {
            McImportAPI.getInstance().importItems(itemJsonArray, shopId);
        } else {
            McImportAPI.getInstance().purchaseItems(itemJsonArray, shopId);
        }

        // Cleared after the API call so the same rows are not sent twice; if the API call throws,
        // this line is skipped and the rows stay buffered for another attempt.
        itemJsonArray = null;

        return;

    }

    /**
     * Event type codes, passed as the first argument of ExcelParserListener.event.
     */
    public static int EV_DATA_CONFLIT = 5;
    public static int EV_IMPORT_ERROR = 6;
    public static int EV_IMPORT_INFO = 7;
    /**
     * Import modes compared in confirmImportation.
     */
    public static int RECOVERY_IMPORT = 1;
    public static int PURCHASE_IMPORT = 2;

    /**
     * Items built by the last importExcel, kept until confirmImportation sends and clears them.
     */
    JSONArray itemJsonArray;

    public void importExcel(File excelFile, ExcelParserListener listener) throws InvalidFormatException, IOException, HeaderRowNotConformException {

        excelParserListener = listener;

        Workbook wb;
        try (InputStream in = new FileInputStream(excelFile)) {
            wb = WorkbookFactory.create(in);
        }
        // Only the first sheet is read; later sheets are ignored.
        Sheet sheet = wb.getSheetAt(0);
        
        Row row = sheet.getRow(0);
        // A nonconforming header throws before the buffer is replaced below, so items from an
        // earlier import stay buffered.
        checkColumn(row);

        itemJsonArray = new JSONArray();
        int processedItemCounter = 0;

        // Starts one row past the first stored row to pass over the header; getLastRowNum is
        // inclusive.
        for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
        	System.out.println(i);
            row = sheet.getRow(i);
           
            try {
                // Rows that are missing, or whose first cell is blank, a formula or an empty
                // string, are skipped without any event, because cellToString returns null for
                // anything but string, boolean or numeric cells.
                if (row == null || row.getCell(0) == null || cellToString(row.getCell(0)) == null || cellToString(row.getCell(0)).isEmpty()) {
                    continue;
                }
                // checkRow only reports through the listener; the row is still converted and added
                // whatever it finds.
                checkRow(row);

                JSONObject item = new JSONObject();

                try {
                    // With org.json, putting a null value removes the key, so an absent or
                    // unsupported cell leaves that key out of the item.
                    item.put("item_ref", cellToString(row.getCell(0)));             //0
                    item.put("unit_number", cellToObject(row.getCell(1)));          //1
                    item.put("price_1", cellToObject(row.getCell(2)));              //2
                    item.put("color_name", cellToString(row.getCell(3)));           //3
                    item.put("quantity", cellToObject(row.getCell(4)));             //4
                    // The cast expects a text category. A numeric cell yields a Double, and the
                    // resulting ClassCastException passes the inner catch, so the outer catch
                    // reports the row and the row is not added.
                    item.put("cat_id",
                            McImportAPI.getInstance().getCategoryId((String) cellToObject(row.getCell(5))));           //5
                    item.put("cat_name", cellToString(row.getCell(5)));                //5

                    item.put("goods_sn", cellToString(row.getCell(6)));             //6
                    item.put("remark_package", cellToString(row.getCell(7)));               //7
                    item.put("remark_material", cellToString(row.getCell(8)));              //8
                    item.put("desc", cellToString(row.getCell(9)));                 //9
                    // Missing optional prices become 0.0 instead of an absent key; cellToObject
                    // runs twice per cell, once for the test and once for the value.
                    item.put("price_2", cellToObject(row.getCell(10)) == null ? 0.0d : cellToObject(row.getCell(10)));          //10
                    item.put("price_3", cellToObject(row.getCell(11)) == null ? 0.0d : cellToObject(row.getCell(11)));          //11
                    item.put("price_4", cellToObject(row.getCell(12)) == null ? 0.0d : cellToObject(row.getCell(12)));          //12
                    
                    item.put("price_in", cellToObject(row.getCell(13)) == null ? 0.0d : cellToObject(row.getCell(13)));          //13
                    item.put("name", cellToString(row.getCell(14)));              //14
                    
                    // Defaults to the integer 0, unlike the 0.0 used for the price columns.
                    item.put("quantity_one", cellToObject(row.getCell(15)) == null ? 0 : cellToObject(row.getCell(15)));        //15

                    itemJsonArray.put(item);

                    processedItemCounter++;

                } catch (JSONException e) {
                    // Only JSON failures land here; they are logged but not sent to the listener,
                    // and the row is not counted.
                    log.error(e.getMessage(), e);
                }

            }catch (Exception e) {
                // Reports with i, the zero-based sheet row index, so the third line of the sheet
                // arrives as code 2.
                excelParserListener.event(EV_DATA_CONFLIT, i, e.getMessage());
            }
        }

        // Code and message both carry the number of items added; for example, three items give
        // event(EV_IMPORT_INFO, 3, "3").
        excelParserListener.event(EV_IMPORT_INFO, processedItemCounter, Integer.toString(processedItemCounter));

    }

    /**
     * Reports each suspect field of one data row as an EV_DATA_CONFLIT event keyed by getRowNum,
     * without stopping at the first finding. An exception, such as reading a number from a text
     * cell, ends the remaining checks and is reported with its message.
     */
    private void checkRow(Row row) {

        // Item Code
         try{
        // importExcel has already skipped rows with an empty first cell, so this check does not
        // fire on that path.
        if (row.getCell(0) == null || cellToString(row.getCell(0)).isEmpty()) {
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: item_ref!");
        }

        // unit_number
        if (row.getCell(1) == null || row.getCell(1).getNumericCellValue() == 0) {
            // Only a unit_number of exactly zero is reported here; negative values pass.
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: unit_number!");
        }
        // price_1
        if (row.getCell(2) == null || row.getCell(2).getNumericCellValue() < 0) {
            // Zero is accepted; only negative prices are reported.
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: price!");
        }
        // color_name
        if (row.getCell(3) == null || row.getCell(3).getStringCellValue().isEmpty()) {
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: color_name!");
        }
        // quantity WH1 or warehouse
        if (row.getCell(4) == null) {
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: quantity warehouse is not set");
        }           
        
        // cat name
        if (row.getCell(5) == null || row.getCell(5).getStringCellValue().isEmpty()) {
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: Catagory!");
        }
        if (row.getCell(15) == null) {
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: quantity_one is not set");
        } 
        // Runs even after the null reports above, so a missing cell 4 or 15 throws here and the
        // catch adds a second event for the row. For example, quantity 5 with quantity_one 2 is
        // reported, but 5 with 0 is not.
        if(row.getCell(4).getNumericCellValue() >0 && row.getCell(15).getNumericCellValue() >0){
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: quantity and quantity_one is set both!");
        }
       
         }catch (Exception e) {
                excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), e.getLocalizedMessage());
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }

    }

    /**
     * Renders a cell as text: strings lose their line breaks, booleans become "1" or "0", and
     * numbers lose a trailing ".0". Every other cell type, including formulas and blanks, gives
     * null.
     */
    private String cellToString(Cell cell) {

        if (cell == null) {
            return null;
        }

        int type = cell.getCellType();
        if (type == Cell.CELL_TYPE_STRING) {
            return cleanString(cell.getStringCellValue());
        } else if (type == Cell.CELL_TYPE_BOOLEAN) {
            return cell.getBooleanCellValue() ? "1" : "0";
        } else if (type == Cell.CELL_TYPE_NUMERIC) {
            String ret = BigDecimal.valueOf(numeric(cell)).toPlainString(); // plain digits: a long code is no 5.9E12
            // Example: 42.0 prints as "42.0" and becomes "42", while 12.5 stays "12.5".
            if (ret.endsWith(".0")) {
                ret = ret.substring(0, ret.length() - 2);
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Like cellToString but keeps native types, returning String, Boolean or Double. Formula cells
     * give their cached numeric or string result, and any other cached type or cell type gives
     * null.
     */
    private Object cellToObject(Cell cell) {
        if (cell == null) {
            return null;
        }
        int type = cell.getCellType();
        if (type == Cell.CELL_TYPE_STRING) {
            return cleanString(cell.getStringCellValue());
        } else if (type == Cell.CELL_TYPE_BOOLEAN) {
            return cell.getBooleanCellValue();
        } else if (type == Cell.CELL_TYPE_NUMERIC) {
            // A cell styled as a percentage stores a fraction, so 0.25 shown as 25% is returned as
            // 25.0; percentage formula results are not scaled.
            if (cell.getCellStyle().getDataFormatString().contains("%")) {
                return cell.getNumericCellValue() * 100;
            } else {
                return numeric(cell);
            }

        } else if (type == Cell.CELL_TYPE_FORMULA) {
            switch (cell.getCachedFormulaResultType()) {
                case Cell.CELL_TYPE_NUMERIC:
                    return numeric(cell);
                case Cell.CELL_TYPE_STRING:
                    return cleanString(cell.getRichStringCellValue().toString());
            }

        }
        return null;
    }

    private String cleanString(String str) {

        // Removes line breaks without inserting a space, so "red" and "blue" on two lines become
        // "redblue".
        return str.replace("\n", "").replace("\r", "");
    }

    private double numeric(Cell cell) {

        return Double.valueOf(cell.getNumericCellValue());
    }

    private boolean isNumeric(String str) {
        // For example, "-12.5" and "7" match, while ".5", "1." and "1e3" do not.
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * Requires the first sixteen header cells to match the names below, case-insensitively and in
     * this order; c moves one column per test, and columns after the sixteenth are not examined. A
     * missing cell or a numeric header cell throws a runtime exception out of importExcel instead
     * of HeaderRowNotConformException.
     */
    private void checkColumn(Row headerRow) throws HeaderRowNotConformException {

        int c = 0;

        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("item_ref")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("unit_number")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("Price_1")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("color_name")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        
        // The sheet's Warehouse_1 column is stored under the key quantity, and purchase_price
        // further down is stored under price_in.
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("Warehouse_1")) {
            throw new HeaderRowNotConformException("excel format error");
        }

        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("cate")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("goods_sn")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("package")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("material")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("desc")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("Price_2")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("Price_3")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("Price_4")) {
            throw new HeaderRowNotConformException("excel format error");
        }

        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("purchase_price")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("name")) {
            throw new HeaderRowNotConformException("excel format error");
        }
        
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("quantity_one")) {
            throw new HeaderRowNotConformException("excel format error");
        }

    }

}
