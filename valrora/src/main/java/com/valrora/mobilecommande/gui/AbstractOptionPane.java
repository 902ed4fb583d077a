package com.valrora.mobilecommande.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import org.apache.log4j.Logger;

/**
 * Base of the option panes: a scrolling form of "label : component" rows and separators.
 * Subclasses build their rows in their constructor, read the settings in init() and write them in save().
 */
public abstract class AbstractOptionPane extends JPanel {

	protected static Logger log = Logger.getLogger(AbstractOptionPane.class);

	/**
	 * The form sits at the top of a BorderLayout panel, so its rows keep their preferred height
	 * instead of stretching to fill the scroll view.
	 */
	private JPanel form = new JPanel(new GridBagLayout());

	/**
	 * The next free grid row. Each addComponent or addSeparator call takes exactly one.
	 */
	private int row = 0;

	public AbstractOptionPane() {
		super(new BorderLayout());
		JPanel top = new JPanel(new BorderLayout());
		top.add(form, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(top);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		add(scroll, BorderLayout.CENTER);
	}

	/** Read the settings into the controls */
	protected abstract void init();

	/** Write the controls into the settings */
	protected abstract void save();

	public void addComponent(String label, Component comp) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.insets = new Insets(2, 6, 2, 6);
		c.anchor = GridBagConstraints.WEST;
		form.add(new JLabel(label), c);
		// The label keeps column 0 at its preferred width, while the component in column 1 takes
		// all the extra width.
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		form.add(comp, c);
	}

	public void addSeparator() {
		addSeparator(null);
	}

	/**
	 * Null gives a plain line. A title gives a label with a gray bottom line. Either way it spans
	 * both columns.
	 */
	public void addSeparator(String title) {
		JComponent sep = new JSeparator();
		if (title != null) {
			sep = new JLabel(title);
			sep.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
		}
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row++;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(6, 6, 6, 6);
		form.add(sep, c);
	}
}
