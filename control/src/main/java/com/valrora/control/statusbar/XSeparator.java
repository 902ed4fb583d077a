/*
 * A transparent label that shows only the taskbar separator icon, padded by 5 pixels on each side;
 * XStatusBar places it between items on the right.
 */
package com.valrora.control.statusbar;

import com.valrora.control.XControlUtil;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class XSeparator extends JLabel
{
	public XSeparator()
	{
		super();
		this.setIcon(XControlUtil.getImageIcon("Taskbar_separator2.png"));
		this.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
		this.setOpaque(false);
	}
}
