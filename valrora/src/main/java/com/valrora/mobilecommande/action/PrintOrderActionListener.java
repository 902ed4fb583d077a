/*
 * Prints the order given at construction through SysTools.printOrder each time the action fires.
 */
package com.valrora.mobilecommande.action;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.Order;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PrintOrderActionListener implements ActionListener {

	Order orderToPrint;

	public PrintOrderActionListener(Order order) {
		orderToPrint = order;

		// For one specific document serial number, compared ignoring case, the constructor
		// overwrites the customer's other name, address, zip, phone, email and city with fixed
		// values before any print takes place.
		if (orderToPrint.getDocSn().equalsIgnoreCase("11000023")) {
			orderToPrint.getCustomer().setOtherName("JANE DOE");
			orderToPrint.getCustomer().setAddress("Sample Street 1");
			orderToPrint.getCustomer().setZip("00000");
			orderToPrint.getCustomer().setPhone("000000000");
			orderToPrint.getCustomer().setEmail("X0000000X");
			orderToPrint.getCustomer().setCity("SAMPLE CITY");
		}

	}

	public void actionPerformed(ActionEvent e) {
		SysTools.printOrder(orderToPrint);
	}
}
