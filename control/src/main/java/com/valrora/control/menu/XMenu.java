/*
 * Applies shared menu styling at construction. It sets an empty border with 5 pixels on the left
 * and 4 on the right, the default text colour and FONT_14_PLAIN. It also builds two texture paints
 * from bundled image names and keeps the menu text in a field.
 */
package com.valrora.control.menu;

import com.valrora.control.XControlUtil;

import java.awt.Color;
import java.awt.TexturePaint;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.border.Border;

public class XMenu extends JMenu
{
	private TexturePaint	selectBackgroundTexturePaint;
	private TexturePaint	backgroundTexturePaint;
	private Border			border;
	private Color			foregroundColor;
	private String			menuNameString;
	
	public XMenu()
	{
		super();
		init();
		
		// Here the name is set after init, while the text constructor sets it first; init does not
		// read it, so the order has no effect.
		menuNameString		= "";
	}
	
	public XMenu(String text)
	{
		super(text);
		menuNameString		= text;
		init();
	}
	
	private void init()
	{
		selectBackgroundTexturePaint 	= XControlUtil.createTexturePaint("Xmenu_background_selected.png");
		backgroundTexturePaint			= XControlUtil.createTexturePaint("Xmenubar_background.png");
		border							= BorderFactory.createEmptyBorder(0,5,0,4);
		foregroundColor					= XControlUtil.DEFAULT_TEXT_COLOR;
		
		this.setBorder(border);
		this.setForeground(foregroundColor);
		this.setFont(XControlUtil.FONT_14_PLAIN);
	}
}
