/*
 * Builds the system-tray popup menu of the order application: the constructor creates localized
 * items, arranges them into a menu tree shaped by settings (test flag, invoice database, country,
 * mcGeneration), then attaches a listener to each item that does something. Most listeners hand
 * off to SysTools helpers, the remote API, the update and backup singletons, or separate windows,
 * while both refresh items run their work on a new java.util.Timer thread instead of the AWT event
 * thread. The reprint and Excel-invoice submenus start empty and are filled by reloadLatestOrder
 * from the order cache; the reload-backup item calls it before showing its dialog. Exit and
 * re-login both shut the database down and end the process with System.exit.
 */
package com.valrora.mobilecommande.gui;

import com.valrora.control.XControlUtil;
import com.valrora.easyupdate.BackupAndReload;
import com.valrora.easyupdate.UpdateOperatorNew;
import com.valrora.mcimporter.ui.ScanLoginFrame;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.action.BarcodePrintActiionListener;
import com.valrora.mobilecommande.action.MakeInvoiceActionListener;
import com.valrora.mobilecommande.action.PrintOrderActionListener;
import com.valrora.mobilecommande.data.JournalCaisse;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.gui.options.WinOption2;
import com.valrora.mobilecommande.gui.reload.ReloadDialog;
import com.valrora.mobilecommande.gui.report.DailySaleReportActionListener;
import com.valrora.simpleinvoice.gui.DocumentWindow;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class SystemTrayMenu extends PopupMenu {

	Menu reprintDocument;
	/**
	 * Built during field initialization, before the constructor runs; its items are replaced on
	 * each reloadLatestOrder call.
	 */
	Menu excelInvoice = new Menu(SysTools.getLang("menu_invoice") + " (Excel)");
	Menu settings;
	Menu update;
	MenuItem openWorkFolder;
	MenuItem exitSystem;
	MenuItem logOut;
	MenuItem systemOption;
	MenuItem renewMenu;
	MenuItem renewSpecMenu;
	MenuItem backupMenu;
	MenuItem reloadNemu;
	MenuItem addItemMenu;
	MenuItem remoteAssistanceMenu;
	/**
	 * Created at field initialization so the constructor can set its font first; it only joins the
	 * menu when the invoice database is enabled and dipo is off.
	 */
	MenuItem makeInvoice = new MenuItem(SysTools.getLang("menu_invoice"));
	MenuItem openXmlFolder;
	MenuItem openMcImportMenu;
	MenuItem caisseTodayResult;
	MenuItem caisseYesterdayResult;
	MenuItem caisseMoisResult;
	MenuItem caisseChooseDateMenu;

	Menu reportMenu;
	Menu caisseMenu;
	
	MenuItem dailySaleReportMenu;
	MenuItem barcodePrintMenu;

	MenuItem about;

	/**
	 * Static, so it is shared by every instance; it logs under the SysTools category.
	 */
	public static Logger log = Logger.getLogger(SysTools.class);
	
	/**
	 * Holds the import login frame only while it is open; a window listener sets it back to null
	 * on close, and each click replaces it with a new frame.
	 */
	private ScanLoginFrame scanLoginFrame;
	
	public SystemTrayMenu() {
		makeInvoice.setFont(XControlUtil.FONT_12_BOLD);
		reprintDocument = new Menu(SysTools.getLang("menu_print_order"));
		reportMenu = new Menu(SysTools.getLang("menu_report"));
		caisseMenu = new Menu(SysTools.getLang("journal_caisse"));
		openWorkFolder = new MenuItem(SysTools.getLang("menu_open_work_folder"));
		openXmlFolder = new MenuItem(SysTools.getLang("menu_open_xml_folder"));
		remoteAssistanceMenu = new MenuItem(SysTools.getLang("menu_open_remote_assistance"));
		logOut = new MenuItem(SysTools.getLang("menu_login_again"));
		settings = new Menu(SysTools.getLang("menu_settings"));
		addItemMenu = new MenuItem(SysTools.getLang("menu_add_item"));
		systemOption = new MenuItem(SysTools.getLang("menu_system_option"));
		update = new Menu(SysTools.getLang("update_and_reload"));
		renewMenu = new MenuItem(SysTools.getLang("menu_refrech"));
		renewSpecMenu = new MenuItem(SysTools.getLang("menu_refrech_specific"));
		backupMenu = new MenuItem(SysTools.getLang("backup_data"));
		reloadNemu = new MenuItem(SysTools.getLang("reload_backup_data"));
		caisseTodayResult = new MenuItem(SysTools.getLang("journal_caisse_jour"));
		caisseMoisResult = new MenuItem(SysTools.getLang("journal_caisse_month"));
		caisseYesterdayResult = new MenuItem(SysTools.getLang("journal_caisse_yesterday"));
		caisseChooseDateMenu = new MenuItem(SysTools.getLang("journal_caisse_choose_date"));
		// The exit label carries SysTools.version, so the running version shows in the menu as
		// "<exit text> - <version>".
		exitSystem = new MenuItem(SysTools.getLang("menu_exit") + " - " + SysTools.version);
		dailySaleReportMenu = new MenuItem(SysTools.getLang("menu_daily_sale_report"));
		barcodePrintMenu = new MenuItem(SysTools.getLang("menu_barcode_print"));
		openMcImportMenu = new MenuItem(SysTools.getLang("mcimport_sys_menu"));

		about = new MenuItem(SysTools.version);

		// In test mode a marker item with no listener and a separator go first, so they sit at the
		// very top of the menu.
		if (SysTools.getSetting("test", "false").equalsIgnoreCase("true")) {
			add(new MenuItem("!!!!国服 测试!!!!"));
			addSeparator();
		}

		// Both comparisons ignore case; dipo defaults to "false", so the invoice item shows when
		// use_invoice_db is "true" and dipo is unset.
		if (SysTools.getSetting("use_invoice_db").equalsIgnoreCase("true") 
				&& SysTools.getSetting("dipo", "false").equalsIgnoreCase("false")) {
			add(makeInvoice);
		}

		String countryISO = SysTools.getCountryISOFromSettings();
		// The XML invoice folder item is added only for country IT; a null country leaves it out.
		if (countryISO != null && countryISO.equalsIgnoreCase("IT")) {
			add(openXmlFolder);
		}

		add(remoteAssistanceMenu);

		addSeparator();

		// The order of add calls sets the on-screen order of entries and submenus.
		add(reportMenu);
		reportMenu.add(dailySaleReportMenu);

		add(reprintDocument);
		add(excelInvoice);
		add(settings);
		
		settings.add(barcodePrintMenu);
		settings.add(addItemMenu);
		settings.addSeparator();
		
		// caisseMenu is filled here but attached to settings only later, after the update submenu.
		caisseMenu.add(caisseTodayResult);
		caisseMenu.add(caisseYesterdayResult);
		caisseMenu.add(caisseMoisResult);
		caisseMenu.addSeparator();
		caisseMenu.add(caisseChooseDateMenu);
		
		// The MC import entry appears for mcGeneration 0 and above; a negative value hides it and
		// its separator.
		if(SysTools.mcGeneration >= 0) {
			settings.add(openMcImportMenu);
			settings.addSeparator();
		}
		
		settings.add(systemOption);
		settings.add(openWorkFolder);
		settings.add(update);
		
		// The update submenu holds spec refresh, backup and reload, while the plain refresh item
		// renewMenu sits at top level.
		update.add(renewSpecMenu);
		update.add(backupMenu);
		update.add(reloadNemu);
		
		settings.add(caisseMenu);
				
		settings.addSeparator();
		settings.add(logOut);
		addSeparator();
		add(renewMenu);
		addSeparator();
		add(exitSystem);

		caisseTodayResult.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// The summary is fetched from the remote API on the event thread with a period
				// keyword ("today", "yesterday" or "this_month"), wrapped in a JournalCaisse and
				// printed.
				JournalCaisse jc = new JournalCaisse(SysTools.getRemoteApi().getShopSummary("today"));
				SysTools.printCaisseJournal(jc);
			}			
		});
		
		caisseYesterdayResult.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				JournalCaisse jc = new JournalCaisse(SysTools.getRemoteApi().getShopSummary("yesterday"));
				SysTools.printCaisseJournal(jc);
			}			
		});
		
		caisseMoisResult.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				JournalCaisse jc = new JournalCaisse(SysTools.getRemoteApi().getShopSummary("this_month"));
				SysTools.printCaisseJournal(jc);
			}			
		});
		
		caisseChooseDateMenu.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				AskDateDialog askDateDialog = new AskDateDialog(null, AskDateDialog.PERIODE);
				Date[] periode = askDateDialog.showDiag();
				// The dialog returns a two-date period; index 0 is used as the start and index 1
				// as the end, both formatted with sdfyyyymmdd.
				JournalCaisse jc = new JournalCaisse(SysTools.getRemoteApi().getShopSummary(SysTools.sdfyyyymmdd.format(periode[0]), SysTools.sdfyyyymmdd.format(periode[1])));
				SysTools.printCaisseJournal(jc);
			}			
		});

		renewMenu.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new Timer per click with delay 0 runs manualUpdate on the timer's own thread,
				// so the menu click returns at once.
				Timer timerUpdate = new Timer();

				timerUpdate.schedule(new TimerTask() {

					@Override
					public void run() {
						UpdateOperatorNew.getInstance().manualUpdate();
					}

				}, 0);
			}
		});

		renewSpecMenu.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Timer timerUpdate = new Timer();

				timerUpdate.schedule(new TimerTask() {

					@Override
					public void run() {
						// Same pattern as the refresh item: a fresh Timer opens the spec update
						// dialog on its thread.
						SpecUpdateDialog dlg = new SpecUpdateDialog(null);
						dlg.setVisible(true);
					}

				}, 0);
			}
		});

		backupMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// manualBackup reports success as a boolean; each outcome is both logged and shown
				// to the user.
				if (BackupAndReload.getInstance().manualBackup()) {
					log.info("---Manual backup data successfully---");
					SysTools.showInfo("Backup", SysTools.getLang("backup_data_successfully"));
				} else {
					log.info("---Manual backup data failed---");
					SysTools.showInfo("Backup", SysTools.getLang("backup_data_failed"));
				}
			}
		});

		reloadNemu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// The reprint and Excel submenus are rebuilt from the document processor's order
				// cache before the reload dialog opens.
				reloadLatestOrder(SysTools.getDocumentProcessor().getOrderCache());
				ReloadDialog dlg = ReloadDialog.getInstanceReload();
				dlg.setVisible(true);
			}
		});

		try {
			makeInvoice.addActionListener(new ActionListener() {
				// The window is created once, when this listener is built during menu
				// construction, and reused on every click; an exception while building it is
				// caught below and tags the item's label with "!! ERROR !!".
				final DocumentWindow win = new DocumentWindow();

				@Override
				public void actionPerformed(ActionEvent event) {
					if (win != null) {
						// Showing is deferred to the event dispatch thread, and findDocument runs
						// before the window is brought forward and shown.
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								win.findDocument();
								win.toFront();
								win.setVisible(true);
								win.repaint();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			log.error("Can't boot invoice system!!!!!");
			log.error(e.getCause());
			e.printStackTrace();
			makeInvoice.setLabel(makeInvoice.getLabel() + "!! ERROR !!");
		}

		openWorkFolder.addActionListener(new ActionListener() {
			// The path is resolved once, at construction, from currentWorkingFolder; a later
			// change to that field is not seen by this item.
			final File workFolder = new File(SysTools.currentWorkingFolder);
			@Override
			public void actionPerformed(ActionEvent e) {
				if (workFolder.exists() && workFolder.isDirectory()) {
					try {
						Desktop.getDesktop().open(workFolder);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else {
					// A missing path or a plain file gives a message naming the absolute path
					// instead of opening anything.
					JOptionPane.showMessageDialog(null, "'" + workFolder.getAbsolutePath() + "' is not a folder or missing");
				}
			}
		});

		openXmlFolder.addActionListener(new ActionListener() {
			// Resolved once at construction as data/xmlinvoices under the working folder.
			final File xmlFolder = new File(SysTools.currentWorkingFolder + "/data/xmlinvoices");
			@Override
			public void actionPerformed(ActionEvent e) {
				if (xmlFolder.exists() && xmlFolder.isDirectory()) {
					try {
						Desktop.getDesktop().open(xmlFolder);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				} else {
					JOptionPane.showMessageDialog(null, "'" + xmlFolder.getAbsolutePath() + "' is not a folder or missing");
				}
			}
		});

		logOut.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Logs out of the remote API, shuts the database down and ends the process with
				// status 0; no new login window is opened here.
				SysTools.getRemoteApi().logOut();
				SysTools.getDB().shutdown();
				System.exit(0);
			}
		});

		systemOption.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					WinOption2 win = WinOption2.getInstance();
					Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
					// Centers the window on screen from its current size before showing it.
					win.setLocation(dim.width / 2 - win.getSize().width / 2, dim.height / 2 - win.getSize().height / 2);
					win.setVisible(true);
				} catch (Exception e) {
					log.error(e, e.fillInStackTrace());
				}
			}
		});

		remoteAssistanceMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// On non-Mac systems data/sos.exe is launched; on Mac data/sos.app is opened if
				// present, otherwise a download page is opened in the browser.
				if(!SysTools.IS_MAC) {
					Runtime run = Runtime.getRuntime();
					try {
						final Process p = run.exec(new String[] { SysTools.currentWorkingFolder + "/data/sos.exe" });
						new Thread(new Runnable() {
							public void run() {
								try {
									// waitFor blocks, hence the separate thread; only exit code 1
									// produces a message, and other non-zero codes pass silently.
									if (p.waitFor() != 0)
										if (p.exitValue() == 1)
											SysTools.showInfo("", SysTools.getLang("err_run_remote_assistance="));
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					File sosApp = new File(SysTools.currentWorkingFolder + "/data/sos.app");
					try {
						if(!sosApp.exists()) {
							Desktop.getDesktop().browse(new URI("http://get.teamviewer.com/mcapp"));
						} else {
							Desktop.getDesktop().open(sosApp);
						}
					} catch (IOException e) {
						log.error(e, e.fillInStackTrace());
					} catch (URISyntaxException e) {
						log.error(e, e.fillInStackTrace());
					}
				}
			}
		});

		addItemMenu.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				WinNewItem win = new WinNewItem();
				// The size is fixed before centering because the location is computed from it;
				// item colors come from the remote API.
				win.setSize(400, 500);
				win.setColors(SysTools.getRemoteApi().getColors());
				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				win.setLocation(dim.width / 2 - win.getSize().width / 2, dim.height / 2 - win.getSize().height / 2);
				win.setVisible(true);
			}
		});

		exitSystem.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				// A failed database shutdown is only logged; System.exit still runs.
				try {
					SysTools.getDB().shutdown();
				} catch (Exception e) {
					log.error("DB shutdown failed");
				}
				System.exit(0);
			}
		});

		dailySaleReportMenu.addActionListener(new DailySaleReportActionListener());
		barcodePrintMenu.addActionListener(new BarcodePrintActiionListener());
		openMcImportMenu.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new frame is made on each click; windowClosed fires when the frame is
				// disposed, which clears the reference.
				scanLoginFrame = new ScanLoginFrame();
				scanLoginFrame.setVisible(true);
				scanLoginFrame.addWindowListener(new WindowAdapter(){
					@Override
					public void windowClosed(WindowEvent e) {
						scanLoginFrame = null;
					}					
				});
				
			}			
		});
	}

	/**
	 * Clears both submenus and adds two items with the same label for each order, in list order:
	 * one that reprints it through PrintOrderActionListener and one that builds an Excel invoice
	 * through MakeInvoiceActionListener. The label is docSn, total, tab padding, then the customer
	 * name in brackets; totals longer than 6 characters get one tab and shorter ones two, so
	 * "12.50" (5) gets two tabs and "1234.50" (7) gets one. When building the label throws
	 * NullPointerException, for example on a null customer, that order is left out of both menus
	 * and the loop goes on.
	 */
	public void reloadLatestOrder(ArrayList<Order> orders) {
		reprintDocument.removeAll();
		excelInvoice.removeAll();
		for (int i = 0; i < orders.size(); i++) {
			try {
				MenuItem newMenuItem = new MenuItem(orders.get(i).getDocSn() + " - " + orders.get(i).getTotalWithVat() + (orders.get(i).getTotalWithVat().length() > 6?"\t":"\t\t") + " (" + orders.get(i).getCustomer().getName() + ")");
				reprintDocument.add(newMenuItem);
				PrintOrderActionListener action = new PrintOrderActionListener(orders.get(i));
				newMenuItem.addActionListener(action);
				MenuItem newInvItem = new MenuItem(newMenuItem.getLabel());
				excelInvoice.add(newInvItem);
				newInvItem.addActionListener(new MakeInvoiceActionListener(orders.get(i)));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
}
