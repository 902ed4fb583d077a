/*
 * Shows a modal window where the user picks a reusable invoice number and either reuses or ignores
 * it. Both actions follow the same path: read the selected combo entry, reject a blank one, and
 * parse the leading number. They then ask for typed confirmation through ConfirmDialog and only
 * afterwards call InvoiceOperator. The window closes after a successful operation or on Cancel,
 * and a failed operation leaves it open.
 */
package com.valrora.simpleinvoice.gui.reusenumber;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.InvoiceOperator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/** This class shows the reuse Number Window */
public class ReuseNumberDialog extends JDialog{

	/** The Log4J logger */
	private Logger log = Logger.getLogger(this.getClass());

	/** The components */
	private JTextField txtDownloadKey;
	private JLabel lbDownloadKey;
	private JPanel panelBody;
	private JPanel panelFoot;
	private JButton btnOK;
	private JButton btnIgnore;
	private JButton btnCancel;

	 JTabbedPane tabbedPane;
	 InvoiceReuseNumberOptions leakFillingOption;

	/**
	 * Shared instance, null until getInstanceReload first runs.
	 */
	private static ReuseNumberDialog instanceReload = null;

	public static ReuseNumberDialog getInstanceReload() {
		// Built on the first call only, so later calls get the same dialog and the number list it
		// loaded at construction.
		if(instanceReload == null){
			instanceReload = new ReuseNumberDialog(null);
		}
		return instanceReload;
	}


	/** Constructor */

	public ReuseNumberDialog(Frame parent) {

		super(parent, SysTools.getLang("reload_backup_data"), true);
		this.setResizable(true);

		int width = 600;
		int height = 350;
		this.setSize(width , height);
		this.setLayout(new BorderLayout());

		tabbedPane = new JTabbedPane();

		tabbedPane.setSize(width - 20,height - 40);

		// Create Panes to hold Tabs
		leakFillingOption = new InvoiceReuseNumberOptions();

		tabbedPane.addTab(SysTools.getLang("q_invoice"), leakFillingOption);
		panelBody = new JPanel();
		panelFoot = new JPanel();


		this.btnOK = new JButton(SysTools.getLang("reuse_this_number"));
		this.btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String select=(String)leakFillingOption.comboBox.getSelectedItem();
				if(StringUtils.isBlank(select)){
					SysTools.showInfo(SysTools.getLang("please_select_one_item"), SysTools.getLang("empty_please_select_one_item"));
					return;
				}else{
					// The entry must start with the number followed by " ( Date:", so "42 ( Date:
					// ...)" yields 42. Without that marker indexOf returns -1 and substring
					// throws, and a non-numeric prefix makes parseInt throw.
					int num= Integer.parseInt(select.substring(0, select.indexOf(" ( Date:")));

					ConfirmDialog dlg = new ConfirmDialog(null, "Please Confirm",
							SysTools.getLang("reuse_this_number") + ": "  + num);
					dlg.setAlwaysOnTop(true);
					// ConfirmDialog is modal, so this call blocks and isConfirmOk is read only
					// after the user has closed it.
					dlg.setVisible(true);
					if(dlg.isConfirmOk()){

						boolean bRet = InvoiceOperator.getInstance().reuseNumber(1, num);
						// A false result keeps this window open so another number or action can be
						// chosen.
						if(bRet){
							dispose();
						}

					}
				}
			}
		});

		this.btnIgnore = new JButton(SysTools.getLang("ignore_this_number"));
		this.btnIgnore.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String select=(String)leakFillingOption.comboBox.getSelectedItem();
				if(StringUtils.isBlank(select)){
					SysTools.showInfo(SysTools.getLang("please_select_one_item"), SysTools.getLang("empty_please_select_one_item"));
					return;
				}else{
					// Same parsing as the reuse action: the text before " ( Date:" must be an
					// integer.
					int num= Integer.parseInt(select.substring(0, select.indexOf(" ( Date:")));
					ConfirmDialog dlg = new ConfirmDialog(null, "Please Confirm",
							SysTools.getLang("ignore_this_number") + ": "  + num);
					dlg.setAlwaysOnTop(true);
					dlg.setVisible(true);
					if(dlg.isConfirmOk()){

						boolean bRet = InvoiceOperator.getInstance().ignoreNumber(1, num);
						// As with reuse, this window closes only when the operator reports
						// success.
						if(bRet){
							dispose();
						}

					}
				}
			}
		});

		this.btnCancel = new JButton(SysTools.getLang("cancel"));
		this.btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		panelFoot.add(btnOK);
		panelFoot.add(btnIgnore);
		panelFoot.add(btnCancel);

		JPanel panelWest = new JPanel();
		panelWest.setSize(30, height);
		JPanel panelEast = new JPanel();
		panelEast.setSize(30, height);
		this.getContentPane().add(panelWest, BorderLayout.WEST);
		this.getContentPane().add(panelEast, BorderLayout.EAST);
		this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
		this.getContentPane().add(panelFoot, BorderLayout.PAGE_END);



        // Bring it up
		this.setLocationRelativeTo(parent);

	}

}
