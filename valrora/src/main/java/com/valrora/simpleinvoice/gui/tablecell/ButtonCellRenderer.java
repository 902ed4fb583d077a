package com.valrora.simpleinvoice.gui.tablecell;

import com.valrora.control.XControlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** The renderer and editor for a cell containing a JButton. */
public class ButtonCellRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

	// The button used for editing
	private JButton buttonEditor;

	// The color of a selected cell
	final Color SELECTED_BACKGROUND = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND ;

	// The borders which have to be viewed
	final Border focusedBorder = BorderFactory.createLineBorder(Color.BLUE);
	final Border emptyBorder = BorderFactory.createEmptyBorder();

	/** Constructor */
	public ButtonCellRenderer(){
		// One editor button serves every cell of the column.
		this.buttonEditor = new JButton();
	}

	/** Returns the button held by the cell.*/
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// The model value must itself be a JButton. It is painted directly and its colors are
		// changed in place.
		final JButton button = (JButton)value;

		// Align default colors of cell
		if(isSelected){
			button.setForeground(table.getSelectionForeground());
			button.setBackground(SELECTED_BACKGROUND);
		}else{
			button.setForeground(table.getForeground());
			button.setBackground(Color.WHITE);
		}

		return button;
	}

	@Override
	public Object getCellEditorValue() {
		// Returns the shared editor button, not the value of the edited cell.
		return this.buttonEditor;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		JButton button=(JButton)value;
		// Only the icon is copied from the cell's button. Text and listeners remain those of
		// buttonEditor.
		this.buttonEditor.setIcon(button.getIcon());
		return this.buttonEditor;
	}

	/** Adds the action performed when the editor button is pressed */
	public void setShowCustomerBookAction(final ActionListener actionListener){
		// Listeners accumulate: calling this twice runs both listeners on every press.
		buttonEditor.addActionListener(actionListener);
	}
}
