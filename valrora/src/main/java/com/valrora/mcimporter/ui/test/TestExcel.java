/*
 * Runs one spreadsheet import from the command line. It parses a fixed local workbook through the
 * shared parser singleton, printing each event's row and message, then confirms the parsed data as
 * a purchase import. Any checked exception from either step is printed and ends the run.
 */
package com.valrora.mcimporter.ui.test;

import com.valrora.mcimporter.ExcelParserListener;
import com.valrora.mcimporter.HeaderRowNotConformException;
import com.valrora.mcimporter.ImportErrorException;
import com.valrora.mcimporter.NotAllowImportException;
import com.valrora.mcimporter.ToolMcItemExcelParserV1;
import com.valrora.mcimporter.api.McImportAPI;

import java.io.File;
import java.io.IOException;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

public class TestExcel {

	public static void main(String[] args) {
		

		// The returned instance is discarded; the call only runs whatever setup getInstance
		// performs before the parser is used.
		McImportAPI.getInstance();
		
		try {
			ToolMcItemExcelParserV1.getInstance().importExcel(new File("/Users/tester/desktop/1.0 mc import test data.xls"), new ExcelParserListener() {
			
				@Override
				public void event(int event, int row, String message) {
					System.out.println(row + " :: " + message);
				}
			});
			
			// Reached only if importExcel returned without throwing.
			ToolMcItemExcelParserV1.getInstance().confirmImportation(1, ToolMcItemExcelParserV1.PURCHASE_IMPORT);
			
		} catch (InvalidFormatException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (HeaderRowNotConformException e) {
			e.printStackTrace();
		}catch (NotAllowImportException e) {
			e.printStackTrace();
		}catch (ImportErrorException e) {
			e.printStackTrace();
		}
		
	}

}
