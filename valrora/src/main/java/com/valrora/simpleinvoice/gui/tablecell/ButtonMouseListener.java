package com.valrora.simpleinvoice.gui.tablecell;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTable;

/** Passes a click on a table cell holding a JButton to that button. */
public class ButtonMouseListener extends MouseAdapter {

	private JTable table;

	public ButtonMouseListener(JTable table) {
		this.table = table;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		int row = table.rowAtPoint(e.getPoint());
		int column = table.columnAtPoint(e.getPoint());
		// rowAtPoint and columnAtPoint return -1 for a click outside any cell, such as below the
		// last row.
		if (row < 0 || column < 0) return;
		Object value = table.getValueAt(row, column);
		if (value instanceof JButton) {
			((JButton) value).doClick();
		}
	}
}
