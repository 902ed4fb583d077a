/*
 * Renders a timestamp string cell by parsing it from the fixed "yyyy-MM-dd HH:mm:ss" layout and
 * reformatting it with the layout given to the constructor. The result is shown on one opaque
 * label that is reused for every cell. Its background is set on each call from the selection state
 * and the row's document type, read from the DocumentHistoryTableModel, so the table must use that
 * model.
 */
package com.valrora.simpleinvoice.gui.tablecell.documents;

import com.valrora.control.XControlUtil;
import com.valrora.control.XLabel;
import com.valrora.simpleinvoice.gui.DocumentHistoryTableModel;
import com.valrora.simpleinvoice.gui.tablecell.DefaultCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.swing.JTable;

public class DateCellRenderer extends DefaultCellRenderer {
	
	SimpleDateFormat sDateFormat;
	SimpleDateFormat sdf;
	XLabel lblDate;
	
	final Color SELECTED_BACKGROUND = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND;
	
	
	public DateCellRenderer(String formatStr){
		 sDateFormat = new SimpleDateFormat(formatStr);
		 sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 lblDate = new XLabel("");
		 lblDate.setOpaque(true);
	}

	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		if(isSelected) lblDate.setBackground(SELECTED_BACKGROUND);
		else {
			DocumentHistoryTableModel model = (DocumentHistoryTableModel) table.getModel();
			if(model.getDocumentType(row) == 2){
		
				lblDate.setBackground(CN_GREY_BK);
			}
			else lblDate.setBackground(Color.WHITE);
		}	
		try {
			// The cell value is cast to String, so this column must hold strings. Text that does
			// not start with the sdf layout falls back to being shown unchanged.
			lblDate.setText(sDateFormat.format(sdf.parse((String)value)));
		} catch (ParseException e) {
			lblDate.setText((String)value);
		}
		return lblDate;
		
	}
	
	

}
