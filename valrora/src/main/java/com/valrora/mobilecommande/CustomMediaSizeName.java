package com.valrora.mobilecommande;

import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.MediaSizeName;

/** A media size name that is not in the standard list, e.g. "80 X 1700" for receipt printers. */
public class CustomMediaSizeName extends MediaSizeName {
	private static final long serialVersionUID = 4195836618371021425L;
	private final String name;

	public CustomMediaSizeName(String name) {
		// The single value 0 is the only index here; the one-entry tables below map it to the name
		// given at construction.
		super(0);
		this.name = name;
	}

	@Override
	protected String[] getStringTable() {
		return new String[] { name };
	}

	@Override
	protected EnumSyntax[] getEnumValueTable() {
		return new EnumSyntax[] { this };
	}
}
