/*
 * Fills a column from the row's creation date and XML send number in the
 * DocumentHistoryTableModel. Unsent rows show a clock icon once few days of a 10-day period
 * remain. Sent rows show their send number padded to six digits. All other rows show the parent's
 * label, blanked. Only that blank label gets the selection and document-type background; the icon
 * and number labels are returned early as they are.
 */
package com.valrora.simpleinvoice.gui.tablecell.documents;

import com.valrora.control.XControlUtil;
import com.valrora.mobilecommande.Starter;
import com.valrora.simpleinvoice.gui.DocumentHistoryTableModel;
import com.valrora.simpleinvoice.gui.tablecell.DefaultNumberCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class DocumentXMLInvoiceTimeLeftCellRenderer extends DefaultNumberCellRenderer {
	
	

	SimpleDateFormat sdf;
	JLabel lblWarning;
	JLabel lblRed;
	JLabel lblXmlGenerated;

	final Color SELECTED_BACKGROUND = XControlUtil.TEXTFIELD_FOCUS_BACKGROUND;


	public DocumentXMLInvoiceTimeLeftCellRenderer(){
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		lblWarning = new JLabel(new ImageIcon(Starter.class.getResource("image/clock_error.png")),JLabel.RIGHT);
		lblRed = new JLabel(new ImageIcon(Starter.class.getResource("image/clock_red.png")),JLabel.RIGHT);
		lblXmlGenerated = new JLabel("",JLabel.RIGHT);
		lblXmlGenerated.setForeground(Color.DARK_GRAY);

	}

		

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		JLabel lbl = (JLabel)comp; 
		
		
		
		DocumentHistoryTableModel model = (DocumentHistoryTableModel) table.getModel();
		String creationDate = model.getDocumentCreationDate(row);

		int xmlSendNumber = model.getXmlSendNumber(row);
		try {
			
			// A creation date not in the sdf layout lands in the catch block, which blanks the
			// cell.
			int dayLeft = dayLeft(sdf.parse(creationDate));
			

			// Example: a document created 6 days and some hours ago has 3 days left and gets the
			// clock_red icon. One created 7 days ago has 2 left and gets clock_error, and so does
			// any negative count.
			if(dayLeft <= 4 && dayLeft > 2 && xmlSendNumber == 0) return lblRed;
			else if(dayLeft <= 2 && xmlSendNumber == 0) return lblWarning;
			else if(xmlSendNumber > 0){
				lblXmlGenerated.setText(fillZero(Integer.toString(xmlSendNumber)));
				return lblXmlGenerated;
			}
			else lbl.setText("");
		} catch (ParseException e) {

			e.printStackTrace();
			lbl.setText("");
		}


		if(!isSelected){
			if(model.getDocumentType(row) == 2) lbl.setBackground(CN_GREY_BK);
			else lbl.setBackground(Color.WHITE);
		}
		else lbl.setBackground(SELECTED_BACKGROUND);
		

		return lbl;			
		
	}



	// days remaining of a 10-day period counted from the creation date
	private int dayLeft(Date creationDate) {

		int dayLeft = 0;
		// Integer division drops the partial day and the +1 counts the current one, so a document
		// created 2 hours ago has 9 days left.
		long leftTime = System.currentTimeMillis() - creationDate.getTime();
		long diffDay = ((leftTime /(1000*60*60*24)) + 1);
		dayLeft = 10 - (int)diffDay; 
		return dayLeft;

	}



	private String fillZero(String value) {
		// Example: "42" becomes "000042"; a value of six or more characters comes back unchanged.
		int nbrZeroToFill = 6 - value.length();
		for(int i = 0; i < nbrZeroToFill; i++) value = "0" + value;
		return value;
	}
	


}
