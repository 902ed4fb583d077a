/*
 * Recolors an amount cell after the parent amount renderer has drawn it, using the row's document
 * type from the DocumentHistoryTableModel.
 */
package com.valrora.simpleinvoice.gui.tablecell.documents;

import com.valrora.simpleinvoice.gui.DocumentHistoryTableModel;
import com.valrora.simpleinvoice.gui.tablecell.AmountCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class DocumentAmountCellRenderer extends AmountCellRenderer {

	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		Component comp = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
		
		JLabel lbl = (JLabel)comp; 
		DocumentHistoryTableModel model = (DocumentHistoryTableModel) table.getModel();
		// Type 2 rows get the grey background only when unselected, and they always get black
		// text. When such a row is selected, the parent's background stays.
		if(model.getDocumentType(row) == 2){
			if(!isSelected) lbl.setBackground(CN_GREY_BK);
			lbl.setForeground(Color.BLACK);
		}
		else if(model.getDocumentType(row) == 1){
			if(isSelected) lbl.setBackground(SELECTED_BACKGROUND);
			else lbl.setBackground(Color.WHITE);
			
			lbl.setForeground(FCOLOR);
		}
		else if(model.getDocumentType(row) == 3){
			
			if(isSelected) lbl.setBackground(SELECTED_BACKGROUND);
			else lbl.setBackground(Color.WHITE);
			lbl.setForeground(FCOLOR);
		}
		
		
		return lbl;			
		
	}


	

}
