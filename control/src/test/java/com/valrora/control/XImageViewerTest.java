/*
 * Checks that XImageViewer paints an image the AWT toolkit loads in the background. A red 40x20
 * PNG is loaded through ImageIcon and painted into a 170x130 off-screen buffer until it shows.
 */
package com.valrora.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class XImageViewerTest {

	@Test
	void showsAnImageLoadedThroughTheToolkit() throws Exception {
		BufferedImage red = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 20);
		File png = Files.createTempFile("viewer", ".png").toFile();
		ImageIO.write(red, "png", png);
		Image image = new ImageIcon(png.getPath()).getImage();

		XImageViewer viewer = new XImageViewer(image);
		viewer.setSize(170, 130); // the viewer scales the image once it has its size
		BufferedImage shown = new BufferedImage(170, 130, BufferedImage.TYPE_INT_RGB);
		// Polls up to 50 times, 100 ms apart, so the image has about 5 s to load and scale. The
		// loop stops as soon as pixel (85, 65), the centre of the 170x130 buffer, is red.
		for (int i = 0; i < 50 && shown.getRGB(85, 65) != Color.RED.getRGB(); i++) {
			Thread.sleep(100);
			viewer.paintComponent(shown.getGraphics());
		}
		assertEquals(Color.RED.getRGB(), shown.getRGB(85, 65));
	}
}
