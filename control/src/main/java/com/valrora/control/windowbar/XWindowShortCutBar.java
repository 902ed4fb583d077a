package com.valrora.control.windowbar;

import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** The row of task buttons of the window bar, one per open internal frame. */
public class XWindowShortCutBar extends JPanel {

	public XWindowShortCutBar() {
		// A 2-pixel gap between buttons and none above or below.
		super(new FlowLayout(FlowLayout.LEADING, 2, 0));
		setOpaque(false);
	}

	public void addWindowShortCut(final XWindowShortCutButton button) {
		add(button);
		// the button goes away with its window
		button.getAssociateFrame().addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				remove(button);
				// remove alone neither re-lays out nor clears the old area; revalidate and repaint
				// do.
				revalidate();
				repaint();
			}
		});
	}
}
