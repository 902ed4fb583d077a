/*
 * Turns an action event into an Excel invoice for the order captured at construction, handing all
 * the work to SysTools.makeExcelInvoice.
 */
package com.valrora.mobilecommande.action;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.Order;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MakeInvoiceActionListener implements ActionListener {

	Order workOrder;

	public MakeInvoiceActionListener(Order order)
	{
		workOrder = order;
	}

	public void actionPerformed(ActionEvent e) {
		SysTools.makeExcelInvoice(workOrder);
	}
}
