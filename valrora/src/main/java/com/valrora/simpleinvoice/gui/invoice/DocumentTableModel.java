/*
 * A table model that shows a Document's item list as rows with nine fixed columns. Each cell read
 * and write goes to DocumentItem.get or set by column index. Every write is reported to the
 * document through setItemUpdated, and then the row is repainted.
 */
package com.valrora.simpleinvoice.gui.invoice;

import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.data.DocumentItem;

import javax.swing.table.AbstractTableModel;

public class DocumentTableModel extends AbstractTableModel 
{	
	Document document;
	/**
	 * The position of each entry is the index passed to DocumentItem.get and set. The entries are
	 * language keys that are translated for the headers.
	 */
	private String[] colName = 
	{"sale_flag","code","designation","q","q_per_pack",
		"q_total","price","discount","total"};
	
	public DocumentTableModel(Document doc){
		this.document = doc;
	}
	@Override
	public String getColumnName(int i) {
		return SysTools.getLang(colName[i]);
	}

	@Override
	public int getColumnCount() {
		return colName.length;
	}

	@Override
	public int getRowCount() {
		return document.getDocumentItems().size();
	}

	@Override
	public Object getValueAt(int row, int col) 
	{
		return document.getDocumentItems().get(row).get(col);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
	{
		DocumentItem updatedItem = document.getDocumentItems().get(rowIndex);
		updatedItem.set(columnIndex, aValue);
		// Runs after the field is set, so the document sees the new value.
		document.setItemUpdated(updatedItem);
		
		fireTableRowsUpdated(rowIndex, rowIndex);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Columns 0 (sale_flag), 5 (q_total) and 8 (total) are read-only.
		if(col == 5 || col == 8 || col == 0)
			return false;
		else
			return true;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The class is taken from row 0, so this relies on at least one item with a non-null value
		// in that column.
		return getValueAt(0, columnIndex).getClass();
	}
	
	
}
