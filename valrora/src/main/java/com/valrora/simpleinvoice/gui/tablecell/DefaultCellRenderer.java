package com.valrora.simpleinvoice.gui.tablecell;

import java.awt.Color;

import javax.swing.table.TableCellRenderer;

/** Base of the table cell renderers; each subclass keeps and returns its own label. */
public abstract class DefaultCellRenderer implements TableCellRenderer {

	// The background of credit note rows
	public static final Color CN_GREY_BK = new Color(225, 225, 225);

}
