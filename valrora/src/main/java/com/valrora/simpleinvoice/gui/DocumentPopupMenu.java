/*
 * Attaches a right-click menu to a document table; its single item toggles the selected document's
 * paid flag and saves it through InvoiceOperator. The table's model must be a
 * DocumentHistoryTableModel, because the selected row is turned into a document id through it.
 */
package com.valrora.simpleinvoice.gui;

import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.simpleinvoice.data.Document;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

public class DocumentPopupMenu extends JPopupMenu {
	JTable tb;
	public DocumentPopupMenu(JTable table) {
		tb = table;
		tb.addMouseListener(new PopupListener());
		
		JMenuItem selectAll = new JMenuItem(SysTools.getLang("set_invoice_paid"),
												new ImageIcon(Starter.class.getResource("image/select_all.png")));
		selectAll.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// marks the selected document paid, or unpaid when it is paid
				if (tb.getSelectedRow() < 0) return;
				DocumentHistoryTableModel model = (DocumentHistoryTableModel) tb.getModel();
				Document doc = InvoiceOperator.getInstance().getDocument(model.getDocumentId(tb.getSelectedRow()));
				doc.setPaid(!doc.isPaid());
				try {
					InvoiceOperator.getInstance().saveDocument(doc);
				} catch (Exception ex) {
					SysTools.showMsg(SysTools.getLang("msg_save_document_err") + ":\n(" + ex.getLocalizedMessage() + ")");
				}
				// Set after the save whether it succeeded or failed.
				DocumentWindow.status = 1;
			}
		});
		add(selectAll);
	}


	class PopupListener extends MouseAdapter {
	    @Override
	    public void mousePressed(MouseEvent e) {
	        ShowPopup(e);
	    }
	    @Override
	    public void mouseReleased(MouseEvent e) {
	        ShowPopup(e);
	    }
	    private void ShowPopup(MouseEvent e) {
	        if (e.isPopupTrigger()) {
	        	DocumentPopupMenu.this.show(tb, e.getX(), e.getY());
	        }
	    }
	}
}
