/*
 * Makes sure each item picture of an order or transfer document exists as a JPEG in the working
 * folder's tmp directory. Each download overload first lets items without a picture borrow the
 * picture of the preceding item with the same reference, then calls retriveImage for every item.
 * retriveImage derives the local file name, downloads only when that file is missing, and clears
 * the item's picture on any failure. The fields image, imageName, urlString and url are scratch
 * state shared by all calls on one instance.
 */
package com.valrora.mobilecommande.tools;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.data.transfertdata.TransferItemBean;
import com.valrora.mobilecommande.data.transfertdata.TransfertDocument;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class ImageDownloader {

	private Logger log = Logger.getLogger(getClass());
	BufferedImage image;
	/**
	 * Requires a non-empty item list because get(0) throws on an empty one; returns true whenever
	 * it completes.
	 */
	public boolean download(Order document) {

		String savedRef = "";
		String savedImg = "";
		savedRef = document.getItemsArrayList().get(0).getItem_ref();

		// items without a picture reuse the first picture of the same reference
		for (ItemBean itemBean : document.getItemsArrayList()) {

			// Grouping works only over consecutive items because savedImg resets when the
			// reference changes: refs A,A,B,A with pictures "a.jpg","","","" give the second A
			// "a.jpg", while B and the last A stay empty.
			if (!savedRef.equalsIgnoreCase(itemBean.getItem_ref())) {
				savedRef = itemBean.getItem_ref();
				savedImg = "";
			}
			if (savedRef.equalsIgnoreCase(itemBean.getItem_ref())) {
				// A picture is borrowed only when this item has none; otherwise the first
				// non-empty picture of the run becomes savedImg.
				if (itemBean.getPicUrlNoProcessed().isEmpty() && !savedImg.isEmpty()) {
					itemBean.setPicUrl(savedImg);
				} else if (savedImg.isEmpty()) {
					savedImg = itemBean.getPicUrlNoProcessed();
				}
			}
		}
		log.info("****************************************************************");
		log.info("*        Image Downloading                                     *");
		log.info("*                                                              *");
		log.info("*                                                              *");

		for (ItemBean item : document.getItemsArrayList()) {
			retriveImage(item);
		}

		log.info("*                                                              *");
		log.info("*                                                              *");
		log.info("*        END                                                   *");
		log.info("****************************************************************");
		return true;
	}
	
	
	/**
	 * Works like the Order overload for transfer items, and also needs at least one item.
	 */
	public boolean download(TransfertDocument document) {

		String savedRef = "";
		String savedImg = "";
		savedRef = ((TransferItemBean) document.getLstItems().get(0)).getItemRef();

		// items without a picture reuse the first picture of the same reference
		for (TransferItemBean itemBean : document.getLstItems()) {

			if (!savedRef.equalsIgnoreCase(itemBean.getItemRef())) {
				savedRef = itemBean.getItemRef();
				savedImg = "";
			}
			if (savedRef.equalsIgnoreCase(itemBean.getItemRef())) {
				if (itemBean.getPicUrlNoProcessed().isEmpty() && !savedImg.isEmpty()) {
					itemBean.setPicUrl(savedImg);
				} else if (savedImg.isEmpty()) {
					savedImg = itemBean.getPicUrlNoProcessed();
				}
			}
		}
		log.info("****************************************************************");
		log.info("*        Image Downloading For transfert                       *");
		log.info("*                                                              *");
		log.info("*                                                              *");

		for (TransferItemBean item : document.getLstItems()) {
			retriveImage(item);
		}
		
		log.info("*                                                              *");
		log.info("*                                                              *");
		log.info("*        END                                                   *");
		log.info("****************************************************************");
		return true;
	}

	String imageName = "";
	String urlString = "";
	URL url = null;

	/**
	 * Compares canonical paths, which resolve ".." and links, so a name like "../x.jpg" lands
	 * outside tmp and is refused.
	 */
	private boolean isInTmpFolder(File file) throws IOException {
		File base = new File(SysTools.currentWorkingFolder + "//tmp//").getCanonicalFile();
		return file.getCanonicalFile().toPath().startsWith(base.toPath());
	}
	
	private void retriveImage(ItemBean item) {
		// Reset so that a URL from a previous item cannot carry over into this one.
		urlString= "";
		log.debug(item.getPicUrlNoProcessed());
		File localImageFile=null;
		if (item.getPicUrlNoProcessed().contains("http")) {
			imageName = item.getPicUrlNoProcessed().substring(item.getPicUrlNoProcessed().lastIndexOf("/") + 1,
					item.getPicUrlNoProcessed().length());
			localImageFile =new File(SysTools.currentWorkingFolder + "//tmp//" + imageName);
			urlString=new String(item.getPicUrlNoProcessed());
			item.setPicUrl(imageName);
			log.debug(urlString +" ::::"+imageName+":::: will save to"+ localImageFile);			
		}else {
			// Without http, the raw value is used as the file name inside tmp.
			localImageFile =new File(SysTools.currentWorkingFolder + "//tmp//" + item.getPicUrlNoProcessed());			
		}


		// An existing file is reused as is, so no download happens for a name already present.
		if (!localImageFile.exists()) {

			
			try {
				
				if (urlString.contains("http")) {
					url = new URL(urlString+"?x-oss-process=image/resize,h_300,m_lfit");
				}else if (urlString.startsWith("MS")) {
					url = new URL("https://cdn.pictures.example/"+urlString+"?x-oss-process=image/resize,h_300,m_lfit");
				} 
				else {					
					// Other values are resolved against the remote image host, with no resize
					// query in this overload.
					url = new URL(SysTools.getRemoteApi().getImgHost() + item.getPicUrlNoProcessed());
				}
				log.info("download image: " + item.getPicUrlNoProcessed() + " from " + SysTools.getRemoteApi().getImgHost());
				// Checked before reading, so nothing is fetched for a name that would be written
				// outside tmp; the IOException is handled by the catch below.
				if (!isInTmpFolder(localImageFile)) {
					throw new IOException("Image path outside tmp folder: " + localImageFile);
				}
				image = ImageIO.read(url);
				// ImageIO.read returns null when no installed reader can decode the data, and then
				// nothing is written.
				if (image != null) {
					ImageIO.write(image, "jpg", localImageFile);
					log.info("Save image to " + localImageFile.getAbsolutePath());
					image.flush();
				}

			} catch (MalformedURLException e) {
				// Every failure empties the item's picture, so the item ends up with no picture
				// reference.
				e.printStackTrace();
				item.setPicUrl("");
				log.error(e);
			} catch (IOException e) {
				e.printStackTrace();
				log.error(e);
				item.setPicUrl("");

			}catch (Exception e) {
				e.printStackTrace();
				log.error(e);
				item.setPicUrl("");
			}
		}
	}

	/**
	 * Same steps as the ItemBean version, except that image-host URLs also get the resize query
	 * and a null image is logged.
	 */
	private void retriveImage(TransferItemBean  item) {
		urlString= "";
		log.debug(item.getPicUrlNoProcessed());
		File localImageFile=null;
		if (item.getPicUrlNoProcessed().contains("http")) {
			imageName = item.getPicUrlNoProcessed().substring(item.getPicUrlNoProcessed().lastIndexOf("/") + 1,
					item.getPicUrlNoProcessed().length());
			localImageFile =new File(SysTools.currentWorkingFolder + "//tmp//" + imageName);
			urlString=new String(item.getPicUrlNoProcessed());
			item.setPicUrl(imageName);
			log.debug(urlString +" ::::"+imageName+":::: will save to"+ localImageFile);			
		}else {
			localImageFile =new File(SysTools.currentWorkingFolder + "//tmp//" + item.getPicUrlNoProcessed());			
		}


		if (!localImageFile.exists()) {

			
			try {
				
				if (urlString.contains("http")) {
					url = new URL(urlString+"?x-oss-process=image/resize,h_300,m_lfit");
				}else if (urlString.startsWith("MS")) {
					url = new URL("https://cdn.pictures.example/"+urlString+"?x-oss-process=image/resize,h_300,m_lfit");
				} 
				else {					
					url = new URL(SysTools.getRemoteApi().getImgHost() + item.getPicUrlNoProcessed()+"?x-oss-process=image/resize,h_300,m_lfit");
				}
				log.info("");
				log.info("download image: " + item.getPicUrlNoProcessed() + " from " + SysTools.getRemoteApi().getImgHost());
				log.info("url:" + url);
				log.info("");
						
				
				
				
				if (!isInTmpFolder(localImageFile)) {
					throw new IOException("Image path outside tmp folder: " + localImageFile);
				}
				image = ImageIO.read(url);
				if (image != null) {
					ImageIO.write(image, "jpg", localImageFile);
					image.flush();
					log.info("Save image to " + localImageFile.getAbsolutePath());
				} else {

					log.debug("********************************IMAGE IS NULL, URL:"+item.getPicUrlNoProcessed());
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				item.setPicUrl("");
				log.error(e);
			} catch (IOException e) {
				e.printStackTrace();
				log.error(e);
				item.setPicUrl("");

			}catch (Exception e) {
				e.printStackTrace();
				log.error(e);
				item.setPicUrl("");
			}
		}else {
			log.debug("image exist");
		}
	}
}
