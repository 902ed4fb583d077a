/*
 * Paints an image centred over the bordered area as a border with zero insets, so it takes no
 * space and works as a transparent background behind the component's contents.
 */
package com.valrora.control;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.Border;

/** Paints an image centred in the component it borders. */
public class CentredBackgroundBorder implements Border {
	private final Image image;

	public CentredBackgroundBorder(Image image) {
		this.image = image;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// The image is offset by half the spare space: a 50 px wide image in a 200 px width starts
		// at x + 75, and a wider image gets a negative offset and overhangs both sides equally.
		g.drawImage(image, x + (width - image.getWidth(null)) / 2, y + (height - image.getHeight(null)) / 2, null);
	}

	public Insets getBorderInsets(Component c) {
		return new Insets(0, 0, 0, 0);
	}

	public boolean isBorderOpaque() {
		return false;
	}
}
