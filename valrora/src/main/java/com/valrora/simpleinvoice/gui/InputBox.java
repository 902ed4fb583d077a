/*
 * Panel with a title label above a bold 22-point text field, framed by a DashedBorder; setTitle,
 * setText, getText and the key-listener method pass straight through to these two controls.
 */
package com.valrora.simpleinvoice.gui;

import com.valrora.control.XLabel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

/** Editable sibling of InformationBox: a title and a text field in a dashed box. */
@SuppressWarnings("serial")
public class InputBox extends JPanel{
	XLabel lblTitle;
	JTextField txtInput;

	public InputBox() {
		setLayout(new BorderLayout());
		// The 6 columns only set the preferred width; the BorderLayout centre stretches the field
		// to the panel's width.
		txtInput = new JTextField(6);
		lblTitle = new XLabel("");
		txtInput.setFont(new Font(txtInput.getFont().getName(), Font.BOLD,22));

		setBorder(new DashedBorder());
		add(lblTitle, BorderLayout.NORTH);
		add(txtInput, BorderLayout.CENTER);
	}

	public void setTitle(String text) {
		lblTitle.setText(text);
	}
	public void setText(String text) {
		txtInput.setText(text);
	}
	public String getText() {
		return txtInput.getText();
	}
	public void addTextFieldKeyListener(KeyListener listener) {
		txtInput.addKeyListener(listener);
	}
}
