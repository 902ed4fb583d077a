package com.valrora.simpleinvoice.gui.tablecell;

import com.valrora.control.XControlUtil;
import com.valrora.control.XLabel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

/** The renderer for a cell containing a number. */
public class DefaultNumberCellRenderer extends DefaultCellRenderer {

	// The Swing Label to show
	XLabel lbl = new XLabel("");

	// The color of a selected cell
	final Color SELECTED_BACKGROUND = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND ;

	// The font color
	public final Color FCOLOR = new Color(252, 104, 35);

	// The borders which have to be viewed
	final Border focusedBorder = BorderFactory.createLineBorder(Color.BLUE);
	/**
	 * Captures the label's initial border. lbl is declared above, so it is already set. Moving
	 * this line above lbl would throw NullPointerException.
	 */
	final Border emptyBorder = this.lbl.getBorder();

	/** Constructor */
	public DefaultNumberCellRenderer(){
		// Opaque so that the background set on each call is painted.
		this.lbl.setOpaque(true);

	}

	/** Set the text color */
	public void setForeground(Color col){
		this.lbl.setForeground(col);
	}

	/** Returns the label showing the number.*/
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
		if (value instanceof Integer){
			// The leading space keeps the text off the cell edge: 7 shows as " 7", and 2.5 as "
			// 2.5".
			this.lbl.setText(	" "+Integer.toString(((Integer) value).intValue())	);

		}else if (value instanceof Double){
			this.lbl.setText(	" "+Double.toString(((Double) value).doubleValue())	);

		}
		return lbl;
	}

}
