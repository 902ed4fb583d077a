/*
 * Applies widths and renderers to a document-history JTable column by column, walking an index
 * from 0 in the same order as the columns of DocumentHistoryTableModel. The renderers are static,
 * built once and shared by every table styled here, so a change to one of them, such as its
 * foreground or its button action, reaches all of those tables. The country branch mirrors the
 * model: Italy inserts two columns after index 5, TR inserts one and the others none, so 10, 9 or
 * 8 columns are configured.
 */
package com.valrora.simpleinvoice.gui;

import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.gui.tablecell.AmountCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.ButtonCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.DefaultNumberCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.DefaultStringCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.documents.DateCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.documents.DocumentAmountCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.documents.DocumentNumberCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.documents.DocumentSendInvoiceBusCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.documents.DocumentStringCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.documents.DocumentXMLInvoiceMailSendCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.documents.DocumentXMLInvoiceTimeLeftCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.documents.PaiementCellRenderer;

import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class DocumentHistoryTableStyle {
	
 	private static PaiementCellRenderer pCellRenderer = new PaiementCellRenderer();	
 	/**
 	 * The date_format setting is read only once, when the class loads; changing it later does not
 	 * affect this renderer in the running application.
 	 */
 	private static DateCellRenderer dateCellRenderer = new DateCellRenderer(SysTools.getSetting("date_format", "dd-MM-yyyy HH:mm"));
 	private static DefaultStringCellRenderer stringCellRenderer = new DocumentStringCellRenderer();
 	private static DefaultNumberCellRenderer numberCellRenderer = new DocumentNumberCellRenderer();
 	private static AmountCellRenderer amountCellRenderer = new DocumentAmountCellRenderer();
 	private static ButtonCellRenderer buttonCellRenderer = new ButtonCellRenderer();
 	//Italy Specific
 	private static DocumentXMLInvoiceTimeLeftCellRenderer invoiceTimeLeftCellRenderer = new DocumentXMLInvoiceTimeLeftCellRenderer();
 	private static DocumentXMLInvoiceMailSendCellRenderer invoiceMailSendCellRenderer = new DocumentXMLInvoiceMailSendCellRenderer();
 	// Turkey Specific
 	private static DocumentSendInvoiceBusCellRenderer sendToInvoiceBusCellRenderer = new DocumentSendInvoiceBusCellRenderer();
 
	/**
	 * Must be called after the table has its model, because getColumn fails for an index past the
	 * last column; the model must report at least the column counts above.
	 */
	public static void StyliserTable(JTable tb) {
		tb.setShowVerticalLines(false);
		tb.setFillsViewportHeight(true);
		// Runs on every call and changes the shared renderers, not only this table's.
		amountCellRenderer.setForeground(amountCellRenderer.FCOLOR);
		numberCellRenderer.setForeground(numberCellRenderer.FCOLOR);
		
		TableColumnModel tcM = tb.getColumnModel();
		int index = 0;
		// Column 0 is fixed at 32 pixels by equal preferred, minimum and maximum widths; the same
		// object also serves as the editor, which is how clicks reach the button, since the model
		// makes only this column editable.
		tcM.getColumn(index).setPreferredWidth(32);
		tcM.getColumn(index).setMinWidth(32);
		tcM.getColumn(index).setMaxWidth(32);
		tcM.getColumn(index).setCellRenderer(buttonCellRenderer);
		tcM.getColumn(index).setCellEditor(buttonCellRenderer);
		
		index++; 
		tcM.getColumn(index).setPreferredWidth(200);
		tcM.getColumn(index).setMinWidth(150);
		tcM.getColumn(index).setMaxWidth(300);
		tcM.getColumn(index).setCellRenderer(stringCellRenderer);
		
		index++;
		tcM.getColumn(index).setPreferredWidth(100);
		tcM.getColumn(index).setMinWidth(80);
		tcM.getColumn(index).setMaxWidth(150);
		tcM.getColumn(index).setCellRenderer(numberCellRenderer);
		
		index++;
		tcM.getColumn(index).setPreferredWidth(140);
		tcM.getColumn(index).setMinWidth(130);
		tcM.getColumn(index).setMaxWidth(180);
		tcM.getColumn(index).setCellRenderer(dateCellRenderer);
		
		index++;
		tcM.getColumn(index).setPreferredWidth(150);
		tcM.getColumn(index).setMinWidth(100);
		tcM.getColumn(index).setMaxWidth(200);
		tcM.getColumn(index).setCellRenderer(amountCellRenderer);
	
		index++;		
		tcM.getColumn(index).setPreferredWidth(25);
		tcM.getColumn(index).setMinWidth(25);
		tcM.getColumn(index).setMaxWidth(25);
		tcM.getColumn(index).setCellRenderer(pCellRenderer);
		//Italy specific columns
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("Italy")) {
			index++;		
			tcM.getColumn(index).setPreferredWidth(50);
			tcM.getColumn(index).setMinWidth(50);
			tcM.getColumn(index).setMaxWidth(80);
			tcM.getColumn(index).setCellRenderer(invoiceTimeLeftCellRenderer);
			
			index++;		
			tcM.getColumn(index).setPreferredWidth(25);
			tcM.getColumn(index).setMinWidth(25);
			tcM.getColumn(index).setMaxWidth(25);
			tcM.getColumn(index).setCellRenderer(invoiceMailSendCellRenderer);
		}
		else if(SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR")) {

			index++;		
			tcM.getColumn(index).setPreferredWidth(50);
			tcM.getColumn(index).setMinWidth(50);
			tcM.getColumn(index).setMaxWidth(80);
			tcM.getColumn(index).setCellRenderer(sendToInvoiceBusCellRenderer);
		}
		
		// The last two columns show the payment-method and memo strings; the final one has a
		// 2000-pixel maximum, so it can widen far beyond the others.
		index++;
		tcM.getColumn(index).setPreferredWidth(150);
		tcM.getColumn(index).setMinWidth(120);
		tcM.getColumn(index).setMaxWidth(190);
		tcM.getColumn(index).setCellRenderer(stringCellRenderer);
		
		index++;
		tcM.getColumn(index).setPreferredWidth(200);
		tcM.getColumn(index).setMinWidth(200);
		tcM.getColumn(index).setMaxWidth(2000);
		tcM.getColumn(index).setCellRenderer(stringCellRenderer);
	}
	
	/**
	 * Passes the listener to the one shared button renderer, so it serves column 0 of every table
	 * styled by this class.
	 */
	public static void setShowCustomerDocuments(ActionListener actionListener) {
		buttonCellRenderer.setShowCustomerBookAction(actionListener);
	}
}
