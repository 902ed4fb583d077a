/*
 * Shows a status icon for a document row: an accept icon, a cross icon or an empty label. The
 * choice depends on one digit of the row's synch state in the DocumentHistoryTableModel. The
 * parent renderer still runs first, but its label is replaced by one of three shared labels. The
 * background of the chosen label is then set from the selection state and the document type.
 */
package com.valrora.simpleinvoice.gui.tablecell.documents;

import com.valrora.control.XControlUtil;
import com.valrora.mobilecommande.Starter;
import com.valrora.simpleinvoice.gui.DocumentHistoryTableModel;
import com.valrora.simpleinvoice.gui.tablecell.DefaultNumberCellRenderer;
import com.valrora.tools.NumTools;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class DocumentSendInvoiceBusCellRenderer extends DefaultNumberCellRenderer{
	
	
	/**
	 * These labels are created once and reused for every row, so each call must set the background
	 * again.
	 */
	JLabel lblSended = new JLabel(new ImageIcon(Starter.class.getResource("image/accept.png")));
	JLabel lblFailed = new JLabel(new ImageIcon(Starter.class.getResource("image/cross.png")));
	JLabel lblEmpty = new JLabel("");
	
	
	final Color SELECTED_BACKGROUND = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		Component comp = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
		
		JLabel lbl = (JLabel)comp; 
		DocumentHistoryTableModel model = (DocumentHistoryTableModel) table.getModel();
		
		int synchState = model.getSynchState(row);
	
		// the digit at position 1 holds the send state: 1 = sent, 9 = failed
		int synchStateBirFatura = NumTools.getDigitByPos(synchState, 1);
		
		// Any digit other than 1 or 9, including 0, shows the empty label.
		if(synchStateBirFatura == 1) lbl = lblSended;
		else if(synchStateBirFatura == 9) lbl = lblFailed;
		else lbl = lblEmpty;
		
		if(!isSelected){
			if(model.getDocumentType(row) == 2) lbl.setBackground(CN_GREY_BK);
			else lbl.setBackground(Color.WHITE);
		}
		else lbl.setBackground(SELECTED_BACKGROUND);
		
		
		
		return lbl;			

		
		
	}


}
