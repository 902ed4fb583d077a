/*
 * Modal dialog with two tabs, one for "files" backups and one for "db" backups, that reloads the
 * backup chosen in the active tab. A tab change listener and a focus listener on the db pane keep
 * curOptions and filesOrDb on the same tab, and the OK button reads both to call
 * BackupAndReload.reload. On success the database is shut down and the process exits. On failure,
 * or when nothing is selected, a message is shown instead.
 */
package com.valrora.mobilecommande.gui.reload;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.easyupdate.BackupAndReload;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.gui.AbstractOptionPane;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class ReloadDialog extends JDialog {
	 private Logger log = Logger.getLogger(this.getClass());
	private JTextField txtDownloadKey;
	private JLabel lbDownloadKey;
	private JPanel panelBody, panelFoot;
	private JButton btnOK, btnCancel;
	/**
	 * curOptions and filesOrDb must change together. The pane's toString gives the backup time,
	 * and filesOrDb names the kind of backup that time belongs to.
	 */
	AbstractOptionPane curOptions = null;
	JTabbedPane tabbedPane ;
	ReloadFilesOptions filesOptions ;
	ReloadDbOptions dbOptions ;
	String filesOrDb = "files";
	/**
	 * Shared dialog, created without a parent frame on the first call to getInstanceReload and
	 * reused afterwards.
	 */
	private static ReloadDialog instanceReload = null;
	
	public static ReloadDialog getInstanceReload() {
		if (instanceReload == null) 
			instanceReload = new ReloadDialog(null);
		return instanceReload;
	}

	public ReloadDialog(Frame parent) {
		super(parent, SysTools.getLang("reload_backup_data"), true);
		setResizable(true);
		int width = 500;
		int height = 300;
		setSize(width, height);
		setLayout(new BorderLayout());
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setSize(width-20, height-40);
		
		filesOptions = new ReloadFilesOptions();
		dbOptions = new ReloadDbOptions();

		// Focus on the db pane also switches the target to "db", alongside the tab change listener
		// below.
		dbOptions.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				curOptions = dbOptions;
				filesOrDb = "db";
			}

			@Override
			public void focusLost(FocusEvent e) {
			}
		});
		
		// Ajouts des onglets
		tabbedPane.addTab(SysTools.getLang("layout_and_configs"), filesOptions);
		tabbedPane.addTab(SysTools.getLang("database"), dbOptions);
		// Ajoute de changeListener
		tabbedPane.addChangeListener(new ChangeListener(){
  
             public void stateChanged(ChangeEvent e) {
            	 JTabbedPane tabbedPane = (JTabbedPane)e.getSource();
                 int select = tabbedPane.getSelectedIndex();
                 tabbedPane.getSelectedComponent();
                 // Index 0 is the files tab, which is added first; any other index means the db
                 // tab.
                 if (select == 0) {
                	 curOptions = filesOptions;
                	 filesOrDb = "files";
                 } else {
                	 curOptions = dbOptions;
                	 filesOrDb = "db";
                 }
             }
        });
		// The listener is added after the tabs, so it never saw the first tab being selected; the
		// defaults are set here to match that tab.
		curOptions = filesOptions;
		filesOrDb = "files";
		
		panelBody = new JPanel();
		panelFoot = new JPanel();
		btnOK = new JButton(SysTools.getLang("reload_this_backup"));
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				String select = curOptions.toString();
				// A blank string comes from the empty combo entry and means no backup was chosen.
				if(!StringUtils.isBlank(select)){
					boolean bRet = BackupAndReload.getInstance().reload(select,filesOrDb);
					ReloadDialog.this.setVisible(false);
					ReloadDialog.this.dispose();
					// On success the user is notified, the database is shut down and the JVM exits
					// with status 0.
					if(bRet) {
						JOptionPane.showMessageDialog(null, SysTools.getLang("reload_backup_restart")); 
						 SysTools.getDB().shutdown();
						 log.info("---Update successfully---"); 
						System.exit(0);
					}else {
						JOptionPane.showMessageDialog(null, SysTools.getLang("reload_backup_failed")); 
					}
				}else{
					// This path hides the dialog without disposing of it, unlike the success and
					// failure paths.
					ReloadDialog.this.setVisible(false);
					SysTools.showInfo(SysTools.getLang("please_select_one_item"), SysTools.getLang("please_select_one_item"));
				}
			}
		});
		
		btnCancel = new JButton(SysTools.getLang("cancel"));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel disposes of the dialog without starting any reload.
				ReloadDialog.this.dispose();
			}
		});

		panelFoot.add(btnOK);
		panelFoot.add(btnCancel);

		JPanel panelWest = new JPanel();
		panelWest.setSize(30, height);
		JPanel panelEast = new JPanel();
		panelEast.setSize(30, height);

		// Empty side panels pad the tabs on the left and right.
		getContentPane().add(panelWest, BorderLayout.WEST);
		getContentPane().add(panelEast, BorderLayout.EAST);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(panelFoot, BorderLayout.PAGE_END);

		setLocationRelativeTo(parent);
	}
}
