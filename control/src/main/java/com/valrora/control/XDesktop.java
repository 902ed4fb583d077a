package com.valrora.control;

import java.awt.Component;
import java.awt.Image;
import java.beans.PropertyVetoException;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import org.apache.log4j.Logger;

public class XDesktop extends JDesktopPane{
	Logger logger;
    public XDesktop(){
    	super();
    	logger = Logger.getLogger(this.getClass());
    }
    private Image backImage = null;
    public void setBackgroundImage(ImageIcon imgBack){
    	this.setBackgroundImage(imgBack.getImage());
    }
    public void setBackgroundImage(Image imgBack){
        this.backImage = imgBack;
        // The image is painted by the border rather than by overriding painting.
        this.setBorder(new CentredBackgroundBorder(this.backImage));
    }


    public void closeAllWindow(){
    	JInternalFrame[] frames = this.getAllFrames();
    	for(int i=0;i<frames.length;i++){
    		try {
				// Frames already closed, or titled "don't close me please" in any letter case, are
				// left open.
				if(!frames[i].isClosed() && !frames[i].getTitle().equalsIgnoreCase("don't close me please"))frames[i].setClosed(true);
			} catch (PropertyVetoException e) {
				// A vetoed close only gets logged, and the loop goes on to the next frame.
				logger.debug(e.getMessage(),e);
			}
    	}
    }

	public void addIcone(Component comp) {
		// Index 0 places the component above all other children.
		this.add(comp,0);
	}
}
