package com.valrora.simpleinvoice.gui.tablecell;

import com.valrora.control.XControlUtil;
import com.valrora.control.XLabel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

/** The renderer for a cell containing only a String. */
public class DefaultStringCellRenderer extends DefaultCellRenderer {

	// The Swing Label to show
	XLabel lbl;

	// The color of a selected cell
	final Color SELECTED_BACKGROUND = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND ;

	// The borders which have to be viewed
	final Border focusedBorder = BorderFactory.createLineBorder(Color.BLUE);
	final Border emptyBorder = BorderFactory.createEmptyBorder();

	/** Constructor */
	public DefaultStringCellRenderer(){
		// One label is shared by all cells, so every call resets background, border and text.
		this.lbl = new XLabel("");
		// Opaque so that the background set on each call is painted.
		this.lbl.setOpaque(true);
	}

	/** Returns the label showing the text.*/
	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {

		// Set background and color scheme
		if (isSelected){
			this.lbl.setBackground(SELECTED_BACKGROUND);
		}else{
			this.lbl.setBackground(Color.WHITE);
		}

		// Set the border
		if (hasFocus){
			this.lbl.setBorder(this.focusedBorder);
		}else{
			this.lbl.setBorder(this.emptyBorder);
		}

		// Set the value
		this.lbl.setText(" " + (String)value);
		// The cast above throws for non-String values. A null value shows as " null".
		return lbl;
	}

}
