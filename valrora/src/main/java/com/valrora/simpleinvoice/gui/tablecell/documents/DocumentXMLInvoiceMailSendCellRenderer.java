/*
 * Shows an accept icon in rows that the DocumentHistoryTableModel reports as sent to SDI, and an
 * empty label otherwise. It replaces the parent renderer's label after the parent has run.
 */
package com.valrora.simpleinvoice.gui.tablecell.documents;

import com.valrora.control.XControlUtil;
import com.valrora.mobilecommande.Starter;
import com.valrora.simpleinvoice.gui.DocumentHistoryTableModel;
import com.valrora.simpleinvoice.gui.tablecell.DefaultNumberCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class DocumentXMLInvoiceMailSendCellRenderer extends DefaultNumberCellRenderer {

	/**
	 * Both labels are shared by all rows, so the background set below must be applied on every
	 * call.
	 */
	JLabel lblSended = new JLabel(new ImageIcon(Starter.class.getResource("image/accept.png")));
	JLabel lblEmpty = new JLabel();
	
	final Color SELECTED_BACKGROUND = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND;
	

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		JLabel lbl = (JLabel)comp; 
		DocumentHistoryTableModel model = (DocumentHistoryTableModel) table.getModel();
		
		boolean isInvoiceSendToSDI = model.isSendToSDI(row);
		
		if(isInvoiceSendToSDI) lbl = lblSended;
		else lbl = lblEmpty;
		
		// Unselected type 2 rows are grey and other unselected rows are white; selected rows take
		// the focus color.
		if(!isSelected){
			if(model.getDocumentType(row) == 2) lbl.setBackground(CN_GREY_BK);
			else lbl.setBackground(Color.WHITE);
		}
		else lbl.setBackground(SELECTED_BACKGROUND);
		
		
		return lbl;			
	}
	
	

}
