/*
 * Modal dialog listing customers in a read-only table of name, invoice title, address, zip, city,
 * country and VAT number. A double click or OK stores the selected row's customer and closes the
 * dialog; Cancel closes it with nothing stored. Because the dialog is modal, setVisible(true)
 * blocks until it closes, after which getSelectedCustomer returns the result.
 */
package com.valrora.simpleinvoice.gui.component;

import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.data.CustomerBean;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/** Modal dialog to choose one customer among several found in the customer book. */
@SuppressWarnings("serial")
public class CustomerPickDialog extends JDialog {

	private Vector<CustomerBean> customers;
	private JTable table;
	private CustomerBean selectedCustomer = null;

	public CustomerPickDialog(Vector<CustomerBean> customers) {
		this.customers = customers;
		setModal(true);
		setTitle(SysTools.getLang("please_select_one_item"));

		// These are language keys, translated for the column headers.
		String[] columns = {"cust_name", "inv_name", "cust_address", "cust_zip", "cust_city", "cust_country", "cust_vat"};
		DefaultTableModel model = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (String col : columns) model.addColumn(SysTools.getLang(col));
		for (CustomerBean c : customers) {
			// Rows are added in the vector's order and the table is not sorted, so a row index is
			// also its customer's index in customers.
			model.addRow(new Object[] {c.getName(), c.getInvoiceTitle(), c.getAddress(), c.getZip(), c.getCity(), c.getCountry(), c.getVat()});
		}
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the first row so OK works without a click; an empty vector makes this call
		// throw IllegalArgumentException.
		table.setRowSelectionInterval(0, 0);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) pick();
			}
		});

		JButton btnOk = new JButton(SysTools.getLang("ok"));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				pick();
			}
		});
		JButton btnCancel = new JButton(SysTools.getLang("cancel"));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnOk);
		buttons.add(btnCancel);

		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setSize(800, 300);
	}

	private void pick() {
		// With no row selected, the dialog stays open and the result stays null.
		if (table.getSelectedRow() >= 0) {
			selectedCustomer = customers.get(table.getSelectedRow());
			dispose();
		}
	}

	/** The chosen customer, or null when the dialog was cancelled */
	public CustomerBean getSelectedCustomer() {
		return selectedCustomer;
	}
}
