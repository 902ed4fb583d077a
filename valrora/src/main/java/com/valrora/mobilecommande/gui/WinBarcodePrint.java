/*
 * Window for printing barcode labels: pressing Enter in the search field queries the remote API
 * for item summaries, selecting a summary fills a second list with its SKUs, and the print button
 * sends the selected SKU, the quantity and the chosen layout to SysTools.printBarcode. Layout
 * choices are files in the report folder accepted by JasperFilter whose names start with
 * "barcodelabel"; printer choices come from the Java print service lookup, with a preview entry
 * first. Printer and layout are saved to settings both when changed and again at print time. The
 * two vectors keep the beans behind the lists, so selected indices map back to them.
 */
package com.valrora.mobilecommande.gui;

import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.ItemResumeBean;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class WinBarcodePrint extends JFrame {

	private static final long serialVersionUID = 3629283247559214416L;
	
	Logger log = Logger.getLogger(WinBarcodePrint.class);
	
	private JTextField txtRefSearch, txtQuantityBarcode;
	private JList<ItemResumeBean> lstItemSearchResume;
	private JList<ItemBean> lstItemSKU;
	private JComboBox cBoxLayoutChoice;
	private JButton cmbBarcodePrint;
	JComboBox<String> cmboxPrinterChoice;
	/**
	 * Backing vectors for the two lists; a list's selected index is used directly as an index into
	 * these, so each list model must be built from its vector in the same order.
	 */
	Vector<ItemResumeBean> itemSearchResult;
	Vector<ItemBean> itemSKUResult;

	
	public WinBarcodePrint(){
		init();
	}

	private void init(){
		txtRefSearch = new JTextField();
        Font bigFont = new Font(txtRefSearch.getFont().getName(), Font.PLAIN,14);
        txtRefSearch.setFont(bigFont);
        txtRefSearch.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent event) {
				
			}

			@Override
			public void keyReleased(KeyEvent event) {
				// The search runs when Enter is released, and the whole text is then selected so
				// the next entry replaces it.
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					searchItem(txtRefSearch.getText());
					txtRefSearch.select(0, txtRefSearch.getText().length());
				}
			}

			@Override
			public void keyPressed(KeyEvent event) {
				
			}
		});
        
        txtQuantityBarcode = new JTextField("1");
        
        lstItemSearchResume = new JList<>();
        lstItemSearchResume.setFont(bigFont);
        lstItemSearchResume.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        lstItemSearchResume.addListSelectionListener(new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Selection events also arrive with index -1 when the selection is cleared, for
				// example when the model is replaced, so those are ignored.
				if(lstItemSearchResume.getSelectedIndex() >= 0) {
					getSKU(lstItemSearchResume.getSelectedIndex());
				}				
			}        	
        });
        
        //select itemSKU.
        lstItemSKU= new JList<>();
        lstItemSKU.setFont(bigFont);
        
        cBoxLayoutChoice = new JComboBox<>();
        /*
        select the layout of barcode label.
        */
        log.debug("get all barcode layout");
        // The report folder sits under the working folder; listFiles returns null when it is
        // missing, hence the null checks on files.
        File f = new File(SysTools.currentWorkingFolder+"//report");
        FileFilter jf = new JasperFilter();
        File[] files = f.listFiles(jf);
        log.debug("found " + (files != null ? files.length : 0) + " layout");
        cmboxPrinterChoice = new JComboBox<>();
        loadPrinters(cmboxPrinterChoice);
        // The saved printer is restored before the save listener is attached, so restoring it does
        // not write the setting back.
        SysTools.loadSelectPrinterFromSaveSettings("label_printer", cmboxPrinterChoice);
        cmboxPrinterChoice.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				SysTools.setSetting("label_printer", (String)cmboxPrinterChoice.getSelectedItem());
				SysTools.saveSettings();
			}        	
        });
        
        //add all barcode layout to combobox
        if(files != null) {
	        for(File file:files)
			{
				if(file.getName().startsWith("barcodelabel"))
				{
					cBoxLayoutChoice.addItem(file.getName());
				}
			}
        }
        
        //choose the lastly used layout.
        String lastUsedLayout = SysTools.getSetting("tmp_setting_last_barcode_layout_used", null); 
        // A saved layout name is selected as stored; with none saved, the first layout becomes the
        // default and is saved at once. The listener is attached afterwards, so this first
        // selection triggers no extra save.
        if(lastUsedLayout != null)
        	cBoxLayoutChoice.setSelectedItem(lastUsedLayout);
        else if(cBoxLayoutChoice.getItemCount() > 0){
        	cBoxLayoutChoice.setSelectedIndex(0);
        	SysTools.setSetting("tmp_setting_last_barcode_layout_used", (String)cBoxLayoutChoice.getSelectedItem());
        	SysTools.saveSettings();
        }
        	
        cBoxLayoutChoice.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SysTools.setSetting("tmp_setting_last_barcode_layout_used", (String)cBoxLayoutChoice.getSelectedItem());
	        	SysTools.saveSettings();
			}
		});
        
        cmbBarcodePrint = new JButton(new ImageIcon(Starter.class.getResource("image/cb.gif")));
        cmbBarcodePrint.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Printing needs an SKU selection; the quantity is parsed from the field (default
				// "1"), and non-numeric text throws NumberFormatException after the settings have
				// already been saved.
				if(lstItemSKU.getSelectedIndex() > -1){
					SysTools.setSetting("label_printer", (String)cmboxPrinterChoice.getSelectedItem());
					SysTools.setSetting("tmp_setting_last_barcode_layout_used", (String)cBoxLayoutChoice.getSelectedItem());
		        	SysTools.saveSettings();
					SysTools.printBarcode(Integer.parseInt(txtQuantityBarcode.getText()), itemSKUResult.get(lstItemSKU.getSelectedIndex()), (String)cBoxLayoutChoice.getSelectedItem());
				} else
					JOptionPane.showMessageDialog(WinBarcodePrint.this, "No color selected");
			}
			
		});
        // Search field on top, summary and SKU lists side by side in the center, and the quantity
        // with the print button, the printer box and the layout box stacked at the bottom.
        setLayout(new BorderLayout());
        setSize(600, 400);
        
        add(txtRefSearch, BorderLayout.NORTH);
        JPanel cPanel = new JPanel();
        cPanel.setLayout(new BoxLayout(cPanel , BoxLayout.X_AXIS));
        cPanel.add(new JScrollPane(lstItemSearchResume));
        cPanel.add(new JScrollPane(lstItemSKU));
        add(cPanel, BorderLayout.CENTER);
        
        JPanel sPanel = new JPanel();
        sPanel.setLayout(new BoxLayout(sPanel, BoxLayout.Y_AXIS));
        
        JPanel printBarcodePanel = new JPanel();
        printBarcodePanel.setLayout(new BorderLayout());
        printBarcodePanel.add(txtQuantityBarcode, BorderLayout.CENTER);
        printBarcodePanel.add(cmbBarcodePrint, BorderLayout.EAST);
        sPanel.add(printBarcodePanel);
        
        sPanel.add(cmboxPrinterChoice);
        sPanel.add(cBoxLayoutChoice);
        add(sPanel, BorderLayout.SOUTH);
        
	}
	
	/**
	 * Stores the result vector and gives the summary list a fresh model; the SKU list keeps its
	 * old content until another summary is selected.
	 */
	private void searchItem(String ref) {
		itemSearchResult = SysTools.getRemoteApi().findItemResume(ref);
		lstItemSearchResume.removeAll();
		DefaultListModel<ItemResumeBean> lstModelResult = new DefaultListModel<>();
		for(ItemResumeBean itemResumeBean:itemSearchResult)
			lstModelResult.addElement(itemResumeBean);
		lstItemSearchResume.setModel(lstModelResult);
	}
	
	private void getSKU(int pos){
		lstItemSKU.removeAll();
		DefaultListModel<ItemBean> lstModelSku = new DefaultListModel<>();
		// pos indexes itemSearchResult, which matches the model built in searchItem element for
		// element.
		itemSKUResult = itemSearchResult.get(pos).getItemSKUs();
		for(ItemBean item:itemSKUResult){
			lstModelSku.addElement(item);
		}
		lstItemSKU.setModel( lstModelSku);
	}
	
	/**
	 * The localized preview entry is always at index 0, followed by every print service that
	 * accepts auto-sensed input streams, looked up with an empty attribute set; the printer
	 * setting stores the selected string, so preview is saved under its localized label.
	 */
	public void loadPrinters(JComboBox comboBox) {
		comboBox.removeAllItems();

		PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
		DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
		PrintService[] printService = PrintServiceLookup.lookupPrintServices(flavor, pras);
		PrintService service = null;
		comboBox.addItem(SysTools.getLang("printer_preview")); // preview.
		for (PrintService p : printService) {
			comboBox.addItem(p.getName());
		}
	}
}
