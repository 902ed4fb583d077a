/*
 * Builds an Excel statement of invoices, credit notes and debit notes from an .xls template. The
 * constructor picks the template file and scans its first sheet for %-marked placeholders,
 * recording each one's row and column in variableMap. exportExcel then reopens the template and
 * fills the header placeholders. It clones the row holding %INV_NUM once per queried document and
 * writes each document's values into the columns where the matching placeholders sit. Finally it
 * drops the placeholder row, adds sum formulas and saves the workbook where the user chooses.
 * copyRow and getCopyFormula duplicate a row with its styles, merged regions and formulas moved to
 * the new row.
 */
package com.valrora.simpleinvoice.tools;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.CompanyInformation;
import com.valrora.mobilecommande.data.InvoiceVariableBean;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.tools.CurrencyCalc;

import java.awt.Desktop;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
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
 * An instance is meant to be built once and then exported from, because exportExcel relies on the
 * template file and the placeholder map that the constructor prepares.
 */
public class ExportInvoiceStatement {

	Logger log = Logger.getLogger(getClass());

	/**
	 * Set only by the constructor. It is the configured file under data/ when it exists, otherwise
	 * the "_base" fallback file.
	 */
	File template = null;
	
	//包含了解析完的变量
	Map<String, InvoiceVariableBean> variableMap = new HashMap<String, InvoiceVariableBean>();

	/**
	 * Resolves the template path from the settings and then parses it. A missing or unreadable
	 * template leaves variableMap empty after an error dialog.
	 */
	public ExportInvoiceStatement() {
		
		log.info("---ExportInvoiceStatement starting---");

		String exportTempDir = SysTools.currentWorkingFolder + "/data/";
		
		String exporttempKey = "export_invoice_statement";
		String defaultFile = "invoice_statement";

		// When the stored name equals the default name, it is written back and saved, so the key
		// is present in the settings afterwards; a custom name is left untouched.
		String exportTempFile = SysTools.getSetting(exporttempKey, defaultFile + ".xls");
		if (exportTempFile.compareTo(defaultFile + ".xls") == 0) {
			SysTools.setSetting(exporttempKey, exportTempFile);
			SysTools.saveSettings();
		}
		exportTempFile = exportTempDir + exportTempFile;
		log.debug("exportTempPathFile1:"+exportTempFile);
		
		template = new File(exportTempFile);
		
		// Fallback example: if data/invoice_statement.xls is absent,
		// data/invoice_statement_base.xls is used instead. That file is not checked for existence
		// here, so a failure surfaces later in analyseExcelTemplate.
		if (!template.exists()) {
			exportTempFile = exportTempDir + defaultFile + "_base.xls";
			template = new File(exportTempFile);
		}
		log.info("exportTempPathFile:"+exportTempFile);
		
		//根据excel模板，解析并得到 变量map<var, InvoiceVariableBean>
		analyseExcelTemplate();
		
	}

	/**
	 * Each call reopens the template, so the placeholder positions found in the constructor still
	 * match the fresh sheet. Nothing is written to disk unless the user confirms the save dialog.
	 */
	public void exportExcel(String cust_name, int document_type, String date1, String date2) {
		log.info("start to export invoice statement to excel");
		log.info("template file is : " + template.getAbsolutePath());

		// A blank or whitespace-only customer name is turned into null, so it is treated the same
		// as passing no name.
		if (cust_name != null && cust_name.trim().length() == 0) {
			cust_name = null;
		}

		try {
			// 获取Excel文件对象
			FileInputStream file = new FileInputStream(template);
			// Only sheet 0 is used here, the same sheet that analyseExcelTemplate scanned.
			HSSFWorkbook workbook = new HSSFWorkbook(file);

			HSSFSheet sheet = workbook.getSheetAt(0);
			// 公司信息
			CompanyInformation companyInfo = SysTools.getRemoteApi().getCompanyInformation();
			fill(sheet, "%B_NAME", companyInfo.getName(), false);
			fill(sheet, "%B_ADD", companyInfo.getAddress(), false);

			fill(sheet, "%_DATE1", date1, false);
			fill(sheet, "%_DATE2", date2, false);
						
			// The template must contain %INV_NUM, because its row is taken as the detail row
			// without a null check. Every other detail placeholder is expected on that same row,
			// since only their columns are used.
			int detailRow = variableMap.get("%INV_NUM").getRow();

			// Each column index is -1 when its placeholder is absent, and every write below is
			// skipped for a negative index, so a template may leave out any detail column.
			int invNumber = getVarCell("%INV_NUM");
			int invDate = getVarCell("%INV_DATE");
			int invAmount = getVarCell("%INV_AMOUNT");
			int invAmountWithoutVat = getVarCell("%INV_AMOUNT_WITHOUT_TAX");
			int invTax = getVarCell("%INV_TAX");
			int invExtra = getVarCell("%INV_EXTRA_TAX");
			int invQuantity = getVarCell("%INV_QUANTITY");
			int invCustomer = getVarCell("%INV_CUST");
			int invCustInvTitle = getVarCell("%INV_CUST_INVTITLE");
			int invCustomerTax = getVarCell("%INV_CUST_VAT");
			int invPayment = getVarCell("%INV_PAYMEMT");
			int invCustomerID = getVarCell("%INV_CUST_ID");
			int invTransportFee = getVarCell("%INV_TRANSPORT_FEE");
			int invCustomerCountry = getVarCell("%INV_CUST_COUNTRY");
			int invCustomerCity = getVarCell("%INV_CUST_CITY");
			int invCustomerZip = getVarCell("%INV_CUST_ZIP");
			int invMemo = getVarCell("%INV_MEMO");
			ResultSet invoices = InvoiceOperator.getInstance().getDocumentsResultSet(cust_name, document_type, date1, date2);
			
			// The cursor is rewound so iteration starts from the first row.
			invoices.beforeFirst();
			int i = 0;
			DateFormat f = new SimpleDateFormat("dd-MM-yyyy");
			// 遍历文档
			while (invoices.next()) {

				i++;

				// Row i of the output goes to detailRow + i, directly below the previous copy.
				// Example: with detailRow 5, three documents land in rows 6, 7 and 8, and the
				// untouched placeholder stays in row 5 until it is removed.
				copyRow(workbook, sheet, detailRow, detailRow + i);

				double totalBeforeTax = invoices.getDouble("total");
				// This is the VAT part of the combined rate. Example: vat_rate 21 and extra_tax 1
				// give 20, while the extra tax is computed separately below.
				double vat_rate = invoices.getDouble("vat_rate") - invoices.getDouble("extra_tax");
				double vat = 0;
				//这张单据是否是退货单
				boolean isNC = invoices.getInt("document_type") == 2;

				// When is_vat is set, the stored total already includes tax, so the net amount is
				// backed out. Example: total 121 and vat_rate 21 give a divisor of 1.21,
				// totalBeforeTax 100 and vat 100 × 0.21 = 21, or 20 when extra_tax is 1. Without
				// VAT, totalBeforeTax stays the raw total and vat stays 0.
				if (invoices.getInt("is_vat") > 0) {
					//未税金额
					double val2 = CurrencyCalc.add(1.0, CurrencyCalc.div(invoices.getDouble("vat_rate"), 100.0, 4));
					totalBeforeTax = CurrencyCalc.div(invoices.getDouble("total"), val2);
					//vat
					vat = CurrencyCalc.mul(totalBeforeTax, CurrencyCalc.div(vat_rate, 100.0, 4));

					// Credit notes (document_type 2) are shown as negatives. vat is flipped here,
					// while the total, net, extra tax and quantity are flipped after formatting
					// below.
					if (isNC) {
						vat = vat * -1;
					}

				}
				// The extra tax is charged on the net amount even when is_vat is 0. Example: net
				// 100 with extra_tax 1 gives 1.
				double extra_tax = CurrencyCalc.mul(totalBeforeTax, CurrencyCalc.div(invoices.getDouble("extra_tax"), 100.0, 4));
				
				if (invNumber >= 0) {
					// The number gets a localized suffix for types 1, 2 and 3. Any other type
					// keeps whatever the cloned cell held.
					switch (invoices.getInt("document_type")) {
					case 1:// Invoice
						sheet.getRow(detailRow + i).getCell(invNumber).setCellValue(invoices.getString("document_number")+ SysTools.getLang("export_doc_suffix_invoice"));
						break;
					case 2:// Credit note
						sheet.getRow(detailRow + i).getCell(invNumber).setCellValue(invoices.getString("document_number")+ SysTools.getLang("export_doc_suffix_creditnote"));
						break;
					case 3:// Debit note
						sheet.getRow(detailRow + i).getCell(invNumber).setCellValue(invoices.getString("document_number")+ SysTools.getLang("export_doc_suffix_debitnote"));
						break;
					}
				}

				if (invDate >= 0) {
					sheet.getRow(detailRow + i).getCell(invDate).setCellValue(f.format(invoices.getDate("ctime")));
				}

				// The value is passed through SysTools.format and parsed back, so the cell stores
				// the number as that formatter renders it rather than the raw double.
				double amountDocument = Double.parseDouble(SysTools.format(invoices.getDouble("total")));
				if (isNC) {
					amountDocument = amountDocument * -1;
				}
				if (invAmount >= 0) {
					sheet.getRow(detailRow + i).getCell(invAmount).setCellValue(amountDocument);
				}

				double amountBeforeTax = Double.parseDouble(SysTools.format(totalBeforeTax));
				if (isNC) {
					amountBeforeTax = amountBeforeTax * -1;
				}
				if (invAmountWithoutVat >= 0) {
					sheet.getRow(detailRow + i).getCell(invAmountWithoutVat).setCellValue(amountBeforeTax);
				}

				if (invTax >= 0) {
					sheet.getRow(detailRow + i).getCell(invTax).setCellValue(Double.parseDouble(SysTools.format(vat)));
				}

				double amountExtraTax = Double.parseDouble(SysTools.format(extra_tax));
				if (isNC) {
					amountExtraTax = amountExtraTax * -1;
				}
				if (invExtra >= 0) {
					sheet.getRow(detailRow + i).getCell(invExtra).setCellValue(amountExtraTax);
				}
				// This runs one extra query per document to sum its item quantities.
				double quantityDocument = Double.parseDouble(SysTools.format(getDocumentItemsQuantitySum(invoices.getInt("id"))));
				if (isNC) {
					quantityDocument = quantityDocument * -1;
				}
				if (invQuantity >= 0) {
					sheet.getRow(detailRow + i).getCell(invQuantity).setCellValue(quantityDocument);
				}

				if (invCustomerID >= 0) {
					sheet.getRow(detailRow + i).getCell(invCustomerID).setCellValue(invoices.getInt("c_id"));
				}

				if (invCustomer >= 0) {
					sheet.getRow(detailRow + i).getCell(invCustomer).setCellValue(invoices.getString("c_name"));
				}
				if (invCustInvTitle >= 0) {
					sheet.getRow(detailRow + i).getCell(invCustInvTitle).setCellValue(invoices.getString("invoice_title"));
				}
				if (invCustomerTax >= 0) {
					sheet.getRow(detailRow + i).getCell(invCustomerTax).setCellValue(invoices.getString("c_vat"));
				}
				// Without a %INV_PAYMEMT placeholder, the payment method is written one column
				// right of the customer VAT column, provided that one exists.
				if (invPayment >= 0) {
					sheet.getRow(detailRow + i).getCell(invPayment).setCellValue(invoices.getString("payment_method"));
				} else if (invCustomerTax >= 0) {
					sheet.getRow(detailRow + i).getCell(invCustomerTax + 1).setCellValue(invoices.getString("payment_method"));
				}

				if (invTransportFee >= 0) {
					sheet.getRow(detailRow + i).getCell(invTransportFee).setCellValue(invoices.getDouble("shipping_cost"));
				}
				if (invCustomerCountry >= 0) {
					sheet.getRow(detailRow + i).getCell(invCustomerCountry).setCellValue(invoices.getString("c_country_iso"));
				}
				if (invCustomerCity >= 0) {
					sheet.getRow(detailRow + i).getCell(invCustomerCity).setCellValue(invoices.getString("c_city"));
				}
				if (invCustomerZip >= 0) {
					sheet.getRow(detailRow + i).getCell(invCustomerZip).setCellValue(invoices.getString("c_zip"));
				}
				if (invMemo >= 0) {
					sheet.getRow(detailRow + i).getCell(invMemo).setCellValue(invoices.getString("memo"));
				}

			}

			// kill placeholder
			this.removeRow(sheet, detailRow);

			// After removeRow the data occupies 0-based rows detailRow to lastRow-1, which are
			// spreadsheet rows detailRow+1 to lastRow. Example: detailRow 5 and i 3 give
			// sum(C6:C8).
			int lastRow = detailRow + i;

			// The totals are written to 0-based row lastRow + 2, so the template must provide a
			// row there with cells in these columns. The formulas name columns C to G directly,
			// whichever column the placeholder occupies.
			if (invAmount >= 0) {
				sheet.getRow(lastRow + 2).getCell(invAmount).setCellFormula("sum(C" + (detailRow + 1) + ":C" + lastRow + ")");
			}
			if (invAmountWithoutVat >= 0) {
				sheet.getRow(lastRow + 2).getCell(invAmountWithoutVat).setCellFormula("sum(D" + (detailRow + 1) + ":D" + lastRow + ")");
			}
			if (invTax >= 0) {
				sheet.getRow(lastRow + 2).getCell(invTax).setCellFormula("sum(E" + (detailRow + 1) + ":E" + lastRow + ")");
			}
			if (invExtra >= 0) {
				sheet.getRow(lastRow + 2).getCell(invExtra).setCellFormula("sum(F" + (detailRow + 1) + ":F" + lastRow + ")");
			}
			if (invQuantity >= 0) {
				sheet.getRow(lastRow + 2).getCell(invQuantity).setCellFormula("sum(G" + (detailRow + 1) + ":G" + lastRow + ")");
			}

			// The last folder used is remembered across runs and defaults to the working folder.
			String lastInvoiceStatementLocation = SysTools.getSetting("lastInvoiceStatementLocation", SysTools.currentWorkingFolder);
			// The suggested name strips dashes from both dates, so date1 and date2 must be
			// non-null here.
			File outFile = SysTools.showFileSaveWindow(null, lastInvoiceStatementLocation,
					new File(lastInvoiceStatementLocation + "//data//invoice list " + date1.replaceAll("-", "") + " TO " + date2.replaceAll("-", "") + ".xls"));
			if (outFile != null) {
				FileOutputStream out = new FileOutputStream(outFile);
				workbook.write(out);
				out.close();
				file.close();
				// The folder of the chosen file becomes the default for the next export.
				lastInvoiceStatementLocation = outFile.getParentFile().getAbsolutePath();
				SysTools.setSetting("lastInvoiceStatementLocation", lastInvoiceStatementLocation);
				SysTools.saveSettings();

				// Opening the file in an associated editor is best-effort. A failure is reported
				// but does not undo the save.
				try {
					Desktop.getDesktop().edit(outFile);
				} catch (Exception e) {
					log.error("", e);
					SysTools.showInfo("EXCEL ERROR", SysTools.getLang("open_excel_error"));
				}
			}

		} catch (FileNotFoundException e) {
			// File, I/O and SQL errors are only logged, and the user sees no message for them.
			log.info("ERROR:", e);
		} catch (IOException e) {
			log.info("ERROR:", e);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a filtered document query from SQL text. Single quotes in the inputs are doubled
	 * before being embedded in the string literals.
	 */
	private ResultSet getInvoices(String cust_name, int document_type, String date1, String date2) {
	
		String condition = "";
		
		if (cust_name != null) {
			condition+=" and UPPER(c_name) like '%"+cust_name.toUpperCase().replace("'", "''")+"%' ";
		}
		
		if (document_type > 0) {
			condition+=" and document_type="+document_type+" ";
		}
		
		// With both dates, the range runs from the start of date1 to the last second of date2.
		// With only date1, ctime is matched by prefix. Without date1, no date filter is added.
		if (date1!=null&&date1!="") {
			if (date2 != null && date2!= "") {
				condition+=" and ctime between '"+date1.replace("'", "''")+" 00:00:00' and '"+date2.replace("'", "''")+" 23:59:59' ";
			}else {
				condition+=" and ctime like '"+date1.replace("'", "''")+"%' ";
			}
		}
		
		// "where 1=1" lets every optional condition be appended with a leading "and".
		String sql = "select * from document  where 1=1 "+condition + " order by document_number ASC ";

		log.info(sql);

		return SysTools.getDB().runQuery(sql);

	}

	/**
	 * Returns the total units of a document as pack size times pack count, summed over its items.
	 */
	private double getDocumentItemsQuantitySum(int document_id) {
		String sql = "select sum(q_per_pack*quantity) as total_q from document_items where document_id=" + document_id;
		
		ResultSet rs = SysTools.getDB().runQuery(sql);
		double totalQ = 0;
		try {
			// No matching row, a SQL NULL sum or a SQL error all yield 0.
			if (rs.next()) {
				totalQ = rs.getDouble("total_q");
			}
		} catch (SQLException e) {
			log.error("ERROR:getDocumentItemsQuantitySum", e);
		}
		return totalQ;
	}

	/**
	 * Writes into the cell where analyseExcelTemplate found the variable. An unknown variable is
	 * only logged.
	 */
	private void fill(HSSFSheet sheet, String variable, String value, boolean isNumber) {
		InvoiceVariableBean bean = variableMap.get(variable);
		if (bean != null) {
			if (isNumber) {
				sheet.getRow(bean.getRow()).getCell(bean.getCell()).setCellValue(Double.parseDouble(value));
			} else {
				HSSFCell cell = sheet.getRow(bean.getRow()).getCell(bean.getCell());
				// Only the placeholder text inside the cell is replaced, so surrounding labels
				// survive. Example: "Company: %B_NAME" becomes "Company: " plus the name. The
				// variable is used as a regex pattern.
				cell.setCellValue(cell.getStringCellValue().replaceAll(variable, value));
			}
		} else {
			log.info(variable + " not found");
		}
	}

	/**
	 * Returns -1 for an unknown key, and callers use that as the signal to skip the column.
	 */
	public int getVarCell(String key) {
		InvoiceVariableBean bean = variableMap.get(key);
		if (bean == null) {
			return -1;
		}
		return bean.getCell();
	}

	/**
	 * Deletes a row by pulling every row below it up by one, which overwrites the target.
	 */
	public void removeRow(HSSFSheet sheet, int rowIndex) {
		int lastRowNum = sheet.getLastRowNum();
		// Example: removing row 5 on a sheet whose last row is 9 moves rows 6 to 9 up to 5 to 8.
		if (rowIndex >= 0 && rowIndex < lastRowNum)
			sheet.shiftRows(rowIndex + 1, lastRowNum, -1);
		// The last row has nothing below it to shift, so its row object is removed directly.
		if (rowIndex == lastRowNum) {
			HSSFRow removingRow = sheet.getRow(rowIndex);
			if (removingRow != null)
				sheet.removeRow(removingRow);
		}
	}
	
	
	
	/**
	 * 根据excel模板，解析并得到 变量map<var, InvoiceVariableBean>
	 */
	private void analyseExcelTemplate() {
		// Walks every existing cell of sheet 0 and registers each %-variable found in string
		// cells. Numeric and other cell types are ignored. Any failure shows a localized dialog
		// and leaves the map with whatever was registered so far.
		log.info("---analyseExcelTemplate staring---");

        try
        {
        	//得到excel的file和workbook
            FileInputStream file = new FileInputStream(template);

            HSSFWorkbook workbook = new HSSFWorkbook(file);
            log.debug("---after new HSSFWorkbook---");

            //得到第一个sheet
            HSSFSheet sheet = workbook.getSheetAt(0);
            log.debug("---after workbook.getSheetAt---");

            //Iterate through each rows one by one
            Iterator<Row> rowIterator = sheet.iterator();
            log.debug("---after sheet.iterator---");

            // i counts cells across all rows and j counts rows. Both only limit the debug logging
            // to the first few iterations.
            int i=0;
            int j=0;
            //遍历每一行
            while (rowIterator.hasNext())
            {
            	if (j<4 && i <4) {
            		log.debug("---start while1 loop---");
            	}
                
            	HSSFRow row = (HSSFRow) rowIterator.next();

                //For each row, iterate through all the columns
                Iterator<Cell> cellIterator = row.cellIterator();

                //遍历每个单元格
                while (cellIterator.hasNext())
                {
                	
                	if (j<4 && i <4) {
                		log.debug("---into while2 loop---");
                	}
                	
                    Cell genericCell = cellIterator.next();

                    if (j<4 && i <4) {
                		log.debug("--- after cellIterator.next(), cell1:---");
                		log.info(genericCell);
                	}
                    
                    HSSFCell cell = (HSSFCell) genericCell;
                    if (j<4 && i <4) {
                		log.debug("---after (HSSFCell)cell1, cell:---");
                		log.debug(cell);
                	}
                    
                    if (cell != null) {
                    	    switch (cell.getCellType())
                        {
                            case Cell.CELL_TYPE_NUMERIC:
                                if (j<4 && i <4) {
                            		log.debug("---NUMERIC---");
                            	}
                                break;
                                
                            case Cell.CELL_TYPE_STRING:
                            	// 应该包含格式：%*_*
                                if (cell.getStringCellValue().contains("%")&&cell.getStringCellValue().contains("_")) {
                                	if (j<4 && i <4) {
                                		log.debug("---STRING---");
                                	}
                                	// Each piece after a "%" becomes a key. Example: "%_DATE1
                                	// %_DATE2" splits into "", "_DATE1 " and "_DATE2", giving the
                                	// keys "%_DATE1" and "%_DATE2", both mapped to this cell. Only
                                	// surrounding spaces are trimmed, and a later cell with the
                                	// same variable replaces the earlier entry.
                                	String[] vars = cell.getStringCellValue().split("\\%");
                                	for (int ii =1;ii<vars.length;ii++) {
                                		log.info("Analyse Invoice Template: found variable %"+vars[ii]);
                                		// Key = "%"+variable, value = InvoiceVariableBean
                                		variableMap.put("%"+vars[ii].trim(), new InvoiceVariableBean(cell.getStringCellValue(), row.getRowNum(),cell.getColumnIndex()));
                                	}
								}
                                break;
                                
                            default:
                                if (j<4 && i <4) {
                            		log.debug("---default---");
                            	}
                                break;                                
                        }
                    }
                    if (j<4 && i <4) {
                		log.debug("---while2 one loop end---");
                	}
                    i++;
                }
                if (j<4) {
                	log.debug("---while2 all loops end, while1 one loop end---");
            	}
                j++;
            }
            log.info("---while1 all loops end---");
        }
        catch (FileNotFoundException e) {
            // The message always names invoice_statement.xls, even when the fallback file was the
            // one that was opened.
            JOptionPane.showMessageDialog(null,SysTools.getLang("err_invoice_template_not_found")+" invoice_statement.xls");
            log.error("Invoice template not found.");
            log.error(e);
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(null,SysTools.getLang("err_read_invoice_template"));
            log.error("Can't read invoice template");
            log.error(e);
        } catch (Exception e) {
             JOptionPane.showMessageDialog(null,SysTools.getLang("err_read_template"));
             log.error("Can't read template");
             log.error(e);
        }
	}
	
	/**
	 * 将某一行，复制到另一行
	 * @param sourceRowNum 源
	 * @param destinationRowNum 目的地
	 */
	private void copyRow(HSSFWorkbook workbook, HSSFSheet worksheet, int sourceRowNum, int destinationRowNum) {
		
		// Inserts a copy of sourceRow at destinationRowNum and keeps every other row's content.
		HSSFRow newRow = worksheet.getRow(destinationRowNum);
		HSSFRow sourceRow = worksheet.getRow(sourceRowNum);
	
		// If the row exist in destination, push down all rows by 1 else create a new row
		if (newRow != null) {
			// An occupied destination row is first pushed down with everything below it. When the
			// destination does not exist yet, nothing moves.
			worksheet.shiftRows(destinationRowNum, worksheet.getLastRowNum(), 1);
		}
		// Cells are created for indexes up to the source row's last cell number. A missing source
		// cell is left blank, without a copied style.
		newRow = worksheet.createRow(destinationRowNum);

		// Loop through source columns to add to new row
		for (int i = 0; i < sourceRow.getLastCellNum(); i++) {
			// Grab a copy of the old/new cell
			HSSFCell oldCell = sourceRow.getCell(i);
			HSSFCell newCell = newRow.createCell(i);

			// If the old cell is null jump to next cell
			if (oldCell == null) {
				newCell = null;
				continue;
			}else {
				newCell.setCellStyle(oldCell.getCellStyle());
			}
			
			// Copy comment
			if (oldCell.getCellComment() != null) {
				newCell.setCellComment(oldCell.getCellComment());
			}

			// Copy hyperlink
			if (oldCell.getHyperlink() != null) {
				newCell.setHyperlink(oldCell.getHyperlink());
			}

			// Set the cell data type
			newCell.setCellType(oldCell.getCellType());

			// Set the cell data value
			switch (oldCell.getCellType()) {
			// POI returns an empty string for a blank cell, so this writes "".
			case Cell.CELL_TYPE_BLANK:
				newCell.setCellValue(oldCell.getStringCellValue());
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				newCell.setCellValue(oldCell.getBooleanCellValue());
				break;
			case Cell.CELL_TYPE_ERROR:
				newCell.setCellErrorValue(oldCell.getErrorCellValue());
				break;
			case Cell.CELL_TYPE_FORMULA:
				// The raw formula is set first, then replaced by a version whose relative
				// references are moved to the new row. Example: A6*2 copied from row index 5 to 6
				// becomes A7*2.
				newCell.setCellFormula(oldCell.getCellFormula());
				//改变公式中的数值
				newCell.setCellFormula(getCopyFormula(workbook, worksheet, oldCell, newCell));
				break;
			case Cell.CELL_TYPE_NUMERIC:
				newCell.setCellValue(oldCell.getNumericCellValue());
				break;
			case Cell.CELL_TYPE_STRING:
				newCell.setCellValue(oldCell.getRichStringCellValue());
				break;
			default:
				log.info("---copyRow: default again---");
				break;
			}
		}

		// If there are are any merged regions in the source row, copy to new row
		for (int i = 0; i < worksheet.getNumMergedRegions(); i++) {
			CellRangeAddress cellRangeAddress = worksheet.getMergedRegion(i);
			// Only merged regions that start on the source row are duplicated, keeping their
			// height and column span at the new row.
			if (cellRangeAddress.getFirstRow() == sourceRow.getRowNum()) {
				CellRangeAddress newCellRangeAddress = new CellRangeAddress(newRow.getRowNum(),
						(newRow.getRowNum() + (cellRangeAddress.getLastRow() - cellRangeAddress.getFirstRow())),
						cellRangeAddress.getFirstColumn(),
						cellRangeAddress.getLastColumn());
				worksheet.addMergedRegion(newCellRangeAddress);
			}
		}
	}
	
	/**
	 * 获取复制后的公式
	 */
	public String getCopyFormula(Workbook workbook, Sheet sheet, Cell oldCell, Cell newCell) {
		// Parses the source formula into tokens, moves each relative row or column reference by
		// the offset between the two cells, and renders the tokens back to text. Absolute
		// references are left as they are.
		String oldFormula = oldCell.getCellFormula();
		String newFormula = new String();
		if (oldFormula != null) {
            // 对于每个Workbook都对应一个FormulaParsingWorkbook和FormulaRenderingWorkbook
			// 不要一个Workbook共享FormulaParsingWorkbook和FormulaRenderingWorkbook
			FormulaParsingWorkbook parsingWorkbook = null;
			FormulaRenderingWorkbook renderingWorkbook = null;
			// The parsing and rendering wrappers are built separately for the workbook format. Any
			// other Workbook type leaves them null.
			if (workbook instanceof HSSFWorkbook) {
				parsingWorkbook = HSSFEvaluationWorkbook.create((HSSFWorkbook) workbook);
				renderingWorkbook = HSSFEvaluationWorkbook.create((HSSFWorkbook) workbook);
			} else if (workbook instanceof XSSFWorkbook) {
				parsingWorkbook = XSSFEvaluationWorkbook.create((XSSFWorkbook) workbook);
				renderingWorkbook = XSSFEvaluationWorkbook.create((XSSFWorkbook) workbook);
			}
			// formula type 0: cell formula
			Ptg[] ptgs = FormulaParser.parse(oldFormula, parsingWorkbook, 0, workbook.getSheetIndex(sheet));
			for (Ptg ptg : ptgs) {
				if (ptg instanceof RefPtgBase) { // base class for cell reference "things"
					RefPtgBase ref = (RefPtgBase) ptg;
					if (ref.isRowRelative()) {
						// New row = new cell row minus the old distance to the reference. Example:
						// old cell row 5 referencing row 5, new cell row 8, gives row 8.
						ref.setRow((short) (newCell.getRowIndex() - (oldCell.getRowIndex() - ref.getRow())));
					}
					if (ref.isColRelative()) {
						ref.setColumn((short) (newCell.getColumnIndex() - (oldCell.getColumnIndex() - ref.getColumn())));
					}
				}
				if (ptg instanceof AreaPtgBase) {
					AreaPtgBase ref = (AreaPtgBase) ptg; // base class for range "things"
					if (ref.isFirstRowRelative()) {
						// Each range end is moved on its own, so a relative start with an absolute
						// end only shifts the start.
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
			// Returns an empty string when the source cell has no formula text.
			newFormula = FormulaRenderer.toFormulaString(renderingWorkbook, ptgs);
		}
		return newFormula;
	}
}
