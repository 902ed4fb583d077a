/*
 * Accepts only files whose name ends with ".jasper", matched case-sensitively.
 */
package com.valrora.mobilecommande.gui;

import java.io.File;
import java.io.FileFilter;

public class JasperFilter implements FileFilter {

	@Override
	public boolean accept(File file) {
		if (file.getName().endsWith(".jasper")) {
			return true;
		}
		return false;
	}
}
