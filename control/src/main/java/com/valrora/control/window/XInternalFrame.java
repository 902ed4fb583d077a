/*
 * Provides a JInternalFrame framed by an InternalBorderPanel, with the callers' content held in an
 * inner panel in its center; getContentPane, setContentPane and setLayout all act on that inner
 * panel instead of the real content pane.
 */
package com.valrora.control.window;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class XInternalFrame extends JInternalFrame {
	private JPanel borderPanel;
	private JPanel contenPanel;
	
	public XInternalFrame() {
		super();

		borderPanel = new InternalBorderPanel(this);
		borderPanel.add(contenPanel, BorderLayout.CENTER);
		super.setContentPane(borderPanel);
		
		setBorder(null);

		putClientProperty("JInternalFrame.isPalette", Boolean.TRUE);
		
	}
	
	@Override
	public void setLayout(LayoutManager manager) {
		super.setLayout(manager);
		
		if(contenPanel == null) {
			contenPanel = new JPanel() {
			};
		}	
		contenPanel.setLayout(manager);
	}
	
	@Override
	public Container getContentPane() {
		return contenPanel;
	}
	
	@Override
	public void setContentPane(Container contentPane) {
		borderPanel.remove(contenPanel);
		// Any container that is not a JPanel is wrapped in a BorderLayout panel, so getContentPane
		// always returns a JPanel.
		if (contentPane instanceof JPanel) {
			contenPanel = (JPanel) contentPane;
		} else {
			contenPanel = new JPanel(new BorderLayout());
			contenPanel.add(contentPane, BorderLayout.CENTER);
		}
		borderPanel.add(contenPanel, BorderLayout.CENTER);
		borderPanel.revalidate();
	}
}
