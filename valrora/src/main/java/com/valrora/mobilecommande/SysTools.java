/*
 * Static helpers and shared state for the order-printing desktop client. They cover settings and
 * language text loaded on first use, number and date formats, and report filling and printing,
 * plus payment, exchange and country lookups, VAT checks, sound, disk and clock checks. Most work
 * starts from the settings: print methods read a layout path and a printer key from them, choose
 * preview or direct print with isPreviewPrinter, fill a Jasper report with the order as a
 * parameter and its items as the data source, then hand the result to print, which starts printer
 * job threads. currentWorkingFolder must be set before settings, reports, alarms or cache files
 * are touched, because every file path is built from it. State lives in static fields read and
 * written without locking; only the two settings savers and the last-number lock methods are
 * synchronized.
 */
package com.valrora.mobilecommande;

import com.dtflys.forest.Forest;
import com.dtflys.forest.http.ForestResponse;
import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.JournalCaisse;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.data.Payments;
import com.valrora.mobilecommande.gui.FileNameFilter;
import com.valrora.mobilecommande.gui.MsgDialog;
import com.valrora.mobilecommande.gui.SysTrayAnimationRunnable;
import com.valrora.mobilecommande.gui.SystemTrayMenu;
import com.valrora.mobilecommande.tools.CurrencyExchangeTools;
import com.valrora.mobilecommande.tools.MailSender;
import com.valrora.mobilecommande.tools.OrderStandardOutput;
import com.valrora.mobilecommande.tools.PriceMixerTool;
import com.valrora.mobilecommande.tools.debug.DebugFrame;
import com.valrora.simpleinvoice.LocalDB;
import com.valrora.simpleinvoice.data.Country;
import com.valrora.simpleinvoice.data.vatvalidation.VatValidationResponse;
import com.valrora.simpleinvoice.tools.IsoUnits;
import com.valrora.tools.FileDirOperator;
import com.valrora.tools.ForestClient;

import java.awt.Desktop;
import java.awt.TrayIcon;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRStyle;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.base.JRBaseStyle;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.view.JasperViewer;

import org.apache.log4j.Logger;

/**
 * All members are static, so the class is used through its name and acts as a shared registry for
 * the whole client.
 */
public final class SysTools {
	public static Logger log = Logger.getLogger(SysTools.class);
	
	/**
	 * Created on the first makeExcelInvoice call and reused by every later one.
	 */
	private static ExcelInvoiceFillManager fillManager;
	/**
	 * Three forms of the program version: an int, a double and the display string, which
	 * showFileSaveWindow uses as a dialog title.
	 */
	public static int versionPrint = 2810;
	public static double versionTry = 2810.5;
	public static String version = "MC V2.8.1.0_58";
	public static int mcGeneration = 0;
	
	/**
	 * Values meant for mcGeneration, which starts equal to FIRST_GENERATION; loadDefaultSettings
	 * also writes a mc_generation default of "0".
	 */
	public static int FIRST_GENERATION = 0;
	public static int SECOND_GENERATION = 1;
	public static String versionLast = "";
	public static boolean versionUpdated = false;
	/** global standard NumberFormat */
	public static NumberFormat nFormat = new DecimalFormat("0.00");
	/**
	 * Pattern "0" has no fraction and no grouping, so output never contains a separator to
	 * replace.
	 */
	public static NumberFormat nFormatWithoutDecimal = new DecimalFormat("0");
	public static SimpleDateFormat sdfOnlyTime = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat sdfShortDate = new SimpleDateFormat("dd-MM-yyyy");
	public static SimpleDateFormat sdfLongDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	public static SimpleDateFormat sdfyyyymmdd = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Minute-precision stamp with no separators, so file names built from it sort in time order.
	 */
	public static SimpleDateFormat dateTimeAsFileName = new SimpleDateFormat("yyyyMMddHHmm");
	
	/**
	 * lang is filled on the first getLang(key) call from the language setting; printerLayoutLang
	 * holds the set for one print language code at a time.
	 */
	private static Properties lang = null;
	private static Properties printerLayoutLang = null;
	/** system working directory */
	public static String currentWorkingFolder = "";
	public static boolean IS_MAC = false;
	public static boolean hasConnection = true;
	private static LocalDB db;
	public static DebugFrame debugFrame;
	/**
	 * Both maps stay null until their getters fill them on first call.
	 */
	public static Properties europeMembers;
	public static Properties europeMembersISO;
	
	/**
	 * Stored as given and sorted in place by the setters, so callers share the same list object.
	 */
	public static ArrayList<Country> lstCountries;
	public static ArrayList<Country> lstCountriesEnglish;
	
	private static OrderStandardOutput orderOutput = null;
	/**
	 * Forest builds an HTTP client proxy from the ForestClient interface at class load; checkVat
	 * sends its VAT lookups through it.
	 */
	public static ForestClient forest = Forest.client(ForestClient.class);
	
	public static OrderStandardOutput getOrderOutputInstance() {
		// Creates the output helper on the first call and hands back the same instance afterwards.
		if(orderOutput == null) 
			orderOutput = new OrderStandardOutput();
		return orderOutput;
	}
	
	public static ArrayList<Country> getCountries() {
		return lstCountries;
	}
	
	public static void setCountries(ArrayList<Country> lstCountries) {
		// The caller's own list is kept and sorted in place, so its order changes too;
		// String.compareTo is case-sensitive, so uppercase names sort before lowercase ones, and a
		// null list or name throws NullPointerException.
		SysTools.lstCountries = lstCountries;
		Collections.sort(SysTools.lstCountries, new Comparator<Country>() {
			public int compare(Country o1, Country o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
	}
	
	public static ArrayList<Country> getCountriesEnglish() {
		return lstCountriesEnglish;
	}
	
	public static void setCountriesEnglish(ArrayList<Country> lstCountriesEnglish) {
		// Same in-place, case-sensitive sort as setCountries, for the list of English country
		// names.
		SysTools.lstCountriesEnglish = lstCountriesEnglish;
		Collections.sort(SysTools.lstCountriesEnglish, new Comparator<Country>() {
			public int compare(Country o1, Country o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
	}
	
	/** get the europe member ISO codes, key: ISO code, val: not used */
	public static final Properties getEuropeMembersISO(){
		// Filled with 27 two-letter codes on first call; values are empty, only key membership
		// matters. Greece is stored as GR here, while checkVatNumber switches it to EL for VAT
		// lookups.
		if(europeMembersISO == null){
			europeMembersISO = new Properties();			
			europeMembersISO.put("AT","");
			europeMembersISO.put("BE","");
			europeMembersISO.put("BG","");
			europeMembersISO.put("HR","");
			europeMembersISO.put("CY","");
			europeMembersISO.put("CZ","");
			europeMembersISO.put("DK","");
			europeMembersISO.put("EE","");
			europeMembersISO.put("FI","");
			europeMembersISO.put("FR","");
			europeMembersISO.put("DE","");
			europeMembersISO.put("GR","");
			europeMembersISO.put("HU","");
			europeMembersISO.put("IE","");
			europeMembersISO.put("IT","");
			europeMembersISO.put("LV","");
			europeMembersISO.put("LT","");
			europeMembersISO.put("LU","");
			europeMembersISO.put("MT","");
			europeMembersISO.put("NL","");
			europeMembersISO.put("PL","");
			europeMembersISO.put("PT","");
			europeMembersISO.put("RO","");
			europeMembersISO.put("SK","");
			europeMembersISO.put("SI","");
			europeMembersISO.put("ES","");
			europeMembersISO.put("SE","");
		}
		return europeMembersISO;
    }
	
	/** get the europe member name, key: member name, val: not used */
	public static final Properties getEuropeMembers(){
		// Keys are English names with exact spelling and case, because Properties lookups are
		// case-sensitive.
		if(europeMembers == null){
			europeMembers = new Properties();			
			europeMembers.put("Austria","");
			europeMembers.put("Belgium","");
			europeMembers.put("Bulgaria","");
			europeMembers.put("Croatia","");
			europeMembers.put("Cyprus","");
			europeMembers.put("Czech Republic","");
			europeMembers.put("Denmark","");
			europeMembers.put("Estonia","");
			europeMembers.put("Finland","");
			europeMembers.put("France","");
			europeMembers.put("Germany","");
			europeMembers.put("Greece","");
			europeMembers.put("Hungary","");
			europeMembers.put("Ireland","");
			europeMembers.put("Italy","");
			europeMembers.put("Latvia","");
			europeMembers.put("Lithuania","");
			europeMembers.put("Luxembourg","");
			europeMembers.put("Malta","");
			europeMembers.put("Netherlands","");
			europeMembers.put("Poland","");
			europeMembers.put("Portugal","");
			europeMembers.put("Romania","");
			europeMembers.put("Slovakia","");
			europeMembers.put("Slovenia","");
			europeMembers.put("Spain","");
			europeMembers.put("Sweden","");
		}
		return europeMembers;
    }
	
	/** format a date to a string. */
	public static final String formatDate(Date time,String format){
		// A new formatter per call, so any pattern can be passed; a null date or an invalid
		// pattern throws.
		SimpleDateFormat sf=new SimpleDateFormat(format);
		return sf.format(time);
	}
	
	public static final void setDB(LocalDB localDB){
		db = localDB;
	}
	
	/** get the local db instance */
	public static final LocalDB getDB(){
		return db;
	}
	
	/** Format double to String
	 * @param n double
	 * @return String - 00.00 format */
	public static final String format(double n){
		// Two decimals, then any comma becomes a dot; for example 1234.5 gives "1234.50", with no
		// grouping separator since the pattern has none.
		return (nFormat.format(n)).replace(',', '.');
	}
	
	/** Format double to String
	 * @param n double
	 * @param precision 0, 1, 3, 4 or 5, any other value gives 2
	 * @return String - with the given number of decimals */
	public static final String format(double n, int precision) {
		// Precision 2, negative values and anything above 5 all fall to the two-decimal branch;
		// for example format(1.23456, 3) gives "1.235".
		NumberFormat format = null;
		if (precision == 0) {
			format = new DecimalFormat("0");
		} else if (precision == 1) {
			format = new DecimalFormat("0.0");
		} else if (precision == 3) {
			format = new DecimalFormat("0.000");
		} else if (precision == 4) {
			format = new DecimalFormat("0.0000");
		} else if (precision == 5) {
			format = new DecimalFormat("0.00000");
		} else {
			format = new DecimalFormat("0.00");
		}
		return (format.format(n)).replace(',', '.');
	}

	public static final double parseDouble(String txt) {
		// Blank text and exactly "0" return 0 without parsing. Other text goes to
		// Double.parseDouble, so "1,5" fails: the error is shown in the tray, logged and rethrown
		// to the caller.
		if (StringUtils.isBlank(txt) || "0".equals(txt)) {
			return 0;
		} else {
			try {
				return Double.parseDouble(txt);
			} catch (Exception e) {
				showInfo("Parse Double Error", "Parse double exeption, txt: " + txt);
				log.error("Parse double exeption, txt: " + txt, e);
				e.printStackTrace();
				throw e;
			}
		}
	}

	
	/** Format double to String
	 * @param n double
	 * @return String - no decimal format */
	public static final String formatWithoutDecimal(double n){
		// DecimalFormat rounds half-even by default, so 2.5 gives "2" and 3.5 gives "4".
		return nFormatWithoutDecimal.format(n);
	}
	
	/** get the lang {@value key} text */
	public static final String getLang(String key) {
		// Loads the language set on first use. A key with no translation returns the key itself,
		// so the interface shows the raw key rather than null.
		if(lang == null){
			loadLanguage();
		}
		String text = lang.getProperty(key);
		if(text == null){
			text = key;
		}
		return text;
	}
	
	/**
	 * Code of the language held in printerLayoutLang; a different code forces a reload.
	 */
	private static String savedPrinterLayoutLanguageCode = "";
	/** get the lang {@value key} text */
	public static final String getLang(String key, String lcode) {
		// Only one print language is cached, so calls that alternate between two codes reload the
		// resource on every switch; the comparison ignores case.
		if(printerLayoutLang == null || !savedPrinterLayoutLanguageCode.equalsIgnoreCase(lcode)){
			printerLayoutLang = loadLanguage(lcode);
			savedPrinterLayoutLanguageCode = lcode;
		}
		String text = printerLayoutLang.getProperty(key);
		if(text == null){
			text = key;
		}
		return text;
	}
	
	/** get the language text which will be print on printer layout, READ the settings key printing_language to get language */
	public static final String getPrintLang(String key) {
		// Text for printed layouts follows printing_language, which defaults to EN, not the
		// interface language.
		return getLang(key, getSetting("printing_language", "EN"));
	}
	
	/** Load proper language file according to the language setting. */
	public static void loadLanguage(){		
		// Reads the language setting, which triggers loadSettings first if settings are not loaded
		// yet.
		String lcode = SysTools.getSetting("language");		
		lang = loadLanguage(lcode);	
	}
	
	/** Load proper language file.
	 * @param lcode the proper code of language code
	 * **/
	public static Properties loadLanguage(String lcode){	
		log.info("Load Language file");
		Properties lang_properties = new Properties();
	    Properties result = new Properties();
		try{
			// The file is a classpath resource named after the code. A missing resource gives a
			// null stream, the reader constructor then throws, the general catch logs it and an
			// empty set is returned, so getLang falls back to keys.
			InputStream inJar = Starter.class.getResourceAsStream("/com/valrora/language/"+lcode+".properties");
	        BufferedReader bin = new BufferedReader(new InputStreamReader(inJar, "UTF-8"));
	        lang_properties.load(bin);
	        
	        // Copies each loaded entry into a fresh Properties, which becomes the returned set.
	        Set<Object> keyset = lang_properties.keySet();
	        String propertiesFileEncode = "utf-8";
	        for(Iterator<Object> iter = keyset.iterator();iter.hasNext();){
	        	String key = (String)iter.next();
	        	String newValue = null;
	        	try {	        		
	        		newValue = new String( lang_properties.getProperty(key).getBytes("UTF-8"), propertiesFileEncode);
	        	} catch (UnsupportedEncodingException e) {
	        		newValue = lang_properties.getProperty(key);
	        	}
	        	result.setProperty(key, newValue);
	        }
	        return result;
		} catch (FileNotFoundException e){
            log.error(e);
		} catch (IOException e){
			log.error(e);
		} catch (Exception e) {
            log.error(e);
			log.error(e,e);
		}
        // Reached only after a failure; returns the entries copied so far, an empty set if loading
        // failed, and never null.
        return result;
    }
	
	/** Create Excel Invoice. 
	 * <p> fill in the fields of Excel template by existing data </p>
	 * @param order current invoice */
	public static final void makeExcelInvoice(Order order){
		// Always opens the invoice for edition and discards the file that the fill manager
		// returns.
		if(fillManager == null)
			fillManager = new ExcelInvoiceFillManager();
		fillManager.fillExcelInvoice(order, true); 
	}
	
	/** Create Excel Invoice. 
	 * <p> fill in the fields of Excel template by existing data </p>
	 * @param order current invoice
	 * @param openInvoiceForEdition whether the invoice should be opened for edition */
	public static final File makeExcelInvoice(Order order, boolean openInvoiceForEdition){
		if(fillManager == null)
			fillManager = new ExcelInvoiceFillManager();
		return fillManager.fillExcelInvoice(order, openInvoiceForEdition); 
	}
	
	public static final void printInvitation(String code, String url) {
		// A blank url is replaced by a fixed default address; a null url throws
		// NullPointerException on trim.
		if(url.trim().length()==0)
			url = "api.service.example/s";
		
		String sourceFileName = SysTools.currentWorkingFolder +"//report/invitation.jasper";
		Map parameters = new HashMap();
		parameters.put("code", code);
		parameters.put("url", url);
		// Report parameters are code, url and the company information object fetched from
		// RemoteApi at print time.
		parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
		
		try {
			// Preview is decided by the invoice_printer setting, while the direct print below goes
			// to the printer stored under printer_name.
			if(isPreviewPrinter("invoice_printer")){			
				String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters);					
				JasperViewer.viewReport( printFile, false, false );
			} else {
				JasperPrint jp = JasperFillManager.fillReport(sourceFileName, parameters);
				String strLoad =SysTools.getSelectPrinterNameFromSaveSettings("printer_name");
				// Print type 0 never takes the TM-T20 branch of print; the copy count comes from
				// print_page_copy.
				SysTools.print(jp, strLoad, 0);
				
			}
		} catch (JRException e) {				
			e.printStackTrace();
		}
	}

	/** Print the warehouse preparation Document */
	public static final void printWarehousePreparation(Order order){
		// A non-numeric items_warehouse_order_by throws NumberFormatException here. Value 0 or any
		// value without a case keeps the current item order. Cases 5 and 6 call sortByRef before a
		// second sort, and that later sort sets the main order.
		int sortBy = Integer.parseInt(SysTools.getSetting("items_warehouse_order_by", "0"));
		switch (sortBy) {
			case 1:
				order.sortByBarcode();
				break;
			case 2:
				order.sortByRefColorSize();
				break;
			case 3:
				order.sortByMaterial();
				break;
			case 4:
				order.sortByName();
				break; //case 4
			case 5:		
				order.sortByRef();
				order.sortByCategorie();
				break;  //case 5
			case 6:			
				order.sortByRef();
				order.sortByWarehousePosition();				
				break;  //case 6		
		}
		
		// Logged as stored; the fill calls below prefix it with the working folder.
		String sourceFileName = SysTools.getSetting("warehouse_preparation_doc_layout");

		log.info("Start to print order " + order.getDocSn() + " with layout :" + sourceFileName);
		JRBeanCollectionDataSource beanColDataSource;
		
		// JRBeanCollectionDataSource is consumed while a report is filled, so each branch builds a
		// fresh one before filling and this first one is never used.
		beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
		Map parameters = new HashMap();
		try {

				parameters.put("order", order);					
				parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());

			if (isPreviewPrinter("warehouse_printer_name")) {
				// preview
				log.info("Print action is preview");
				// In preview the siren plays only when preparation_siren is true.
				if(SysTools.getSetting("preparation_siren","true").equalsIgnoreCase("true")){
					SysTools.playSound();
				}
				
				String printFile = null;
				
				beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
				printFile = JasperFillManager.fillReportToFile(SysTools.currentWorkingFolder + "/" + SysTools.getSetting("warehouse_preparation_doc_layout"), parameters, beanColDataSource);
				JasperViewer.viewReport(printFile, false, false);
			} else {
				// print directly							
				String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("warehouse_printer_name");				
				log.info("Report will print with printer: " + SysTools.currentWorkingFolder + "/" + strLoad);	
				JasperPrint jp = null;				
				// playSound itself checks preparation_siren, so the direct branch is also silent
				// when that setting is off.
				SysTools.playSound();
				beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
				jp = JasperFillManager.fillReport(SysTools.currentWorkingFolder + "/" + SysTools.getSetting("warehouse_preparation_doc_layout"), parameters, beanColDataSource);
				// Type 5 skips the TM-T20 one-thread-per-copy path; copies come from
				// print_page_copy.
				SysTools.print(jp, strLoad, 5);
				
			}

		} catch (JRException e) {
			log.error(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * One mail sender created at class load and shared by all callers.
	 */
	public static final MailSender mailSender = new MailSender();
	
	/** Export pdf. */
	public static final void exportPDF(Order order){
		// Nothing is exported while document_pdf_path is empty.
		if(SysTools.getSetting("document_pdf_path").equalsIgnoreCase("")){
			return;
		}		
		JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());		
		// The layout path is the working folder plus print_document_layout, the same layout
		// printOrder uses.
		String sourceFileName = SysTools.currentWorkingFolder + "/" + SysTools.getSetting("print_document_layout");		
		Map parameters = new HashMap();
		JasperPrint jp = null;				
		beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
		parameters = new HashMap();
		parameters.put("order", order);					
		parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
		try{					
			jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);			
			// Only the exact lower-case text "true" enables this; the default style then embeds an
			// Asian PDF font with its matching encoding so those characters render in the PDF.
			if("true".compareTo(SysTools.getSetting("pdf_order_zh_support", "false")) == 0){
				// chinese support
				JRStyle style = new JRBaseStyle();
				style.setPdfEmbedded(true);
				style.setPdfFontName("STSong-Light");
				style.setPdfEncoding("UniGB-UCS2-H");
				jp.setDefaultStyle(style);
				
			}
	        JRPdfExporter exporterPdf = new JRPdfExporter();        
	        exporterPdf.setParameter(JRXlsExporterParameter.JASPER_PRINT, jp ); 
	        exporterPdf.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
	        exporterPdf.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_COLUMNS, Boolean.TRUE);
	        // The file is written into document_pdf_path and named after the order's document
	        // number with a .pdf suffix.
	        exporterPdf.setParameter(JRXlsExporterParameter.OUTPUT_FILE_NAME, SysTools.getSetting("document_pdf_path") + "/" +  order.getDocSn() + ".pdf");
	        exporterPdf.exportReport(); 
		} catch (JRException e) {
			log.error(e);
		}
	}
	
	/**
	 * print journal of payments couting records
	 * */
	public static final void printCaisseJournal(JournalCaisse journalCaisse) {

		// Always previews with a fixed layout from the report folder; no printer setting is read.
		String sourceFileName = SysTools.currentWorkingFolder + "/report/journalcaisse.jasper";
		JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(journalCaisse.getLstPaymentRecords());
		Map parameters = new HashMap();		
		try {

			parameters.put("journalcaisse", journalCaisse);
			parameters.put("company",  SysTools.getRemoteApi().getCompanyInformation());
			// preview
			log.info("Journal Print action is preview");
			
			String printFile = null;
			
			// The data source and parameter map are rebuilt just before filling, replacing the
			// ones made above.
			beanColDataSource = new JRBeanCollectionDataSource(journalCaisse.getLstPaymentRecords());
			parameters = new HashMap();
			parameters.put("journalcaisse", journalCaisse);					
			parameters.put("company",  SysTools.getRemoteApi().getCompanyInformation());
			
			printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
			JasperViewer.viewReport(printFile, false, false);			
		} catch (JRException e) {
			log.error(e);
			e.printStackTrace();
		} catch (Exception e){
			log.error(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * The beanColDataSource argument is replaced at once by a fresh one built from the order's
	 * items.
	 */
	private static final void preview(Order order, JRBeanCollectionDataSource beanColDataSource, String sourceFileName) throws JRException {
		// preview
		log.info("Print action is preview");
		
		String printFile = null;
		Map parameters = new HashMap();
		beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
		parameters = new HashMap();
		parameters.put("order", order);					
		parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
		// The SysTools class itself is passed as a report parameter next to the order, company and
		// POS payments.
		parameters.put("SysTools", SysTools.class);
		parameters.put("posPayments", order.getPosPayments());
		
		printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
		JasperViewer.viewReport(printFile, false, false);		
		// printWarehousePreparation re-sorts the items by items_warehouse_order_by, so after a
		// preview with this option on, the order's items are left in warehouse order.
		if(SysTools.getSetting("print_warehouse_preparation_document").equalsIgnoreCase("true")){
			// print warehouse preparation document if the option was checked!
			SysTools.printWarehousePreparation(order);
		}
	}
	
	private static final void printDirectly(Order order, JRBeanCollectionDataSource beanColDataSource, String sourceFileName, int printType) throws JRException {
		// print directly							
		String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("printer_name");				
		log.info("Report will print with printer: " + strLoad);
		Map parameters = new HashMap();
		JasperPrint jp = null;				
		beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
		parameters = new HashMap();
		parameters.put("order", order);					
		parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
		parameters.put("SysTools", SysTools.class);
		parameters.put("posPayments", order.getPosPayments());
		jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);

		// printOrder passes type 1, so a TM-T20 printer receives one thread per copy.
		SysTools.print(jp,strLoad, printType);
		if(SysTools.getSetting("print_warehouse_preparation_document").equalsIgnoreCase("true")){
			// print warehouse preparation document if the option was checked!
			if(SysTools.getSetting("preparation_siren","true").equalsIgnoreCase("true")){
				SysTools.playSound();
			}
			// Same sort choice as printWarehousePreparation, except that case 5 here calls only
			// sortByCategorie.
			int sortBy = Integer.parseInt(SysTools.getSetting("items_warehouse_order_by", "0"));
			switch (sortBy) {
				case 1:
					order.sortByBarcode();
					break;
				case 2:
					order.sortByRefColorSize();
					break;
				case 3:
					order.sortByMaterial();
					break;
				case 4:
					order.sortByName();
					break; //case 4
				case 5:		
					order.sortByCategorie();
					break;	//case 5
				case 6:			
					order.sortByRef();
					order.sortByWarehousePosition();				
					break;  //case 6			
			}
			beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
			parameters = new HashMap();
			parameters.put("order", order);					
			parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());				
			
			jp = JasperFillManager.fillReport(SysTools.currentWorkingFolder + "/" + SysTools.getSetting("warehouse_preparation_doc_layout"), parameters, beanColDataSource);
			// The warehouse document can preview while the main document printed directly; the
			// preview shows the in-memory print rather than a filled file.
			if (isPreviewPrinter("warehouse_printer_name")) {
				JasperViewer.viewReport(jp, false);
			} else {
				SysTools.print(jp, SysTools.getSelectPrinterNameFromSaveSettings("warehouse_printer_name"), printType);
			}
		}
	}
	
	/** Print the ORDER
	 * <p> Need to check setting file for print option. If the option was not 'preview' then the report would print with particular printer.
	 * Then check the option 'print_warehouse_preparation_document', if it's true then print the document for warehouse usage with particular printer </p>
	 * 
	 * @param order current order */
	public static final void printOrder(Order order){
		// get currency exchange informations
		if(getCountryISOFromSettings().equalsIgnoreCase("TR") && Boolean.parseBoolean(SysTools.getSetting("get_exchanges", "true"))){
			log.info("GET EXCHANGES FOR " + order.getCurrencyIso());
			setExchangeValues(order.getCurrencyIso(), "TRY;EUR;USD", Double.parseDouble(order.getTotalWithVat()));
		}
		
		// Item order for the printed document follows items_order_by; the same cases are used by
		// the expedition and delivery documents.
		int sortBy = Integer.parseInt(SysTools.getSetting("items_order_by", "0"));
		switch (sortBy) {
			case 1:
				order.sortByBarcode();
				break;
			case 2:
				order.sortByRefColorSize();
				break;
			case 3:
				order.sortByMaterial();
				break;
			case 4:
				order.sortByName();
				break; //case 4
			case 5:		
				order.sortByRef();
				order.sortByCategorie();
				break;  //case 5
			case 6:			
				order.sortByRef();
				order.sortByWarehousePosition();				
				break;  //case 6			
		}		
		
		// A PDF failure is shown and logged but does not stop the Excel export or the print.
		try {
			exportPDF(order);
		} catch (Exception e){
			showInfo("PDF", e.getLocalizedMessage());
			log.error("PDF Generation Fail", e);
			e.printStackTrace();
		}
		exportExcel(order);
		
		// printer_name is compared with the translated no_print text, so the match depends on the
		// loaded language. Exports above have already run when this returns.
		if(SysTools.getSetting("printer_name").equalsIgnoreCase(SysTools.getLang("no_print"))){
			log.info("NO PRINT :  " + order.getDocSn());
			return;
		}
		String sourceFileName = SysTools.currentWorkingFolder + "/" + SysTools.getSetting("print_document_layout");		
		log.info("Start to print order " + order.getDocSn() + " with layout :" + sourceFileName);
		JRBeanCollectionDataSource beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
		
		try {
			// A missing printer_name, "0" or the preview text means preview.
			if (isPreviewPrinter("printer_name")) {
				preview(order, beanColDataSource, sourceFileName);
			} else if(order.getFrom() == 4 && SysTools.getSetting("no_print_appshop_order", "false").equalsIgnoreCase("true")){
				//no print for appshop order and settings no print OK, then keep it in the system
				preview(order, beanColDataSource, sourceFileName);
			} else {
				printDirectly(order, beanColDataSource, sourceFileName, 1);
			}

		} catch (JRException e) {
			log.error(e);
			e.printStackTrace();
		} catch (Exception e){
			log.error(e);
			e.printStackTrace();
		}
	}

	/** Save as Excel.
	 * <p> save the given order into excel </p>
	 * @param order current seleted order */
	public static final void exportExcel(Order order){
		// Logs the target folder and leaves the actual export to OrderExporter.
		log.info("Export order " + order.getDocSn() + " to Excel, save to " + SysTools.getSetting("document_excel_path"));			
		OrderExporter.exportExcel(order);
	}
	
	/** Print the 'Expedition Document'.
	 * <p> Need to check setting file for print option. If the option was not 'preview' then the report would print with particular printer</p>
	 * @param order current order/invoice */
	public static final void printExpeditionDocument(Order order){
		// table order should be applied on expedition document too
		int sortBy = Integer.parseInt(SysTools.getSetting("items_order_by", "0"));
		switch (sortBy) {
			case 1:
				order.sortByBarcode();
				break;
			case 2:
				order.sortByRefColorSize();
				break;
			case 3:
				order.sortByMaterial();
				break;
			case 4:
				order.sortByName();
				break; //case 4
			case 5:		
				order.sortByRef();
				order.sortByCategorie();
				break;  //case 5
			case 6:			
				order.sortByRef();
				order.sortByWarehousePosition();				
				break;  //case 6			
		}
				
		String sourceFileName = SysTools.currentWorkingFolder + "/" + SysTools.getSetting("expedition_document_layout");
		
		log.info("Start to print expedition note " + order.getDocSn() + " with layout :" + sourceFileName);
		JRBeanCollectionDataSource beanColDataSource;
		
		beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
		Map parameters = new HashMap();
		// When bliv_next_number is set, the order gets a separate delivery number. For example,
		// with bliv_next_number "500" and an uncached order "A1", the order becomes "500", the
		// setting is saved as "501" and "A1" is cached; the Order object keeps the new number
		// after the call.
		if(!SysTools.getSetting("bliv_next_number", "").equalsIgnoreCase("")){
			String originalDocumentNumber = order.getDocSn();
			Order cachedOrder = DeliveryCacheOperator.getInstance().getCache(order.getDocSn());
			if(cachedOrder != null){
				//use the cached number
				order.setDocSn(cachedOrder.getDocSn());
			} else {
				//use the new number 
				int deliveryNumber = Integer.parseInt(SysTools.getSetting("bliv_next_number"));
				order.setDocSn(Integer.toString(deliveryNumber));
				deliveryNumber++;
				// The counter is saved right away, so a number is used up even if the print below
				// fails.
				SysTools.setSetting("bliv_next_number", Integer.toString(deliveryNumber));
				SysTools.saveSettings();
			}
			
			//add to cache so the same number is used when printed again
			DeliveryCacheOperator.getInstance().addCache(originalDocumentNumber, order);
		}
		parameters.put("order", order);					
		parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
		
		try {

			if (isPreviewPrinter("bliv_printer_name")) {
				// preview
				log.info("Print action is preview");
				
				String printFile = null;				
				// The expedition document uses getExpeditionItemList rather than the full item
				// list.
				beanColDataSource = new JRBeanCollectionDataSource(order.getExpeditionItemList());				
				
				printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
				JasperViewer.viewReport(printFile, false, false);
			} else {
				// print directly		
				String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("bliv_printer_name");				
				log.info("Report will print with printer: " + strLoad);	
				JasperPrint jp = null;				
				beanColDataSource = new JRBeanCollectionDataSource(order.getExpeditionItemList());
				
				jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);								
				// The copy count comes from bliv_print_copy, and type 1 lets a TM-T20 printer take
				// one thread per copy.
				SysTools.print(jp, strLoad, Integer.parseInt(SysTools.getSetting("bliv_print_copy","1")), 1);				
			}

		} catch (JRException e) {
			log.error(e);
			e.printStackTrace();
		}
	}

	/** Print the 'Delivery Note'.
	 * <p> Need to check setting file for print option. If the option was not 'preview' then the report would print with particular printer</p>
	 * @param order current order/invoice */
	public static final void printDeliveryNote(Order order){
		//table order should be applied on delivery note too
		int sortBy = Integer.parseInt(SysTools.getSetting("items_order_by", "0"));
		switch (sortBy) {
			case 1:
				order.sortByBarcode();
				break;
			case 2:
				order.sortByRefColorSize();
				break;
			case 3:
				order.sortByMaterial();
				break;
			case 4:
				order.sortByName();
				break; //case 4
			case 5:		
				order.sortByRef();
				order.sortByCategorie();
				break;  //case 5
			case 6:			
				order.sortByRef();
				order.sortByWarehousePosition();				
				break;  //case 6			
		}
		
		// Falls back to report/delivery.jasper when bliv_document_layout is missing.
		String sourceFileName = SysTools.currentWorkingFolder + "/" + SysTools.getSetting("bliv_document_layout", "report/delivery.jasper");
		
		log.info("Start to print delivery note " + order.getDocSn() + " with layout :" + sourceFileName);
		JRBeanCollectionDataSource beanColDataSource;
		
		beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
		Map parameters = new HashMap();
		// Same numbering and cache steps as the expedition document, sharing the bliv_next_number
		// counter and the DeliveryCacheOperator cache.
		if(!SysTools.getSetting("bliv_next_number", "").equalsIgnoreCase("")){
			String originalDocumentNumber = order.getDocSn();
			Order cachedOrder = DeliveryCacheOperator.getInstance().getCache(order.getDocSn());
			if(cachedOrder != null){
				//use the cached number
				order.setDocSn(cachedOrder.getDocSn());
			} else {
				//use the new number 
				int deliveryNumber = Integer.parseInt(SysTools.getSetting("bliv_next_number"));
				order.setDocSn(Integer.toString(deliveryNumber));
				deliveryNumber++;
				SysTools.setSetting("bliv_next_number", Integer.toString(deliveryNumber));
				SysTools.saveSettings();
			}
			
			//add to cache so the same number is used when printed again
			DeliveryCacheOperator.getInstance().addCache(originalDocumentNumber, order);
		}
		parameters.put("order", order);					
		parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
		
		try {

			if (isPreviewPrinter("bliv_printer_name")) {
				// preview
				log.info("Print action is preview");
				
				String printFile = null;				
				beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());				
				
				printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
				JasperViewer.viewReport(printFile, false, false);
			} else {
				// print directly		
				String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("bliv_printer_name");				
				log.info("Report will print with printer: " + strLoad);	
				JasperPrint jp = null;				
				// Unlike the expedition document, this one lists the full item list.
				beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
				
				jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);								
				SysTools.print(jp, strLoad, Integer.parseInt(SysTools.getSetting("bliv_print_copy","1")), 1);				
			}

		} catch (JRException e) {
			log.error(e);
			e.printStackTrace();
		}
	}
	
	/** Print the 'Purchase Document'.
	 * <p> Need to check setting file for print option. If the option was not 'preview' then the report would print with particular printer</p>
	 * @param order current order/invoice */
	public static final void printPurchaseDocument(Order order){
		// Always sorted by reference, ignoring items_order_by, and exported to Excel before
		// printing.
		order.sortByRef();
		// save to excel
		exportExcel(order);
		// Falls back to purchase.jasper under the working folder when p_document_layout is
		// missing.
		String sourceFileName = SysTools.currentWorkingFolder + "/" + SysTools.getSetting("p_document_layout", "purchase.jasper");
		log.info("Start to print purchase document " + order.getDocSn() + " with layout :" + sourceFileName);
		JRBeanCollectionDataSource beanColDataSource;		
		beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
		Map parameters = new HashMap();			
		parameters.put("order", order);					
		parameters.put("company", SysTools.getRemoteApi().getCompanyInformation());
		
		try {

			// Uses the same printer_name setting as printOrder; direct printing passes copies from
			// print_page_copy.
			if (isPreviewPrinter("printer_name")) {
				// preview
				log.info("Print action is preview");
				
				String printFile = null;				
				beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());								
				printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters, beanColDataSource);
				JasperViewer.viewReport(printFile, false, false);
			} else {
				// print directly		
				String strLoad = SysTools.getSelectPrinterNameFromSaveSettings("printer_name");				
				log.info("Report will print with printer: " + strLoad);	
				JasperPrint jp = null;				
				beanColDataSource = new JRBeanCollectionDataSource(order.getItemsArrayList());
				
				jp = JasperFillManager.fillReport(sourceFileName, parameters, beanColDataSource);								
				SysTools.print(jp, strLoad, 1);				
			}

		} catch (JRException e) {
			log.error(e);
			e.printStackTrace();
		}
	}
	
	
	/** Print the report*/
	public static final void print(JasperPrint print, String printerName, int quantity, int printType){
		// Printer names are matched by substring. With quantity 3, a TM-T20 name and type 1 start
		// three threads printing one copy each; any other printer gets one thread printing 3
		// copies. A null printerName throws NullPointerException.
		if (printerName.contains("TM-T20") && printType == 1) {
			//workaround for tm-t20
			log.info("---Use TM-T20 prnter---");
			// one print task per copy
			for(int i = 0;i < quantity;i++){
				LocalPrinterJobRunnable printerJobRunnable = new LocalPrinterJobRunnable(print, printerName, 1);
				Thread printerJobThread = new Thread(printerJobRunnable);
				printerJobThread.start();
			}
		} else if (printerName.contains("print_one_by_one") || printerName.contains("print_lable_one_by_one")) {
			// one print task per copy
			for(int i = 0;i < quantity;i++){
				LocalPrinterJobRunnable printerJobRunnable = new LocalPrinterJobRunnable(print, printerName, 1);
				Thread printerJobThread = new Thread(printerJobRunnable);
				printerJobThread.start();
			}
		} else {
			// for other printers
			log.info("---Add printer task, task number; "+quantity);
			// With quantity 0 the loops above start nothing, but this branch still starts one
			// thread with quantity 0.
			LocalPrinterJobRunnable printerJobRunnable = new LocalPrinterJobRunnable(print, printerName, quantity);
			Thread printerJobThread = new Thread(printerJobRunnable);
			printerJobThread.start();
		}
		
	}
	
	/** Print the report*/
	public static final void print(JasperPrint print, String printerName, int printType){
		// Copy count from print_page_copy, default 1; a non-numeric value throws
		// NumberFormatException.
		print(print, printerName, Integer.parseInt(SysTools.getSetting("print_page_copy","1")), printType);
	}
	
	public static final void printLabel(JasperPrint print, String printerName, int quantity){
		// Type 2 never matches the TM-T20 branch, so labels reach that printer as one multi-copy
		// job.
		print(print, printerName, quantity, 2);
	}
	
	/** Print the barcode for specific item
	 * <p> check settings file to get the label printer </p>
	 * @param quantity label quantity to print.
	 * @param item the item to print
	 * @param layout the label layout file name*/
	public static final void printBarcode(int quantity, ItemBean item,String layout ){
		
		ItemBean selectedItem = null;
		selectedItem = item;		
		String sourceFileName = SysTools.currentWorkingFolder +"/report/" + layout;
		// A blank barcode stops here with a tray message, unless the layout is the separator
		// label, which needs no barcode.
		if(StringUtils.isBlank(item.getBarcode()) && "barcode_separator_layout.jasper".compareTo(layout) != 0){
			
			showInfo("Barcode is empty", "Barcode is empty, please check. Ref: " + item.getItem_ref());
			log.error("---Barcode is empty, please check. Ref: " + item.getItem_ref());
			return;
		}
		Map parameters = new HashMap();		
		parameters.put("SysTools", SysTools.class);
		parameters.put("barcode", selectedItem.getBarcode());
		parameters.put("itemref", selectedItem.getItem_ref());
		// Commas become dots before parsing, so "12,50" becomes 12.5; other non-numeric prices
		// throw NumberFormatException, which the JRException catch below does not handle.
		parameters.put("price", Double.parseDouble(selectedItem.getPrice().replace(',', '.')));
		parameters.put("color", selectedItem.getColor());
		parameters.put("item", selectedItem);
		parameters.put("category", selectedItem.getCategory());
		
		try {
			if (isPreviewPrinter("label_printer")) {
				
				String printFile = JasperFillManager.fillReportToFile(sourceFileName, parameters);			
				
				JasperViewer.viewReport(printFile, false, false);
				
			} else {

				JasperPrint jp = JasperFillManager.fillReport(sourceFileName, parameters);								
				// The label printer name is used as stored; "0" and the preview text never get
				// here because isPreviewPrinter sends them to preview.
				printLabel(jp, SysTools.getSetting("label_printer"), quantity);			
					
			}
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Null until the first getSetting or setSetting call triggers loadSettings.
	 */
	private static Properties settings = null;
	
	/**
	 * get the settings of MC, KEY value
	 * */
	public static String getSetting(String key){
		if(settings == null){
			loadSettings();
		}
		// Returns null for a missing key; only the two-argument form supplies a default.
		return settings.getProperty(key);
	}
	
	/**
	 * get the settings of MC, KEY value
	 * */
	public static String getSetting(String key, String defaultVal){
		// The default applies only to missing keys; a stored empty value is returned as the empty
		// string.
		if(getSetting(key) == null){
			return defaultVal;
		}
		return getSetting(key);		
	}
	
	/** save settings*/
	public static final synchronized void saveSettings(){
		FileOutputStream out = null;
		try{	        	
			out = new FileOutputStream(new File(SysTools.currentWorkingFolder + "/data/user_settings.properties"));
			settings.store(out, "");
			out.close();
		} catch (FileNotFoundException e) {
			log.error(e);
		} catch (IOException e) {
			log.error(e);
		} finally {
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {				
					e.printStackTrace();
				}
			}
		}		
	}
	
	/**
	 * Same as saveSettings but to the backup file that loadSettings restores from.
	 */
	public static final synchronized void saveSettings_Backup(){
		FileOutputStream out = null;
		try{	        	
			out = new FileOutputStream(new File(SysTools.currentWorkingFolder + "/data/user_settings_backup.properties"));
			settings.store(out, "");
			out.close();
		} catch (FileNotFoundException e) {
			log.error(e);
		} catch (IOException e) {
			log.error(e);
		} finally {
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {				
					e.printStackTrace();
				}
			}
		}		
	}
	
	/** set settings*/
	public static final void setSetting(String key, String value){
		// Changes memory only; callers must call saveSettings to keep the value across restarts.
		if(settings == null){
			loadSettings();
		}
		settings.setProperty(key, value);
	}
	
	/**
	 * Set after a restore so the recursive loadSettings call cannot restore again; nothing in this
	 * class clears it, so at most one restore happens per run.
	 */
	private static boolean isBackupSettings = false;
	/**
	 * When true, a missing inited_settings flag alone does not trigger a restore; loadSettings
	 * clears it after a load.
	 */
	public static boolean justReload = false;
	private static boolean fileError = false; // load error with few properties read
	private static boolean fileError0000 = false; // key/value Length error
	
	/** Load the general settings of MC */
	public static final void loadSettings(){
		log.info("Load settings file");
		Properties local_properties = new Properties();
		settings = new Properties();
		
		File local_prop_file = new File(SysTools.currentWorkingFolder +"/data/settings.properties");
		log.info("-----CurrentWorkingFolder: "+local_prop_file);
		if(local_prop_file.exists()){
			FileInputStream in = null;
			try {
				in = new FileInputStream(local_prop_file);
				BufferedReader bin =
				        new BufferedReader(new InputStreamReader(in, "UTF-8"));
				local_properties.load(bin);
				settings = local_properties;
				in.close();
				// After the delete and save, later starts read only user_settings.properties; if
				// saving fails, the migrated values exist only in memory.
				local_prop_file.delete();
				saveSettings();
				loadDefaultSettings(false);
			} catch (FileNotFoundException e){
                log.error(e);
				// A file that vanished between the exists check and opening is replaced by a fresh
				// default set.
				loadDefaultSettings(true);
			} catch (IOException e){
				log.error(e);
			} catch (Exception e){
				log.error(e);
			} finally {
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {					
						e.printStackTrace();
					}
				}
			}
		} else {
			local_prop_file = new File(SysTools.currentWorkingFolder +"/data/user_settings.properties");
			if(local_prop_file.exists()){
				FileInputStream in = null;
				try {

					in = new FileInputStream(local_prop_file);
					BufferedReader bin =
					        new BufferedReader(new InputStreamReader(in, "UTF-8"));
					
					try{
						// A load error keeps whatever entries were read before it; fewer than 80
						// of them marks the file as broken through fileError.
						local_properties.load(bin);
					}catch (Exception ee) {
						log.error("local_properties.load Exception (properties size: "
								+ local_properties.size() + "): ", ee);
						if (local_properties.size() < 80) {
							fileError = true;
						}
					}

					for (Iterator iterator = local_properties.keySet().iterator(); iterator
							.hasNext();) {
						Object key = iterator.next();

						String strKey = null;
						String strValue = null;

						try {
							// Keys or values that are not strings are skipped and logged.
							strKey = (String) key;
							strValue = (String) local_properties.get(key);
						} catch (Exception e) {
							log.error("LoadSettings Illegal Key");
							continue;
						}

						if (strKey != null && strValue != null) {
							int keySize = strKey.length();
							int valueSize = strValue.length();
							// Entries with an empty key, a key of 200 or more characters or a
							// value of 3000 or more characters are dropped and flag fileError0000;
							// for example a 2999-character value is kept and a 3000-character one
							// is not.
							if (keySize <= 0 || keySize >= 200 || valueSize >= 3000) {
								fileError0000 = true;
							} else {
								settings.put(strKey, strValue);
							}
						}

					}

					in.close();
					// Restores when no restore happened yet and the file was broken, had an
					// oversized entry, or lacks inited_settings set to true outside a reload.
					// getSetting here reads the entries just copied, since settings is no longer
					// null.
					if (!isBackupSettings
							&& (fileError
									|| fileError0000
									|| (!justReload && !("true"
											.equalsIgnoreCase(SysTools
													.getSetting("inited_settings",
															"false"))))
									)) {
						File fileBackup = new File(SysTools.currentWorkingFolder
								+ "/data/user_settings_backup.properties");
						// The backup is copied over the main file and loadSettings runs again on
						// it; afterwards this call continues with defaults and re-saving.
						if (fileBackup.exists() && fileBackup.isFile()) {
							// settings file is broken, restore the backup
							FileDirOperator
									.copyFile(fileBackup, local_prop_file);
							isBackupSettings = true;
							loadSettings();
						} else if (fileError) {
							// Without a backup, a broken file is replaced by the zero-settings
							// file, created empty if it is missing, and reloaded, so defaults then
							// fill almost every key.
							File fileZero = new File(
									SysTools.currentWorkingFolder
											+ "/data/user_settings_zero.properties");
							if (!fileZero.exists() || !fileZero.isFile()) {
								FileDirOperator.deleteFileOrDir(fileZero);
								fileZero.createNewFile();
							}
							FileDirOperator.copyFile(fileZero, local_prop_file);
							isBackupSettings = true;
							loadSettings();
						}
					}

					// Defaults fill the gaps and are saved, the file is marked as initialized and
					// the backup is rewritten, so the next start has a copy of the accepted
					// settings.
					loadDefaultSettings(false);
					settings.put("inited_settings", "true");
					justReload = false;
					fileError = false;
					saveSettings_Backup();
				} catch (FileNotFoundException e){
		            log.error(e);
					// createNew true drops any entries already read and rebuilds the full default
					// set.
					loadDefaultSettings(true);
				} catch (IOException e){
					log.error(e);
				} catch (Exception e){
					log.error(e);
				} finally {
					if(in != null){
						try {
							in.close();
						} catch (IOException e) {					
							e.printStackTrace();
						}
					}
				}
			} else {
				// No settings file at all: defaults are built from scratch and saved as
				// user_settings.properties.
				log.error("Settings file missing:"+ SysTools.currentWorkingFolder +"//data//user_settings.properties");
				loadDefaultSettings(true);
			}
		}
	}
	
	private static void checkSettings(String key, String value){
		// Adds a value only for an absent key; existing values, even empty ones, are kept.
		if(settings == null)
			settings = new Properties();
		if(settings.get(key) == null)
			settings.put(key, value);
	}

	/** fill in the default value of every missing setting, then save the settings
	 * @param createNew if true the current settings are dropped first */
	public static void loadDefaultSettings(boolean createNew){	
		if (createNew){
			settings = new Properties();			
		}
		checkSettings("print_document_layout", "report/model_2_2COL.jasper");
		checkSettings("language", "");
		checkSettings("printing_language", "EN");
		checkSettings("test", "false");
		checkSettings("dipo", "false");
		checkSettings("last_invoice_number", "10000000");
		checkSettings("printer_name", "0");
		checkSettings("invoice_prefix", "INV");
		checkSettings("use_receipt_printer", "false");
		checkSettings("request_delay", "5");
		checkSettings("document_cache", "5");
		checkSettings("print_page_copy", "1");
		checkSettings("use_invoice_db", "true");
		checkSettings("doc_print_doc_number", "true");
		checkSettings("doc_print_company_info", "true");
		checkSettings("document_pdf_path", "");
		checkSettings("document_excel_path", "");
		checkSettings("items_order_by", "0");	
		checkSettings("chinese_sorting", "false");
		checkSettings("download_image", "false");
		checkSettings("invoice_sort_by_date", "true");
		checkSettings("invoice_backup_path", "data/invoice_backup");
		checkSettings("default_invoice_description", "ITEM");
		checkSettings("description_with_color", "true");
		checkSettings("description_with_bc", "false");
		checkSettings("description_with_remark_composition", "false");
		checkSettings("default_invoice_comment", "");
		checkSettings("default_order_comment", "");
		checkSettings("default_invoice_item_code", "");
		checkSettings("print_invoice_layout", "report/invoice.jasper");
		checkSettings("invoice_print_copy", "1");
		checkSettings("invoice_template", "data/invoice_template.xls");
		checkSettings("invoice_suffix", "R");
		checkSettings("invoice_folder", "data/invoice");
		checkSettings("invoice_printer", "0");
		checkSettings("inv_related_doc_layout", "report/related_x.jasper");
		checkSettings("spain_extra_tax", "0");
		checkSettings("inv_print_related_doc", "false");
		checkSettings("date_format", "dd-MM-yyyy HH:mm");
		checkSettings("default_vat_regime", "2");
		checkSettings("bliv_print_doc_number", "true");
		checkSettings("bliv_print_company_info", "true");
		checkSettings("bliv_next_number", "");
		checkSettings("bliv_use_daily_number", "false");
		checkSettings("bliv_print_copy", "1");
		checkSettings("expedition_document_layout", "report/expedition.jasper");
		checkSettings("p_document_layout", "report/purchase.jasper");
		checkSettings("last_credit_note_number", "20000000");
		checkSettings("print_credit_note_layout", "report/credit_note.jasper");		
		checkSettings("print_warehouse_preparation_document", "false");
		checkSettings("warehouse_printer_name", "");
		checkSettings("warehouse_preparation_doc_layout", "report/warehouse_preparation.jasper");
		checkSettings("label_printer", "label");
		checkSettings("preparation_siren", "true");
		checkSettings("items_warehouse_order_by", "0");		
		checkSettings("transfer_printer_name", "0");
		checkSettings("transfer_document_layout", "report/transfer.jasper");
		checkSettings("mc_generation", "0");
		// Company values are copied only when company information is available, and only for
		// missing keys, so later changes in the company record do not replace stored values.
		if(getRemoteApi().getCompanyInformation() != null){
			checkSettings("bliv_comp_name", getRemoteApi().getCompanyInformation().getName());
			checkSettings("bliv_comp_add", getRemoteApi().getCompanyInformation().getAddress());
			checkSettings("bliv_comp_add2", "");
			// Zip code and city joined by one space.
			checkSettings("bliv_comp_zip_city", getRemoteApi().getCompanyInformation().getZip() + " " + getRemoteApi().getCompanyInformation().getCity());
			checkSettings("bliv_comp_zip", getRemoteApi().getCompanyInformation().getZip());
			checkSettings("bliv_comp_city", getRemoteApi().getCompanyInformation().getCity());
			checkSettings("bliv_comp_country", "");
			checkSettings("bliv_comp_tel", getRemoteApi().getCompanyInformation().getTel());
			checkSettings("bliv_comp_mail", getRemoteApi().getCompanyInformation().getEmail());
			checkSettings("bliv_comp_num_fiscal", getRemoteApi().getCompanyInformation().getBusinessNumber());
			checkSettings("bliv_comp_num_vat", getRemoteApi().getCompanyInformation().getVatNumber());
			checkSettings("bliv_comp_web", getRemoteApi().getCompanyInformation().getWeb());
			checkSettings("iban", getRemoteApi().getCompanyInformation().getBankAccount());
			checkSettings("bic", getRemoteApi().getCompanyInformation().getSwiftCode());
		}
		checkSettings("statement_document_layout", "report/statement_payment_cust.jasper");
		checkSettings("payment_receipt_layout", "report/payment_receipt_cust.jasper");
		
		// Italian electronic-invoice keys are added only when the settings country is Italy and
		// data/xml.data exists.
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")){
			checkSettings("xml_send_number_sequence", "1");
			checkSettings("einv_pec_mail_provider", "");
			checkSettings("einv_pec_mail_gov", "");
			checkSettings("einv_pec_mail_accounter", "");
			checkSettings("einv_lock_after_xml_generated", "false");
			checkSettings("evin_generate_xml_only_italy", "false");
			checkSettings("evin_generate_xml_with_transport", "false");			
		}
		// Same Italy check: there the cash limit per client defaults to 2000, elsewhere to 0.
		if(SysTools.isFromCountryAndXmlOpthionCheckFileExist("ITALY")){
			checkSettings("inv_max_cash_allowed_by_client", "2000");
		} else {
			checkSettings("inv_max_cash_allowed_by_client", "0");
		}
		checkSettings("inv_selected_cash_payment_name", "0");
		checkSettings("sendmail_smtp", "NONE");
		checkSettings("sendmail_port", "465");
		checkSettings("sendmail_auth", "true");
		checkSettings("sendmail_starttls", "true");
		checkSettings("sendmail_username", "");
		checkSettings("sendmail_pwd", "");
		checkSettings("auto_send_order_pdf", "false");
		checkSettings("last_debit_note_number", "30000000");
		checkSettings("print_debit_note_layout", "report/debit_note.jasper");
		checkSettings("logistic_label_layout", "report/LOGISTIC_LABEL_A6.jasper");
		checkSettings("logistic_printer_name", "");
		checkSettings("inventory_layout", "inventory.jasper");
		
		checkSettings("barcode_separate_with_separator", "false");
		checkSettings("invoice_sort_by_reference", "true");
		
		checkSettings("invoice_groupby_reference", "true");
		String groupByRef = getSetting("invoice_groupby_reference", "true");	
		// Only the exact text "true" keeps stored color and pack grouping; any other value, such
		// as "TRUE", forces both to false.
		if("true".compareTo(groupByRef) == 0){
			checkSettings("invoice_groupby_color", "false");
			checkSettings("invoice_groupby_pack", "false");
		} else {
			setSetting("invoice_groupby_color", "false");
			setSetting("invoice_groupby_pack", "false");
		}
		saveSettings();
	}
	
	/** Check if the settings country is the given one and the xml option check file exists
	 * @param countryNameEN the English country name to be checked */
	public static final boolean isFromCountryAndXmlOpthionCheckFileExist(String countryNameEN){
		// True only when data/xml.data exists in the working folder and the settings country's
		// English name matches the argument, ignoring case.
		File xmlOptionCheckFile = new File(currentWorkingFolder + "/data/xml.data");		
		String userCountry = SysTools.getCountryNameEnFromSettings().toUpperCase(Locale.ROOT);
		countryNameEN = countryNameEN.toUpperCase(Locale.ROOT);  
		if(userCountry != null && userCountry.equalsIgnoreCase(countryNameEN) && xmlOptionCheckFile.exists()){
			return true;
		} 
		return false;
	}
	
	static RemoteApi api;
	static DocumentProcessor requester;
	
	/** get the RemoteApi operator. */
	public static final RemoteApi getRemoteApi(){
		if(api == null){
			// the instance of singleton
			api = RemoteApi.getInstance();
		}
		return api;
	}
		
	/** get the DocumentProcessor operator. */
	public static final DocumentProcessor getDocumentProcessor(){
		// Creates the processor on first use and reuses it after.
		if(requester == null){			
			requester = new DocumentProcessor();
		}
		return requester;
	}
	
	private static TrayIcon trayIcon;
	private static SystemTrayMenu menu;
  
	public static void setTrayIcon(TrayIcon tIcon){
		trayIcon = tIcon;
	}
  
	public static TrayIcon getTrayIcon(){
		return trayIcon;
	}
	
	/** Get the menu of SystemTray. */
	public static final SystemTrayMenu getMenu(){
		return menu;
	}
	
	/** Set the menu of SystemTray. */
	public static final void setMenu(SystemTrayMenu menu){
		SysTools.menu = menu;
	}
	
	/** Show a information*/
	public static void showInfo(String title, String msg){
		// Shows a tray balloon; trayIcon must be set through setTrayIcon first, or this throws
		// NullPointerException.
		trayIcon.displayMessage(title, msg, TrayIcon.MessageType.INFO);
	}
	
	/** To check if the print app type is the warehouse preparation printing one*/
	public static boolean isWareHousePrinterApp(){
		// True when the key's print app type contains the character 5 anywhere, so "15" also
		// counts.
		TestKey key = SysTools.getRemoteApi().getKey();
		if(key.getType_print_app() == null){
			return false;
		}
		if(key.getType_print_app().contains("5")){
			return true;
		}
		return false;
	}
	
	/** Check if the dipo setting is on */
	public static boolean isDipo(){		
		// Any case of "true" turns it on; a missing setting counts as false.
		if(SysTools.getSetting("dipo", "false").equalsIgnoreCase("true")){ 
			return true;
		}			
		return false;
	}
	
	private static SysTrayAnimationRunnable animationThread;
	private static Payments lstPayments;
	
	/**
	 * Set the payments and save them into the cache file*/
	public static void setPayments(Payments payments){
		// The in-memory value is replaced first, then serialized to data/system1.data; a failed
		// write is only logged and memory keeps the new value.
		lstPayments = payments;
		File tmp = new File(currentWorkingFolder +"/data/system1.data");
		FileOutputStream fileOut;
		ObjectOutputStream out;
        try {
            fileOut = new FileOutputStream(tmp);
            out = new ObjectOutputStream(fileOut);
            out.writeObject(lstPayments);
            out.close();
            fileOut.close();
        } catch (FileNotFoundException e) {
            log.error(e);
        } catch (IOException e) {
            log.error(e);
        }
	}
	
	/**
	 * get the payments*/
	public static Payments getPayments(){		
		// Sources in order: the in-memory value; the serialized cache when p.txt is missing or the
		// Italy xml check fails; otherwise p.txt read line by line. A null result is not stored,
		// so the next call tries again.
		if(lstPayments == null){
			File paymentsFile = new File(currentWorkingFolder +"/data/p.txt");
			if(!paymentsFile.exists() || !isFromCountryAndXmlOpthionCheckFileExist("ITALY")){
				// take from cache file
				File fCache = new File(currentWorkingFolder +"/data/system1.data");
				if(fCache.exists()){
					try {
						FileInputStream fileIn = new FileInputStream(fCache);
						ObjectInputStream in = new ObjectInputStream(fileIn);
						lstPayments = (Payments) in.readObject();
						in.close();
						fileIn.close();
						return lstPayments;
					} catch (FileNotFoundException e) {
						log.error(e);
						e.printStackTrace();
					} catch (IOException e) {
						log.error(e);
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						log.error(e);
						e.printStackTrace();
					}
					// A cache file that cannot be read gives null just like a missing one.
					return null;
				}
				return null;
			}
			
			// take the local customized payments file
			lstPayments = new Payments();	    			
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(paymentsFile), "UTF8"));
				String line = reader.readLine();
				// The first line is added before the loop and each later readLine result inside
				// it, so the null that marks end of file is also passed to addPayment.
				lstPayments.addPayment(line);
				while(line != null){
					line = reader.readLine();
					lstPayments.addPayment(line);
				}
				reader.close();
				return lstPayments;
			} catch (FileNotFoundException e) {						
				// On a read error the partly filled list stays in lstPayments and is returned by
				// this and every later call.
				log.error("p.txt local customiz payment text file do not Exist", e);
			} catch (IOException e) {
				log.error("could not read p.txt", e);
				showInfo("ERROR", getLang("err_read_ptxt"));
			}
		}
		return lstPayments;
	}
	
	/** Play the alarm sound */
	public static void playSound(){
		// Plays only when preparation_siren is true.
		playSound(false);
	}
	
	/** Play the alarm sound
	 * @param ignoreCheck if true the sound is played even when the preparation siren setting is off*/
	public static void playSound(boolean ignoreCheck) {
		// Runs on a new thread so the caller does not wait for the audio to load or play.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Boolean.parseBoolean(SysTools.getSetting("preparation_siren", "true"))
						|| ignoreCheck) {
					try {
						Clip clip = AudioSystem.getClip();
						String fileName = SysTools.getSetting("order_coming_sound", "siren.wav");
						// File lookup order: the name inside data/alarm, then the name as a path
						// of its own, then the fixed fallback file in data/alarm.
						File fileAlarm = new File(currentWorkingFolder + "/data/alarm/" + fileName);
						if(!fileAlarm.exists()){
							fileAlarm = new File(fileName);
							if(fileAlarm.exists() && fileAlarm.isFile()){
								fileName = fileAlarm.getName();
								// A file found by its own path gets only its file name saved, so
								// later lookups search data/alarm for that name.
								SysTools.setSetting("order_coming_sound", fileName);
								SysTools.saveSettings();
								
								
							} else {
								fileAlarm = new File(currentWorkingFolder + "/data/alarm/Di-Di-Di-Di-Di.wav");							
								if(!fileAlarm.exists()){
									log.error("------No default alarm file, use Di-Di-Di-Di-Di.wav------");
								}
							}
							
						}
						 
						AudioInputStream inputStream = AudioSystem
								.getAudioInputStream(fileAlarm);
						// Open audio clip and load samples from the audio input
						// stream.	
						clip.open(inputStream);	
						clip.start();
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			}
		}).start();
	}
	
	/** get the thread runner in SysTray for Animation*/
	public static final SysTrayAnimationRunnable getAnimationThread(){
		return animationThread;
	}
	
	/** Set the thread runner for animation of SysTray*/
	public static final void setAnimationThread(SysTrayAnimationRunnable animationThread) {
		SysTools.animationThread = animationThread;
	}
	
	public static final VatValidationResponse checkVat(String countryCode, String vatNumber) {

		// Returns null without asking when the Desktop API is unsupported, for example on a
		// headless system.
		if (Desktop.isDesktopSupported()) {

			try {
				// The lookup address comes from vat_check_url with two %s slots, country code
				// first and number second, or a built-in public service address.
				String theURL=String.format(getSetting("vat_check_url", "https://ec.europa.eu/taxation_customs/vies/rest-api/ms/%s/vat/%s"), countryCode, vatNumber);
				ForestResponse<VatValidationResponse> response =forest.checkVatNumber(theURL);
				// null means no answer, whether the request failed or threw; a returned response
				// still carries its own valid flag.
				if(!response.isSuccess()) {
					return null;
				} else {
					return response.getResult();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	public static File showFileSaveWindow(FileFilter filter, String path, File defaultFile) {
		// Create FileChooser
		JFileChooser fileChooser = new JFileChooser(path);
		// The given default file is preselected and is replaced only by the user's choice.
		File resultFile = defaultFile;
		
		// Create the filter.
		if (filter != null) {
			fileChooser.addChoosableFileFilter(filter);
		}
		
		// Default save file
		fileChooser.setSelectedFile(resultFile);
		
		int result = fileChooser.showSaveDialog(null);
		// Cancel returns null. For an existing file only an explicit No returns null; closing the
		// confirm dialog gives CLOSED_OPTION and the file is still returned.
		if (result == JFileChooser.APPROVE_OPTION) {
			resultFile = fileChooser.getSelectedFile();
			
			// Confirm again when file is exist
			if (resultFile.exists()) {
				int confirm = JOptionPane.showConfirmDialog(null, SysTools.getLang("msg_file_exist"), SysTools.version, JOptionPane.YES_NO_OPTION);
				if (confirm == JOptionPane.NO_OPTION) {
					return null;
				}
			}
		} else {
			return null;
		}
		
		return resultFile;
	}
	
	public static final void copyFile(File source,File dest) throws IOException {   
	    // Copies in 1024-byte chunks and overwrites dest if it exists.
	    InputStream oInStream = new FileInputStream(source);
	    OutputStream oOutStream = new FileOutputStream(dest);
	    byte[] oBytes = new byte[1024];
	    
	    BufferedInputStream oBuffInputStream = new BufferedInputStream(oInStream);
	    
	    int nLength;
	    while( (nLength = oBuffInputStream.read(oBytes)) != -1 ) {
	        oOutStream.write(oBytes, 0, nLength);
	    }
	    oInStream.close();  
	    oOutStream.close();
	}
	
	
	/**
	 * Show Dialog to show a message
	 * */
	public static void showMsg(String str){
		 JOptionPane.showMessageDialog(null, str);
	}
	
	/**
	 * Show Dialog to show a message
	 * @return shows clicked option. (0: Yes   1: No)*/
	public static int showConfirmMsg(String str){
		 // Returns JOptionPane.YES_OPTION (0) or NO_OPTION (1), or -1 when the dialog is closed.
		 return JOptionPane.showConfirmDialog(null, str, "", JOptionPane.YES_NO_OPTION);
	}
	
	/** Get current Vat rate of company */
	public static double getVatRate(){
		// Any failure, such as missing company information or non-numeric text, is logged and
		// gives 0.
		try {
			double vatRate = Double.parseDouble(SysTools.getRemoteApi().getCompanyInformation().getVatRate());
			return vatRate;
		} catch (Exception e){
			log.error("getVatRate parse double error", e);
		}
		return 0;
	}
	
	/** check if the file exist
	 * @param file*/
	public static boolean isFileExist(String file){
		File f = new File(file);
		// Also true for directories, since only existence is checked.
		if(f.exists()){
			return true;
		} 
		return false;
	}
	
	/**
	 * Replaced wholesale by each setExchangeValues call; printOrder fills it for TR before
	 * printing.
	 */
	private static Map<String, Double> latestExchange = null;
	/** 
	 * @param baseCurrency base currency
	 * @param exchangeCurrencys split char should be ; */
	public static void setExchangeValues(String baseCurrency, String exchangeCurrencys, double amount){
		// exchangeCurrencys lists target codes separated by semicolons, as in printOrder's
		// "TRY;EUR;USD"; amount is the value to convert.
		latestExchange = CurrencyExchangeTools.getInstance().latest(baseCurrency, exchangeCurrencys, amount);
	}
	
	public static Map<String, Double> getExchanges(){
		// Before any fetch, or after one that produced null, callers get an empty map instead of
		// null.
		if(latestExchange == null){
			latestExchange = new HashMap<String, Double>();			
		}
		return latestExchange;
	}
	
	public static String reversePrice(Object price){
		// Delegates to PriceMixerTool with the fixed argument 4.
		return PriceMixerTool.getPriceReverse(price, 4);
	}
	
	/** get the selected printer
	 * @param combPrinter
	 * @return 0 or name of printer*/
	public static String getSelectedPrinterFromComboBox(JComboBox<String> combPrinter) {
		
		// Index 0 is the preview entry and is stored as "0"; other entries are stored by their
		// printer name.
		int selectIndex = combPrinter.getSelectedIndex();
		String strPrinter = ""; 
		if (selectIndex == 0)
		{
			strPrinter =  "0";
		}
		else
		{
			strPrinter = (String) combPrinter.getSelectedItem();
		}
		return strPrinter;
	}
	
	/** load the selected printer from save settings according to given key, 
	 * if nothing be selected, then the preview was checked and return preview*/
	public static String loadSelectPrinterFromSaveSettings(String key, JComboBox<String> combPrinter)
	{
		// get printer
		String strLoad = SysTools.getSetting(key, "0");
		// "0" and the translated preview text both select the preview entry and return the
		// translated text; any other name is selected by value.
		if (strLoad.compareTo("0") == 0 || strLoad.equalsIgnoreCase(SysTools.getLang("printer_preview"))) {
			// preview
			combPrinter.setSelectedIndex(0);
			strLoad = SysTools.getLang("printer_preview");
		} else {
			// printer
			combPrinter.setSelectedItem(strLoad);
		}
		return strLoad;
	}
	
	/** get printer name from settings, use 0 as default value*/
	public static String getSelectPrinterNameFromSaveSettings(String key) {
		// get printer
		String strLoad = SysTools.getSetting(key, "0");
		// A missing or "0" setting becomes the translated preview text; real printer names pass
		// through unchanged.
		if (strLoad.compareTo("0") == 0) {
			// preview
			strLoad = SysTools.getLang("printer_preview");
		} 
		return strLoad;
	}
	
	/** to check if the selected printer to load from save settings according to given key, if nothing be selected, then the preview was checked */
	public static boolean isPreviewPrinter(String key) {
		String strLoad = SysTools.getSetting(key, "0");
		// Mirrors loadSelectPrinterFromSaveSettings: a missing key, "0" or the translated preview
		// text means preview.
		if (strLoad.compareTo("0") == 0 || strLoad.equalsIgnoreCase(SysTools.getLang("printer_preview"))) {
			// preview
			return true;
		} 
		return false;
	}
	
	
	/** get the container country ISO code from settings, and to check if we have this country in our database, if country is not in our manager, then the given default ISO is used
	 * @param defaultISO used when the settings country can not be turned into an ISO code*/
	public static String getCountryISOFromSettings(String defaultISO) {
		// get country code from settings
		String key = "bliv_comp_country";
		String iso = "";
		
		String country = SysTools.getSetting(key, iso);
		// The stored value is accepted when it is already a key of the IsoUnits country map.
		Country cur = IsoUnits.getCountries().get(country);
		if(cur != null){
			iso = country;
		} else {
			// try use iso code in country section
			String curIso = IsoUnits.switchIsoAndOldCountryName(country);
			if(curIso != null){
				iso = curIso;
			} else {
				// country section do not have a valid and useable iso code in it, use the given default
				iso = defaultISO;
				log.info("---getCountryISOFromSettings - switchIsoAndOldCountryName failed, use given default iso: " + iso + ", country: " + country + "/" + curIso);
			}
			// Writing and saving happens only on the fallback paths, so a valid stored code causes
			// no disk write.
			SysTools.setSetting("bliv_comp_country", iso);
			SysTools.saveSettings();
		} 
		return iso;
	}
	
	
	/** get the container country ISO code from settings, and to check if we have this country in our database, if country is not in our manager, then we get country ISO from the company information*/
	public static String getCountryISOFromSettings() {
		// get country code from settings
		String key = "bliv_comp_country";
		String iso = "";
		
		String country = SysTools.getSetting(key, iso);
		Country cur = IsoUnits.getCountries().get(country);
		if(cur != null){
			iso = country;
		} else {
			// try use iso code in country section
			String curIso = IsoUnits.switchIsoAndOldCountryName(country);
			if(curIso != null){
				iso = curIso;
			} else {
				// country section do not have a valid and useable iso code in it, use the iso code of the company information
				iso = SysTools.getRemoteApi().getCompanyInformation().getCountryIso();
				log.info("---getCountryISOFromSettings - switchIsoAndOldCountryName failed, use iso in company info: " + iso + ", country: " + country + "/" + curIso);
			}
			SysTools.setSetting("bliv_comp_country", iso);
			SysTools.saveSettings();
		} 
		return iso;
	}
	
	/** get the country English name from the settings country, France when it can not be found */
	public static String getCountryNameEnFromSettings() {
		// get country code from settings
		String key = "bliv_comp_country";
		// The English name of FR is the default, and the FR entry must exist in the IsoUnits
		// country map or this throws.
		String countryDefault = IsoUnits.getCountries().get("FR").getNameEn();
		String nameEn = countryDefault;
		String country = SysTools.getSetting(key, "FR");
		Country cur = IsoUnits.getCountries().get(country);
		if(cur != null){
			nameEn = cur.getNameEn();
		} else {
			// try use iso code in country section
			String curIso = IsoUnits.switchIsoAndOldCountryName(country);
			if(curIso != null){
				// When the stored text converts to an ISO code, the stored text itself is returned
				// as the name, not the converted code.
				nameEn = country;
			}
		}  
		return nameEn;
	}
	
	
	public static String initAlarm(){
		String defaultName = "siren.wav";
		// Checks the configured sound in turn, then saves whatever name the chain ends with and
		// returns it.
		String fileName = SysTools.getSetting("order_coming_sound", defaultName);
		
		File fileAlarm = new File(currentWorkingFolder + "/data/alarm/" + fileName);		
		if(!fileAlarm.exists()){
			fileAlarm = new File(fileName);
			if (fileAlarm.exists() && fileAlarm.isFile()) {
				fileName = fileAlarm.getName();				
			} else {
				fileAlarm = new File(currentWorkingFolder + "/data/alarm/" + defaultName);							
				if(!fileAlarm.exists()){
					log.error("------No default alarm file\uff0cselect the first one------");
					try {
						JComboBox<String> cmboxAlarm = SysTools.createAlarmSelector();							
						// With no .wav files, setSelectedIndex(0) throws, the catch logs it and
						// the name read from settings is saved unchanged.
						cmboxAlarm.setSelectedIndex(0);							
						fileName = (String) cmboxAlarm.getSelectedItem(); 

						fileAlarm = new File(currentWorkingFolder + "/data/alarm/" + cmboxAlarm.getSelectedItem());							
					} catch (Exception e) {
						log.error("------No alarm file(.wav)------");
					}
					
				} 
			}								
		} 
		SysTools.setSetting("order_coming_sound", fileName);
		SysTools.saveSettings();
		
		return fileName;
	}
	
	public static JComboBox<String> createAlarmSelector() {
		JComboBox<String> cmbo = new JComboBox<>();

		File dir = new File(SysTools.currentWorkingFolder + "/data/alarm/");
		// The alarm folder is created if missing, so an empty selector is returned instead of
		// failing on a missing directory.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		FileNameFilter jf = new FileNameFilter(null, null, ".wav");
		File[] files = dir.listFiles(jf);
		// Sorting by file path orders the entries by file name, which decides the first entry
		// initAlarm falls back to.
		Arrays.sort(files);
		for (File file : files) {
			cmbo.addItem(file.getName());
		}

		return cmbo;
	}
	
	// lock so only one operation takes the last number at a time
	public static boolean lastNumberLock = false;
	/** to get and make sure only one operation can get the same lock at one time.
	 * let next operation wait a moment to get the lock*/
	public static synchronized boolean getLastNumberLock(){
		// Try-lock that never blocks: the first caller gets true and holds the lock, later callers
		// get false until releaseLastNumberLock is called. Both methods synchronize on the class,
		// so the check and set happen together.
		if(lastNumberLock == false){
			lastNumberLock = true;
			return lastNumberLock;
		} 		
		return false;
	}
	
	/** let next operation wait a moment to get the lock*/
	public static synchronized void releaseLastNumberLock(){
		// Releasing a lock that is not held does nothing.
		if(lastNumberLock != false){
			lastNumberLock = false;
		}	
	}
	
	/** 
	 * get the date time of the given website as text, null on error
	 * */
	public static String getWebsiteDatetime(String webUrl){ 
		// getWebsitetimeStamp reports failure as -1 rather than throwing, so a failed request
		// still gives formatted text; null here comes only from an exception in this method.
		try {   
			long timeStamp = getWebsitetimeStamp(webUrl);
	         Date date=new Date(timeStamp);   
	         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);  
	         return sdf.format(date);    
	        } catch (Exception e) {   
	         e.printStackTrace();   
	         return null;   
	        }   
	}
	
	/** get time date by given http link
	 * @return time stamp, milliSecond since 1970, -1 on error*/
	public static long getWebsitetimeStamp(String webUrl){
		try { 
			URL url = new URL(webUrl);
			URLConnection uc = url.openConnection();
			uc.connect();
			// getDate returns the server's Date header in milliseconds, or 0 when the response has
			// none.
			return uc.getDate();
			 
		} catch (MalformedURLException e) {	 
			e.printStackTrace();	 
		} catch (IOException e) {	 
			e.printStackTrace();
		} 
		return -1;
	}
	
	
	/** Check the free disk space of the working folder and warn when it is low */
	public static void checkDisk() {
		try {
			Path path = FileSystems.getDefault().getPath(currentWorkingFolder);
			FileStore store = Files.getFileStore(path);				
			// Unallocated bytes of the working folder's file store are checked; under 100,000,000
			// the translated warning is shown with {%s} replaced by the folder path.
			long space = store.getUnallocatedSpace();
			log.info("Hard Dist Space Left: " + space);
			if(space < 100000000L){
				String spaceLess = SysTools.getLang("space_less");
				spaceLess = spaceLess.replace("{%s}", currentWorkingFolder);
				showMsg(spaceLess);
			}
		} catch (IOException e) {
			// Lookup errors are printed and logged only, so startup goes on.
			System.out.println("error querying space: " + e.toString());
			log.info("error querying space: " + e.toString());
		}
	
	}
	
	/**
	 * Check the time between system and web servers by timestamp */
	public static void checkTime() {
		// warn when the local time differs more than 30 minutes from every web time
		if("true".equalsIgnoreCase(SysTools.getSetting("judge_time_dif", "true"))){
			log.info("Start get LocalTime from time.windows.com");
			// Each of three public time servers is asked in turn, the next only when the previous
			// one differs from local time by more than 1,800,000 ms. A failed request returns -1,
			// which is far from local time and so moves on to the next server.
			long webTime = SysTools.getWebsitetimeStamp("http://time.windows.com");
			long localTime = new Date().getTime();
			long difTime = localTime - webTime;
			log.info("LocalTime: " + localTime + ", WebTime(Windows): " + webTime + ", DifTime(minutes): " + difTime/(60 * 1000));
			if(difTime < -1800000L || difTime > 1800000L){
				log.info("Start get LocalTime from time.google.com");
				long webTime2 = SysTools.getWebsitetimeStamp("http://time.google.com");
				long localTime2 = new Date().getTime();
	            long difTime2 = localTime2 - webTime2;
				log.info("LocalTime2: " + localTime2 + ", WebTime2(Google): " + webTime2 + ", DifTime(minutes): " + difTime2/(60 * 1000));
				if(difTime2 < -1800000L || difTime2 > 1800000L){
					log.info("Start get LocalTime from www.ntsc.ac.cn");
					long webTime3 = SysTools.getWebsitetimeStamp("http://www.ntsc.ac.cn");
					long localTime3 = new Date().getTime();
		            long difTime3 = localTime3 - webTime3;
					log.info("LocalTime3: " + localTime3 + ", WebTime3(http://www.ntsc.ac.cn): " + webTime3 + ", DifTime(minutes): " + difTime3/(60 * 1000));
					if(difTime3 < -1800000L || difTime3 > 1800000L){
						// The warning shows only when all three differ and at least one gave a
						// real timestamp above 1000, so three failed requests stay silent. The
						// flag is then set to false in memory and not saved here.
						if(webTime > 1000 || webTime2 > 1000 || webTime3 > 1000){
							MsgDialog msgDialog = new MsgDialog(null, SysTools.getLang("local_time_error"));
				    		msgDialog.setVisible(true);
							SysTools.setSetting("judge_time_dif", "false");
							return;
						}
					}
				}
			}
			// Reached when a server agreed or no server answered; the check stays enabled for the
			// next run.
			SysTools.setSetting("judge_time_dif", "true");
		}
	}
	
	
	/** check equal of two Double of 10-6*/
	public static boolean equal(Double one, Double two){	
		// Unboxes both values, so null throws NullPointerException. The difference must lie
		// strictly inside plus or minus 0.000001; for example 0.1 + 0.2 and 0.3 compare equal.
		if(one - two > -0.000001 && one - two < 0.000001){
			return true;
		} else {
			return false;
		}
	}
	
	/** check equal of two Float of 10-6*/
	public static boolean equal(Float one, Float two){	
		// The float difference is widened to double before the same strict tolerance test.
		if(one - two > -0.000001 && one - two < 0.000001){
			return true;
		} else {
			return false;
		}
	}
	
	/** check equal of two Integer*/
	public static boolean equal(Integer one, Integer two){	
		// == catches two nulls and the same cached instance; otherwise both must be non-null and
		// equal, so one null gives false.
		return one == two || (one != null && two != null && one.equals(two));
	}
	
	public static boolean equal(Long one, Long two){	
		return one == two || (one != null && two != null && one.equals(two));			
	}
	
	/** check equal of two String
	 * @see {@linkplain String#equals(Object)}*/
	public static boolean equal(String one, String two){	
		return one == two || (one != null && two != null && one.equals(two));			
	}

	
	/** online check vat number from api
	 * @param iso ISO CODE of country 
	 * @param number vat number
	 * @return 1:checked valid 0:checked not valid -1:can not get info from online check, still want to save.*/
	public static int checkVatNumber(String iso, String number){
		// vat number always in upper case
		String vat = number.trim().toUpperCase(Locale.ROOT);
		// For example " be 0123.456.789 " becomes "BE0123456789": dots, dashes and spaces are
		// removed after trimming and upper-casing.
		vat = vat.replace(".", "");
		vat = vat.replace("-", "");
		vat = vat.replace(" ", "");
		
		// stop check when vat number have less than 6 char
		if (vat.trim().length() >= 6) {
			String vatNumber = "";
			String countryCode = iso.toUpperCase(Locale.ROOT);
			if ("GR".equalsIgnoreCase(countryCode)) {
				// Greece uses EL as vat country code
				countryCode = "EL";
			}
			// The two-letter prefix is removed only when it matches the country code, so for
			// Greece a number starting with EL is stripped but one starting with GR is not.
			if (vat.startsWith(countryCode)) {
				vatNumber = vat.substring(2, vat.length()).trim();
			} else {
				vatNumber = vat.trim();
			}
			
			// stop check when vat number without country code
			if(vatNumber.length() >= 6) {
				VatValidationResponse result = checkVat(countryCode, vatNumber);
				if(null != result && result.isValid()){
					return 1;
				} else if(null != result && !result.isValid()){
					return 0;
				} else {				
					return -1;
				}
			}
		}
		return 0;
	}
	
	/**
	 * clean out the tmp folder items older than the maximum age.
	 * @param tmpDir to be processed tmp folder full name with full path without parent folder
	 * @return -1:not an existing folder 0:done and empty 1:done and not empty*/
	public static int cleanTmpFolder(String tmpDir) {
		// Works through the folder tree depth first. Files older than the fixed age in
		// milliseconds since last modification are deleted, except any file named no_image.jpg,
		// whatever its case.
		long cur_time = new Date().getTime();
		File tmpFolder = new File(tmpDir);
		if (tmpFolder.exists() && tmpFolder.isDirectory()) {
			File[] files = tmpFolder.listFiles();
			// An empty folder reports 0, which lets the parent delete it.
			if (files.length == 0) {
				return 0;
			}
			for (File cur : files) {
				if (cur.exists()) {
					if (cur.isDirectory()) {
						int ret = cleanTmpFolder(cur.getPath());
						// A subfolder is deleted only when it was already empty before this pass;
						// one emptied now stays until the next run.
						if (ret == 0) {
							cur.delete();
						}
					} else {
						if(!"no_image.jpg".equalsIgnoreCase(cur.getName())){
							
							long last_modified = cur.lastModified();
							if (cur_time - last_modified > 2667098112L) {
								cur.delete();
							}
						} else {
							int i = 0;
						}
						
					}
				}
			}	
			// 1 is returned for any non-empty folder, even if every entry was deleted.
			return 1;
		} else {
			return -1;
		}
		
	}
}
