package com.valrora.simpleinvoice.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;

/** A text field that paints a grey hint while it is empty; the hint is never part of the text. */
@SuppressWarnings("serial")
public class JTextFieldPlaceHolder extends JTextField {

	private String placeholder;

	public JTextFieldPlaceHolder(String placeholder) {
		this.placeholder = placeholder;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The hint is drawn over the normal painting only while the text is empty. It never enters
		// the document, so getText never returns it.
		if (getText().length() > 0) return;
		// Works on a copy of the graphics so the grey colour and antialiasing do not leak into
		// later painting. The copy is disposed below.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(Color.GRAY);
		Insets in = getInsets();
		// The baseline is set so the text sits centred vertically. For example, height 25, ascent
		// 12 and descent 3 give y = (25 + 12 - 3) / 2 = 17.
		g2.drawString(placeholder, in.left, (getHeight() + g2.getFontMetrics().getAscent() - g2.getFontMetrics().getDescent()) / 2);
		g2.dispose();
	}
}
