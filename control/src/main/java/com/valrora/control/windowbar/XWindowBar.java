/*
 * Bottom task bar panel that tiles a texture over its whole area and splits into three zones: a
 * left flow of components, a center that holds the window shortcut strip, and a right flow of
 * status items and separators. Callers fill it through its add methods. Each window shortcut goes
 * into the one shortcut bar that init creates.
 */
package com.valrora.control.windowbar;

import com.valrora.control.XControlUtil;
import com.valrora.control.statusbar.XSeparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.TexturePaint;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class XWindowBar extends JPanel {
	private Image leftBackgroundImage;

	private Image rightBackgroundImage;

	private ImageIcon backgroundImageIcon;

	private TexturePaint backgroundPaint;

	private JPanel leftPanel;

	private JPanel rightPanel;

	private JPanel centerPanel;

	private XWindowShortCutBar windowShortCutBar;

	public static final Color DEFAULT_TEXT_COLOR = new Color(49, 49, 49);

	public XWindowBar() {
		init();
	}

	private void init() {
		leftBackgroundImage = XControlUtil.getImage("Taskbar_left.png");
		rightBackgroundImage = XControlUtil.getImage("Taskbar_right.png");
		backgroundImageIcon = XControlUtil.getImageIcon("Taskbar.png");
		backgroundPaint = XControlUtil.createTexturePaint("Taskbar.png");
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		// Zero gaps in both flow layouts pack items edge to edge, and the panels are non-opaque so
		// the bar's texture shows through them.
		leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		rightPanel.setOpaque(false);
		leftPanel.setOpaque(false);
		centerPanel = new JPanel(new BorderLayout());
		centerPanel.setOpaque(false);

		this.add(leftPanel, BorderLayout.WEST);
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(rightPanel, BorderLayout.EAST);

		windowShortCutBar = new XWindowShortCutBar();
		centerPanel.add(windowShortCutBar, BorderLayout.CENTER);
	}

	public void addLeft(Component comp) {
		leftPanel.add(comp);
	}

	/**
	 * Revalidating lays the right panel out again, so a status item added after the bar is shown
	 * gets a place.
	 */
	public void addStatus(Component comp) {
		rightPanel.add(comp);
		this.revalidate();
	}

	public void addSeparator() {
		rightPanel.add(new XSeparator());
	}

	/**
	 * Each call wraps the frame in a new button, so calling it twice for one frame gives two
	 * buttons.
	 */
	public void addWindowShortCut(JInternalFrame frame) {
		XWindowShortCutButton shortCutButton = new XWindowShortCutButton(frame);
		windowShortCutBar.addWindowShortCut(shortCutButton);
		this.revalidate();
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setPaint(backgroundPaint);
		g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
	}

	/**
	 * Width comes from the layout of the three panels, but height is always the texture image's
	 * height, whatever the children ask for.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(super.getPreferredSize().width,
				backgroundImageIcon.getIconHeight());
	}
}
