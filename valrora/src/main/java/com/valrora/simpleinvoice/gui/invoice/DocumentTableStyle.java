/*
 * Sets up a JTable of document items by walking column indexes 0 to 8 in the same order as
 * DocumentTableModel's columns, giving each column width limits, a renderer and an editor. The
 * renderers and editors are static, so every styled table shares the same instances. The q column
 * gets a separate editor whose minus blocking follows the document type read from the table's
 * model. The sale_flag, q_total and total columns get no editor, which matches the columns the
 * model reports as read-only.
 */
package com.valrora.simpleinvoice.gui.invoice;

import com.valrora.simpleinvoice.gui.tablecell.AmountCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.DefaultNumberCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.DefaultStringCellRenderer;
import com.valrora.simpleinvoice.gui.tablecell.PourcentCellRenderer;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class DocumentTableStyle 
{
	private static DefaultStringCellRenderer stringCellRenderer 
		= new DefaultStringCellRenderer();
	private static DefaultNumberCellRenderer numberCellRenderer 
		= new DefaultNumberCellRenderer();
	private static AmountCellRenderer amountCellRenderer 
		= new AmountCellRenderer();
	private static PourcentCellRenderer pourcentCellRenderer
		= new PourcentCellRenderer();
	/**
	 * Shared by the code, designation, q_per_pack, price and discount columns, and keeps the
	 * default minus support.
	 */
	private static DocumentItemsEditor txtEditor = new DocumentItemsEditor();
	/**
	 * Used only for q. Because it is static, each call to StyliserTable overwrites its document
	 * type, so the type of the last styled table applies to every table sharing it.
	 */
	private static DocumentItemsEditor txtEditorNoMinus = new DocumentItemsEditor();
		
	/**
	 * Requires the table model to be a DocumentTableModel, because it is cast to read the document
	 * type. The column model must also hold at least nine columns in model order.
	 */
	public static void StyliserTable(JTable tb)
	{
		// index moves forward after each block, so reordering the blocks shifts which column gets
		// which settings.
		int index = 0;
		
		TableColumnModel tcM = tb.getColumnModel();
		
		//Sale_flag
		tcM.getColumn(index).setPreferredWidth(20);
		// No renderer or editor is set here, so the JTable defaults for the column class apply.
		tcM.getColumn(index).setMinWidth(20);
		tcM.getColumn(index).setMaxWidth(40);		
		index ++;
		
		//code
		tcM.getColumn(index).setPreferredWidth(150);
		tcM.getColumn(index).setMinWidth(100);
		tcM.getColumn(index).setMaxWidth(200);
		tcM.getColumn(index).setCellRenderer(stringCellRenderer);
		tcM.getColumn(index).setCellEditor(txtEditor);
		index ++;
		
		//designation
		tcM.getColumn(index).setPreferredWidth(400);
		tcM.getColumn(index).setMinWidth(250);
		tcM.getColumn(index).setMaxWidth(2000);
		tcM.getColumn(index).setCellRenderer(stringCellRenderer);
		tcM.getColumn(index).setCellEditor(txtEditor);
		index ++;
		
		//q
		tcM.getColumn(index).setPreferredWidth(80);
		tcM.getColumn(index).setMinWidth(60);
		tcM.getColumn(index).setMaxWidth(130);
		tcM.getColumn(index).setCellRenderer(numberCellRenderer);
		// Minus typing in q is blocked only when the document type read below is 2, since the
		// editor checks both values.
		txtEditorNoMinus.setMinusSupport(false);
		txtEditorNoMinus.setDocumentType(
				((DocumentTableModel)tb.getModel()).document.getDocumentType());
		tcM.getColumn(index).setCellEditor(txtEditorNoMinus);
		index ++;
		
		//q_per_pack
		tcM.getColumn(index).setPreferredWidth(80);
		tcM.getColumn(index).setMinWidth(60);
		tcM.getColumn(index).setMaxWidth(130);
		tcM.getColumn(index).setCellRenderer(numberCellRenderer);
		tcM.getColumn(index).setCellEditor(txtEditor);
		index ++;
		
		//q_total
		tcM.getColumn(index).setPreferredWidth(80);
		tcM.getColumn(index).setMinWidth(60);
		tcM.getColumn(index).setMaxWidth(130);
		tcM.getColumn(index).setCellRenderer(numberCellRenderer);
		// q_total gets only a renderer, and the model marks it as not editable.
		index ++;
		
		//price
		tcM.getColumn(index).setPreferredWidth(100);
		tcM.getColumn(index).setMinWidth(80);
		tcM.getColumn(index).setMaxWidth(150);
		tcM.getColumn(index).setCellRenderer(amountCellRenderer);
		tcM.getColumn(index).setCellEditor(txtEditor);
		index ++;
		
		//discount
		tcM.getColumn(index).setPreferredWidth(100);
		tcM.getColumn(index).setMinWidth(80);
		tcM.getColumn(index).setMaxWidth(100);
		tcM.getColumn(index).setCellRenderer(pourcentCellRenderer);
		tcM.getColumn(index).setCellEditor(txtEditor);
		index ++;
		
		//total
		tcM.getColumn(index).setPreferredWidth(120);
		tcM.getColumn(index).setMinWidth(100);
		tcM.getColumn(index).setMaxWidth(180);
		// total gets only a renderer, and the model marks it as not editable.
		tcM.getColumn(index).setCellRenderer(amountCellRenderer);
	}
}
