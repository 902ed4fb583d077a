package com.valrora.control.window;

import com.valrora.control.XControlUtil;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;

/** A piece of the window border: its image stretched over the whole label ("" for none). */
public class BorderLabel extends JLabel {
	private Image image;

	public BorderLabel(String imageName) {
		if (!imageName.isEmpty()) {
			image = XControlUtil.getImage(imageName);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (image != null) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
		super.paintComponent(g);
	}
}
