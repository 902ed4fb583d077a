/*
 * Reuses the number renderer's label and only changes its background: rows whose document type in
 * DocumentHistoryTableModel is 2 turn CN_GREY_BK unless selected.
 */
package com.valrora.simpleinvoice.gui.tablecell.documents;

import com.valrora.simpleinvoice.gui.DocumentHistoryTableModel;
import com.valrora.simpleinvoice.gui.tablecell.DefaultNumberCellRenderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

/** Number renderer of the document history: credit note rows are grey. */
public class DocumentNumberCellRenderer extends DefaultNumberCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		JLabel lbl = (JLabel)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
		// The cast needs the table to use a DocumentHistoryTableModel; any other model throws
		// ClassCastException here.
		DocumentHistoryTableModel model = (DocumentHistoryTableModel) table.getModel();
		if(!isSelected && model.getDocumentType(row) == 2) lbl.setBackground(CN_GREY_BK);
		return lbl;
	}

}
