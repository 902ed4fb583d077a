/*
 * Prompts for one SQL statement and runs it through the database access in SysTools. Text starting
 * with "select", in any case, is run as a query and its rows are shown in a table dialog. Anything
 * else is run as an update and its result is shown in a message.
 */
package com.valrora.simpleinvoice.gui;

import com.valrora.mobilecommande.SysTools;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/** Asks for a SQL statement and runs it on the local invoice database: a query shows its rows, an update its count. */
public class RunSQLActionListener implements ActionListener {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public void actionPerformed(ActionEvent e) {
		String sql = JOptionPane.showInputDialog(null, "SQL", "RUN SQL", JOptionPane.PLAIN_MESSAGE);
		if (sql == null || sql.trim().isEmpty()) return;
		sql = sql.trim();
		log.info("RUN SQL: " + sql);

		// The test looks only at the start of the trimmed text, so a statement beginning with
		// "with" or with a comment goes to runUpdate.
		if (!sql.toLowerCase().startsWith("select")) {
			SysTools.showMsg("RUN SQL: " + SysTools.getDB().runUpdate(sql));
			return;
		}
		ResultSet rs = SysTools.getDB().runQuery(sql);
		if (rs == null) {
			SysTools.showMsg(SysTools.getLang("error"));
			return;
		}
		try {
			ResultSetMetaData md = rs.getMetaData();
			DefaultTableModel model = new DefaultTableModel();
			// Headers use column labels, so "select count(*) as n" gives a column titled "n"; JDBC
			// columns count from 1 and the row array from 0.
			for (int i = 1; i <= md.getColumnCount(); i++) model.addColumn(md.getColumnLabel(i));
			while (rs.next()) {
				Object[] row = new Object[md.getColumnCount()];
				for (int i = 0; i < row.length; i++) row[i] = rs.getObject(i + 1);
				model.addRow(row);
			}
			rs.close();
			JScrollPane scroll = new JScrollPane(new JTable(model));
			scroll.setPreferredSize(new Dimension(900, 500));
			JOptionPane.showMessageDialog(null, scroll, "RUN SQL", JOptionPane.PLAIN_MESSAGE);
		} catch (SQLException ex) {
			log.error("RUN SQL", ex);
			SysTools.showMsg(ex.getMessage());
		}
	}
}
