/*
 * Resolves the Jasper template file used to print a document type, under the report workspace in
 * the working folder. getTemplateFromSettings reads a per-type setting. When that setting is
 * blank, it builds a name from the type and the template ISO of the configured country. Country
 * data lives in a static map built on first use, with "AA" as the fallback entry for countries not
 * listed.
 */
package com.valrora.mobilecommande.tools;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.Layout;
import com.valrora.mobilecommande.data.LayoutType;

import java.util.LinkedHashMap;

public class LayoutUtils {

	public static final String workPath = SysTools.currentWorkingFolder + "/report/workspace/";

	private static LinkedHashMap<String, Layout> haveLayoutTemplateCountries = null;
	private static LinkedHashMap<String, LayoutType> layoutTypes = null;
	/**
	 * 
	 * @param type:1-order,2-invoice,3-delivery
	 * @return String with the settings key for the layout for the corresponding document type
	 */
	public static String getSettingsKey(String type) {
		String key="";
		// A null type makes the switch throw NullPointerException; "3" and any other code fall to
		// the empty key.
		switch (type) {
		case "1":
			key = "print_document_layout";
			break;
		case "2":
			key = "print_invoice_layout";
			break;
		default:
			key = "";
			break;
		}
		return key;
	}
	/**
	 * 
	 * @param type: 1-order,2-invoice,3-delivery
	 * @return String with full path for the template for a document type
	 * 
	 */
	public static String getTemplateFromSettings(String type) {
		String path = "";
		String key = getSettingsKey(type);
		String cur = SysTools.getSetting(key, "");
		if (StringUtils.isBlank(cur)) {
			// Type "2" with country IT gives "2-IT-layout-@base.jasper"; a country not in the map
			// gives "2-AA-layout-@base.jasper" through the AA fallback.
			cur = type+"-" + getTemplateIso(SysTools.getCountryISOFromSettings()) + "-layout-@base.jasper";
		}else if (cur.startsWith("report/")) {
			cur=dealOldTemplate(cur,type);			
		}
		// Any other setting value is taken as a file name relative to workPath.
		path = workPath + cur;
		return path;
	}

	private static String dealOldTemplate(String oldLayoutPath, String type) {
		String newLayoutName="";
		String iso=SysTools.getCountryISOFromSettings();
		getTemplatePath(iso);
		
		
		
		return newLayoutName;
		
	}
	public static LinkedHashMap<String, Layout> getHaveTempCountries() {
		// Built on the first call and cached, so later calls return the same map.
		if (haveLayoutTemplateCountries == null) {
			haveLayoutTemplateCountries = initHaveLayoutTemplateCountries();
		}
		return haveLayoutTemplateCountries;
	}

	public static String getTemplatePath(String iso) {
		haveLayoutTemplateCountries = getHaveTempCountries();
		Layout layout = haveLayoutTemplateCountries.get(iso);
		// Unlisted ISO codes, null included, fall back to the AA entry.
		if (layout == null) {
			layout = haveLayoutTemplateCountries.get("AA");
		}
		return layout.getPath();
	}

	public static String getTemplateIso(String iso) {
		haveLayoutTemplateCountries = getHaveTempCountries();
		Layout layout = haveLayoutTemplateCountries.get(iso);
		if (layout == null) {
			layout = haveLayoutTemplateCountries.get("AA");
		}
		return layout.getTemplateIso();
	}

	private static LinkedHashMap<String, Layout> initHaveLayoutTemplateCountries() {
		LinkedHashMap<String, Layout> counties = new LinkedHashMap<String, Layout>();
		Layout layout = new Layout();
		layout = new Layout("AA", "AA", "All", "/AA");
		counties.put(layout.getCountryIso(), layout);
		layout = new Layout("IT", "IT", "Italy", "/Italy");
		counties.put(layout.getCountryIso(), layout);
		layout = new Layout("ES", "ES", "Spain", "/Spain");
		counties.put(layout.getCountryIso(), layout);
		return counties;
	}
	/**
	 * Maps each type code to a name and a settings key; type 3 shares print_invoice_layout with
	 * type 2.
	 */
	private static LinkedHashMap<String, LayoutType> initLayoutType() {
		LinkedHashMap<String, LayoutType> counties = new LinkedHashMap<String, LayoutType>();
		LayoutType layoutType = new LayoutType();
		layoutType = new LayoutType("1", "order", "print_document_layout");
		counties.put(layoutType.getType(), layoutType);
		layoutType = new LayoutType("2", "invoice", "print_invoice_layout");
		counties.put(layoutType.getType(), layoutType);
		layoutType = new LayoutType("3", "delivery", "print_invoice_layout");
		counties.put(layoutType.getType(), layoutType);
		return counties;
	}
}
