/*
 * Shows a money icon for paid documents and a second icon for all others, based on the cell value.
 * Only the unpaid label is opaque, and only it gets a background, set from the selection state and
 * the row's document type in the DocumentHistoryTableModel.
 */
package com.valrora.simpleinvoice.gui.tablecell.documents;

import com.valrora.control.XControlUtil;
import com.valrora.mobilecommande.Starter;
import com.valrora.simpleinvoice.gui.DocumentHistoryTableModel;
import com.valrora.simpleinvoice.gui.tablecell.DefaultCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class PaiementCellRenderer extends DefaultCellRenderer {
	
	
	JLabel lblPaid = new JLabel(new ImageIcon(Starter.class.getResource("image/money.png")));
	JLabel lblUnpaid = new JLabel(new ImageIcon(Starter.class.getResource("image/pov.png")));
	
	final Color SELECTED_BACKGROUND = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND;
	
	public PaiementCellRenderer(){
		lblUnpaid.setOpaque(true);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		if(isSelected) lblUnpaid.setBackground(SELECTED_BACKGROUND);
		else {
			DocumentHistoryTableModel model = (DocumentHistoryTableModel) table.getModel();
			// An unselected row whose document type is not 1, 2 or 3 leaves the unpaid label with
			// the background from its previous use.
			if(model.getDocumentType(row) == 2) lblUnpaid.setBackground(CN_GREY_BK);
			else if(model.getDocumentType(row) == 1) lblUnpaid.setBackground(Color.WHITE);
			else if(model.getDocumentType(row) == 3) lblUnpaid.setBackground(Color.WHITE);
			
		}
		
		
		// The value is unboxed as an Integer, and only 1 counts as paid.
		if(((Integer)value)==1)	return lblPaid;
		else return lblUnpaid;
		
	}
	
	

}
