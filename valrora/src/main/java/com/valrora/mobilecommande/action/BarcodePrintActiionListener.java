/*
 * Opens the barcode print window when the action fires. Each event creates a fresh WinBarcodePrint
 * and centers it on the screen before showing it.
 */
package com.valrora.mobilecommande.action;

import com.valrora.mobilecommande.gui.WinBarcodePrint;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class BarcodePrintActiionListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {

		WinBarcodePrint winBarcodePrint = new WinBarcodePrint();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Subtracts half the window size from the screen midpoint, e.g. a 1920-wide screen and a
		// 600-wide window give x = 960 - 300 = 660.
		winBarcodePrint.setLocation(dim.width / 2 - winBarcodePrint.getSize().width / 2, dim.height / 2 - winBarcodePrint.getSize().height / 2);
		winBarcodePrint.setVisible(true);
	}

}
