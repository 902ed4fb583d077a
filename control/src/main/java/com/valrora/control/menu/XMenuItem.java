/*
 * Gives every menu item the same look from all three constructors. A one-pixel line border in the
 * item background colour blends into the fill, and the default text colour and FONT_14_BOLD are
 * applied.
 */
package com.valrora.control.menu;

import com.valrora.control.XControlUtil;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.border.Border;

public class XMenuItem extends JMenuItem
{
	public XMenuItem()
	{
		super();
		init();
	}
	
	public XMenuItem(String text)
	{
		super(text);
		init();
	}
	
	public XMenuItem(String text,ImageIcon icon)
	{
		super(text,icon);
		init();
	}
	
	private void init()
	{
		Color		backgroundColor;
		int			borderThickness;
		Border		border;
		
		backgroundColor	= XControlUtil.XMENU_ITEM_BACKGROUND;
		borderThickness	= 1;
		border			= BorderFactory.createLineBorder(backgroundColor,borderThickness);
		
		this.setBorder(border);
		this.setForeground(XControlUtil.DEFAULT_TEXT_COLOR);
		this.setBackground(backgroundColor);
		this.setFont(XControlUtil.FONT_14_BOLD);
	}
	
	public Dimension getPreferedSize()
	{
		// The width comes from the current size, so it is 0 before the item is laid out; the
		// height is fixed at 23.
		return new Dimension(super.getWidth(),23);
	}
	
}
