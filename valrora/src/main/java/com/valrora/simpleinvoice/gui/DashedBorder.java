/*
 * Swing border that draws a one-pixel grey dashed rectangle, with 4-pixel dashes and 3-pixel gaps,
 * and reserves 4 pixels at the top and bottom and 6 at the left and right.
 */
package com.valrora.simpleinvoice.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.Border;

/** A grey dashed rectangle around the information boxes. */
public class DashedBorder implements Border {

	private static final BasicStroke DASH = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4f, 3f}, 0f);

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// Drawing on a copy keeps the changed colour and stroke out of the caller's Graphics;
		// dispose releases the copy.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.GRAY);
		g2.setStroke(DASH);
		g2.drawRect(x, y, width - 1, height - 1);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(4, 6, 4, 6);
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}
}
