package com.valrora.simpleinvoice.gui;

import com.valrora.control.XControlUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/** Highlights the background of the focused field, restores it on focus loss. Can be shared by many fields. */
public class XTextFieldFocusListener implements FocusListener {

	/**
	 * Keeps no per-field state, so one instance can serve many fields. Changing this colour
	 * affects every field it is attached to.
	 */
	private Color focusGainedBackground = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND;

	public void setFocusGainedBackgraoundColor(Color color) {
		this.focusGainedBackground = color;
	}

	@Override
	public void focusGained(FocusEvent e) {
		e.getComponent().setBackground(focusGainedBackground);
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Always restores the fixed TEXTFIELD_BACKGROUND, not the colour the field had before it
		// gained focus.
		e.getComponent().setBackground(XControlUtil.TEXTFIELD_BACKGROUND);
	}
}
