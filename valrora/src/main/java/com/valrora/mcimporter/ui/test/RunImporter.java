/*
 * Launches the importer by constructing an ImportFrame and making it visible.
 */
package com.valrora.mcimporter.ui.test;

import com.valrora.mcimporter.ui.ImportFrame;

public class RunImporter {

	public static void main(String[] args) {
		
		ImportFrame f = new ImportFrame();
		f.setVisible(true);
	}

}
