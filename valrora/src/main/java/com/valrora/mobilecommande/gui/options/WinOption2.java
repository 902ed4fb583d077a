/*
 * A single shared frame that shows the option panes as tabs, with the language pane at the top and
 * a save button at the bottom. The constructor builds every pane but adds the Italian and the TR
 * e-invoice tabs only when their country checks pass, and the same checks decide whether those
 * panes are saved. The save button has each pane store its values, writes the settings to disk
 * once and disposes the frame. Each time the frame is shown, one listener reloads the panes and
 * another selects the first tab.
 */
package com.valrora.mobilecommande.gui.options;

import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

public class WinOption2 extends JFrame {
    JTabbedPane tabbedPane;
	
	OrderOptions orderOptions;
	
	InvoiceOptions invoiceOptions;
	
	WarehouseOptions warehouseOptions;
	
	DeliveryOptions deliveryOptions;
	
	LanguageOption languageOption;
	
	CompanyOptions companyOptions;    

	ElectronicInvoiceOptions electronicInvoiceOptions;
	
	// Electronic Invoice for Turkey
	StandardElectronicInvoiceOption standardElectronicInvoiceOption;
	
	/**
	 * The logger is keyed on `SysTools`, so this frame's messages appear under that name.
	 */
	public static Logger log = Logger.getLogger(SysTools.class);
	
    /**
     * Private constructor; callers obtain the frame through `getInstance`. Any exception is caught
     * at the end, which can leave the frame only partly built.
     */
    private WinOption2() {
		try {
			this.setLayout(new BorderLayout());
			log.info("create option pane");
			tabbedPane = new JTabbedPane();
			
			log.debug("order option");
			orderOptions = new OrderOptions();
			
			log.debug("invoice option");
			invoiceOptions = new InvoiceOptions();
			
			log.debug("warehouse option");
			warehouseOptions = new WarehouseOptions();
			
			log.debug("delivery option");
			deliveryOptions = new DeliveryOptions();
			
			log.debug("language option");
			languageOption = new LanguageOption();
			
			log.debug("company option");
			companyOptions = new CompanyOptions();
			
			
			
			log.info("add pane to tabbedpane");
			tabbedPane.addTab(SysTools.getLang("info_company"),companyOptions);
			tabbedPane.addTab(SysTools.getLang("order"), orderOptions);
			//delivery options panel
			tabbedPane.addTab(SysTools.getLang("bon_de_livraison"), deliveryOptions);
			tabbedPane.addTab(SysTools.getLang("warehouse"), warehouseOptions);
			tabbedPane.addTab(SysTools.getLang("invoice"), invoiceOptions);
			
			
			electronicInvoiceOptions = new ElectronicInvoiceOptions();
			// The Italian pane is always constructed so the save and show handlers can reach it,
			// but its tab is added only when this check passes.
			if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
				tabbedPane.addTab(SysTools.getLang("e_invoice_it"), electronicInvoiceOptions);
			}
			
			// Electronic Invoice for TURKEY
			standardElectronicInvoiceOption = new StandardElectronicInvoiceOption();
			// Compared ignoring case, so a stored "tr" also adds the tab.
			if(SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR")){
			    tabbedPane.addTab(SysTools.getLang("invoice_bus_tab"), standardElectronicInvoiceOption);
			}
			
			log.info("create UI");
			this.add(languageOption, BorderLayout.NORTH);
			this.add(tabbedPane, BorderLayout.CENTER);
			
			ImageIcon okIcon = new ImageIcon(Starter.class.getResource("image/ok.png"));
			JButton cmbSave = new JButton(okIcon);
			
			this.add(cmbSave, BorderLayout.SOUTH);
			log.info("add action");
			cmbSave.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// The panes only update the in-memory settings; the single `saveSettings` call
					// below writes all their changes together.
					languageOption.save();
					orderOptions.save();
					invoiceOptions.save();
					warehouseOptions.save();
					deliveryOptions.save();
					companyOptions.save();
					if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")) {
						electronicInvoiceOptions.save();
					}
					
					// Electronic Invoice for TURKEY
					if(SysTools.getCountryISOFromSettings().equalsIgnoreCase("TR")){
					    standardElectronicInvoiceOption.save();
					}
					
					SysTools.saveSettings();
					// The cached instance and its panes are kept, so showing it again goes through
					// the componentShown listeners, which reload the values.
					WinOption2.this.dispose();
				}
			});
			
			this.setResizable(true);
			this.setSize(830, 700);
			
			// Reloads the stored settings into the panes each time the frame becomes visible, so
			// edits that were never saved are discarded.
			this.addComponentListener(new ComponentAdapter() {
				public void componentShown(ComponentEvent e) {
					
					orderOptions.init();
					invoiceOptions.init();
					warehouseOptions.init();
					languageOption.init();
					deliveryOptions.init();
					companyOptions.init();
					electronicInvoiceOptions.init();
				}
			});
			
			this.addComponentListener(new ComponentAdapter() {
				public void componentHidden(ComponentEvent e) {}

				public void componentShown(ComponentEvent e) {
					/**
					 * reset the selected tab when the window is shown
					 */
					tabbedPane.setSelectedIndex(0);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e, e.fillInStackTrace());
		}
	}
    
	private static WinOption2 instance;
	
	/**
	 * Created on the first call and returned on later calls. Because the constructor catches its
	 * own exceptions, a failing pane leaves a partly built frame rather than null.
	 */
	public static WinOption2 getInstance(){
		if(instance == null){
			try {
				instance = new WinOption2();
			} catch (Exception e) {
				log.error(e, e.fillInStackTrace());
			}
		}
		
		return instance;
	}

}
