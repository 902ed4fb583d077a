/*
 * A JLabel preset to the shared 12 pt plain font and dark text colour.
 */
package com.valrora.control;

import javax.swing.JLabel;

public class XLabel extends JLabel {

	public XLabel() {
		this("");
	}

	public XLabel(String text) {
		super(text);
		setFont(XControlUtil.FONT_12_PLAIN);
		setForeground(XControlUtil.DEFAULT_TEXT_COLOR);
	}
}
