/*
 * Shows customers in a read-only Swing table: lookForName empties the table, then adds one row for
 * each customer that CustomerOperator's lookFor returns for the given text.
 */
package com.valrora.customerbook.gui;

import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.CustomerOperator;
import com.valrora.simpleinvoice.data.CustomerBean;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/** Lists the customers of the local customer book matching a name. */
@SuppressWarnings("serial")
public class CustomerBookPanel extends JPanel {

	private Logger log = Logger.getLogger(getClass());
	private DefaultTableModel model;

	public CustomerBookPanel() {
		// No cell is editable, so the table only displays results.
		model = new DefaultTableModel() {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// Each key is translated by SysTools.getLang for its header, and the order here must match
		// the row array built in lookForName.
		String[] columns = {"cust_name", "inv_name", "cust_address", "cust_zip", "cust_city", "cust_country", "cust_vat", "cust_bnumber", "cust_official_mail"};
		for (String col : columns) model.addColumn(SysTools.getLang(col));
		JTable table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		setLayout(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/** Shows the customers whose name, contact or fiscal number matches */
	public void lookForName(String name) {
		log.info("customer book: look for " + name);
		// Clearing first makes each search replace the previous rows instead of appending to them.
		model.setRowCount(0);
		for (CustomerBean c : CustomerOperator.getInstance().lookFor(name)) {
			// Values follow the column order above, e.g. getEmail fills the cust_official_mail
			// column.
			model.addRow(new Object[] {c.getName(), c.getInvoiceTitle(), c.getAddress(), c.getZip(), c.getCity(),
					c.getCountry(), c.getVat(), c.getBusinessNumber(), c.getEmail()});
		}
	}
}
