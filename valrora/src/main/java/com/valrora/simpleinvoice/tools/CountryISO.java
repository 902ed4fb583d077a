/*
 * Fetches the country list from the remote API twice, in English and in a language picked from the
 * settings country, and stores both lists in SysTools. It then builds name-to-ISO maps for each
 * and answers lookups in both directions. Name lookup by ISO reads jsonCountry, which holds
 * whichever array createCountriesList fetched last. The single instance is created lazily by
 * getInstance.
 */
package com.valrora.simpleinvoice.tools;

import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.data.Country;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryISO {
	
	private static CountryISO instance = null;
	private String lang;
	JSONArray jsonCountry;
	JSONObject jsonCountryByName;
	
	private Properties englishCountries;
	private Properties localCountries;
	
	private Logger log = Logger.getLogger(getClass());
	private CountryISO() {
		
		String basedCountry = SysTools.getCountryISOFromSettings();
		// IT, DE, ES and FR map to their own language; any other settings country falls back to
		// English.
		if(basedCountry.equalsIgnoreCase("IT")) lang = "it";
		else if(basedCountry.equalsIgnoreCase("DE")) lang = "de";
		else if(basedCountry.equalsIgnoreCase("ES")) lang = "es";
		else if(basedCountry.equalsIgnoreCase("FR")) lang = "fr";
		else lang ="en";
		
		log.info("GET COUNTRY LIST WITH LANGUAGE: "+lang);
		
		SysTools.setCountriesEnglish(createCountriesList("en"));
		SysTools.setCountries(createCountriesList(lang)); // last: jsonCountry keeps the local names
		
		// If two countries share a name, the ISO code put last replaces the earlier one.
		englishCountries = new Properties();
		
		ArrayList<Country> englishCountriesList = SysTools.getCountriesEnglish();
		for(Country country : englishCountriesList) {
			englishCountries.put(country.getName(), country.getIsoCode());
		}
		
		localCountries = new Properties();
		
		ArrayList<Country> localCountriesList = SysTools.getCountries();
		for(Country country : localCountriesList) {
			localCountries.put(country.getName(), country.getIsoCode());
		}
		
	}
	
	/**
	 * Overwrites jsonCountry on every call. If a JSONException occurs, it returns the countries
	 * parsed so far and leaves jsonCountry empty.
	 */
	public ArrayList<Country> createCountriesList(String lang){
		
		ArrayList<Country> lstCountries = new ArrayList<Country>();
		
		
		try {
			JSONObject jsonObject = SysTools.getRemoteApi().getCountryList(lang); //language
			jsonCountry = jsonObject.getJSONArray("data");
			
			for(int i =0 ; jsonCountry != null && i< jsonCountry.length(); i++) {
				
				
				JSONObject cur = jsonCountry.getJSONObject(i);
				Country c = new Country(cur.getString("key"),cur.getString("name"));

				try {
					
					
					// Only the Italian list gets uppercased ISO codes and the one name rewrite.
					// The name check ignores case because both sides are uppercased.
					if("it".compareTo(lang.toLowerCase(Locale.ROOT)) == 0) {
						c.setIsoCode(c.getIsoCode().toUpperCase(Locale.ROOT));
						if("PLILEP MACEDONIA DEL NORD".compareTo(c.getName().toUpperCase(Locale.ROOT)) == 0) {
							log.info("~~~PLILEP MACEDONIA DEL NORD modified~~~");
							c.setName("MACEDONIA DEL NORD");
						}
						
					}
					

				}catch (Exception e) {
					e.printStackTrace(); 
				}
				
				lstCountries.add(c);
				
			}
		
		} catch (JSONException e1) {
			e1.printStackTrace();
			jsonCountry = new JSONArray();
		}
		
		return lstCountries;
	}
	
	public static CountryISO getInstance() {
		
		if(instance == null)
			instance = new CountryISO();
	
		return instance;
	}

	public String getCountryFullNameInCountryLanguage(String iso) {
		
		// Null or empty input is treated as "FR".
		if( iso == null ||  iso.equalsIgnoreCase("")) iso = "FR";
		
		String name = null;
		try {
			
			log.debug("获取正确语言的国家名称  getCountryFullNameInCountryLanguage avec iso code:"+iso);
			
			// Input of one to three characters is taken as an ISO key and matched against it
			// ignoring case. If several entries match, the last one wins, and no match returns
			// null. For example, "Germany" has seven characters, so it is returned unchanged.
			if(iso.length() <= 3 && iso.length() > 0) {
				
				for(int i =0 ; jsonCountry != null && i< jsonCountry.length(); i++) {
					
					JSONObject cur = jsonCountry.getJSONObject(i);
					if(iso.equalsIgnoreCase(cur.getString("key"))) {
						name = cur.getString("name");
					}
	
				}
				log.debug("输入ISO, 在列表里找国家名称. "+name);
			}else {
				log.debug("输入的不是ISO, 返回输入的Value:"+iso);
				name = iso;
			}
		}catch(JSONException e) {
			e.printStackTrace();
			name = iso;	
			log.debug("列表出错, 返回输入的Value:"+iso);
		}

		return name;
	}
	
	/**
	 * The name must match exactly, including case, or null is returned.
	 */
	public String getISOFromEnglishCountries(String name) {
		String ISO = englishCountries.getProperty(name);
		return ISO;
	}
	
	public String getISOFromLocalCountries(String name) {
		String ISO = localCountries.getProperty(name);
		return ISO;
	}
}
