/*
 * Draws a taskbar-style bar. paintComponent fills the whole area with a tiled texture, then draws
 * a left cap at the origin and a right cap flush with the right edge. Content sits in two
 * transparent child panels, a centre one and an east one with no gaps, and addRight and
 * addSeparator append to the east one. The empty border's 500-pixel left inset keeps the panels
 * clear of the left part of the bar.
 */
package com.valrora.control.statusbar;

import com.valrora.control.XControlUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.TexturePaint;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class XStatusBar extends JPanel
{
	private Image leftBackgroundImage;
	private Image rightBackgroundImage;
	private ImageIcon backgroundImageIcon;
	private TexturePaint backgroundPaint;
	private JPanel leftPanel;
	private JPanel rightPanel;
	
	public XStatusBar()
	{
		super();
		init();
	}
	
	private void init()
	{
		leftBackgroundImage 	= XControlUtil.getImage("Taskbar_left.png");
		rightBackgroundImage 	= XControlUtil.getImage("Taskbar_right.png");
		backgroundImageIcon = XControlUtil.getImageIcon("Taskbar.png");
		backgroundPaint			= XControlUtil.createTexturePaint("Taskbar.png");
		
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(0,500,0,0));
		
		leftPanel = new JPanel(new BorderLayout());
		rightPanel = new JPanel(new FlowLayout(FlowLayout.LEADING,0,0));
		rightPanel.setOpaque(false);
		
		leftPanel.setOpaque(false);
		
		this.add(leftPanel,BorderLayout.CENTER);
		this.add(rightPanel,BorderLayout.EAST);
	}
	
	public void addRight(Component comp)
	{
		rightPanel.add(comp);
	}
	
	public void addSeparator()
	{
		rightPanel.add(new XSeparator());
	}
	
	/**
	 * super.paintComponent is not called; the full-area texture fill takes the place of background
	 * clearing, and the transparent children let the texture show through.
	 */
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2d = (Graphics2D) g;
		
		g2d.setPaint(backgroundPaint);
		g2d.fillRect(0,0,this.getWidth(),this.getHeight());
		g2d.drawImage(leftBackgroundImage,0,0,null);
		// Example: a width of 1000 and a 40-pixel-wide right cap place it at x 960.
		g2d.drawImage(rightBackgroundImage,(this.getWidth() - rightBackgroundImage.getWidth(null)),0,null);
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		// The width still comes from the layout, but the height is set by the background icon
		// whatever the children need.
		return new Dimension(super.getPreferredSize().width,backgroundImageIcon.getIconHeight());
	}
}
