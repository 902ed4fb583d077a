/*
 * Lets GridBagConstraints be set in one expression, e.g. new GBC(0,
 * 1).setFill(HORIZONTAL).setWeight(1, 0); every setter returns this, and fields not set keep their
 * GridBagConstraints defaults.
 */
package com.valrora.simpleinvoice.gui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** GridBagConstraints with chainable setters. */
@SuppressWarnings("serial")
public class GBC extends GridBagConstraints {

	public GBC(int gridx, int gridy) {
		this.gridx = gridx;
		this.gridy = gridy;
	}

	/**
	 * The span is counted in cells, e.g. (0, 2, 3, 1) covers three columns of row 2.
	 */
	public GBC(int gridx, int gridy, int gridwidth, int gridheight) {
		this(gridx, gridy);
		this.gridwidth = gridwidth;
		this.gridheight = gridheight;
	}

	public GBC setAnchor(int anchor) {
		this.anchor = anchor;
		return this;
	}

	public GBC setFill(int fill) {
		this.fill = fill;
		return this;
	}

	/** Same inset on all four sides */
	public GBC setInsets(int distance) {
		this.insets = new Insets(distance, distance, distance, distance);
		return this;
	}

	public GBC setWeight(double weightx, double weighty) {
		this.weightx = weightx;
		this.weighty = weighty;
		return this;
	}
}
