/*
 * Login window that shows a QR code for a phone to scan. The constructor builds the panel with a
 * loading image, then starts McImportAPI.LoginMcImport, whose listener replaces the image with a
 * QR code for each random value received. On EV_CONNECT the window disposes itself and opens
 * ImportFrame; closing the window stops the API's polling timer. The panel must exist before login
 * starts because the first QR value is delivered during that call.
 */
package com.valrora.mcimporter.ui;

import com.valrora.mcimporter.api.McImportAPI;
import com.valrora.mcimporter.api.ScanLoginEventListener;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.tools.QRCodeGenerator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ScanLoginFrame extends JFrame  {

	ImageIcon qrImage;
	JLabel lblQrImage;
	
	public ScanLoginFrame() {
		this.setSize(300, 400);
		this.getContentPane().add(this.getMainPanel());
		this.setCenterOfScreen();
	    // Disposal happens both through this close operation and in windowClosing, after the login
	    // polling has been stopped.
	    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	    this.addWindowListener(new WindowAdapter() {   
	       @Override
	      public void windowClosing(WindowEvent windowEvent) {
	    	 McImportAPI.getInstance().stopLoginSurvey();
	         dispose();
	      }
	    });
		// Must follow getMainPanel: LoginMcImport delivers the first EV_QR_VALUE synchronously,
		// and the listener writes to lblQrImage.
		this.loginMcImport();
		System.out.println("new scan login frame");
	}
	
	private void setCenterOfScreen() {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int w = this.getSize().width;
		int h = this.getSize().height;
		int x = (dim.width - w) / 2;
		int y = (dim.height - h) / 2;
		this.setLocation(x, y);
	}
	
	private void loginMcImport() {
		McImportAPI.getInstance().LoginMcImport(new ScanLoginEventListener() {
			@Override
			public void event(int event, String response) {
				// Each new random is rendered as a PNG in the tmp folder and shown in place of the
				// previous image.
				if (event==McImportAPI.EV_QR_VALUE) 
				{
					System.out.println("EV_QR_VALUE");
					String qrPath = qrImagePath(response);
					// A value that cannot be turned into a file directly inside tmp is skipped,
					// leaving the previous image in place.
					if (qrPath == null) return;
					QRCodeGenerator.generate(response, qrPath);
					qrImage = new ImageIcon(qrPath);
					lblQrImage.setIcon(qrImage);
				}
				else if (event==McImportAPI.EV_OUT_TIME)
				{
					System.out.println("out time!!!!");
				}
				else if(event==McImportAPI.EV_CONNECT) 
				{
					// The scan window closes first, then the import window opens and reads the
					// shops loaded during login.
					dispose();
					ImportFrame frame = new ImportFrame();
					frame.setVisible(true);
				}
			}
		});
	}
	
	/**
	 * Returns a path of the form tmp/mci<value>.png under the working folder, or null when the
	 * canonical file does not sit directly in that tmp folder or canonicalisation fails; for a
	 * value x/../../y the file would land in the working folder itself, so null is returned.
	 */
	private static String qrImagePath(String value) {
		String path = SysTools.currentWorkingFolder+"/tmp/mci"+value+".png";
		try {
			File tmpFolder = new File(SysTools.currentWorkingFolder+"/tmp").getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			if (!tmpFolder.equals(target.getParentFile())) return null;
		} catch (IOException e) {
			return null;
		}
		return path;
	}
	
	private JPanel getMainPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(Color.WHITE);
		GridBagConstraints gbc = new GridBagConstraints();
		// The loading animation is shown until the first QR image replaces it.
		qrImage = new ImageIcon(this.getClass().getResource("/com/valrora/mcimporter/images/loader.gif"));
		lblQrImage = new JLabel(qrImage, SwingConstants.CENTER);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.gridheight = 2;
		panel.add(lblQrImage, gbc );
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		JLabel lblTitle = new JLabel("Scan for login", SwingConstants.CENTER);
		panel.add(lblTitle, gbc );
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 4;
		gbc.gridheight = 1;
		JLabel lblTitle2 = new JLabel("Mc need your smartphone", SwingConstants.CENTER);
		panel.add(lblTitle2, gbc );
		return panel;
	}
	
	

}
