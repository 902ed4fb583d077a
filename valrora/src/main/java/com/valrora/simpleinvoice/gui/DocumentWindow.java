/*
 * Swing window that lists invoice-type documents, filters them and runs per-document and batch
 * actions on them. init builds the filter controls first (createCustomerFinderPanel), then the
 * toolbar, table, totals panel and left shortcut list, because later steps read controls that
 * earlier steps create. Every filter change ends in findDocument, which asks InvoiceOperator for
 * rows, swaps a new DocumentHistoryTableModel into the table and recomputes the totals boxes. Row
 * actions (right-click menu, toolbar buttons, double-click) resolve the selected row to a document
 * id through the table model and then load the Document by that id. Other code can request a
 * refresh by setting the static status field, which a 500 ms timer picks up under a static
 * try-lock and turns into findDocument on the event thread.
 */
package com.valrora.simpleinvoice.gui;

import com.valrora.control.XControlUtil;
import com.valrora.control.XLabel;
import com.valrora.control.window.XFrame;
import com.valrora.customerbook.gui.CustomerBookPanel;
import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.simpleinvoice.data.Document;
import com.valrora.simpleinvoice.gui.component.MCMenu;
import com.valrora.simpleinvoice.gui.component.MCMenuRenderer;
import com.valrora.simpleinvoice.gui.invoice.DocumentDetailWindow;
import com.valrora.simpleinvoice.gui.reusenumber.ReuseNumberDialog;
import com.valrora.simpleinvoice.gui.tablecell.ButtonMouseListener;
import com.valrora.simpleinvoice.statistic.StatisticDocument;
import com.valrora.simpleinvoice.tools.CsvInvoiceExporter;
import com.valrora.simpleinvoice.tools.ExportInvoiceStatement;
import com.valrora.simpleinvoice.tools.InvoiceItalianXMLOperator;
import com.valrora.simpleinvoice.tools.InvoiceMailSenderOperator;
import com.valrora.simpleinvoice.tools.NotConformException;
import com.valrora.simpleinvoice.tools.NotItalianCustomerException;
import com.valrora.tools.CurrencyCalc;
import com.valrora.tools.NumTools;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;

/**
 * Closing the window only hides it, so the instance, its timer and its filter state survive and
 * are shown again as they were when the frame is made visible.
 */
@SuppressWarnings("serial")
public class DocumentWindow extends XFrame{
	/**
	 * when one process is neither finished, wait for its finishing
	 */
	public static volatile boolean status_lock = false;

	/**
	 * 1 = need to find the doc 0= no need findind the doc
	 */
	public static volatile int status=0;
	
	/**
	 * Per-class log4j logger used to record deletions, exports, e-mail failures and XML errors.
	 */
	private final Logger log = Logger.getLogger(getClass());

	/**
	 * Right-click menu of the document table; items are added conditionally by country and
	 * settings in init, and createTable inserts extra items after its first entry.
	 */
	private JPopupMenu popupMenu;
	private JMenu reportMenu;
	private JMenu sendMenu;
	private JMenuItem sendToAccounter;
	private JMenuItem sendToFiscalSDI;
	private JMenuItem    statCatMenuItem;
	private JMenuItem    statRefMenuItem;
	private JMenuItem    deleteInvoiceItem;
	private JMenuItem statPaymentMenuItem;
	private JMenuItem    statCustomerMenuItem;
	private JMenuItem exportPDFMenuItem;
	private JMenuItem createXmlInvoiceMenuItem;
	private JMenuItem exportMultiXMLinvoiceMenuItem;
	private JMenuItem sendtoInvoiceBus;
	private JMenuItem takeBackFromInvoiceBus;
	private JMenuItem exportCSV ;
	private JMenuItem exportCSVs ;
	private JMenuItem exportPDFs ;
	private JMenuItem open;
	private JMenuItem exportPDF2;
	private JMenuItem exportPDFs2;
	private JMenuItem exportCSV2;
	private JMenuItem exportCSVs2;

	private JPanel customerPanel;
	private JPanel documentsPanel;
	private JList<MCMenu> mcmList;
	private boolean isChangingLock=false;	
	/**
	 * Set by clear() to stop the date pickers' change listeners from each firing a search while
	 * several filters are being reset; callers that clear must set it back to false themselves.
	 */
	private boolean isChanging=false;
	/**
	 * Timer thread that polls the static refresh request every 500 ms for as long as the process
	 * runs, since closing only hides the window.
	 */
	Timer timer= new Timer();
	
	/**
	 * All construction work is in init, so nothing can be called on the window before its controls
	 * exist.
	 */
	public DocumentWindow(){
		init();
	}
	/**
	 * Order matters here: the popup menu must exist before createTable inserts into it, and the
	 * filter panel must exist before createOperationBar and createTable read lstDocType, the date
	 * pickers and the checkbox.
	 */
	private void init(){
		// Space pressed while the frame itself has keyboard focus reruns the current search; keys
		// typed into the search field are handled by findDocumentKeyListener instead.
		addKeyListener(new KeyListener(){

			@Override
			public void keyTyped(KeyEvent e){

			}

			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_SPACE) 
				{
					findDocument();
				}				
			}

			@Override
			public void keyReleased(KeyEvent e){

			}});
		
		popupMenu =new JPopupMenu();
		
		reportMenu = new JMenu(SysTools.getLang("reportMenu"));
		
		exportPDFMenuItem = new JMenuItem(SysTools.getLang("export_invoice_pdf"));
		exportPDFMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportAsPDF();				
			}
		});
		
		// Pushes the selected document to the invoice bus; for Turkey the action refuses to run
		// unless the invoice_bus_use setting is true.
		sendtoInvoiceBus = new JMenuItem(SysTools.getLang("send_to_invoice_bus"));
		sendtoInvoiceBus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR")){
					if (!SysTools.getSetting("invoice_bus_use", "false").equalsIgnoreCase("true")) {
						SysTools.showInfo("Electronic Invoice Function Problem.", "Electronic invoice need switch on.");
						return;
					}
				}
				// A selected row whose model id is 0 is treated as no document and the action
				// silently does nothing.
				if (tableDocument.getSelectedRowCount()>0){
					DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
					int doc_id =model.getDocumentId(tableDocument.getSelectedRow());
					if (doc_id!=0){
						log.info("Export Invoice to invoice bus "+doc_id);
						Document doc = InvoiceOperator.getInstance().getDocument(doc_id);
						// pushDocument reports its outcome as text: exactly "Sending" means it
						// started, and any other text is shown to the user as the error.
						String ret = InvoiceOperator.getInstance().pushDocument(doc);
						System.out.println(ret);
						if (0 != "Sending".compareTo(ret)){
							SysTools.showInfo("Send to invoice bus ERROR",ret);
						}
						tableDocument.requestFocus();
					}						
				}
				else{
					SysTools.showInfo("Send to invoice bus ERROR",SysTools.getLang("err_einv_no_document_selected"));
				}					
			}
		});
		
		// Mirror of the push action: asks the invoice bus to take the selected document back, with
		// the same Turkish setting guard.
		takeBackFromInvoiceBus = new JMenuItem(SysTools.getLang("take_back_from_invoice_bus"));
		takeBackFromInvoiceBus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR")){
					if (!SysTools.getSetting("invoice_bus_use", "false").equalsIgnoreCase("true")) {
						SysTools.showInfo("Electronic Invoice Function Problem.", "Electronic invoice need switch on.");
						return;
					}
				}
				if (tableDocument.getSelectedRowCount()>0){
					DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
					int doc_id =model.getDocumentId(tableDocument.getSelectedRow());
					if (doc_id!=0){
						log.info("Take back electronic invoice from invoice bus "+doc_id);
						Document doc = InvoiceOperator.getInstance().getDocument(doc_id);
						String ret = InvoiceOperator.getInstance().takeBackDocument(doc);
						System.out.println(ret);
						// Only the exact reply "TakeBacking" counts as success; any other reply
						// text is shown as the error message.
						if (0 != "TakeBacking".compareTo(ret)){
							SysTools.showInfo("Send to invoice bus ERROR",ret);
						}
						tableDocument.requestFocus();
					}						
				}
				else{
					SysTools.showInfo("Take back from invoice bus ERROR",SysTools.getLang("err_einv_no_document_selected"));
				}					
			}
		});
		
		// Same action as double-clicking a row: opens the detail window of the selected document.
		open = new JMenuItem(SysTools.getLang("open_document_details"));
		open.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openDocumentDetails();			
			}
		});
		
		// Each export action exists twice (here and the *2 items below) because a Swing menu item
		// can sit in only one menu at a time; these go into the table popup, the *2 copies into
		// the toolbar export popup.
		exportCSV = new JMenuItem(SysTools.getLang("export_invoice_csv"));
		exportCSV.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportAsCSV();
			}
		});
		
		// Batch CSV export of every row currently in the table; it insists on both dates being set
		// and on at least one row before handing over to exportAsCSVs.
		exportCSVs = new JMenuItem(SysTools.getLang("export_invoices_csv"));
		exportCSVs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (datePick1.getDate()==null || datePick2.getDate()==null)
				{
					SysTools.showInfo("EXPORT ERROR",SysTools.getLang("date_not_selected"));
					return;
				}
				if (tableDocument.getRowCount()<=0) {
					SysTools.showInfo("EXPORT ERROR",SysTools.getLang("err_no_document_find"));
					return;
				}
				exportAsCSVs();
			}
		});
		
		// Batch PDF export of the whole table with the same two guards: a complete date range and
		// a non-empty result.
		exportPDFs = new JMenuItem(SysTools.getLang("export_invoices_pdf"));
		exportPDFs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (datePick1.getDate()==null || datePick2.getDate()==null)
				{
					SysTools.showInfo("EXPORT ERROR",SysTools.getLang("date_not_selected"));
					return;
				}				
				if (tableDocument.getRowCount()<=0) {
					SysTools.showInfo("EXPORT ERROR",SysTools.getLang("err_no_document_find"));
					return;
				}				
				exportAsPDFs();				
			}
		});
		
		exportCSV2 = new JMenuItem(SysTools.getLang("export_invoice_csv"));
		exportCSV2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportAsCSV();
			}
		});
		
		exportCSVs2 = new JMenuItem(SysTools.getLang("export_invoices_csv"));
		exportCSVs2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (datePick1.getDate()==null || datePick2.getDate()==null)
				{
					SysTools.showInfo("EXPORT ERROR",SysTools.getLang("date_not_selected"));
					return;
				}
				if (tableDocument.getRowCount()<=0) {
					SysTools.showInfo("EXPORT ERROR",SysTools.getLang("err_no_document_find"));
					return;
				}
				exportAsCSVs();
			}
		});
		
		exportPDF2 = new JMenuItem(SysTools.getLang("export_invoice_pdf"));
		exportPDF2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportAsPDF();				
			}
		});
		
		exportPDFs2 = new JMenuItem(SysTools.getLang("export_invoices_pdf"));
		exportPDFs2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (datePick1.getDate()==null || datePick2.getDate()==null)
				{
					SysTools.showInfo("EXPORT ERROR",SysTools.getLang("date_not_selected"));
					return;
				}				
				if (tableDocument.getRowCount()<=0) {
					SysTools.showInfo("EXPORT ERROR",SysTools.getLang("err_no_document_find"));
					return;
				}				
				exportAsPDFs();				
			}
		});

		// Builds the XML invoice for the selected document and then reruns the search so the row
		// reflects whatever the generation changed; any exception's message is shown in a dialog
		// and logged.
		createXmlInvoiceMenuItem = new JMenuItem(SysTools.getLang("export_xml"));
		createXmlInvoiceMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				if (tableDocument.getSelectedRowCount()>0){
					DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
					int doc_id =model.getDocumentId(tableDocument.getSelectedRow());
					if (doc_id!=0){
						log.info("Export Invoice to XML "+doc_id);
						Document doc = InvoiceOperator.getInstance().getDocument(doc_id);
						try {
							InvoiceItalianXMLOperator.generateXML(doc);
							SysTools.showInfo("XML",SysTools.getLang("xml_inv_success"));	
							findDocument();																					
						} 
						catch (Exception e1) {
							SysTools.showInfo("XML ERROR",e1.getMessage());										
							log.error(e1.getMessage(), e1);
							e1.printStackTrace();
						}
					}
				}
				else{
					SysTools.showInfo("XML ERROR",SysTools.getLang("err_einv_no_document_selected"));
				}				
			}
		});

		// Batch XML generation over every row in the table; each document is tried independently
		// so one failure does not stop the rest.
		exportMultiXMLinvoiceMenuItem = new JMenuItem(SysTools.getLang("multi_export_xml"));
		exportMultiXMLinvoiceMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// showConfirmDialog returns YES_OPTION for the Yes button, which has the same
				// value (0) as OK_OPTION, so only Yes continues; No, Cancel and closing the dialog
				// abort.
				if(JOptionPane.showConfirmDialog(null,SysTools.getLang("notice_batch_e_invoice"))!=JOptionPane.OK_OPTION){
					return; 
				}
				if (datePick1.getDate()==null)
				{
					SysTools.showInfo("XML",SysTools.getLang("err_please_select_date"));
					return;
				}				
					// Only the start date is checked here; the rows processed are whatever the
					// table currently shows, not a fresh query.
					DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
					ArrayList<String> errorsXml = new ArrayList<String>();
					int invGenerated=0;
					int invNoItalian=0;
					int invError=0;
					// Walks the rows from last to first, e.g. with 3 rows it processes indices 2,
					// 1, 0.
					for (int i=model.getRowCount()-1;i>=0;i--){
						int docId = model.getDocumentId(i);
						Document invoiceDocument = InvoiceOperator.getInstance().getDocument(docId);
						try {
							InvoiceItalianXMLOperator.generateXML(invoiceDocument);
							invGenerated++;
						} catch (NotConformException e2) {
							invError++;
							String error="ERR:\t"+invoiceDocument.getDocumentNumber()+"\t"+e2.getMessage()+"\n";
							errorsXml.add(error);
							log.error(e2.getMessage(), e2);
							e2.printStackTrace();
						} catch (NotItalianCustomerException e2) {
							invNoItalian++;
						} catch (Exception e3) {
							invError++;
							String error="ERR:\t"+invoiceDocument.getDocumentNumber()+"\t"+e3.getMessage()+"\n";
							errorsXml.add(error);
							log.error(e3.getMessage(), e3);
							e3.printStackTrace();
						}
					}
					// The summary reports total rows, generated and errors; e.g. 10 rows with 7
					// generated, 2 errors and 1 non-Italian customer gives 10/7/2, the skipped one
					// only implied by the gap.
					String resultStr = String.format(SysTools.getLang("multi_export_result"),
							model.getRowCount(),invGenerated,invError);
					if (errorsXml.size() > 0) {
						// Error lines go into a timestamped ERROR_ text file in the
						// data/xmlinvoices folder, headed by the same summary shown on screen.
						File errFile = new File(SysTools.currentWorkingFolder+"/data/xmlinvoices/ERROR_"+SysTools.dateTimeAsFileName.format(new Date())+".txt");
						try{
							Writer w = new BufferedWriter(new FileWriter(errFile)); 
							w.write(resultStr+"\n\n");
							for (String string : errorsXml) {
								w.write(string+"\n");
							}
							w.flush();							
						}catch(IOException e2){
							e2.printStackTrace();
						}						
					}
					SysTools.showConfirmMsg(resultStr);
					findDocument();	
					
					try {
						// Opens the output folder in the desktop file manager; failure to open is
						// only logged.
						Desktop.getDesktop().open(new File(SysTools.currentWorkingFolder+"/data/xmlinvoices"));
					} catch (IOException e1) {
						log.error("Could not open folder: "+SysTools.currentWorkingFolder+"/data/xmlinvoices", e1);
					}
			}
		});

		// Category statistics for the chosen period; both dates are formatted as yyyy-MM-dd and
		// the search field text is passed as the customer filter.
		statCatMenuItem = new JMenuItem(SysTools.getLang("statCat"));
		statCatMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String date1 = "";
				String date2 = "";
				if (datePick1.getDate()!=null) {
					date1 = sDateFormat.format(datePick1.getDate());
				}
				if (datePick2.getDate()!=null) {
					date2 = sDateFormat.format(datePick2.getDate());
				}

				// The dates are formatted before this check, but the dialog returns before either
				// value is used when a date is missing.
				if (datePick1.getDate()==null) {
					SysTools.showInfo("", SysTools.getLang("date_not_selected")); 
					return;
				}
				
				if (datePick2.getDate()==null) {
					SysTools.showInfo("", SysTools.getLang("date_not_selected")); 
					return;
				}
				StatisticDocument sDoc = new StatisticDocument();
				try {
					sDoc.showStatCategory(date1, date2, txtClient.getText());
				}catch(Exception e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, e1.getMessage());
				}
			}
		}); 
		
		// Same flow as the category report but grouped by reference.
		statRefMenuItem = new JMenuItem(SysTools.getLang("statRef"));
		statRefMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String date1 = "";
				String date2 = "";
				if (datePick1.getDate()!=null) {
					date1 = sDateFormat.format(datePick1.getDate());
				}
				if (datePick2.getDate()!=null) {
					date2 = sDateFormat.format(datePick2.getDate());
				}
				
				if (datePick1.getDate()==null) {
					SysTools.showInfo("", SysTools.getLang("date_not_selected")); 
					return;
				}
				
				if (datePick2.getDate()==null) {
					SysTools.showInfo("", SysTools.getLang("date_not_selected")); 
					return;
				}
				StatisticDocument sDoc = new StatisticDocument();
				try {
					sDoc.showStatReference(date1, date2, txtClient.getText());
				}catch(Exception e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, e1.getMessage());
				}
			}
		}); 

		// Same flow as the category report but grouped by customer.
		statCustomerMenuItem = new JMenuItem(SysTools.getLang("statCustomer"));
		statCustomerMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String date1 = "";
				String date2 = "";
				if (datePick1.getDate()!=null) {
					date1 = sDateFormat.format(datePick1.getDate());
				}
				if (datePick2.getDate()!=null) {
					date2 = sDateFormat.format(datePick2.getDate());
				}

				if (datePick1.getDate()==null) {
					SysTools.showInfo("", SysTools.getLang("date_not_selected")); 
					return;
				}

				if (datePick2.getDate()==null) {
					SysTools.showInfo("", SysTools.getLang("date_not_selected")); 
					return;
				}
				StatisticDocument sDoc = new StatisticDocument();
				try {
					sDoc.showStatCustomer(date1, date2, txtClient.getText());
				}catch(Exception e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(null, e1.getMessage());
				}
				

			}
		}); 

		// Payment-method report rendered through the stat_payment.jasper template, which receives
		// both dates as parameters.
		statPaymentMenuItem = new JMenuItem(SysTools.getLang("statPayment"));
		statPaymentMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String date1 = "";
				String date2 = "";
				if (datePick1.getDate()!=null) {
					date1 = sDateFormat.format(datePick1.getDate());
				}
				if (datePick2.getDate()!=null) {
					date2 = sDateFormat.format(datePick2.getDate());
				}

				if (datePick1.getDate()==null) {
					SysTools.showInfo("", SysTools.getLang("date_not_selected")); 
					return;
				}

				if (datePick2.getDate()==null) {
					SysTools.showInfo("", SysTools.getLang("date_not_selected")); 
					return;
				}

				Map parameters = new HashMap(); //input parameters to template
				parameters.put("date1", date1); //parameters input
				parameters.put("date2", date2); //parameters input
				// Document type 2 is negated so credit notes reduce the totals: an invoice of 100
				// and a credit note of 30 paid the same way give 70 for that method; the range
				// covers whole days from 00:00:00 of date1 to 23:59:59 of date2.
				InvoiceOperator.getInstance().printReport("select sum(case when document_type=2 then -total else total end) as total," +
				"payment_method from document where " +
				" ctime between '"+date1+" 00:00:00' and '"+date2+" 23:59:59' " +
				"group by payment_method order by payment_method DESC","stat_payment.jasper", parameters);
			}
		}); 
		
		// Deletes the selected document after confirmation; with the Italian XML option, documents
		// already marked as sent to SDI are refused.
		deleteInvoiceItem = new JMenuItem(SysTools.getLang("deleteDocument"));
		deleteInvoiceItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tableDocument.getSelectedRowCount()>0){
					DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
					int doc_id =model.getDocumentId(tableDocument.getSelectedRow());
					if (doc_id!=0){
						if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY") && model.isSendToSDI(tableDocument.getSelectedRow())){
							SysTools.showMsg(SysTools.getLang("inv_delete_refused"));
							return;
						}
						log.info("******WARNING******* TRY TO DELETE INVOICE "+doc_id);
						Document doc = InvoiceOperator.getInstance().getDocument(doc_id);
						// Confirmation text shows customer name, document number and formatted
						// total so the user can check they picked the right row.
						String info ="["+doc.getcName()+"],["+doc.getDocumentNumber()+"] "+ SysTools.format(doc.getTotal().doubleValue());
						if(JOptionPane.showConfirmDialog(null,SysTools.getLang("confirm_delete_invoice")+" "+info)==JOptionPane.OK_OPTION){
							//Roll the send number sequence back to the deleted document's send number
							if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY") && doc.getcCountryISO()!=null && doc.getcCountryISO().equalsIgnoreCase("IT")){
								// A missing or unparsable sequence setting is treated as 1, which
								// means no deleted send number (always positive here) can be
								// lower, and the sequence is left alone.
								int sendNumber = 1;
								try{
									sendNumber = Integer.parseInt(SysTools.getSetting("xml_send_number_sequence","1"));
								}catch(Exception e2){
									sendNumber = 1;
								}
								int deletedSendNumber= model.getXmlSendNumber(tableDocument.getSelectedRow());
								// Example: sequence at 12 and the deleted document had send number
								// 9, so the sequence becomes 9; a send number of 0 (no XML
								// generated) or one at or above 12 leaves it unchanged.
								if(deletedSendNumber>0 && deletedSendNumber<sendNumber){
									SysTools.setSetting("xml_send_number_sequence", Integer.toString(deletedSendNumber));
									SysTools.saveSettings();
								}
							}
							InvoiceOperator.getInstance().deleteDocument(doc);
							// Refresh so the deleted row disappears from the table.
							findDocument();	
						}
					}
				}
			}
		});
		
		popupMenu.add(open);
		popupMenu.addSeparator();		
		
		// The send submenu and its two items are only built and shown when the Italian XML option
		// is present.
		sendMenu = new JMenu(SysTools.getLang("sendToMenu"));
		
		if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
			// Mails the already-generated XML file of the selected document to the accountant's
			// PEC address, using the configured mail account.
			sendToAccounter = new JMenuItem(SysTools.getLang("send_to_accounter"));
			sendToAccounter.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Both the accountant address and the mail account username must be configured
					// before anything is sent.
					if(SysTools.getSetting("einv_pec_mail_accounter").isEmpty() ){
						SysTools.showMsg(SysTools.getLang("err_einv_accounter_mail_not_set"));
						return;
					}
					
					if(SysTools.getSetting("sendmail_username").isEmpty() ){
						SysTools.showMsg(SysTools.getLang("err_mail_not_set"));
						return;
					}
					
					
					if (tableDocument.getSelectedRowCount()>0){
						DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
						int sendNumber= model.getXmlSendNumber(tableDocument.getSelectedRow());
						// A send number above 0 is what marks a row as having an XML file; 0 shows
						// the no-XML-generated message.
						if(sendNumber>0){
							// The file is located by send number only, and a missing file is
							// reported as possibly already sent.
							File toSendFile = InvoiceItalianXMLOperator.getToSendFile(sendNumber);
							log.info("Creation of "+toSendFile.getName());
							if(!toSendFile.exists()){
								SysTools.showMsg(SysTools.getLang("err_einv_xml_not_exist_maybe_send"));
								return;
							}
							log.info("");
							String[] attachFiles = new String[1];
							attachFiles[0] = toSendFile.getAbsolutePath();
							try {
								// Subject carries the seller's fiscal number setting and the body
								// the send number; address and messaging failures get separate
								// messages.
								InvoiceMailSenderOperator.getInstance().send(SysTools.getSetting("einv_pec_mail_accounter"),
										"Fattura Elettronica:IT"+SysTools.getSetting("bliv_comp_num_fiscal"),
										"Progressivo Num:"+sendNumber,
										attachFiles);
								SysTools.showInfo("XML PEC",String.format(SysTools.getLang("einv_sendmail_success"),sendNumber));
							} catch (AddressException e1) {
								log.error("ERR. SENDMAIL",e1);
								e1.printStackTrace();
								SysTools.showMsg(SysTools.getLang("err_sendmail_address"));
							} catch (MessagingException e1) {
								log.error("ERR. SENDMAIL",e1);
								e1.printStackTrace();
								SysTools.showMsg(SysTools.getLang("err_sendmail_x"));
							} catch (Exception e1) {
								log.error("ERR. SENDMAIL",e1);
								e1.printStackTrace();
								SysTools.showMsg(SysTools.getLang("err_sendmail_x"));
							} 
						}else{
							SysTools.showMsg(SysTools.getLang("err_einv_no_xml_generated"));
						}
					}
				}
			});
			
			// Sends the selected document's XML file to the fiscal receiver and, on success,
			// records the SDI status and deletes the local file.
			sendToFiscalSDI = new JMenuItem(SysTools.getLang("send_to_fiscal_sdi"));
			sendToFiscalSDI.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					if(SysTools.getSetting("einv_pec_mail_gov").isEmpty() ){
						SysTools.showMsg(SysTools.getLang("err_einv_pecgov_mail_not_set"));
					}
					
					if(SysTools.getSetting("sendmail_username").isEmpty() ){
						SysTools.showMsg(SysTools.getLang("err_mail_not_set"));
						return;
					}
					
					if (tableDocument.getSelectedRowCount()>0){
						DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
						int sendNumber= model.getXmlSendNumber(tableDocument.getSelectedRow());
						if(sendNumber>0){
							// A leading '#' on the configured fiscal number is dropped for the
							// subject, e.g. "#123" becomes "123".
							String bnSeller = SysTools.getSetting("bliv_comp_num_fiscal");
							if(bnSeller.startsWith("#")){
								bnSeller= bnSeller.substring(1, bnSeller.length());
							}
							File toSendFile = InvoiceItalianXMLOperator.getToSendFile(sendNumber);
							if(!toSendFile.exists()){
								SysTools.showMsg(SysTools.getLang("err_einv_xml_not_exist_maybe_send"));
								return;
							}
							String[] attachFiles = new String[1];
							attachFiles[0] = toSendFile.getAbsolutePath();
							try {
								// A built-in receiver is used unless the einv_pec_mail_gov setting
								// is non-empty.
								String receiverMail = "sdi01@pec.fatturapa.it";
								if(!SysTools.getSetting("einv_pec_mail_gov").isEmpty()){
									receiverMail = SysTools.getSetting("einv_pec_mail_gov");
								}
								// Nothing is sent unless the user confirms the final prompt.
								if(SysTools.showConfirmMsg(SysTools.getLang("einv_send_fiscal_gov_confirm"))==JOptionPane.OK_OPTION){
									InvoiceMailSenderOperator.getInstance().send(receiverMail,
											"Fattura Elettronica:IT"+bnSeller,
											"Progressivo Num:"+sendNumber,
											attachFiles);
									SysTools.showInfo("XML PEC",sendNumber+" OK");
									int idDocument =model.getDocumentId(tableDocument.getSelectedRow());
									try{
										// Status update and file removal run only after a
										// successful send; deleting the file is what makes a
										// second attempt hit the not-exist-maybe-sent message
										// above.
										InvoiceOperator.getInstance().updateXmlSdiStatus(idDocument);
										toSendFile.delete();
										findDocument();	
									}catch(Exception e1){
										log.error("ERR. SENDMAIL",e1);
										e1.printStackTrace();
										SysTools.showMsg(SysTools.getLang("err_sendmail_sdi_status_not_update"));
									}
								}
							} catch (AddressException e1) {
								log.error("ERR. SENDMAIL",e1);
								e1.printStackTrace();
								SysTools.showMsg(SysTools.getLang("err_sendmail_address"));
							} catch (MessagingException e1) {
								log.error("ERR. SENDMAIL",e1);
								e1.printStackTrace();
								// Mail errors here also show the mail sender's configuration text
								// to help diagnose the setup.
								SysTools.showMsg(SysTools.getLang("err_sendmail_x")+":\n"+e1.getMessage()+"\n"+InvoiceMailSenderOperator.getInstance().getConfig());
							} catch (Exception e1) {
								log.error("ERR. SENDMAIL",e1);
								e1.printStackTrace();
								SysTools.showMsg(SysTools.getLang("err_sendmail_x")+":\n"+e1.getMessage()+"\n"+InvoiceMailSenderOperator.getInstance().getConfig());
							} 
						}else{
							SysTools.showMsg(SysTools.getLang("err_einv_no_xml_generated"));
						}
					}
				}
			});
			
			sendMenu.add(sendToAccounter);
			sendMenu.add(sendToFiscalSDI);

			popupMenu.add(sendMenu);
			popupMenu.addSeparator();
		}

		// Invoice bus items are only in the menu for Turkey.
		if (SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR")){
			popupMenu.add(sendtoInvoiceBus);
			popupMenu.add(takeBackFromInvoiceBus);
			popupMenu.addSeparator();
			
			// With the invoice bus enabled they start disabled; setExportMenuStatus then enables
			// one of them from the selected document's state each time the popup opens.
			if (SysTools.getSetting("invoice_bus_use", "false").equalsIgnoreCase("true")){
				sendtoInvoiceBus.setEnabled(false);
				takeBackFromInvoiceBus.setEnabled(false);
			}
		}
		
		// Menu item states are recomputed just before each display, so they follow the current
		// selection.
		popupMenu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				setExportMenuStatus();
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {				
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {				
			}
		});		

		reportMenu.add(statCatMenuItem);
		reportMenu.add(statRefMenuItem);
		reportMenu.add(statCustomerMenuItem);
		reportMenu.add(statPaymentMenuItem);

		// The RUN SQL entry is added when the test setting is false or absent.
		if (SysTools.getSetting("test", "false").equalsIgnoreCase("false")) {
			JMenuItem runSql = new JMenuItem("RUN SQL");
			runSql.addActionListener(new RunSQLActionListener());
			reportMenu.add(runSql);
		}
		
		popupMenu.add(reportMenu);
		popupMenu.addSeparator();
		
		popupMenu.add(exportPDFMenuItem);
		popupMenu.add(exportPDFs);
		popupMenu.add(exportCSV);
		popupMenu.add(exportCSVs);
		
		// XML generation items appear only with the Italian XML option.
		if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("Italy")){
			popupMenu.addSeparator();
			popupMenu.add(createXmlInvoiceMenuItem);
			popupMenu.add(exportMultiXMLinvoiceMenuItem);
		}
		popupMenu.addSeparator();
		popupMenu.add(deleteInvoiceItem);
		
		
		
		setLayout(new java.awt.BorderLayout());

		// Must run before createOperationBar and createTable, which read the controls this panel
		// creates.
		customerPanel = createCustomerFinderPanel();
		customerPanel.setOpaque(false);

		documentsPanel = new JPanel();
		documentsPanel.setLayout(new java.awt.BorderLayout());
		documentsPanel.add(createOperationBar(),BorderLayout.NORTH);
		
		// createTable also inserts extra items into popupMenu after its first entry, so the popup
		// must already hold "open" at index 0.
		createTable();
		
		createCustomerBookPanel();
		
		CreateInformationPanel();
		
		// Documents area: toolbar on top, table in the middle, totals at the bottom; the whole
		// area is swapped with the customer book by showCustomerBook and showDocumentsPanel.
		documentsPanel.add(new JScrollPane(tableDocument),BorderLayout.CENTER);
		
		documentsPanel.add(informationPanel,BorderLayout.SOUTH);
		
		
		// Shortcut list on the left edge; its entries preset filters and search.
		mcmList = createShortCutMenuList();
		JScrollPane scrollPane = new JScrollPane(mcmList);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		add(scrollPane,BorderLayout.WEST);
		add(documentsPanel,BorderLayout.CENTER);
		
		setSize(1320, 680);
		// Closing is intercepted so the frame is hidden, not disposed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				super.windowClosing(e);
				setVisible(false);
			}
		});
				
		// Uses the size set just above, so it must come after setSize.
		setCenterOfScreen();
		// Totals format with two decimals, e.g. 1234.5 shows as 1234.50; must be set before any
		// search fills the totals boxes.
		nFormat=new DecimalFormat("0.00");
		
		setTitle(SysTools.version);
	
		// The popup trigger is checked on press, click and release because platforms differ in
		// which mouse event reports it.
		tableDocument.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
			 checkPopup(e);
			}
			@Override
			public void mouseClicked(MouseEvent e) {
			 checkPopup(e);
			}
			@Override
			public void mouseReleased(MouseEvent e) {
			 checkPopup(e);
			}
			private void checkPopup(MouseEvent e) {
			 if (e.isPopupTrigger()) {
				 popupMenu.show(tableDocument, e.getX(), e.getY());
			 }
			}
			});
		
		// Every 500 ms, refresh the list (on the event thread) when a refresh was requested through status
		timer.schedule(new TimerTask(){
			public void run(){
				// The try-lock keeps this check from overlapping other holders; the request flag
				// is cleared while the lock is held and the search itself is queued on the event
				// thread.
				if(DocumentWindow.getStatusLock()){
					if (DocumentWindow.status>0){
						SwingUtilities.invokeLater(() -> findDocument());
						status=0;
					}
					DocumentWindow.releaseStatusLock();
				}
			}
		},0,500);
	}
	
	/**
	 * Each entry calls clear(), which sets isChanging so the date pickers do not search on every
	 * change, then presets filters, searches once and resets isChanging.
	 */
	private JList<MCMenu> createShortCutMenuList ()
	{
		listModel = new DefaultListModel<MCMenu>();
		
		MCMenu mcmAll = new MCMenu();
		mcmAll.setName(SysTools.getLang("all"));
		mcmAll.setCounter("");
		mcmAll.addAction(new ActionListener (){
			@Override
			public void actionPerformed(ActionEvent e) {
				clear();
				findDocument();
				isChanging=false;
			}});
					
		MCMenu mcmToday = new MCMenu();
		mcmToday.setName(SysTools.getLang("today"));
		mcmToday.setCounter("");
		mcmToday.addAction(new ActionListener (){
			@Override
			public void actionPerformed(ActionEvent e) {
				clear();
				datePick1.setDate(new Date());
				datePick2.setDate(new Date());
				findDocument();
				isChanging=false;
			}});
		
		MCMenu mcmYesterday = new MCMenu();
		mcmYesterday.setName(SysTools.getLang("yesterday"));
		mcmYesterday.setCounter("");
		mcmYesterday.addAction(new ActionListener (){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Yesterday is today minus one calendar day, used as both start and end date.
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DATE, -1);
				
				clear();
				datePick1.setDate(calendar.getTime());
				datePick2.setDate(calendar.getTime());
				findDocument();
				isChanging=false;
			}});

		MCMenu mcmThisMonth = new MCMenu();
		mcmThisMonth.setName(SysTools.getLang("current_month"));
		mcmThisMonth.setCounter("");
		mcmThisMonth.addAction(new ActionListener (){
			@Override
			public void actionPerformed(ActionEvent e) {
				clear();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				// Current month: e.g. in a 30-day month the range is day 1 to day 30, taken from
				// the calendar's actual minimum and maximum.
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				datePick1.setDate(calendar.getTime());				
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				datePick2.setDate(calendar.getTime());
				findDocument();
				isChanging=false;
			}});
		
		MCMenu mcmPreviousMonth = new MCMenu();
		mcmPreviousMonth.setName(SysTools.getLang("previous_month"));
		mcmPreviousMonth.setCounter("");
		mcmPreviousMonth.addAction(new ActionListener (){
			@Override
			public void actionPerformed(ActionEvent e) {
				clear();				
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				// The month is stepped back before picking days: from 31 March, adding -1 month
				// gives the end of February, then the range becomes 1 to 28 (or 29).
				calendar.add(Calendar.MONTH, -1);
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
				datePick1.setDate(calendar.getTime());								
				calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				datePick2.setDate(calendar.getTime());				
				findDocument();	
				isChanging=false;
			}});
		
		MCMenu mcmCreditNote = new MCMenu();
		mcmCreditNote.setName(SysTools.getLang("credit_note"));
		mcmCreditNote.setCounter("");
		
		MCMenu mcmInvoiceNoPay = new MCMenu();
		mcmInvoiceNoPay.setName(SysTools.getLang("invoice_nopay"));
		mcmInvoiceNoPay.setCounter("");
		// Unpaid shortcut: clears everything, ticks the unpaid box and searches, which takes
		// findDocument's filtered branch.
		mcmInvoiceNoPay.addAction(new ActionListener (){
			@Override
			public void actionPerformed(ActionEvent e) {
				clear();
				ckNoPay.setSelected(true);
				findDocument();
				isChanging=false;
			}});
				
		listModel.addElement(mcmAll);
		listModel.addElement(mcmToday);
		listModel.addElement(mcmYesterday);
		listModel.addElement(mcmThisMonth);
		listModel.addElement(mcmPreviousMonth);
		listModel.addElement(mcmInvoiceNoPay);
				
		JList<MCMenu> lst = new JList<MCMenu>(listModel);
		// Acts only on the final selection event; clearing the selection gives a null value, which
		// is ignored.
		lst.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					
					JList<MCMenu> lst = (JList<MCMenu>)e.getSource();
					if (lst.getSelectedValue()!=null) {
						lst.getSelectedValue().fireAction();
						// Picking a shortcut while the customer book is shown switches back to the
						// documents view.
						if (isCutomerBookVisible) {
							showDocumentsPanel();
						}
					}
				}
			}});
		lst.setCellRenderer(new MCMenuRenderer());
		lst.setBorder(BorderFactory.createEmptyBorder());
		return lst;
	}

	/**
	 * True while the customer book replaces the documents panel in the center of the window.
	 */
	private boolean isCutomerBookVisible=false;
	private NumberFormat nFormat; 

	private void createCustomerBookPanel(){
		customerBookPanel = new CustomerBookPanel();		
	}
	
	/**
	 * Replaces the documents panel with the customer book, pre-searching the given name; totals
	 * are hidden and the shortcut selection cleared so the same shortcut can be picked again to
	 * return.
	 */
	private void showCustomerBook(String name){
		if (!isCutomerBookVisible) {
			customerBookPanel.lookForName(name);
			getContentPane().remove(documentsPanel);
			add(customerBookPanel,BorderLayout.CENTER);
			getContentPane().revalidate();
			getContentPane().repaint();
			setInformationVisible(false);
			isCutomerBookVisible = true;
			mcmList.clearSelection();
		}
	}
	
	/**
	 * Reverse swap; revalidate and repaint are needed for the layout change to show.
	 */
	private void showDocumentsPanel(){
		log.debug("invoice ui: show documentsPanel");
		getContentPane().remove(customerBookPanel);
		add(documentsPanel,BorderLayout.CENTER);
		getContentPane().revalidate();
		getContentPane().repaint();
		isCutomerBookVisible = false;
	}
	
	private CustomerBookPanel customerBookPanel;
	private InformationBox boxTotalInvoice;
	private InformationBox boxTotalCreditNote;
	private InformationBox boxTotalAmount;
	private InformationBox boxTotalInvoiceUnPaid;
	private InformationBox boxTotalVat;
	private JComboBox<String> cmbBoxReport;
	private JPanel informationPanel;
	
	private JTextFieldPlaceHolder txtClient;
	private JCheckBox ckNoPay;
	private JButton cmbSearch;
	private JButton  cmbAnnuler;
	private JComboBox<String> lstDocType;
	private DefaultListModel<MCMenu> listModel;
	private JTable tableDocument;
	private DocumentHistoryTableModel tableModel;
	
	/**
	 * Initial load is the 500 most recent documents of the selected type; the combo index is
	 * passed as the type, so its item order must stay in step with the type codes 1 invoice, 2
	 * credit note, 3 debit note used elsewhere.
	 */
	private void createTable(){
		int document_type = lstDocType.getSelectedIndex();
		tableModel = new DocumentHistoryTableModel(
				InvoiceOperator.getInstance().showLastDocuments(document_type, 500));

		// Table cell action that filters by the clicked row's customer: column 1 holds the name,
		// which is put in the search field before searching.
		DocumentHistoryTableStyle.setShowCustomerDocuments(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				mcmList.clearSelection();
				DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
				String name = (String)model.getValueAt(tableDocument.getSelectedRow(), 1);
				txtClient.setText(name);
				findDocument();
			}
		});		
		tableDocument = new JTable(tableModel);
		tableDocument.getTableHeader().setReorderingAllowed(false);

		DocumentHistoryTableStyle.StyliserTable(tableDocument);
		
		// Lets button-style cells in the table react to clicks.
		tableDocument.addMouseListener(new ButtonMouseListener(tableDocument));
		// the window's own menu, shown last on the same right-click, hides this one: its item goes into the window's menu
		for (Component item : new DocumentPopupMenu(tableDocument).getComponents()) popupMenu.insert(item, 1);
	    
		tableDocument.setFont(new Font("Serif", Font.PLAIN, 13));
		tableDocument.setRowHeight(20);
		
		// Single selection, because every action reads only getSelectedRow.
		tableDocument.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		tableDocument.getTableHeader().setFont(XControlUtil.FONT_12_PLAIN);
		
		// Left double-click opens the detail window.
		tableDocument.addMouseListener( new MouseAdapter() {
	        public void mouseClicked(MouseEvent e) {
	            if ( e.getClickCount() == 2 && e.getButton()==MouseEvent.BUTTON1) {
	            	openDocumentDetails();
	            }
	        }
	    });
		tableDocument.setFocusable(true);
		tableDocument.requestFocus();
		
	}

	/**
	 * Each call opens a new detail window, for an existing document or an empty new one.
	 */
	private void openDocument(Document document){		
			DocumentDetailWindow inv = new DocumentDetailWindow(document);			
			inv.setSize(1250, 680);			
			inv.setCenterOfScreen();
			inv.setVisible(true);
	}

	/**
	 * Runs the search for the current filters; it is also reached from the refresh timer through
	 * invokeLater, so it always runs on the event thread.
	 */
	public void findDocument(){
		tableModel = null;
		int document_type = lstDocType.getSelectedIndex();
		// With no search text, no start date and the unpaid box clear, the 1000 most recent
		// documents are shown and totals are hidden; an end date alone does not leave this branch.
		if (txtClient.getText().trim().length()==0 
				&& datePick1.getDate()==null && !ckNoPay.isSelected()){
			tableModel = new DocumentHistoryTableModel(
					InvoiceOperator.getInstance().showLastDocuments(document_type,1000));				
			setInformationVisible(false);
		} else {
			// Missing dates are passed as empty strings, leaving that bound for findDocuments to
			// handle.
			String date1 = "";
			String date2 = "";
			if (datePick1.getDate()!=null) {
				date1 = sDateFormat.format(datePick1.getDate());
			}
			if (datePick2.getDate()!=null) {
				date2 = sDateFormat.format(datePick2.getDate());
			}
			
			// paid_status is 2 when the unpaid box is clear and 0 when it is ticked.
			int paid_status;			
			if (!ckNoPay.isSelected()){				
				paid_status=2;				
			}else{
				paid_status=0;
			}
			
			ResultSet rs = InvoiceOperator.getInstance().findDocuments(
					txtClient.getText(),document_type,date1,date2,paid_status, 0);
			tableModel = new DocumentHistoryTableModel(rs);	
			// The same result set feeds both the table model and the totals.
			showInformation(rs);
		}
		// Setting a new model recreates the table columns, so styling has to be applied again.
		tableDocument.setModel(tableModel);	
		DocumentHistoryTableStyle.StyliserTable(tableDocument);
		// Selects all search text so the next typing replaces it.
		txtClient.setSelectionStart(0);
		txtClient.setSelectionEnd(txtClient.getText().length());
		
	}
	
	/**
	 * Needs a scrollable result set, because the cursor is moved back to before the first row
	 * after the table model has read it.
	 */
	private void showInformation(ResultSet rs){		
		try {			
			rs.last();	
			int cInvoice = 0;
			int cCreditNote = 0;
			int cDebitNote = 0;
			rs.beforeFirst();

			double total_amount = 0;
			double total_amount_inv = 0;
			double total_amount_credit_note = 0;
			
			double total_vat = 0;
			double total_vat_inv = 0;
			double total_vat_credit_note = 0;
			
			int unpaidCounter =0 ;
			
			// Any row with is_paid 0 counts as unpaid, whatever its type.
			while(rs.next()) {				
				if(rs.getInt("is_paid") == 0) {
					unpaidCounter++;				}
				// invoices (1) and debit notes (3) add up, credit notes (2) are subtracted
				if(rs.getInt("document_type") == 1 ||
						rs.getInt("document_type") == 3) {					
					cInvoice ++;
					total_amount_inv += rs.getDouble("total");
					total_vat_inv += rs.getDouble("total_vat");
				} else if(rs.getInt("document_type") == 2) {
					cCreditNote++;
					total_amount_credit_note += rs.getDouble("total");
					total_vat_credit_note += rs.getDouble("total_vat");
				} 
			}
						
			// Example: invoice 100 (VAT 22), debit note 50 (VAT 11), credit note 30 (VAT 6.6)
			// gives 2 invoices, 1 credit note, total 120.00 and VAT 26.40.
			total_amount = CurrencyCalc.sub(total_amount_inv, total_amount_credit_note);
			total_vat = CurrencyCalc.sub(total_vat_inv, total_vat_credit_note);
			
			boxTotalInvoice.setInformation(Integer.toString(cInvoice));
			boxTotalCreditNote.setInformation(Integer.toString(cCreditNote));
			boxTotalVat.setInformation(nFormat.format(total_vat));
			boxTotalAmount.setInformation(nFormat.format(total_amount));
			boxTotalInvoiceUnPaid.setInformation(Integer.toString(unpaidCounter));
			setInformationVisible(true);
						
			
		}catch (SQLException e){			
			// On SQL failure the boxes keep their previous values and visibility.
			log.error("ShowInvoiceSearchTotal", e);
		}
	}
	
	/**
	 * Builds the right-aligned totals row; the boxes start hidden and are only shown after a
	 * filtered search.
	 */
	private void CreateInformationPanel(){
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		boxTotalVat = new InformationBox();
		boxTotalVat.setTitle(SysTools.getLang("total_invoice_vat"));
		boxTotalVat.setInformation("0");
		
		boxTotalInvoice = new InformationBox();
		boxTotalInvoice.setTitle(SysTools.getLang("q_invoice"));
		boxTotalInvoice.setInformation("0");
		
		boxTotalCreditNote= new InformationBox();
		boxTotalCreditNote.setTitle(SysTools.getLang("credit_note"));
		boxTotalCreditNote.setInformation("0");
		
		boxTotalInvoiceUnPaid = new InformationBox();
		boxTotalInvoiceUnPaid.setTitle(SysTools.getLang("q_invoice_unpaid"));
		boxTotalInvoiceUnPaid.setInformationColor(Color.RED);
		boxTotalInvoiceUnPaid.setInformation("0");
		
		
		
		boxTotalAmount = new InformationBox();
		boxTotalAmount.setTitle(SysTools.getLang("total_invoice"));
		boxTotalAmount.setInformation("0€");
		
		p.add(boxTotalVat);
		p.add(boxTotalInvoice);
		p.add(boxTotalCreditNote);
		p.add(boxTotalInvoiceUnPaid);
		p.add(boxTotalAmount);		
		
		setInformationVisible(false);
		p.setBackground(Color.WHITE);
		informationPanel = p;
	}
	
	/**
	 * Shows or hides all five totals boxes together.
	 */
	private void setInformationVisible(boolean val){
		boxTotalAmount.setVisible(val);
		boxTotalInvoice.setVisible(val);
		boxTotalInvoiceUnPaid.setVisible(val);
		boxTotalVat.setVisible(val);
		boxTotalCreditNote.setVisible(val);
	}
	
	/**
	 * DATE_FORMAT_SHORT is the on-screen picker format; sDateFormat produces the yyyy-MM-dd
	 * strings passed to queries and reports.
	 */
	private final String DATE_FORMAT_SHORT = "dd-MM-yyyy";
	private final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private JDateChooser datePick1;	
	private JDateChooser datePick2;
	private JButton btnReuseNumber;
	private JButton cmbCreateNew;
	private JButton exportInvoices;
	private JButton cmbPrint;
	private JButton cmbExport;
	protected Object InvoiceStatement;
	private JPopupMenu documentsPopupMenu;
	private JPopupMenu exportInvoicesPopupMenu;
	/**
	 * Creates the search field, both date pickers, the unpaid box, the type combo and the clear
	 * button, but only puts the label, search field and search button into its panel;
	 * createOperationBar lays out the rest.
	 */
	private JPanel createCustomerFinderPanel(){
		findDocumentKeyListener findDocumentKeyListener = new findDocumentKeyListener();
		JPanel panelControl = new JPanel();
		panelControl.setLayout(new GridBagLayout());
		
		Dimension dim= new Dimension(130,25);
		datePick1 = new JDateChooser();
		Font dateFont = new Font(datePick1.getFont().getName(),Font.PLAIN,14);
		datePick1.setDateFormatString(DATE_FORMAT_SHORT);		
		datePick1.setSize(dim);		
		datePick1.setPreferredSize(dim);
		datePick1.setFont(dateFont);
		datePick1.setBackground(Color.WHITE);
		// Any date change searches immediately unless a reset is in progress.
		datePick1.getDateEditor().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				if ("date".equals(e.getPropertyName())) {
					if (!isChanging) {
						findDocument();
					}					
				}
			}
		});
			
		datePick2 = new JDateChooser();
		datePick2.setDateFormatString(DATE_FORMAT_SHORT);		
		datePick2.setSize(dim);		
		datePick2.setPreferredSize(dim);
		datePick2.setFont(dateFont);
		datePick2.setBackground(Color.WHITE);
		datePick2.getDateEditor().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				if ("date".equals(e.getPropertyName())) {
					if (!isChanging) {
						findDocument();
					}					
				}
			}
		});
		
		// Toggling the unpaid filter searches at once.
		ckNoPay = new JCheckBox(SysTools.getLang("no_paid"));
		ckNoPay.setFont(XControlUtil.FONT_12_PLAIN);
		ckNoPay.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
					findDocument();
			}
		});
		
		cmbSearch = new JButton(new ImageIcon(Starter.class.getResource("image/view.png")));		
		Dimension buttonDim = new Dimension (32,32);
		cmbSearch.setPreferredSize(buttonDim);			
		cmbSearch.setMinimumSize(buttonDim);
		cmbSearch.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				findDocument();
			}
		});
		
	
		buttonDim = new  Dimension (25,25);
		cmbAnnuler=new JButton(new ImageIcon(Starter.class.getResource("image/textfield_rename.png")));
		cmbAnnuler.setPreferredSize(buttonDim);			
		cmbAnnuler.setMinimumSize(buttonDim);
		// Clears the filters without searching and then re-enables the date listeners.
		cmbAnnuler.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				clear();
				isChanging=false;
			}
		});
		
		lstDocType = new JComboBox<String>();
		lstDocType.addItem(SysTools.getLang("all_type"));
		lstDocType.addItem(SysTools.getLang("invoice"));
		lstDocType.addItem(SysTools.getLang("credit_note"));
		
		// A stored type setting that does not parse as a number throws here.
		int select=Integer.parseInt(SysTools.getSetting("document_type", "0"));
		// the debit note entry (index 3) only exists for Italy
		if(SysTools.getCountryISOFromSettings().equalsIgnoreCase("IT"))
			lstDocType.addItem(SysTools.getLang("debit_note"));
		else if(select==3)
			select=0;
		
		// Set before the listener is attached, so restoring the saved choice neither saves nor
		// searches.
		lstDocType.setSelectedIndex(select);
		
		lstDocType.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The chosen type is saved so the next start opens with it.
				SysTools.setSetting("document_type", String.valueOf(lstDocType.getSelectedIndex()));
				SysTools.saveSettings();
					findDocument();
			}
		});

		
		txtClient = new JTextFieldPlaceHolder(SysTools.getLang("customer_num_phone"));		
		Dimension dimension=new Dimension(180,28);
		txtClient.setPreferredSize(dimension);
		txtClient.setBackground(XControlUtil.TEXTFIELD_BACKGROUND);
		txtClient.addFocusListener(defaultTextFieldFocusListener);
		Font cliFont = new Font(txtClient.getFont().getName(), Font.PLAIN, 12);
		txtClient.setFont(cliFont);
		
		
		// Enter in the search field runs the search.
		txtClient.addKeyListener(findDocumentKeyListener);
		
		XLabel lblClient = new XLabel(SysTools.getLang("search"));
		panelControl.add(lblClient,new GBC(0,0).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));
		panelControl.add(txtClient,new GBC(1,0,5,1).setWeight(150, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(2));
		panelControl.add(cmbSearch,new GBC(6,0).setAnchor(GridBagConstraints.EAST).setInsets(2).setFill(GridBagConstraints.HORIZONTAL));

		//mac
		if(SysTools.IS_MAC) {
			cmbSearch.setBorder(BorderFactory.createEmptyBorder());
			cmbAnnuler.setBorder(BorderFactory.createEmptyBorder());
			datePick1.setBorder(BorderFactory.createEmptyBorder());		
		}
		return panelControl;		
	}
    
	
	/**
	 * Resets all filters while suppressing date-triggered searches; isChanging stays true until
	 * the caller resets it.
	 */
	private void clear(){
		isChanging=true;
		txtClient.setText("");
		datePick1.setDate(null);
		datePick2.setDate(null);
		ckNoPay.setSelected(false);
		txtClient.requestFocusInWindow();
	}
	
	/**
	 * Menu for creating a new, unsaved document: type 1 invoice, 2 credit note, or 3 debit note
	 * (Italian option only), with regime from the default_vat_regime setting (2 when absent) and
	 * shipping taxability from the remote company information.
	 */
	private void initDocumentsPopupMenu() {
		documentsPopupMenu = new JPopupMenu();
		
		documentsPopupMenu.add(new JMenuItem(new AbstractAction(SysTools.getLang("menu_invoice")){
			@Override
			public void actionPerformed(ActionEvent e) {
				Document newInvoice = new Document();
				newInvoice.setDocumentType(1);
				newInvoice.setRegime(Integer.parseInt(SysTools.getSetting("default_vat_regime","2")));
				newInvoice.setShippingCostTaxable(SysTools.getRemoteApi().getCompanyInformation().isShippingCostTaxable());
				openDocument(newInvoice);
			}}));
		
		documentsPopupMenu.add(new JMenuItem(new AbstractAction(SysTools.getLang("menu_credit_note")){
			@Override
			public void actionPerformed(ActionEvent e) {
				Document newCreditNote = new Document();
				newCreditNote.setDocumentType(2);
				newCreditNote.setRegime(Integer.parseInt(SysTools.getSetting("default_vat_regime","2")));
				newCreditNote.setShippingCostTaxable(SysTools.getRemoteApi().getCompanyInformation().isShippingCostTaxable());
				openDocument(newCreditNote);
			}}));		
		
		if (SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")){
			documentsPopupMenu.add(new JMenuItem(new AbstractAction(SysTools.getLang("menu_debit_note")){
				@Override
				public void actionPerformed(ActionEvent e) {
					Document newDebitNote = new Document();
					newDebitNote.setDocumentType(3);
					newDebitNote.setRegime(Integer.parseInt(SysTools.getSetting("default_vat_regime","2")));
					newDebitNote.setShippingCostTaxable(SysTools.getRemoteApi().getCompanyInformation().isShippingCostTaxable());
					openDocument(newDebitNote);
				}}));
		}
	}

	/**
	 * Toolbar copy of the export actions, using the *2 items and the same state refresh as the
	 * table popup.
	 */
	private void initExportInvoicePopupMenu() {
		exportInvoicesPopupMenu = new JPopupMenu();
		exportInvoicesPopupMenu.add(exportPDF2);
		exportInvoicesPopupMenu.add(exportPDFs2);
		exportInvoicesPopupMenu.add(exportCSV2);
		exportInvoicesPopupMenu.add(exportCSVs2);
		exportInvoicesPopupMenu.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				setExportMenuStatus();
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {				
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {				
			}
		});			
	}
	
	/**
	 * Top bar: action buttons above, filter controls below.
	 */
	private JPanel createOperationBar() {
			
		Dimension buttonDim = new Dimension (32,32);
		
		btnReuseNumber = new JButton(new ImageIcon(Starter.class.getResource("image/wrench.png")));
		cmbCreateNew = new JButton(new ImageIcon(Starter.class.getResource("image/invoice_add.png")));
		exportInvoices = new JButton(new ImageIcon(Starter.class.getResource("image/invoice_export.png")));
		cmbExport = new JButton(new ImageIcon(Starter.class.getResource("image/excel_export.png")));
		cmbPrint = new JButton(new ImageIcon(Starter.class.getResource("image/printer.png")));
		
		//mac
		if(SysTools.IS_MAC) {
			cmbCreateNew.setBorder(BorderFactory.createEmptyBorder());
			exportInvoices.setBorder(BorderFactory.createEmptyBorder());
			cmbPrint.setBorder(BorderFactory.createEmptyBorder());		
			cmbExport.setBorder(BorderFactory.createEmptyBorder());		
		}

		cmbCreateNew.setPreferredSize(buttonDim);			
		cmbCreateNew.setMinimumSize(buttonDim);
		
		exportInvoices.setPreferredSize(buttonDim);			
		exportInvoices.setMinimumSize(buttonDim);
		exportInvoices.setEnabled(true);
		
		initDocumentsPopupMenu();
		
		// Opens the number reuse dialog on mouse press.
		btnReuseNumber.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				ReuseNumberDialog dlg = new ReuseNumberDialog(null);
				dlg.setVisible(true);
				
			}
		});
		
		// Pops the new-document menu at the pressed point.
		cmbCreateNew.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				documentsPopupMenu.show(e.getComponent(), e.getX(), e.getY());
				
			}
		});
		
		initExportInvoicePopupMenu();
		
		exportInvoices.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				exportInvoicesPopupMenu.show(e.getComponent(), e.getX(), e.getY());
				
			}
		});

		
		cmbPrint.setPreferredSize(buttonDim);			
		cmbPrint.setMinimumSize(buttonDim);
		// Prints the document of the selected row.
		cmbPrint.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				DocumentHistoryTableModel model =(DocumentHistoryTableModel)tableDocument.getModel();
				int doc_id =model.getDocumentId(tableDocument.getSelectedRow());
				InvoiceOperator.getInstance().printDocument(
						InvoiceOperator.getInstance().getDocument(doc_id));
				
			}
		});
		
	
		cmbExport.setPreferredSize(buttonDim);			
		cmbExport.setMinimumSize(buttonDim);
		
		cmbExport.setEnabled(true);
		// Excel statement export needs both dates; it also passes the search text and the selected
		// type.
		cmbExport.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				String date1=null;
				String date2=null;
				if(datePick1.getDate()!=null) {
					date1=sDateFormat.format(datePick1.getDate());
				}
				if(datePick2.getDate()!=null) {
					date2=sDateFormat.format(datePick2.getDate());
				}
				if(datePick1.getDate()!=null && date1.length()>0
						&& datePick2.getDate()!=null && date2.length()>0){
					ExportInvoiceStatement exportInvoiceStatement = new ExportInvoiceStatement();
					log.info("---ExportInvoiceStatement end---, exportInvoiceStatement:"+exportInvoiceStatement);
					int document_type = lstDocType.getSelectedIndex();
					exportInvoiceStatement.exportExcel(txtClient.getText(),
							document_type,date1,date2);
				}
				else{
					SysTools.showMsg(SysTools.getLang("date_not_selected"));
				}				
			}	
		});
		
		JPanel conditionBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		conditionBar.setOpaque(false);
		conditionBar.add(cmbAnnuler);
		conditionBar.add(lstDocType);
		conditionBar.add(new XLabel(SysTools.getLang("from")));
		conditionBar.add(datePick1);
		conditionBar.add(new XLabel(SysTools.getLang("to")));
		conditionBar.add(datePick2);
		conditionBar.add(ckNoPay);
		
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());

		JPanel p1 = new JPanel();
		p1.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p1.add(customerPanel);
		p1.add(conditionBar);

		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		// The reuse button is shown only when the setting is exactly "true"; the comparison is
		// case-sensitive, so "TRUE" hides it.
		if (0=="true".compareTo(SysTools.getSetting("reuse_invoice_number_function","false")))
			p2.add(btnReuseNumber);
		p2.add(cmbCreateNew);
		p2.add(exportInvoices);
		p2.add(cmbExport);
		p2.add(cmbPrint);
		p.add(p1,BorderLayout.SOUTH);
		p.add(p2,BorderLayout.NORTH);
		p.setBackground(Color.WHITE);
		
		final Color GREY_X = new Color(229,229,229);
		p.setBorder(BorderFactory.createLineBorder(GREY_X));
		
		return p;
	}
	
	/**
	 * Example: on a 1920x1080 screen a 1320x680 window lands at (300, 200).
	 */
	private void setCenterOfScreen(){
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = this.getSize().width;
		int h = this.getSize().height;
		int x = (dim.width-w)/2;
		int y = (dim.height-h)/2;
		this.setLocation(x, y);
		}
	
	/**
	 * Same centering for another frame, used on the progress frames of the batch exports.
	 */
	private void setCenterOfScreen(JFrame frame){
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = frame.getSize().width;
		int h = frame.getSize().height;
		int x = (dim.width-w)/2;
		int y = (dim.height-h)/2;
		frame.setLocation(x, y);
		}
	
	/**
	 * Key listener attached to the search field; only Enter does anything.
	 */
	class findDocumentKeyListener implements KeyListener{

		@Override
		public void keyPressed(KeyEvent e){
			if(e.getKeyCode() == KeyEvent.VK_ENTER){
				findDocument();
			}			
		}

		@Override
		public void keyTyped(KeyEvent e){
											
		}

		@Override
		public void keyReleased(KeyEvent e){
												
		}	
	}
	
	/**
	 * One focus listener shared by the text fields of every instance.
	 */
	private static final FocusListener defaultTextFieldFocusListener = new XTextFieldFocusListener();
	
	/**
	 * Test-and-set under the class monitor: returns true only to the caller that changed the flag
	 * from false to true, and that caller must call releaseStatusLock.
	 */
	public static synchronized boolean getStatusLock(){
		if(!DocumentWindow.status_lock){
			DocumentWindow.status_lock=true;
			return true;
		}
		return false;
	}
	/**
	 * Invoice bus items are enabled only for Turkey with invoice_bus_use true: send when the
	 * selected document's first state digit is not STATUS_PUSHED, take back only when it is; with
	 * no selection they keep their previous state.
	 */
	private void setExportMenuStatus() {
		boolean enable = (SysTools.getSetting("invoice_bus_use", "false").equalsIgnoreCase("true") && SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR"));
		if (enable) {
			if (tableDocument.getSelectedRowCount()>0){
				DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
				int doc_id =model.getDocumentId(tableDocument.getSelectedRow());
				if (doc_id!=0){
					Document doc = InvoiceOperator.getInstance().getDocument(doc_id);
					boolean sendEnable = (NumTools.getDigitByPos(doc.getSynchState(),
							1)!=Document.STATUS_PUSHED);
					sendtoInvoiceBus.setEnabled(sendEnable);
					boolean backEnable = (NumTools.getDigitByPos(doc.getSynchState(),
							1)==Document.STATUS_PUSHED);
					
					takeBackFromInvoiceBus.setEnabled(backEnable);
				}
			}
		}
		else{
			sendtoInvoiceBus.setEnabled(false);
			takeBackFromInvoiceBus.setEnabled(false);
		}
		// The export items are re-enabled on every popup display regardless of selection; the
		// actions check the selection themselves.
		exportCSV.setEnabled(true);
		exportPDFMenuItem.setEnabled(true);
		exportCSV2.setEnabled(true);
		exportPDF2.setEnabled(true);
		
		exportPDFs.setEnabled(true);
		exportCSVs.setEnabled(true);
		exportPDFs2.setEnabled(true);
		exportCSVs2.setEnabled(true);
	}
	/**
	 * Exports the selected document as PDF into the configured invoice folder under the working
	 * folder, creating it if needed, then opens that folder.
	 */
	private void exportAsPDF() {
		if (tableDocument.getSelectedRowCount()>0){
			DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
			int doc_id =model.getDocumentId(tableDocument.getSelectedRow());
			if (doc_id!=0){
				String path = SysTools.currentWorkingFolder+"/"+SysTools.getSetting("invoice_folder") +"/";
				File dir= new File(path);
				if(!dir.exists() || !dir.isDirectory()){
					try{
						dir.mkdirs();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				SysTools.showMsg(SysTools.getLang("invoice_folder")+"\n"+path);
				log.info("Export invoice as pdf: "+doc_id);
				Document doc = InvoiceOperator.getInstance().getDocument(doc_id);
				InvoiceOperator.getInstance().exportPDF(doc);

				try {
					Desktop.getDesktop().open(new File(path));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			SysTools.showInfo("Export invoice as csv ERROR",SysTools.getLang("err_no_document_selected"));
		}
	}
	/**
	 * Batch PDF export runs in a progress frame over all table rows; it passes 0 as the last
	 * argument where exportAsCSVs passes 1.
	 */
	private void exportAsPDFs() {
		if (tableDocument.getRowCount()>0){
			DocumentHistoryTableModel model =(DocumentHistoryTableModel)tableDocument.getModel();
			PDFProgressFrame frame = new PDFProgressFrame(model,tableDocument.getRowCount(),0);
			setCenterOfScreen(frame);
		}
	}
	/**
	 * CSV export into a new folder named "CSV " plus a timestamp; the time uses dots rather than
	 * colons so the name is also valid where colons are not allowed in file names.
	 */
	private void exportAsCSV(){
		if (tableDocument.getSelectedRowCount()>0){
			DocumentHistoryTableModel model =(DocumentHistoryTableModel)tableDocument.getModel();
			int doc_id =model.getDocumentId(tableDocument.getSelectedRow());
			if (doc_id!=0){				
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
				String timeFolder= dateFormat.format(new Date());
				String path = SysTools.currentWorkingFolder+"/"+SysTools.getSetting("invoice_folder") +"/CSV "+timeFolder+"/";
				File dir= new File(path);
				if(!dir.exists() || !dir.isDirectory()){
					try{
						dir.mkdirs();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				SysTools.showMsg(SysTools.getLang("invoice_folder")+"\n"+path);
				log.info("Export invoice as csv: "+doc_id);
				Document doc = InvoiceOperator.getInstance().getDocument(doc_id);
				CsvInvoiceExporter exporter = new CsvInvoiceExporter();
				exporter.exportInvoiceToCsv(doc,path);
				
				try {
					Desktop.getDesktop().open(new File(path));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			SysTools.showInfo("Export invoice as csv ERROR",SysTools.getLang("err_no_document_selected"));
		}			
	}

	/**
	 * Batch CSV export using the same progress frame as PDFs, with 1 as the last argument.
	 */
	private void exportAsCSVs() {
		if (tableDocument.getRowCount()>0){
			DocumentHistoryTableModel model =(DocumentHistoryTableModel)tableDocument.getModel();
			PDFProgressFrame frame = new PDFProgressFrame(model,tableDocument.getRowCount(),1);
			setCenterOfScreen(frame);
		}
	}
	
	/**
	 * Loads the selected row's document by id and opens it; id 0 is only logged.
	 */
	private void openDocumentDetails() {
		DocumentHistoryTableModel model = (DocumentHistoryTableModel)tableDocument.getModel();
		int doc_id =model.getDocumentId(tableDocument.getSelectedRow());
		if (doc_id!=0){
			log.info("Double click to open document, id init="+doc_id);
			Document doc = InvoiceOperator.getInstance().getDocument(doc_id);
			log.info(doc);
			openDocument(doc);
		}
		else {
			log.info("USER TRY TO OPEN "+doc_id+" : DOCUMENT NOT EXIST");
		}		
	}
	
	/**
	 * Clears the flag taken by getStatusLock so the next caller can acquire it.
	 */
	public static synchronized void releaseStatusLock(){
		if(DocumentWindow.status_lock){
			DocumentWindow.status_lock=false;
		}

	 }
	
}
