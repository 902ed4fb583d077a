/*
 * Shows a scrollable JDBC ResultSet as a Swing table of documents, with a button in column 0 and
 * extra columns when the Italian XML option or the TR country setting is active. Result-set
 * columns 1 to 6 are never displayed; table column c reads result-set column c+6 once any inserted
 * columns are subtracted. Every accessor moves the shared cursor with absolute(row + 1) before
 * reading, so calls may come in any order.
 */
package com.valrora.simpleinvoice.gui;

import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;

public class DocumentHistoryTableModel extends AbstractTableModel {
	
	private ResultSet rs;
	private Logger log = Logger.getLogger(DocumentHistoryTableModel.class);
	private int columCount = 0;
	/**
	 * getDocumentId and getDocumentType read hidden columns 1 and 2 directly instead of going
	 * through this offset.
	 */
	private int columnOffSet = 6;
	/**
	 * How many inserted columns getValueAt subtracts for indexes above 5: 2 for Italy, 1 for TR.
	 */
	private int customizedColumnCount = 2; 
	private String[] colName = new String[] {"", "cust_name", "doc_number", "date",  "total",  "" ,"paiement_method", "memo"};
	
	
	public DocumentHistoryTableModel(ResultSet resultSet) {
		rs = resultSet;
		// Runs after the field initializers, so columnOffSet is already 6; a 12-column result set
		// gives columCount 6.
		columCount = getColumCount(rs);		
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("Italy")) {
			String[] colNameItaly = new String[] {"", "cust_name", "doc_number", "date",  "total",  "" ,"XML", "S", "paiement_method", "memo"};
			colName = colNameItaly; 
		}
		else if(SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR")) {
			String[] colNameStandardInvoiceElectronic = new String[] {"", "cust_name", "doc_number", "date",  "total",  "" ,"E", "paiement_method", "memo"};
			colName = colNameStandardInvoiceElectronic; 
			customizedColumnCount = 1; 
		}
	}
	@Override
	public String getColumnName(int i) {
		if(i >= colName.length) { return "N/A"; }
		return SysTools.getLang(colName [i]);		
	}
	@Override
	public Class<?> getColumnClass(int columnIndex) {		
		if(columnIndex == 0) { return JButton.class; }
		return super.getColumnClass(columnIndex);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(columnIndex == 0) { return true; } 
		return false;
	}
	private int getColumCount(ResultSet rst) {
		try {		
			ResultSetMetaData rsmd = rst.getMetaData();
			return rsmd.getColumnCount() - columnOffSet; 
		} 
		catch (SQLException e) {
			log.error("getColumnCount", e);
		}
		return 0;
	}
	
	@Override
	public int getColumnCount() {
		// The added 1 is the button column; Italy also adds XML and S, TR adds E. With columCount
		// 6 this gives 9, 8 or 7, and DocumentHistoryTableStyle must configure the same number of
		// columns.
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("Italy")) { return columCount+3; }
		else if(SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR")) { return columCount+2; }
		return columCount+1; 
	}

	@Override
	public int getRowCount() {
		// Counted once by jumping to the last row, which needs a scrollable result set; an empty
		// set gives 0. On an SQLException rowCount stays -1, so the next call tries again. New
		// data needs a new model.
		if(rowCount == -1 && rs != null) {
			try {
				rs.last();
				rowCount = rs.getRow();							
			}
			catch (SQLException e) {
				log.error("",e);
				return 0;
			} 	
		}			
		return rowCount;
	}
	private int rowCount = -1;
	@Override
	public Object getValueAt(int row, int col) {
		try {	
			// JDBC rows are 1-based, hence row + 1.
			rs.absolute(row + 1); 
			if(col == 0) {				 
				// A new button is built on each call; since only column 0 is editable, the button
				// editor set by DocumentHistoryTableStyle receives its clicks.
				JButton button = new JButton(new ImageIcon(Starter.class.getResource("image/goto_cust24.png")));
				return button;
			} 
			
			if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("Italy")) {
				// Example for Italy: table column 8 becomes 6 and reads result-set column 12, the
				// same as column 6 in the default layout; the inserted columns 6 and 7 become 4
				// and 5 and so read columns 10 and 11.
				if(col > 5) { 
					col -= customizedColumnCount;
				}
			}
			else if(SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR")) {
				if(col > 5) { 
					col = col - customizedColumnCount;  
				}
			}
			return rs.getObject(col+columnOffSet);
		}
		catch (SQLException e) {
			log.error("getValueAt() Err:",e);
		}
		return null;
	}
	public int getDocumentId(int row) {
		try {	
			rs.absolute(row + 1); 
			return rs.getInt(1); 
		}
		catch (SQLException e) {
			log.error("get document id error:",e);
		}
		return 0;
	}
	public int getDocumentType(int row) {
		try {	
			rs.absolute(row + 1); 
			return rs.getInt(2);
		}
		catch (SQLException e) {
			log.error("get document id error:",e);
		}
		return 0;
	}
	public String getDocumentCreationDate(int row) {
		try {	
			rs.absolute(row + 1);
			return rs.getString("ctime");
		}
		catch (SQLException e) {
			log.error("get document id error:",e);
		}
		return "";
	}
	/**
	 * Returns -99 outside Italy mode and -1 when the read fails, so callers can tell both apart
	 * from a stored number.
	 */
	public int getXmlSendNumber(int row) {
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("Italy")) {
			try {	
				rs.absolute(row + 1);
				return rs.getInt("xml_inv_sequence_number");
			}
			catch (SQLException e) {
				log.error("getXmlSendNumber:",e);
			}
			return -1;
		}
		return -99;
	}	
	public boolean isSendToSDI(int row) {
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("Italy")) {
			try {	
				rs.absolute(row + 1);
				// SQL NULL reads as 0 through getInt, so a missing value counts as not sent.
				if(rs.getInt("xml_inv_send_to_sdi") <= 0) { return false; }
				return true;
			}
			catch (SQLException e) {
				log.error("getXmlSendNumber:",e);
			}
		}
		return false;
	}
	
	public int getSynchState(int row) {
		try {	
			rs.absolute(row + 1); 
			return rs.getInt("synch_state");
		}
		catch (SQLException e) {
			log.error("synch_state:",e);
		}
		return 0;
	}
}
