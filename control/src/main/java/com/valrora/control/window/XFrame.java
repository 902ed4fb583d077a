/*
 * Shows an undecorated JFrame whose real content pane is a BorderPanel, with an inner panel in its
 * center that callers see as the content pane. getContentPane, setContentPane and setLayout all
 * act on that inner panel. setExtendedState adds two custom state codes that make the frame fill
 * the whole screen and later restore it.
 */
package com.valrora.control.window;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class XFrame extends JFrame {
	private BorderPanel borderPanel;
	/**
	 * Created only inside setLayout, so initGradientContenPanel needs an earlier setLayout call to
	 * have made it.
	 */
	private JPanel contenPanel;
	
	/**
	 * Custom state codes that setExtendedState handles itself before passing them on to the
	 * superclass.
	 */
	public static final int FULL_SCREEN = 888;
	public static final int RESET_FULL_SCREEN = 881;
	
	Rectangle maxBounds;
	
	public XFrame(String title) {
		super(title);
		
		initGradientContenPanel();
		
		setOpaque(false);
		
	}
	
	public XFrame() {
		this("");
	}
	
	private void initGradientContenPanel() {

		borderPanel = new BorderPanel(this);
		borderPanel.add(contenPanel, BorderLayout.CENTER);
		super.setContentPane(borderPanel);
	}
	
	/**
	 * Only false has any effect: it makes the frame undecorated, which Swing allows only before
	 * the frame is displayable.
	 */
	public void setOpaque(boolean val) {
		if(!val) {
			setUndecorated(true);
		}
	}
	
	@Override
	public void setLayout(LayoutManager manager) {
		super.setLayout(manager);
		
		if(contenPanel == null) {
			contenPanel = new JPanel() {
			};
		}	
		// The frame and the inner panel are given the same LayoutManager instance.
		contenPanel.setLayout(manager);
	}
	
	@Override
	public Container getContentPane() {
		return contenPanel;
	}
	
	@Override
	public void setContentPane(Container contentPane) {
		// Only a JPanel replaces the panel that getContentPane returns; any other container is
		// added to the center while getContentPane keeps returning the old panel.
		if (contentPane instanceof JPanel) {
			borderPanel.remove(contenPanel);
			contenPanel = (JPanel) contentPane;
		}
		borderPanel.add(contentPane, BorderLayout.CENTER);
		borderPanel.revalidate();
	}
	
	static Toolkit tk = Toolkit.getDefaultToolkit();  
    /**
     * The screen size is read once when the class loads and is used for every full-screen request.
     */
    static int      xSize = (int) tk.getScreenSize().getWidth(); 
    static int      ySize = (int) tk.getScreenSize().getHeight();

    private Dimension lastSizeBeforeFullScreen = null;
    private Point lastPointBeforeFullScreenPoint = null;

	@Override
	public void setExtendedState(int state) {
		if(state != FULL_SCREEN) {
			if ((state & MAXIMIZED_BOTH) == MAXIMIZED_BOTH) {
		          Rectangle bounds = getGraphicsConfiguration().getBounds();
		          Rectangle maxBounds = null;

		          // Example: on a 1920x1080 screen at the origin with a 40-pixel bottom inset, the
		          // maximized bounds become 0,0,1920,1040. On a screen not at the origin, null
		          // keeps the default bounds.
		          if ((bounds.x == 0) && (bounds.y == 0)) {
		            Insets screenInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());

		            maxBounds = new Rectangle(screenInsets.left, screenInsets.top, bounds.width - screenInsets.right - screenInsets.left, bounds.height - screenInsets.bottom - screenInsets.top);

		          } else {
		        	  maxBounds = null;
		          }

		          super.setMaximizedBounds(maxBounds);
		        }
		}
		 if(state == FULL_SCREEN){
			   // The size and location before full screen are saved so that RESET_FULL_SCREEN can
			   // put them back.
			   lastSizeBeforeFullScreen = this.getSize();
			   lastPointBeforeFullScreenPoint = this.getLocation();
			    
			 this.setLocation(0, 0);
			    this.setSize(xSize, ySize); 
			    this.toFront(); 
			    this.repaint(); 
			   
		   }    
		   else if(state == RESET_FULL_SCREEN && borderPanel.isFullScreen) {
			   this.setLocation(lastPointBeforeFullScreenPoint);
			   this.setSize(lastSizeBeforeFullScreen); 
			   
			   lastSizeBeforeFullScreen = null;
		   }
		   
		// Every state is still passed to the superclass, including the custom codes.
		super.setExtendedState(state);
	}
	
	public void addComponentToTitleBar(Component comp){
		borderPanel.addComponentToTitleBar(comp);
	}

	public void setShowTitle(boolean val) {
		borderPanel.setShowTitle(val);
	}
	
}
