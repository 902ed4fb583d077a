/*
 * Draws each shortcut entry of a JList through one label that every call rewrites and returns, so
 * text and background must be set anew for each cell.
 */
package com.valrora.simpleinvoice.gui.component;

import com.valrora.control.XControlUtil;
import com.valrora.control.XLabel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Shows a shortcut entry as its name followed by its counter. */
public class MCMenuRenderer implements ListCellRenderer<MCMenu> {

	private XLabel lbl;

	public MCMenuRenderer() {
		lbl = new XLabel("");
		lbl.setOpaque(true);
		lbl.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 20));
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends MCMenu> list, MCMenu menu, int index,
			boolean isSelected, boolean cellHasFocus) {
		// A name "Orders" with counter "3" shows as "Orders (3)"; an empty counter shows "Orders"
		// alone.
		lbl.setText(menu.getCounter().isEmpty() ? menu.getName() : menu.getName() + " (" + menu.getCounter() + ")");
		// Set on both branches because the shared label would otherwise keep the colour of the
		// last selected cell.
		lbl.setBackground(isSelected ? XControlUtil.TEXTFIELD_FOCUS_BACKGROUND : Color.WHITE);
		return lbl;
	}
}
