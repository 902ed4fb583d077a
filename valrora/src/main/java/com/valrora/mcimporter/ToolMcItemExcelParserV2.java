/*
 * Reads the first sheet of an Excel workbook into a buffered JSON array of positional lists, then
 * hands it to McImportAPI once the caller confirms. The array's first element is the list of
 * twenty field names, and each later element holds one data row's values in that same order, so a
 * consumer pairs names and values by index. importExcel checks the header row, skips rows with an
 * empty first cell, reports per-row problems through checkRow and the listener, and converts cells
 * with cellToString and cellToObject. The buffer stays in the shared singleton, so importExcel
 * must run before confirmImportation, which clears it afterwards.
 */
package com.valrora.mcimporter;

import com.valrora.mcimporter.api.McImportAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;

public class ToolMcItemExcelParserV2 {

    private Logger log = Logger.getLogger(getClass());
    /**
     * Lazily created by getInstance; all callers share this object, its listener and its buffer.
     */
    static ToolMcItemExcelParserV2 instance;

    /**
     * Holds the listener of the latest importExcel call, used by the row loop and checkRow.
     */
    ExcelParserListener excelParserListener;

    private ToolMcItemExcelParserV2() {

    }

    public static ToolMcItemExcelParserV2 getInstance() {
        if (instance == null) {
            instance = new ToolMcItemExcelParserV2();
        }
        return instance;
    }

    /**
     * Sends the buffered lists to McImportAPI for the shop: RECOVERY_IMPORT calls importItems, and
     * any other mode calls purchaseItems.
     */
    public void confirmImportation(int shopId, int import_mode) throws NotAllowImportException, ImportErrorException {

        // Once importExcel builds a buffer, it holds at least the field-name list, so this throws
        // only when no buffer has been built since the last confirmation.
        if (itemJsonArray == null || itemJsonArray.length() == 0) {
            throw new NotAllowImportException("Import Not Allow");
        }
        if (import_mode == RECOVERY_IMPORT) {
            McImportAPI.getInstance().importItems(itemJsonArray, shopId);
        } else {
            McImportAPI.getInstance().purchaseItems(itemJsonArray, shopId);
        }

        // Cleared only after a successful API call; if the call throws, the buffer survives for a
        // retry.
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
     * Element 0 is the field-name list, and each later element is one row's value list.
     */
    JSONArray itemJsonArray;

    public void importExcel(File excelFile, ExcelParserListener listener) throws InvalidFormatException, IOException, HeaderRowNotConformException {

        excelParserListener = listener;

        Workbook wb;
        try (InputStream in = new FileInputStream(excelFile)) {
            wb = WorkbookFactory.create(in);
        }
        // Only the first sheet is read.
        Sheet sheet = wb.getSheetAt(0);

        Row row = sheet.getRow(0);
        // A header mismatch throws before the buffer is replaced, leaving any earlier buffer
        // untouched.
        checkColumn(row);

        itemJsonArray = new JSONArray();
        int processedItemCounter = 0;

        // header
        ArrayList<String> columns = new ArrayList<>();
        // Field names in the order each row list is filled below. The sheet headers differ: column
        // 6, headed barcode, is named goods_sn; column 7, purchase price, is price_in; and column
        // 16, memo, is desc.
        columns.add("item_ref");//0
        columns.add("category");//1
        columns.add("unit_number");//2
        columns.add("name");//3
        columns.add("color");//4
        columns.add("size");//5
        columns.add("goods_sn");//6
        columns.add("price_in");//7
        columns.add("price_1");//(A) 8
        columns.add("price_2");//(B) 9
        columns.add("price_3");//(C) 10
        columns.add("price_4");//(D) 11
        columns.add("stock");//12
        columns.add("stock_piece");//13
        columns.add("remark_package");//14
        columns.add("remark_material");//15
        columns.add("desc");//16
        columns.add("brand");//17
        columns.add("year");//18
        columns.add("season");//19

        // org.json adds the list as a nested JSONArray at element 0, so the first data row lands
        // at element 1 and the array is never empty from here on.
        itemJsonArray.put(columns);

        // Starts one past the first stored row to pass over the header; getLastRowNum is
        // inclusive.
        for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
            System.out.println(i);
            row = sheet.getRow(i);

            try {
                // Missing rows and rows whose first cell is blank, a formula or empty text are
                // skipped without an event, since cellToString returns null for those.
                if (row == null || row.getCell(0) == null || cellToString(row.getCell(0)) == null || cellToString(row.getCell(0)).isEmpty()) {
                    continue;
                }
                // checkRow only reports; the row is converted and added regardless.
                checkRow(row);

            
                // Values are appended in column order, so each index matches both the sheet column
                // and the same entry of columns. A null is still appended, so later values keep
                // their index.
                ArrayList<Object> item = new ArrayList<>();

                try {
                    item.add(cellToString(row.getCell(0)));                        //0
                    // Category goes in as plain text; no id lookup happens here.
                    item.add(cellToString(row.getCell(1)));                        //1   

                    // Unit number keeps its native type, usually a Double from a numeric cell.
                    item.add(cellToObject(row.getCell(2)));                        //2
                    item.add(cellToString(row.getCell(3)));                        //3
                    item.add(cellToString(row.getCell(4)));                        //4
                    item.add(cellToString(row.getCell(5)));                        //5
                    item.add(cellToString(row.getCell(6)));                        //6

                    // A missing purchase price, or price B to D, defaults to 0.0, while price A at
                    // column 8 stays null when absent.
                    item.add(cellToObject(row.getCell(7)) == null ? 0.0d : cellToObject(row.getCell(7)));                        //7
                    item.add(cellToObject(row.getCell(8)));                        //(A)

                    item.add(cellToObject(row.getCell(9)) == null ? 0.0d : cellToObject(row.getCell(9)));                 //(B)
                    item.add(cellToObject(row.getCell(10)) == null ? 0.0d : cellToObject(row.getCell(10)));          //(C)
                    item.add(cellToObject(row.getCell(11)) == null ? 0.0d : cellToObject(row.getCell(11)));          //(D)

                    // Stock and piece stock stay null when absent, with no default.
                    item.add(cellToObject(row.getCell(12)));                        //12
                    
                    item.add(cellToObject(row.getCell(13)));                        //13
                    
                    item.add(cellToString(row.getCell(14)));              //14
                    
                    item.add(cellToString(row.getCell(15)));              //15
                    
                    item.add(cellToString(row.getCell(16)));              //16
                    
                    item.add(cellToString(row.getCell(17)));              //17
                    
                    item.add(cellToString(row.getCell(18)));              //18
                    
                     item.add(cellToString(row.getCell(19)));              //19

                    itemJsonArray.put(item);

                    processedItemCounter++;

                } catch (Exception e) {
                    // Any failure while building the list is only logged, with no listener event,
                    // and the row is neither added nor counted.
                    log.error(e.getMessage(), e);
                }
             }catch (Exception e) {
                // Catches failures outside the list building and reports them with i, the
                // zero-based sheet row index; for example, the fifth sheet line gives code 4.
                excelParserListener.event(EV_DATA_CONFLIT, i, e.getMessage());
            }
        }

        // Code and message both carry the count of rows added; for example, two rows give
        // event(EV_IMPORT_INFO, 2, "2").
        excelParserListener.event(EV_IMPORT_INFO, processedItemCounter, Integer.toString(processedItemCounter));

    }

    /**
     * Reports suspect fields of one data row as EV_DATA_CONFLIT events keyed by getRowNum,
     * continuing past each finding. The first exception, for example a text cell read as a number,
     * ends the remaining checks and is reported with its message.
     */
    private void checkRow(Row row) {

        // Item Code
       
        try{
            // importExcel already skips rows with an empty first cell, so this check does not fire
            // from there.
            if (row.getCell(0) == null || cellToString(row.getCell(0)).isEmpty()) {
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: item code!");
        }
        //unitNumber 2
        if (row.getCell(2) == null || row.getCell(2).getNumericCellValue() <= 0) {
            // Zero and negative unit numbers are both reported.
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: unit number!");
        }

        //color
        if (row.getCell(4) == null || row.getCell(4).getStringCellValue().isEmpty()) {
            // The color cell is read as text, so a numeric color cell throws, and the catch
            // reports it and skips the checks that follow.
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: color!");
        }

        // price A
        if (row.getCell(8) == null || row.getCell(8).getNumericCellValue() < 0) {
            // A zero price A passes; only negative values are reported.
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: price A!");
        }

        //stock
        if (row.getCell(12) == null || row.getCell(12).getNumericCellValue() < 0) {
            // A missing stock cell or a negative stock is reported; zero passes.
            excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), "ERROR: quantity!");
        }
        } catch (Exception e) {
                excelParserListener.event(EV_DATA_CONFLIT, row.getRowNum(), e.getLocalizedMessage());
                log.error(e.getMessage(), e);
                e.printStackTrace();
            }
       

    }

    /**
     * Renders a cell as text: strings lose line breaks, booleans become "1" or "0", and numbers
     * drop a trailing ".0". Formulas, blanks and other types give null.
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
            // Example: 1234567.0 prints as "1234567.0" and becomes "1234567", while 3.25 stays
            // "3.25".
            if (ret.endsWith(".0")) {
                ret = ret.substring(0, ret.length() - 2);
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Keeps native types where cellToString makes text, returning String, Boolean, Double, or the
     * cached result of a numeric or string formula.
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
            // A percentage-styled cell holds a fraction, so 0.25 displayed as 25% is returned as
            // 25.0.
            if (cell.getCellStyle().getDataFormatString().contains("%")) {
                return cell.getNumericCellValue() * 100;
            } else {
                return numeric(cell);
            }

        } else if (type == Cell.CELL_TYPE_FORMULA) {
            // Formula cells yield the result cached in the file, not a recalculated one; cached
            // boolean or error results fall through to null.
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

        // Line breaks are removed without a space, so text wrapped across two lines joins into one
        // word.
        return str.replace("\n", "").replace("\r", "");
    }

    private double numeric(Cell cell) {

        return Double.valueOf(cell.getNumericCellValue());
    }

    private boolean isNumeric(String str) {
        // For example, "-3" and "10.75" match, while "+3", ".75" and "2." do not.
        return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
    }

    /**
     * Requires the first twenty header cells to match these names, case-insensitively and in
     * order, and throws at the first mismatch with a message naming the expected header. For
     * example, a sheet whose column 6 reads goods_sn fails with "excel format error:barcode". A
     * missing or numeric header cell throws a runtime exception instead.
     */
    private void checkColumn(Row headerRow) throws HeaderRowNotConformException {

        int c = 0;

        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("item code")) {
            throw new HeaderRowNotConformException("excel format error: item code");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("category")) {
            throw new HeaderRowNotConformException("excel format error: category");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("unit number")) {
            throw new HeaderRowNotConformException("excel format error:unit number");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("name")) {
            throw new HeaderRowNotConformException("excel format error:name");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("color")) {
            throw new HeaderRowNotConformException("excel format error:color");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("size")) {
            throw new HeaderRowNotConformException("excel format error:size");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("barcode")) {
            throw new HeaderRowNotConformException("excel format error:barcode");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("purchase price")) {
            throw new HeaderRowNotConformException("excel format error:purchase price");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("price A")) {
            throw new HeaderRowNotConformException("excel format error:price A");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("price B")) {
            throw new HeaderRowNotConformException("excel format error:price B");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("price C")) {
            throw new HeaderRowNotConformException("excel format error:price C");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("price D")) {
            throw new HeaderRowNotConformException("excel format error:price D");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("quantity")) {
            throw new HeaderRowNotConformException("excel format error:quantity");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("quantity piece")) {
            throw new HeaderRowNotConformException("excel format error:quantity piece");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("package content")) {
            throw new HeaderRowNotConformException("excel format error:package content");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("material")) {
            throw new HeaderRowNotConformException("excel format error:material");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("memo")) {
            throw new HeaderRowNotConformException("excel format error:memo");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("brand")) {
            throw new HeaderRowNotConformException("excel format error:brand");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("year")) {
            throw new HeaderRowNotConformException("excel format error:year");
        }
        if (!headerRow.getCell(c++).getStringCellValue().equalsIgnoreCase("season")) {
            throw new HeaderRowNotConformException("excel format error:season");
        }

    }

}
