/*
 * Swing tests of XFrame's full-screen button and of a window-bar task button. Each test does its
 * work on the event thread and hands the results back in arrays to be asserted afterwards; find
 * walks the component tree depth first to locate buttons by type and tooltip.
 */
package com.valrora.control.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.valrora.control.XDesktop;
import com.valrora.control.windowbar.XWindowBar;
import com.valrora.control.windowbar.XWindowShortCutButton;

class XFrameTest {

	// the first component under root whose class is type and whose tooltip is tip (null: any)
	static <T extends Component> T find(Container root, Class<T> type, String tip) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (tip == null || tip.equals(((JComponent) c).getToolTipText()))) {
				return type.cast(c);
			}
			// Children are searched before the next sibling, so this depth-first order decides
			// which match wins when there are several.
			if (c instanceof Container) {
				T t = find((Container) c, type, tip);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	void fullScreenButtonFillsTheScreenAndRestores() throws Exception {
		XFrame frame = new XFrame("test");
		Rectangle normal = new Rectangle(100, 80, 400, 300);
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		// An array lets the lambda hand results back, since it can only capture effectively final
		// locals.
		Rectangle[] seen = new Rectangle[2];
		// Components are touched on the event thread; asserting outside it lets a failure report
		// normally instead of wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			frame.setBounds(normal);
			frame.setVisible(true);
			AbstractButton full = find(frame.getRootPane(), AbstractButton.class, "Full Screen");
			// The first click must give the full screen size at the origin, and the second must
			// restore exactly the bounds set before.
			full.doClick();
			seen[0] = frame.getBounds();
			full.doClick();
			seen[1] = frame.getBounds();
			frame.dispose();
		});
		assertEquals(screen, seen[0]);
		assertEquals(normal, seen[1]);
	}

	@Test
	void windowBarShortCutSelectsItsFrame() throws Exception {
		XDesktop desktop = new XDesktop();
		XInternalFrame a = new XInternalFrame();
		XInternalFrame b = new XInternalFrame();
		XWindowBar bar = new XWindowBar();
		XFrame frame = new XFrame("test");
		// Holds whether a was selected before the click, whether it is selected after it, and
		// whether it ended in front of b.
		boolean[] seen = new boolean[3];
		SwingUtilities.invokeAndWait(() -> {
			// internal frames can only be selected while showing
			frame.setLayout(new BorderLayout());
			frame.add(desktop, BorderLayout.CENTER);
			frame.add(bar, BorderLayout.SOUTH);
			frame.setBounds(0, 0, 600, 400);
			frame.setVisible(true);
			a.setTitle("A");
			b.setTitle("B");
			for (XInternalFrame f : new XInternalFrame[] { a, b }) {
				f.setBounds(10, 10, 200, 150);
				desktop.add(f);
				f.setVisible(true);
			}
			try {
				// Selecting b and raising it leaves a unselected and behind, so the click has an
				// effect to check.
				b.setSelected(true);
			} catch (PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
			desktop.moveToFront(b);
			seen[0] = a.isSelected();
			bar.addWindowShortCut(a);
			Component button = find(bar, XWindowShortCutButton.class, null);
			// a click left of the close mark (x <= 114)
			button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 10, 1, false));
			seen[1] = a.isSelected();
			// In the desktop pane a lower index is nearer the front, so this checks that a was
			// raised above b.
			seen[2] = desktop.getIndexOf(a) < desktop.getIndexOf(b);
			frame.dispose();
		});
		assertFalse(seen[0]);
		assertTrue(seen[1]);
		assertTrue(seen[2]);
	}
}
