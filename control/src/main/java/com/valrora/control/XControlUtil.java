/*
 * Shared look helpers for the controls: font and colour constants, classpath image loading,
 * texture paints and a blurred white halo for window titles. getImageIcon, getImage and
 * createTexturePaint call one another in that chain, so all three resolve image names the same
 * way.
 */
package com.valrora.control;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Arrays;

import javax.swing.ImageIcon;

public class XControlUtil {

	// bare image names are looked up in this classpath folder
	private static final String IMAGE_PATH = "com/valrora/control/images/";

	public static final Font FONT_10_PLAIN = new Font(Font.DIALOG, Font.PLAIN, 10);
	public static final Font FONT_12_PLAIN = new Font(Font.DIALOG, Font.PLAIN, 12);
	public static final Font FONT_12_BOLD = new Font(Font.DIALOG, Font.BOLD, 12);
	public static final Font FONT_14_PLAIN = new Font(Font.DIALOG, Font.PLAIN, 14);
	public static final Font FONT_14_BOLD = new Font(Font.DIALOG, Font.BOLD, 14);

	public static final Color DEFAULT_TEXT_COLOR = new Color(49, 49, 49);
	public static final Color XMENU_ITEM_BACKGROUND = new Color(245, 245, 245);
	public static final Color TEXTFIELD_BACKGROUND = Color.WHITE;
	public static final Color TEXTFIELD_FOCUS_BACKGROUND = new Color(204, 225, 250);

	public static ImageIcon getImageIcon(String name) {
		// A name with a slash is used as a full classpath path; otherwise it is put under the
		// images folder, so "logo.png" becomes "com/valrora/control/images/logo.png" while
		// "a/b.png" stays unchanged.
		String path = name.contains("/") ? name : IMAGE_PATH + name;
		return new ImageIcon(XControlUtil.class.getClassLoader().getResource(path));
	}

	public static Image getImage(String name) {
		return getImageIcon(name).getImage();
	}

	public static TexturePaint createTexturePaint(String name) {
		Image img = getImage(name);
		// The image is copied into an ARGB buffer because TexturePaint takes a BufferedImage;
		// getWidth(null) can be read at once because ImageIcon waits for the image to load.
		BufferedImage texture = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = texture.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		// The anchor is the image's own size at the origin, so the texture tiles at natural size
		// from (0, 0).
		return new TexturePaint(texture, new Rectangle(0, 0, texture.getWidth(), texture.getHeight()));
	}

	/** A white blurred halo around the title, drawn in the font of g, with a margin of 20 px. */
	public static Image createWindowTitleShadowImage(Graphics2D g, String title, boolean antialias) {
		final int margin = 20;
		FontMetrics fm = g.getFontMetrics();
		// The margin on every side gives the 2 px thickening and the 7x7 blur room to spread; for
		// example, a 100 x 15 px title gives a 140 x 55 image.
		BufferedImage text = new BufferedImage(fm.stringWidth(title) + 2 * margin, fm.getHeight() + 2 * margin,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D tg = text.createGraphics();
		tg.setFont(g.getFont());
		tg.setColor(Color.WHITE);
		tg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
				: RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		// thicken the outline before blurring it
		for (int dx = -2; dx <= 2; dx++) {
			for (int dy = -2; dy <= 2; dy++) {
				// The baseline sits at margin plus ascent so the text's top lines up with the
				// margin; the 25 draws shift it up to 2 px each way.
				tg.drawString(title, margin + dx, margin + fm.getAscent() + dy);
			}
		}
		tg.dispose();
		float[] blur = new float[7 * 7];
		// A box blur: 49 equal weights of 1/49 sum to 1, so solid areas stay fully white and only
		// the edges fade.
		Arrays.fill(blur, 1f / blur.length);
		// EDGE_NO_OP leaves the outer 3 px unfiltered, but they lie in the empty margin, so no
		// hard edge shows.
		return new ConvolveOp(new Kernel(7, 7, blur), ConvolveOp.EDGE_NO_OP, null).filter(text, null);
	}
}
