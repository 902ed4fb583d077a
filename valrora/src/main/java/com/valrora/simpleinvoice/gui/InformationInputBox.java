/*
 * Editable form of the information panel: a title label above a scrolled text area in bold
 * 12-point type. setInformation fills the area, and getInformation returns its current text,
 * including anything the user has typed since.
 */
package com.valrora.simpleinvoice.gui;

import com.valrora.control.XLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class InformationInputBox extends JPanel{
	XLabel lblTitle;
	JTextArea txtArea;

	public InformationInputBox() {
		setLayout(new BorderLayout());
		txtArea = new JTextArea();
		lblTitle = new XLabel("");
		new DashedBorder();
		Font font = new Font(txtArea.getFont().getName(), Font.BOLD,12);
		txtArea.setFont(font);
		
		add(lblTitle, BorderLayout.NORTH);		
		// Wrapping the area in a JScrollPane lets long text scroll instead of growing the panel.
		add(new JScrollPane(txtArea), BorderLayout.CENTER);
	}
	
	public void setTitle(String text) {
		lblTitle.setText(text);
	}	
	public void setInformation(String info) {
		txtArea.setText(info);
	}
	public void setInformationColor(Color color) {
		txtArea.setForeground(color);
	}
	public String getInformation() {
		return txtArea.getText();
	}
}
