/*
 * Offers static lookup tables of countries, languages and country name/code pairs. Each table is
 * built on first use and then cached in a static field for the rest of the process. getCountries
 * and getLanguages return the cached maps themselves, keyed by upper-case two-letter code, in the
 * insertion order set by the init methods. switchIsoAndOldCountryName and isCountryEU use two-way
 * maps in which every name entry also gets a reverse code entry, so one map answers lookups in
 * either direction.
 */
package com.valrora.simpleinvoice.tools;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.simpleinvoice.data.Country;
import com.valrora.simpleinvoice.data.Language;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class IsoUnits
{
	/**
	 * These caches stay null until their getter or lookup first runs, and none is ever reset
	 * afterwards.
	 */
	private static LinkedHashMap<String, Country> countries = null;
	private static LinkedHashMap<String, Language> languages = null;
	/**
	 * Maps lower-case English names to codes, plus each code back to its name.
	 */
	private static LinkedHashMap<String, String> oldCountriesMap = null;
	/**
	 * Maps upper-case English names of the listed countries to codes, plus each code back to its
	 * name.
	 */
	private static LinkedHashMap<String, String> mapCountriesEU = null;

	/**
	 * Returns the shared map, not a copy, so a caller that adds or removes entries changes it for
	 * every later caller.
	 */
	public static LinkedHashMap<String, Country> getCountries()
	{
		if(countries == null)
			countries = InitCountryList();

		return countries;
	}

	/**
	 * Holds seven languages and follows the same sharing rule as getCountries.
	 */
	public static LinkedHashMap<String, Language> getLanguages()
	{
		if(languages == null)
			languages = initLanguageList();

		return languages;
	}
	
	
	/**
	 * Permet de traduire un Code Iso 2Lettre <-> Country Name  
	 */
	public static String switchIsoAndOldCountryName(String input)
	{
		// Input of two characters or fewer is treated as a code and upper-cased; longer input is
		// treated as a name and lower-cased, which matches how each kind of key is stored. For
		// example, "fr" becomes "FR" and returns "france", while "France" becomes "france" and
		// returns "FR". Unknown input gives null, and null input fails on length().
		if(oldCountriesMap == null)
			oldCountriesMap = initOldCountries();
		
		// si c'est un code alors retourne le pays
		if(input.length() <= 2)
			return oldCountriesMap.get(input.toUpperCase(Locale.ROOT));
		else
			return oldCountriesMap.get(input.toLowerCase(Locale.ROOT));
	}
	
	public static boolean isCountryEU(String input)
	{
		if(mapCountriesEU == null)
			mapCountriesEU = initCountriesEU();
		
		// Blank input returns false, but only after the map has been built. Other input is
		// upper-cased and matched against both names and codes, so "de", "DE" and "germany" all
		// give true ("de" finds "GERMANY", which is non-blank). "GB" and "CH" give false because
		// they are not in the map.
		if(StringUtils.isBlank(input))
			return false;
		else
			// return true si le code est renseigné dans la list
			return !StringUtils.isBlank(mapCountriesEU.get(input.toUpperCase(Locale.ROOT)));
	}

	/**
	 * Builds the map keyed by each Country's getIso(), and the order of the puts is the iteration
	 * order callers see. A later put with an existing key would replace the earlier entry.
	 */
	private static LinkedHashMap<String, Country> InitCountryList()
	{
		LinkedHashMap<String, Country> mapCountries = new LinkedHashMap<String, Country>();

		// construction objet country

		Country country = new Country("FR", "France", "France", "FR", "Français", "French",  "FR", "FR");
		mapCountries.put(country.getIso(), country);

		country = new Country("IT", "Italy", "Italia", "IT", "Italiano", "Italian", "IT", "IT");
		mapCountries.put(country.getIso(), country);

		country = new Country("ES", "Spain", "España", "ES", "Español", "Spanish",  "ES", "ES");
		mapCountries.put(country.getIso(), country);

		country = new Country("PT", "Portugal", "Portugal", "PT", "Português", "Portuguese",  "PT", "PT");
		mapCountries.put(country.getIso(), country);

		country = new Country("TR", "Turkey", "Türkiye", "TR", "Türkçe", "Turkish",  "TR", "TR");
		mapCountries.put(country.getIso(), country);

		country = new Country("GR", "Greece", "Ελλάδα", "EL", "Ελληνικά", "Greek", "EL", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("DE", "Germany", "Deutschland", "DE", "Deutsch", "German", "DE", "EN");
		mapCountries.put(country.getIso(), country);

		country = new Country("GB", "United Kingdom", "United Kingdom", "EN", "English", "English", "EN", "EN");
		mapCountries.put(country.getIso(), country);

		country = new Country("BR", "Brazil", "Brasil", "PT", "Português", "Portuguese",  "PT", "PT");
		mapCountries.put(country.getIso(), country);

		country = new Country("CA", "Canada", "Canada", "EN", "English", "English", "EN", "EN");
		mapCountries.put(country.getIso(), country);

		country = new Country("MX", "Mexico", "México", "ES", "Español", "Spanish", "ES", "ES");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("AE", "United Arab Emirates", "الإمارات العربية المتحدة", "AR", "عربي", "Arabic",  "AR", "EN");
		// This entry is keyed by the literal "AE" instead of getIso(), unlike the others.
		mapCountries.put("AE", country);
		
		// XA and XB carry dashes in place of names, yet they are real keys and appear at this
		// position in the iteration order.
		country = new Country("XA", "----------", "----------", "XA", "----------", "----------", "EN", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("PL", "Poland", "Polska", "PL", "Polski", "Polish", "PL", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("AT", "Austria", "Österreich", "DE", "Deutsch", "German", "DE", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("BE", "Belgium", "Belgique", "FR", "Français", "French",  "FR", "FR");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("BG", "Bulgaria", "България", "BG", "български", "Bulgarian", "BG", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("HR", "Croatia", "Hrvatska", "HR", "Hrvatski", "Croatian", "HR", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("CY", "Cyprus", "Κύπρος", "EL", "Ελληνικά", "Greek", "EL", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("CZ", "Czechia", "Czechia", "CS", "čeština", "Czech", "CS", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("DK", "Denmark", "Danmark", "DA", "Dansk", "Danish", "DA", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("EE", "Estonia", "Eesti", "ET", "Eesti Keel", "Estonian", "ET", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("FI", "Finland", "Suomi", "FI", "Suomalainen", "Finnish",  "FI", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("HU", "Hungary", "Magyarország", "HU", "Magyar", "Hungarian",  "HU", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("IE", "Ireland", "Éireann", "GA", "Gaeilge", "Irish",  "EN", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("LV", "Latvia", "Latvija", "LV", "Latviski", "Latvian", "LV", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("LT", "Lithuania", "Lietuva", "LT", "Letuvių", "Lithuanian", "LT", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("LU", "Luxembourg", "Luxembourg", "FR", "Français", "French", "FR", "FR");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("MT", "Malta", "Malta", "MT", "Malti", "Maltese",  "EN", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("NL", "Netherlands", "Nederland", "NL", "Nederlands", "Dutch",  "NL", "EN");
		mapCountries.put(country.getIso(), country);

		country = new Country("RO", "Romania", "România", "RO", "Română", "Romanian",  "NL", "EN");
		mapCountries.put(country.getIso(), country);

		country = new Country("SK", "Slovakia", "Slovensko", "SK", "Slovenský", "Slovak", "SK", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("SI", "Slovenia", "Slovenija", "SI", "Slovenščina", "Slovenian", "SI", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("SE", "Sweden", "Sverige", "SV", "Svenska", "Swedish", "SV", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("XI", "Northern Ireland(UK)", "Northern Ireland(UK)", "EN", "English", "English", "EN", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("XB", "----------", "----------", "XB", "----------", "----------", "EN", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("CH", "Switzerland", "Schweiz", "DE", "Deutsch", "German", "DE", "FR");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("CL", "Chile", "Chile", "ES", "Español", "Spanish",  "ES", "ES");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("IL", "Israel", "\u05d9\u05e9\u05e8\u05d0\u05dc", "HE", "\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea", "Hebrew",  "HE", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("YT", "Mayotte", "Mayotte", "FR", "Français", "French", "FR", "FR");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("PE", "Peru", "Perú", "ES", "Español", "Spanish",  "ES", "ES");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("UA", "Ukraine", "Україна", "UK", "український", "Ukrainian",  "UK", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("US", "USA", "USA", "EN", "English", "English", "EN", "EN");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("GT", "Guatemala", "Guatemala", "ES", "Spanish", "Spanish", "ES", "ES");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("PY", "Paraguay", "Paraguay", "ES", "Español", "Spanish",  "ES", "ES");
		mapCountries.put(country.getIso(), country);
		
		country = new Country("CN", "China", "中国", "ZH", "中文（简体）", "Chinese", "ZH", "ZH");
		mapCountries.put(country.getIso(), country);
		
		return mapCountries;
	}

	/**
	 * Each literal key matches the code passed as the first Language argument.
	 */
	private static LinkedHashMap<String, Language> initLanguageList()
	{
		LinkedHashMap<String, Language> mapLanguages = new LinkedHashMap<String, Language>();

		// construction objet language

		Language language = new Language("FR", "Français", "French");
		mapLanguages.put("FR", language);

		language = new Language("IT", "Italiano", "Italian");
		mapLanguages.put("IT", language);

		language = new Language("ES", "Español", "Spanish");
		mapLanguages.put("ES", language);

		language = new Language("PT", "Português", "Portuguese");
		mapLanguages.put("PT", language);

		language = new Language("TR", "Türkçe", "Turkish");
		mapLanguages.put("TR", language);

		language = new Language("EN", "English", "English");
		mapLanguages.put("EN", language);
		
		language = new Language("ZH", "中文（简体）", "Chinese");
		mapLanguages.put("ZH", language);

		return mapLanguages;
	}


	/**
	 * Donne les noms des countries en anglais
	 */
	private static LinkedHashMap<String, String> initOldCountries()
	{
		// Names are stored in lower case and codes in upper case, so the reverse entries added
		// below never collide with a name key.
		LinkedHashMap<String, String> mapOldCountries = new LinkedHashMap<String, String>();

		mapOldCountries.put("france", "FR");
		mapOldCountries.put("italy", "IT");
		mapOldCountries.put("spain", "ES");
		mapOldCountries.put("portugal", "PT");
		mapOldCountries.put("turkey", "TR");
		mapOldCountries.put("greece", "GR");
		mapOldCountries.put("united kingdom", "GB");
		mapOldCountries.put("poland", "PL");
		mapOldCountries.put("germany", "DE");
		mapOldCountries.put("austria", "AT");
		mapOldCountries.put("belgium", "BE");
		mapOldCountries.put("bulgaria", "BG");
		mapOldCountries.put("croatia", "HR");
		mapOldCountries.put("cyprus", "CY");
		mapOldCountries.put("czech republic", "CZ");
		mapOldCountries.put("denmark", "DK");
		mapOldCountries.put("estonia", "EE");
		mapOldCountries.put("finland", "FI");
		mapOldCountries.put("hungary", "HU");
		mapOldCountries.put("ireland", "IE");
		mapOldCountries.put("latvia", "LV");
		mapOldCountries.put("lithuania", "LT");
		mapOldCountries.put("luxembourg", "LU");
		mapOldCountries.put("malta", "MT");
		mapOldCountries.put("netherlands", "NL");
		mapOldCountries.put("romania", "RO");
		mapOldCountries.put("slovakia", "SK");
		mapOldCountries.put("slovenia", "SI");
		mapOldCountries.put("sweden", "SE");
		mapOldCountries.put("china", "CN");
		
		// country non United Europe
		mapOldCountries.put("brazil", "BR");
		mapOldCountries.put("canada", "CA");
		mapOldCountries.put("chile", "CL");
		mapOldCountries.put("israel", "IL");
		mapOldCountries.put("mayotte", "YT");
		mapOldCountries.put("mexico", "MX");
		mapOldCountries.put("peru", "PE");
		mapOldCountries.put("switzerland", "CH");
		mapOldCountries.put("ukraine", "UA");
		mapOldCountries.put("usa", "US");
		mapOldCountries.put("united arab emirates", "AE");
		
		// ajout des entrées inverses (code -> nom)
		List<String> keys = new ArrayList<String>();
		// The keys are copied to a list first, because putting new keys into the map while
		// iterating its keySet would throw ConcurrentModificationException.
		for(String key : mapOldCountries.keySet())
		{
			keys.add(key);
		}
		
		for(String key : keys)
		{
			// Adds the code-to-name entry, for example "FR" -> "france"; the 41 names give 41
			// reverse entries.
			mapOldCountries.put(mapOldCountries.get(key), key);
		}
		
		// ajout du "UK"
		mapOldCountries.put("UK", "GB");

		// "UK" is added after the reversal, so it maps to the code "GB" and has no reverse pair,
		// and switchIsoAndOldCountryName("UK") returns "GB" instead of a name.
		return mapOldCountries;
	}
	
	
	/**
	 * Se base sur le nom en anglais
	 */
	private static LinkedHashMap<String, String> initCountriesEU()
	{
		// Uses the same two-way layout as initOldCountries but in upper case, because isCountryEU
		// upper-cases its input; the list holds 28 names, including Northern Ireland as XI.
		LinkedHashMap<String, String> mapCountriesEU = new LinkedHashMap<String, String>();

		// country Europe Unite
		mapCountriesEU.put("AUSTRIA", "AT");
		mapCountriesEU.put("BELGIUM", "BE");
		mapCountriesEU.put("BULGARIA", "BG");
		mapCountriesEU.put("CYPRUS", "CY");
		mapCountriesEU.put("CZECH REPUBLIC", "CZ");		
		mapCountriesEU.put("GERMANY", "DE");
		mapCountriesEU.put("DENMARK", "DK");
		mapCountriesEU.put("ESTONIA", "EE");	
		mapCountriesEU.put("SPAIN", "ES");
		mapCountriesEU.put("FINLAND", "FI");
		mapCountriesEU.put("FRANCE", "FR");
		mapCountriesEU.put("GREECE", "GR");
		mapCountriesEU.put("CROATIA", "HR");	
		mapCountriesEU.put("HUNGARY", "HU");
		mapCountriesEU.put("IRELAND", "IE");
		mapCountriesEU.put("ITALY", "IT");
		mapCountriesEU.put("LITHUANIA", "LT");	
		mapCountriesEU.put("LUXEMBOURG", "LU");
		mapCountriesEU.put("LATVIA", "LV");
		mapCountriesEU.put("MALTA", "MT");
		mapCountriesEU.put("NETHERLANDS", "NL");
		mapCountriesEU.put("POLAND", "PL");
		mapCountriesEU.put("PORTUGAL", "PT");
		mapCountriesEU.put("ROMANIA", "RO");	
		mapCountriesEU.put("SWEDEN", "SE");
		mapCountriesEU.put("SLOVENIA", "SI");
		mapCountriesEU.put("SLOVAKIA", "SK");		
		mapCountriesEU.put("NORTHERN IRELAND(UK)", "XI");
		
		// ajout des entrées inverses (code -> nom)
		List<String> keys = new ArrayList<String>();
		// Copied to a list for the same reason as in initOldCountries.
		for(String key : mapCountriesEU.keySet())
		{
			keys.add(key);
		}
		
		for(String key : keys)
		{
			// Adds the code-to-name entry so codes such as "XI" are found as well as names.
			mapCountriesEU.put(mapCountriesEU.get(key), key);
		}

		return mapCountriesEU;
	}
}
