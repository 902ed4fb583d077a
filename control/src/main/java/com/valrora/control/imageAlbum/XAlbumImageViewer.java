/*
 * Extends the image viewer with a close marker in its top-right corner and an index used by its
 * album. A mouse-motion listener tracks whether the pointer is inside the corner rectangle sized
 * by the close image, and it repaints only when that flag flips. While isMouseIN() is true,
 * paintComponent draws one of two cross images in that corner, chosen by the flag.
 */
package com.valrora.control.imageAlbum;

import com.valrora.control.XControlUtil;
import com.valrora.control.XImageViewer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class XAlbumImageViewer extends XImageViewer
{
	private Image		closeImage;
	private Image		closeBluImage;
	private	boolean		mouseOnCloseImage;
	/**
	 * Position within the owning album's lists; XImageAlbum renumbers it after every add and
	 * remove, and reads it back on a click.
	 */
	private int			index;
	
	public XAlbumImageViewer(Image img)
	{
		this(img,null);
	}
	
	public XAlbumImageViewer(Image img, Dimension dim)
	{
		super(img,dim);
		init();
	}
	
	private void init()
	{
		closeBluImage	= XControlUtil.getImage("com/valrora/control/images/cross_blu.png");
		closeImage		= XControlUtil.getImage("com/valrora/control/images/cross.png");
		mouseOnCloseImage = false;
		
		this.addMouseMotionListener(new MouseMotionListener()
		{
			public void mouseMoved(MouseEvent e)
			{
				// the close zone is the top-right corner covered by the close image
				int alertX = XAlbumImageViewer.this.getWidth() - closeImage.getWidth(null);
				int alertY = closeImage.getHeight(null);
				
				// Example: a width of 200 and a 16-pixel cross give alertX 184 and alertY 16, so
				// (190, 10) is inside the zone and (190, 17) is not; both bounds are inclusive.
				if(e.getX() >= alertX && e.getY() <= alertY)
				{
					// Repainting only on a change avoids a repaint for every mouse move.
					if(mouseOnCloseImage == false)
					{
						mouseOnCloseImage = true;
		
						repaint();
					}
				}
				else
				{
					if(mouseOnCloseImage)
					{
						mouseOnCloseImage = false;
						repaint();
					}
				}
			}
			
			public void mouseDragged(MouseEvent e) {}
		});
	}
	
	public boolean mouseOnCloseZone()
	{
		return mouseOnCloseImage;
	}

	public int getIndex() 
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		if(isMouseIN())
		{
			if(mouseOnCloseImage)
			{
				g.drawImage(closeImage,getWidth() - closeImage.getWidth(null),0,null);
			}
			else
			{
				// Both images are placed using closeImage's width.
				g.drawImage(closeBluImage,getWidth() - closeImage.getWidth(null),0,null);
			}
		}
	}
}
