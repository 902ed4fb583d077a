/*
 * Builds the tray popup menu: two submenus that list cached orders for making an invoice or
 * reprinting, plus entries to open the invoice folder, refresh, open settings windows, log out and
 * exit. The constructor creates each item, fixes the menu order and attaches one listener per
 * action. The order submenus start empty. They are filled only by reloadLatestOrder, which the
 * refresh entry calls with the document processor's order cache.
 */
package com.valrora.mobilecommande.gui;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.action.MakeInvoiceActionListener;
import com.valrora.mobilecommande.action.PrintOrderActionListener;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.gui.options.WinOption2;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class JSystemTrayMenu extends JPopupMenu{
	
	//sale/creation/print
	//Settings: addItem, option, logout, 
	
	JMenu makeInvoice = new JMenu(SysTools.getLang("menu_invoice"));
	JMenu reprintDocument = new JMenu(SysTools.getLang("menu_print_order"));
	JMenu settings;
	JMenuItem openInvoiceFolder = new JMenuItem(SysTools.getLang("menu_open_invoice_folder"));
	JMenuItem exitSystem;
	JMenuItem logOut = new JMenuItem(SysTools.getLang("menu_login_again"));
	JMenuItem systemOption;
	JMenuItem renewMenu;
	JMenuItem addItemMenu;
	
	public JSystemTrayMenu() {
		settings = new JMenu(SysTools.getLang("menu_settings"));
		addItemMenu = new JMenuItem(SysTools.getLang("menu_add_item"));
		systemOption = new JMenuItem(SysTools.getLang("menu_system_option"));
		renewMenu = new JMenuItem(SysTools.getLang("menu_refrech"));
		exitSystem = new JMenuItem(SysTools.getLang("menu_exit"));
		
		
		
		add(makeInvoice);
		add(openInvoiceFolder);
		add(renewMenu);
		addSeparator();
		add(reprintDocument);
		add(settings);
		
		
		settings.add(addItemMenu);
		settings.addSeparator();
		settings.add(systemOption);
		settings.add(logOut);
		
		addSeparator();
		add(exitSystem);
		
		
		renewMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The cache is fetched on each click, so the rebuilt submenus show its current
				// contents.
				reloadLatestOrder(SysTools.getDocumentProcessor().getOrderCache());
				//add Menu will refrech at the same time. 
				
			}//end actperf
		});//end act listener of refresh
		
		
		
		openInvoiceFolder.addActionListener(new ActionListener() {
			// The folder path is read from the settings once, when the menu is built, while the
			// message below re-reads the setting at click time.
			File invoiceFolder = new File(SysTools.getSetting("invoice_folder"));
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Only an existing directory is handed to the desktop; if opening it fails, the
				// error is printed and no dialog is shown.
				if(invoiceFolder.exists() && invoiceFolder.isDirectory()) {
					try {
						Desktop.getDesktop().open(invoiceFolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else {
					JOptionPane.showMessageDialog(null, "'"+SysTools.getSetting("invoice_folder")+"' is not a folder or missing");
				}
				
			}
		});
		
		
		logOut.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				SysTools.getRemoteApi().logOut();	
			}//end actperf
		});//end act listener of logout
		
		
		
				
		systemOption.addActionListener(new ActionListener() {
			File settingsFile = new File("data/settings.properties");//$NON-NLS-1$
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				
				WinOption2 win = WinOption2.getInstance();
					Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
					// Centres the window at half the screen size minus half the window size, e.g.
					// a 600x400 window on a 1920x1080 screen lands at (660, 340).
					win.setLocation(dim.width/2 - win.getSize().width/2, dim.height/2 - win.getSize().height/2);
					win.setVisible(true);
				
					
					
			}//end actperf
		});//end act listener of option
		
		
		addItemMenu.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				//new JFrame
				WinNewItem win = new WinNewItem();
				// The size is set before centring because the location below is computed from
				// getSize(); on a 1920x1080 screen this puts the window at (760, 290).
				win.setSize(400, 500);
				win.setColors(SysTools.getRemoteApi().getColors());
				

				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				win.setLocation(dim.width/2 - win.getSize().width/2, dim.height/2 - win.getSize().height/2);
				win.setVisible(true);
			}//end actperf
		});//end act listener of add
		
		
		
		
		exitSystem.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Ends the whole JVM with status 0, not just the menu.
				System.exit(0);
			}
		});//end act listener of close menu
		
	};//end JPopuuMennu

	
	/**
	 * Replaces the contents of both order submenus with one item per order, in list order; an
	 * empty list leaves both empty and a null list throws. Each item gets its own listener bound
	 * to its order, so a click acts on that order only.
	 */
	public void  reloadLatestOrder(ArrayList<Order> orders) {
		//clear cache
		reprintDocument.removeAll();
		makeInvoice.removeAll();
		
		for (int i = 0; i < orders.size(); i++) {
			// The label is name, document number and total, e.g. customer Bakery, doc A12 and
			// total 30.5 give "Bakery A12   (30.5 € )  ".
			JMenuItem newMenuItem = new JMenuItem(orders.get(i).getCustomer().getName()+" "+orders.get(i).getDocSn()+"   ("+orders.get(i).getTotal_price()+" €"+" )  ");

			reprintDocument.add(newMenuItem);//reset order
			PrintOrderActionListener action = new PrintOrderActionListener(orders.get(i));
			newMenuItem.addActionListener(action);
			
			
			
			
			//make Invoice
			JMenuItem newInvItem = new JMenuItem(orders.get(i).getCustomer().getName()+" "+orders.get(i).getDocSn()+"   ("+orders.get(i).getTotal_price()+" €"+" )  ");

			makeInvoice.add(newInvItem);//reset order
			MakeInvoiceActionListener mAction = new MakeInvoiceActionListener(orders.get(i));
			newInvItem.addActionListener(mAction);
			
		}
		
		
	}
	
}
