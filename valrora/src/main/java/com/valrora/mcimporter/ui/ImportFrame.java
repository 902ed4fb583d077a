/*
 * Import window shown after a successful scan login. The shop list comes from
 * McImportAPI.getShops; the user picks an Excel file, which the V1 or V2 parser checks according
 * to SysTools.mcGeneration, with conflicts written to the log list through an ExcelParserListener.
 * The GO button is enabled only when that check ends without a conflict or exception, and pressing
 * it calls confirmImportation with the chosen shop and mode. Once the window has been closed,
 * McImportAPI.logout drops the session key.
 */
package com.valrora.mcimporter.ui;

import com.valrora.mcimporter.ExcelParserListener;
import com.valrora.mcimporter.HeaderRowNotConformException;
import com.valrora.mcimporter.ImportErrorException;
import com.valrora.mcimporter.NotAllowImportException;
import com.valrora.mcimporter.ToolMcItemExcelParserV1;
import com.valrora.mcimporter.ToolMcItemExcelParserV2;
import com.valrora.mcimporter.api.MCShop;
import com.valrora.mcimporter.api.McImportAPI;
import com.valrora.mcimporter.api.NotConnectedException;
import com.valrora.mobilecommande.SysTools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

public class ImportFrame extends JFrame implements ActionListener{
	private Logger log = Logger.getLogger(getClass());
	public ImportFrame() {
		this.setSize(380, 400);
		this.setResizable(false);
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(this.getMainPanel(), BorderLayout.CENTER);
		this.setCenterOfScreen();
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				super.windowClosed(e);
				McImportAPI.getInstance().logout();
			}
		});
	}
	
	/**
	 * Centres the frame using its current size, so it must run after setSize; for a 1920x1080
	 * screen and a 380x400 frame this gives x=770, y=340.
	 */
	private void setCenterOfScreen() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = this.getSize().width;
		int h = this.getSize().height;
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;
		this.setLocation(x, y);
	}
	
	
	
	/**
	 * True when the current file produced a data conflict or a parse exception; it blocks GO both
	 * in the button state and in actionPerformed.
	 */
	private boolean hasError = false;
	private JComboBox<MCShop> cmbShops;
	private JLabel lblExcelFile;
	private JButton cmbLoadExcelFile;
	private JButton cmbGo;
	private JList<String> lstLog;
	
	
	/**
	 * Handles both buttons: GO runs the import for the file checked last, and the load button
	 * opens, checks and logs a new Excel file.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(this.cmbGo)) 
		{
			if (!hasError) {
				// The add radio, selected by default, maps to PURCHASE_IMPORT and the recovery
				// radio to RECOVERY_IMPORT.
				int importMode = ToolMcItemExcelParserV1.RECOVERY_IMPORT;
				if (this.radioAdd.isSelected()) importMode = ToolMcItemExcelParserV1.PURCHASE_IMPORT;
				// The shop id comes from the MCShop selected in the combo, whose items were filled
				// from McImportAPI.getShops.
				int shopId = ((MCShop)this.cmbShops.getSelectedItem()).getShopId();
				try {
					if(SysTools.mcGeneration==0) {
						ToolMcItemExcelParserV1.getInstance().confirmImportation(shopId, importMode);
					}else {
						ToolMcItemExcelParserV2.getInstance().confirmImportation(shopId, importMode);
					}
					this.importLogs.addElement("Import OK");
					// After a successful import GO stays disabled until another file is loaded and
					// passes the check, so the same data is not sent twice by a second click.
					this.cmbGo.setEnabled(false);
				} catch (NotAllowImportException err) {
					log.error(err.getMessage(), err);
					this.importLogs.addElement(err.getMessage());
					err.printStackTrace();
				} catch (ImportErrorException e1) {
					log.error(e1.getMessage(), e1);
					this.importLogs.addElement(e1.getMessage());
					e1.printStackTrace();
				}
				
			}
		} else if(e.getSource().equals(this.cmbLoadExcelFile)) {
			// The saved setting holds the absolute path of the last chosen file, which is used as
			// the chooser's starting location.
			File defaultFolder = new File(SysTools.getSetting("mci_default_load_excel_location","")); 
			JFileChooser fc = new JFileChooser(defaultFolder);
			FileNameExtensionFilter filter = new FileNameExtensionFilter(
				     "EXCEL FILES", "xls", "Excel");
			fc.setFileFilter(filter);
			// The flag is cleared before the dialog opens, even if the user then cancels, while
			// the GO button keeps its previous state.
			hasError = false;
			int ret = fc.showOpenDialog(this);
			if (ret==JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				SysTools.setSetting("mci_default_load_excel_location", file.getAbsolutePath());
				SysTools.saveSettings();
				// The log list is cleared only once a file is chosen, so cancelling keeps the
				// previous messages.
				this.importLogs.clear();
				this.lblExcelFile.setText(file.getName());
				try {
					if(SysTools.mcGeneration==0) {
						ToolMcItemExcelParserV1.getInstance().importExcel(file, new ExcelParserListener() {
							
							@Override
							public void event(int event, int row, String message) {
								// The log shows row+1, so a conflict reported for row 4 appears as
								// Line:5; any conflict marks the file as failed.
								if (event==ToolMcItemExcelParserV1.EV_DATA_CONFLIT) {
									importLogs.addElement("Line:"+(row+1)+", "+message);
									hasError = true;
								} else if (event==ToolMcItemExcelParserV1.EV_IMPORT_INFO) {
									importLogs.addElement("CHECK ITEMS "+message+"");
								}	
							}
						});
					}else {
						ToolMcItemExcelParserV2.getInstance().importExcel(file, new ExcelParserListener() {
							
							@Override
							public void event(int event, int row, String message) {
								// The V2 listener compares against the V1 event constants and logs
								// the same way as the V1 listener.
								if (event==ToolMcItemExcelParserV1.EV_DATA_CONFLIT) {
									importLogs.addElement("Line:"+(row+1)+", "+message);
									hasError = true;
								} else if (event==ToolMcItemExcelParserV1.EV_IMPORT_INFO) {
									importLogs.addElement("CHECK ITEMS "+message+"");
								}	
							}
						});
					}
					this.importLogs.addElement("Excel file check done");
					// hasError is read after importExcel returns, so it reflects the conflicts the
					// listener received by then.
					if (!hasError) {
						this.cmbGo.setEnabled(true);
					}
				} catch (InvalidFormatException err) {
					log.error(err.getMessage(), err);
					this.importLogs.addElement(err.getMessage());
					err.printStackTrace();
					hasError = true;
				} catch (IOException err) {
					log.error(err.getMessage(), err);
					this.importLogs.addElement(err.getMessage());
					err.printStackTrace();
					hasError = true;
				} catch (HeaderRowNotConformException err) {
					log.error(err.getMessage(), err);
					this.importLogs.addElement(err.getMessage());
					err.printStackTrace();
					hasError = true;
				}
				// Disabling here also covers conflicts reported through the listener.
				if (hasError) {
					this.cmbGo.setEnabled(false);
				}
			}
		}		
	}
	
	/**
	 * Backing model of the log list; appending to it updates the visible list.
	 */
	private DefaultListModel<String> importLogs = new DefaultListModel<String>();
	private JRadioButton radioAdd, radioRecovery;
	
	private JPanel getMainPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		this.cmbShops = new JComboBox<>();
		try {
			// If no login has succeeded, getShops throws and the combo is left empty, only logging
			// the error.
			this.cmbShops.setModel(new DefaultComboBoxModel<MCShop>(McImportAPI.getInstance().getShops().toArray(new MCShop[]{})));
		} catch (NotConnectedException e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}
		this.lblExcelFile = new JLabel("...");
		Dimension lblDim = new Dimension(150, 20);
		this.lblExcelFile.setPreferredSize(lblDim);
		this.lblExcelFile.setMaximumSize(lblDim);
		this.cmbLoadExcelFile = new JButton(SysTools.getLang("import_open"));
		this.cmbLoadExcelFile.addActionListener(this);
		// The first log line shows which parser generation is active.
		importLogs.addElement(SysTools.mcGeneration==0?"MC V1               ":"MC V2                    ");
		this.lstLog = new JList<String>(importLogs);
		Dimension dim = new Dimension(300, 300);
		this.lstLog.setMinimumSize(dim);
		this.lstLog.setPreferredSize(dim);
		this.radioAdd = new JRadioButton(SysTools.getLang("import_add"));
		this.radioAdd.setSelected(true);
		this.radioRecovery = new JRadioButton(SysTools.getLang("import_recovery"));
		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(this.radioAdd);
		radioGroup.add(this.radioRecovery);
		this.cmbGo = new JButton("GO");
		// GO starts disabled; only a file that passes the check enables it.
		this.cmbGo.setEnabled(false);
		this.cmbGo.addActionListener(this);
		// GridBag rows: 0 shop, 1 Excel label and load button, 2 to 4 the log list, 6 the two mode
		// radios, 11 the GO button, all within five columns.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		panel.add(new JLabel("Shop: "),gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		panel.add(this.cmbShops,gbc);
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		panel.add(new JLabel("Excel:  "),gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		panel.add(this.lblExcelFile,gbc);
		
		gbc.gridx = 4;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		panel.add(this.cmbLoadExcelFile,gbc);
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 3;
		gbc.gridwidth = 5;
		panel.add(new JScrollPane(lstLog),gbc);
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		panel.add(this.radioAdd,gbc);
		
		gbc.gridx = 2;
		gbc.gridy = 6;
		gbc.gridwidth = 2;
		panel.add(this.radioRecovery,gbc);
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 11;
		gbc.gridwidth = 5;
		gbc.gridheight = 3;
		panel.add(this.cmbGo, gbc);
		return panel;
	}

}
