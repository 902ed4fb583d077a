/*
 * Panel showing a small title above a bold 22-point information line inside a dashed border; the
 * setters only change the two labels' text and the colour of the information line.
 */
package com.valrora.simpleinvoice.gui;

import com.valrora.control.XLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;

public class InformationBox extends JPanel{
	XLabel lblInformation;
	XLabel lblTitle;

	public InformationBox() {
		setLayout(new BorderLayout());
		lblInformation = new XLabel();
		lblTitle = new XLabel("");
		DashedBorder border = new DashedBorder();

		// Keeps the label's current font family and changes only style and size.
		Font font = new Font(lblInformation.getFont().getName(), Font.BOLD,22);
		lblInformation.setFont(font);


		setBorder(border);
		add(lblTitle, BorderLayout.NORTH);		
		add(lblInformation, BorderLayout.CENTER);
	}

	public void setTitle(String text) {
		lblTitle.setText(text);
	}	
	public void setInformation(String info) {
		lblInformation.setText(info);
	}
	public void setInformationColor(Color color) {
		lblInformation.setForeground(color);
	}
}
