/*
 * Shows a left-aligned flowing row of album viewers, one per added image. Two parallel vectors,
 * one of images and one of viewers, share positions with the panel's child order. Adding or
 * removing an image updates all three and then renumbers every viewer so its index equals its
 * position. A click records that index as the selection. A double click outside the close zone
 * calls showImage, and any click inside the close zone removes the image.
 */
package com.valrora.control.imageAlbum;

import com.valrora.control.XImageViewer;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JPanel;

public class XImageAlbum extends JPanel
{
	private Vector<Image>				lstImages;
	private Vector<XAlbumImageViewer>	imageViewers;
	/**
	 * Stays -1 until the first click on any viewer.
	 */
	private int							selectedIndex = -1;

	public XImageAlbum()
	{
		init();
	}
	
	private void init()
	{
		lstImages = new Vector<Image>();
		imageViewers = new Vector<XAlbumImageViewer>();
		
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
	}
	
	public void addImage(Image img)
	{
		lstImages.add(img);
		
		final XAlbumImageViewer imgViewer = new XAlbumImageViewer(img);
		
		imgViewer.addMouseListener(new MouseListener()
		{
			public void mouseReleased(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}	
			
			public void mouseClicked(MouseEvent e)
			{
				// The index is read at click time, so it already reflects renumbering after
				// earlier removals.
				selectedIndex = imgViewer.getIndex();
				
				if(e.getClickCount() == 2 && !imgViewer.mouseOnCloseZone())
				{
					showImage(selectedIndex);
				}
				
				if(imgViewer.mouseOnCloseZone())
				{
					removeImage(selectedIndex);
				}
			}
		});
		
		imageViewers.add(imgViewer);
		
		this.add(imgViewer);
		refrechImageViewerIndex();
		this.validate();
	}
	
	public Vector<Image> getImages()
	{
		return lstImages;
	}
	
	public void removeImage(int index)
	{
		XImageViewer viewer = imageViewers.get(index);
		Image img = lstImages.get(index);
		
		imageViewers.remove(index);
		lstImages.remove(index);
		
		// Removing by position relies on the panel's children being exactly the viewers in the
		// same order, as addImage keeps them.
		this.remove(index);
		
		// Example: after removing position 1 of three, the viewer that had index 2 gets index 1.
		refrechImageViewerIndex();
		
		img = null;
		viewer = null;
		
		this.repaint();
	}
	
	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	
	public XImageViewer showImage(int index)
	{
		// Builds a new viewer at a fixed 800 by 600 size for the image at that position and
		// returns it to the caller.
		XImageViewer v = new XImageViewer(lstImages.get(index),new Dimension(800,600));
		return v;
	}
	
	private void refrechImageViewerIndex()
	{
		int i = 0;
		
		for(XAlbumImageViewer x : imageViewers)
		{
			x.setIndex(i);
			i++;
		}
	}
}
