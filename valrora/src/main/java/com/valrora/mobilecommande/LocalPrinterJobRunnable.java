/*
 * Sends a filled JasperReports print to a local print service chosen by name, asking for a given
 * number of copies without showing any dialog. run looks up all print services, matches the
 * configured name, builds the request attributes and exports the report through
 * JRPrintServiceExporter. On macOS, printers whose name contains "TM-T" get a long, narrow paper
 * setting, and a setting can make each copy a separate export.
 */
package com.valrora.mobilecommande;

import java.awt.print.PrinterJob;
import java.lang.reflect.Array;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

import org.apache.log4j.Logger;

/**在本地找到打印机并准备携带除设定的参数
 * 
 */
public class LocalPrinterJobRunnable implements Runnable {
	JasperPrint print;
	String printerName;
	int quantity;
	/**
	 * Messages are logged under the SysTools logger category rather than this class's own.
	 */
	Logger log = Logger.getLogger(SysTools.class);
	
	/**构造函数
	 * 
	 * @param print JasperPrint对象
	 * @param printerName 打印机名字
	 * @param quantity 打印份数
	 */
	public LocalPrinterJobRunnable(JasperPrint print, String printerName, int quantity){
		this.print = print;
		this.printerName = printerName;
		this.quantity = quantity;
	}
	
	@Override
	public void run() {
		log.info("Try to find printer " + this.printerName);
		PrinterJob.getPrinterJob();
		
		PrintService selectedService = null;
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		String printerLocalName = "";
		int selectedServicePos = 0;
		// Names are compared ignoring case, and a network name like \\srv\Kitchen matches either
		// its full text or just "Kitchen", the part after the last backslash.
		for(int i = 0; i < services.length; i ++){
			// network printers are named "\\server\printer", compare only the printer part
			if (services[i].getName().contains("\\")){
				
				if (services[i].getName().equalsIgnoreCase(printerName)){
					printerLocalName = services[i].getName();
				}else{
					printerLocalName = services[i].getName().substring(services[i].getName().lastIndexOf("\\") + 1, services[i].getName().length());
				}
			} else {
				printerLocalName = services[i].getName();
			}
			
			if (printerLocalName.equalsIgnoreCase(printerName)) {
				log.info("Found printer " + printerLocalName);
				selectedServicePos = i;
				break;
			}
		}
		// If no name matches, selectedServicePos stays 0 and the first service found is used; only
		// an empty service list stops the job here.
		if (services.length == 0) {
			log.error("Printer not found " + this.printerName);
			return;
		}
		selectedService = services[selectedServicePos];
					
		try {
			final JRPrintServiceExporter exporter = new JRPrintServiceExporter();

			final PrintRequestAttributeSet printRequestAttributeSet = new HashPrintRequestAttributeSet();
			// Copies carries the requested quantity, and its constructor rejects values below 1.
			printRequestAttributeSet.add(new Copies(quantity));
			
			if (SysTools.IS_MAC){
			if (selectedService.getName().contains("TM-T")){
				SysTools.showInfo("MC", "Printing..." + quantity);
				// pick a paper size matching the receipt printer
				Attribute attr = (Attribute)selectedService.getDefaultAttributeValue(Media.class);
				if(attr != null) {
				    // In the scan of supported media, the first entry whose text contains 2000 or
				    // 1700 adds an 80 by 1700 mm media size. Otherwise the first one containing
				    // Custom adds a 70 by 1700 mm printable area offset 5 mm; whichever matches
				    // first ends the scan.
				    Object supportedValues = selectedService.getSupportedAttributeValues(attr.getCategory(), null, null);
				    if(supportedValues.getClass().isArray()) {
				        for(int k = 0; k < Array.getLength(supportedValues); k++) {
				            Object supportedVal = Array.get(supportedValues, k);
				            Media mediaValue = (Media) supportedVal;
				            log.info("--------------->" + mediaValue);
				            if (mediaValue.toString().contains("2000") || mediaValue.toString().contains("1700") ){
				            	log.info("*--------------> Use DIY");
								printRequestAttributeSet.add(MediaSize.findMedia(80f, 1700f, MediaPrintableArea.MM));
								break;
							}
				            else if (mediaValue.toString().contains("Custom")){
				            	log.info("*--------------> Use custom");
								log.info(mediaValue.getClass());
								final MediaSizeName media = new CustomMediaSizeName("80 X 1700");
				            	new MediaSize(80, 1700, MediaSize.MM, media);
								printRequestAttributeSet.add(new MediaPrintableArea(5, 5, 70, 1700, MediaPrintableArea.MM));
								break;
							}
				        }
				    }
				}
			} 
			}
 	        
			exporter.setParameter(JRPrintServiceExporterParameter.CHARACTER_ENCODING, "UTF-8" );				
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, selectedService);
			exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, printRequestAttributeSet);
			// With both dialogs off, printing runs on this thread without user interaction.
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
			exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);
			// When the macOS loop setting is "true", the report is exported once per copy; on
			// other platforms, or without the setting, a single export relies on the Copies
			// attribute.
			if (SysTools.IS_MAC && SysTools.getSetting("use_loop_for_copy_macos", "false").equalsIgnoreCase("true")) {
				//on macos, when configured, print the copies one by one
				for (int i = 0 ; i< quantity; i++){
					exporter.exportReport();
				}
			} else {
				//normal platform, use copies
				exporter.exportReport();
			}
				
			log.info("Start printing...with " + selectedService.getName() + " for " + quantity + " X");
			SysTools.showInfo(SysTools.getLang("starting_print"), printerName);
		} catch (JRException e) {
			log.error(e);
			e.printStackTrace();
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
		} 
	}	
}
