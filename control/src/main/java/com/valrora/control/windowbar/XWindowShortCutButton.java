/*
 * Fixed-width task bar button tied to one internal frame. It paints a three-part skin with the
 * frame's title and a close glyph, and clicking it shows, selects, minimizes or disposes that
 * frame. Mouse handlers installed by setting choose the skin and close image through changeImage
 * and then repaint, so paintComponent draws whatever skin those fields hold plus the title. A
 * listener on the frame hides it when it is iconified, which is why a later click on a hidden
 * frame restores and maximizes it.
 */
package com.valrora.control.windowbar;

import com.valrora.control.XControlUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class XWindowShortCutButton extends JComponent implements ActionListener {

	private Image leftImg;

	private TexturePaint normalTexturePaint;

	private TexturePaint selectedBackgroundTexturePaint;

	private TexturePaint moveTexturePaint;

	private TexturePaint textureImg;

	private TexturePaint downTexturePaint;

	private Image rightImg;

	private static Image leftNormalImage;

	private static Image rightNormalImage;

	private static Image leftDownImage;

	private static Image rightDownImage;

	private static Image closeButtonOn;

	private static Image closeButtonShow;

	private static Image closeButtonClick;

	private Image closeButtonImg;

	private String text;

	/**
	 * Preferred, minimum and maximum widths are all 133, so layouts give every button the same
	 * width.
	 */
	private static final int minimunWidth = 133;

	private static final int maxWidth = 133;

	private static final int DEFAULT_MARGIN = 11;

	/**
	 * X offset where the close glyph is drawn. Any mouse x beyond it counts as the close area, so
	 * on a 133-pixel button x values 115 to 132 close the frame.
	 */
	private static final int CLOSE_BUTTON_X = 114;

	private boolean armed = false;// 记录鼠标是否进入了该按钮的作用区。

	private JInternalFrame associateFrame;

	public XWindowShortCutButton(JInternalFrame frame) {
		associateFrame = frame;
		selectedBackgroundTexturePaint = XControlUtil
				.createTexturePaint("menubt_down.png");

		leftNormalImage = XControlUtil.getImage("taskbutton_left.png");
		rightNormalImage = XControlUtil.getImage("taskbutton_right.png");
		normalTexturePaint = XControlUtil.createTexturePaint("taskbutton.png");

		leftDownImage = XControlUtil.getImage("Taskbar_selected_left.png");
		rightDownImage = XControlUtil.getImage("Taskbar_selected_right.png");
		downTexturePaint = XControlUtil
				.createTexturePaint("Taskbar_selected.png");

		closeButtonClick = XControlUtil.getImage("close_down.png");
		closeButtonOn = XControlUtil.getImage("close_hover.png");
		closeButtonShow = XControlUtil.getImage("close.png");

		// Starts in the normal skin with no close image set.
		changeImage(leftNormalImage, normalTexturePaint, rightNormalImage, null);
		setting();
		this.setBorder(null);
		this.setOpaque(false);
		this.setText(associateFrame.getTitle());
	}

	public Dimension getPreferredSize() {
		// Height is the left cap image's height plus 4.
		return new Dimension(minimunWidth, leftNormalImage.getHeight(null) + 4);
	}

	public Dimension getMinimumSize() {
		return new Dimension(minimunWidth, 20);
	}

	public Dimension getMaximumSize() {
		return new Dimension(maxWidth, leftNormalImage.getHeight(null) + 4);
	}

	private void changeImage(Image left, TexturePaint texture, Image right,
			Image closeButton) {
		leftImg = left;
		textureImg = texture;
		rightImg = right;
		closeButtonImg = closeButton;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(textureImg);
		g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
		g2d.drawImage(leftImg, 0, 0, null);
		Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setFont(XControlUtil.FONT_12_PLAIN);
		FontMetrics fm = g.getFontMetrics(XControlUtil.FONT_12_PLAIN);
		// s is the spare vertical space, and adding half of it to the ascent centers the text; for
		// example, height 24 and font height 16 put the baseline at ascent + 4.
		int s = this.getHeight() - fm.getHeight();
		g2d.setPaint(XWindowBar.DEFAULT_TEXT_COLOR);
		// An empty title falls back to the frame's current title, checked again on each paint.
		if (text.length() == 0) {
			text = associateFrame.getTitle();
		}
		// text wider than the button fades out towards the right edge
		if (fm.stringWidth(text) > getWidth() - 22) {
			// The gradient runs from the text color at x 103 to white at the right edge. At width
			// 133 the fade covers the last 30 pixels and starts once the text is wider than 111
			// pixels.
			g2d.setPaint(new GradientPaint(103, getHeight(),
					XWindowBar.DEFAULT_TEXT_COLOR, getWidth(), getHeight(),
					Color.WHITE));
		}
		g2d.drawString(text, DEFAULT_MARGIN, fm.getAscent() + (s / 2));
		// Antialiasing is restored before the images are drawn, so only the text is smoothed and
		// the Graphics keeps its earlier hint.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldHint);
		g2d.drawImage(rightImg, this.getWidth() - rightImg.getWidth(null), 0,
				null);
		// Drawn last so the close glyph sits over the right cap.
		g2d.drawImage(closeButtonImg, CLOSE_BUTTON_X, 5, null);
	}

	private void cutText(FontMetrics metrics) {
		int len = metrics.stringWidth(text);
		while (len > maxWidth) {
			text = text.substring(0, text.length() - 2);
			len = metrics.stringWidth(text + "...");
		}
	}

	public void setText(String txt) {
		text = txt;
		this.setPreferredSize(new Dimension(minimunWidth, leftNormalImage
				.getHeight(null)));
	}

	private void setting() {

		MouseAdapter mouseAdapter = new MouseAdapter() {

			// Hover shows the highlighted close glyph only while the pointer is past
			// CLOSE_BUTTON_X, and the plain glyph elsewhere.
			public void mouseMoved(MouseEvent e) {
				super.mouseMoved(e);
				if (e.getX() > CLOSE_BUTTON_X) {
					changeImage(leftNormalImage, normalTexturePaint,
							rightNormalImage, closeButtonOn);
				} else {
					changeImage(leftNormalImage, normalTexturePaint,
							rightNormalImage, closeButtonShow);
				}
				XWindowShortCutButton.this.repaint();
			}

			public void mouseExited(MouseEvent e) {
				super.mouseExited(e);
				// Clearing the close image hides the glyph once the pointer leaves, while an armed
				// button keeps its last image.
				if (!isArmed()) {
					changeImage(leftNormalImage, normalTexturePaint,
							rightNormalImage, null);
					XWindowShortCutButton.this.repaint();
				}
			}

			public void mousePressed(java.awt.event.MouseEvent e) {
				super.mousePressed(e);
				if (e.getX() > CLOSE_BUTTON_X) {
					changeImage(leftNormalImage, normalTexturePaint,
							rightNormalImage, closeButtonClick);

				} else {
					// A press outside the close area switches to the selected skin, which stays
					// until the next move or exit resets it.
					changeImage(leftDownImage, downTexturePaint,
							rightDownImage, closeButtonShow);
				}
				XWindowShortCutButton.this.repaint();
			}

			public void mouseReleased(java.awt.event.MouseEvent e) {
				super.mouseReleased(e);
			}

			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// A hidden frame (hidden by the iconify listener below) is shown, selected,
				// deiconified and maximized. A visible selected frame is minimized, and a visible
				// unselected one is only selected.
				if (!associateFrame.isVisible()) {
					associateFrame.setVisible(true);
					try {
						associateFrame.setSelected(true);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					try {
						associateFrame.setIcon(false);
					} catch (PropertyVetoException e1) {
						e1.printStackTrace();
					}
					associateFrame.getDesktopPane().getDesktopManager()
							.maximizeFrame(associateFrame);
				} else {
					if (associateFrame.isSelected()) {
						try {
							associateFrame.setIcon(true);
						} catch (PropertyVetoException e1) {
							e1.printStackTrace();
						}
					} else {
						try {
							associateFrame.setSelected(true);
						} catch (PropertyVetoException e1) {
							e1.printStackTrace();
						}
					}
				}
				// Runs after the toggle, so a click in the close area first shows or minimizes the
				// frame and then disposes it.
				associateFrame.moveToFront();
				// click on the close button area
				if (e.getX() > CLOSE_BUTTON_X) {
					associateFrame.dispose();
				}
			}
		};

		this.addMouseListener(mouseAdapter);
		this.addMouseMotionListener(mouseAdapter);
		associateFrame.addInternalFrameListener(new InternalFrameListener() {

			public void internalFrameActivated(InternalFrameEvent e) {

			}

			public void internalFrameClosed(InternalFrameEvent e) {

			}

			public void internalFrameClosing(InternalFrameEvent e) {

			}

			public void internalFrameDeactivated(InternalFrameEvent e) {

			}

			public void internalFrameDeiconified(InternalFrameEvent e) {

			}

			// Hiding on iconify keeps the minimized frame off the desktop, so only the button
			// brings it back.
			public void internalFrameIconified(InternalFrameEvent e) {
				associateFrame.setVisible(false);
			}

			public void internalFrameOpened(InternalFrameEvent e) {

			}

		});

	}

	public boolean isArmed() {
		return armed;
	}

	public void setArmed(boolean armed) {
		this.armed = armed;
	}

	public void actionPerformed(ActionEvent e) {

	}

	public JInternalFrame getAssociateFrame() {
		return associateFrame;
	}

	public void setAssociateFrame(JInternalFrame associateFrame) {
		this.associateFrame = associateFrame;
	}
}
