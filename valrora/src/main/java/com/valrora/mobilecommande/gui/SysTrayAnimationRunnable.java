/*
 * Animates a tray icon by cycling through 25 frames loaded from the resources "image/work (1).png"
 * to "image/work (25).png", resolved against Starter. run loops forever and shows each frame for
 * 40 ms, so a full pass takes about one second. pause and restart only toggle a flag that is
 * checked before each pass.
 */
package com.valrora.mobilecommande.gui;

import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;

import java.awt.Image;
import java.awt.TrayIcon;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class SysTrayAnimationRunnable  implements Runnable{
	TrayIcon trayIcon;
	
	final  Image[] workImages = new Image[25];
	
	public static Logger log = Logger.getLogger(SysTools.class);

	
	private boolean  pause;
	public SysTrayAnimationRunnable(TrayIcon tIcon) {
		this.trayIcon = tIcon;
		log.debug("Animation runnable prepare images");
		
		for (int i = 1; i <= 25; i++) {
			ImageIcon ico = new ImageIcon(Starter.class.getResource("image/work ("+i+").png"));
			workImages[i-1] = ico.getImage();
		}
		
	}//end constructeur

	@Override
	public void run() {
		while(true) {
			// A pause takes effect only after the current 25-frame pass ends.
			if(!pause) {
				
				for (int i = 0; i <=24; i++) {
					trayIcon.setImage(workImages[i]);
					
					try {
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}//end sleep
				}//end for
				
			}//end if pause
		}//end loop
	}//end run
	
	public void pause() {
		this.pause = true;
	}//end pause()
	
	public void restart() {
		this.pause = false;
	}//end restart()

}
