/*
 * A table cell editor that edits every value as text in one shared JTextField.
 * getTableCellEditorComponent loads the cell value as a string and selects it. getCellEditorValue
 * hands back the raw text, so any parsing is left to whoever receives it. A key listener can drop
 * typed minus signs, and it is driven by minusSupport and documentType, which callers set before
 * editing starts.
 */
package com.valrora.simpleinvoice.gui.invoice;

import com.valrora.control.XControlUtil;
import com.valrora.simpleinvoice.gui.XTextFieldFocusListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

public class DocumentItemsEditor extends AbstractCellEditor implements TableCellEditor
{
	/**
	 * Defaults to true, so minus keys pass. Turning it off has an effect only when documentType is
	 * also 2.
	 */
	boolean minusSupport = true;
	/**
	 * Only the value 2 turns on the minus block. With the default of 1, minus typing stays allowed
	 * even when minusSupport is false.
	 */
	int documentType = 1;
	JTextField txtEditor;
	final Color SELECTED_BACKGROUND = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND;

	public DocumentItemsEditor()
	{
		txtEditor =	new JTextField("");
		XTextFieldFocusListener xTextFieldFocusListener = new XTextFieldFocusListener();
		// The focus listener uses white on focus gain, while the border set below uses the focus
		// colour.
		xTextFieldFocusListener.setFocusGainedBackgraoundColor(Color.WHITE);
		txtEditor.addFocusListener(xTextFieldFocusListener);
		txtEditor.setBorder(BorderFactory.createLineBorder(SELECTED_BACKGROUND));
		txtEditor.addKeyListener(new KeyListener(){

			@Override
			public void keyTyped(KeyEvent e) {
				// block the minus sign when negative values are not allowed for this document type
				if(e.getKeyChar() == '-' && !minusSupport && documentType == 2){
					e.consume();
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {				
			}
			
		});
	}	
	
	@Override
	public Object getCellEditorValue() {
		// Always returns a String, even when the cell held an Integer or Double, so the table
		// model's setValueAt receives text.
		return txtEditor.getText();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, 
			boolean isSelected, int row, int column) 
	{
		// The same field is reused for every cell. Clearing it first makes a null or unlisted
		// value type open empty instead of showing the previous cell's text.
		txtEditor.setText("");
		if(value instanceof Integer) {
			txtEditor.setText(Integer.toString((Integer) value));
		}else if (value instanceof Double) {
			txtEditor.setText(Double.toString((Double)value));
		}else if(value instanceof String){
			txtEditor.setText((String) value);
		}
		
		// Selecting all lets the first keystroke replace the old value.
		txtEditor.selectAll();
		return txtEditor;
	}
	
	public boolean isMinusSupport() {
		return minusSupport;
	}

	public void setMinusSupport(boolean minusSupport) {
		this.minusSupport = minusSupport;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}
}
