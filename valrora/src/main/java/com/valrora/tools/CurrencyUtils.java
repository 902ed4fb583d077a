/*
 * Holds two lazily built lookup tables keyed by three-letter currency code. The first is a table
 * of currency entries, used to list currencies and to test whether a code is known. The second is
 * a smaller table of display symbols. getCurrencies builds the entry table on first call and
 * caches it in a static field, and isCurrencyIso reads through it after upper-casing its argument.
 * getCurrencySymbol caches the symbol table the same way but looks codes up exactly as given. The
 * two tables are filled separately, so a code can be in one and not the other: AFN has an entry
 * but no symbol.
 */
package com.valrora.tools;

import com.valrora.simpleinvoice.data.Currency;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static, so the class keeps no per-instance state and the caches are shared by
 * all callers in the process.
 */
public class CurrencyUtils {

	/**
	 * Collection des différentes devises internationales
	 */
	private static LinkedHashMap<String, Currency> currencies = null;
	
	/**
	 * Builds the table on the first call and returns the same cached map on each later call.
	 * Callers receive the shared map itself, so an entry added or removed through it changes what
	 * isCurrencyIso and every later caller see.
	 */
	public static LinkedHashMap<String, Currency> getCurrencies() {
		if(currencies == null) {
			// The null check is the only guard, so the table is built once and then reused while
			// the field stays set.
			currencies = InitCurrencyList();
		}
		
		return currencies;
	}
	
	/**
	 * retourne si le code de devises passé en paramètre est un code ISO 4217
	 */
	public static boolean isCurrencyIso(String iso) {
		// Upper-cases with Locale.ROOT so the result does not depend on the default locale. For
		// example, "eur" becomes "EUR", which is present, so the answer is true, while "XYZ" finds
		// no entry and gives false. Every stored value is non-null, so a null result here means
		// only an absent key. A null argument throws NullPointerException from toUpperCase before
		// any lookup.
		return getCurrencies().get(iso.toUpperCase(Locale.ROOT)) != null;
	}
		
	/**
	 * initialise la liste des devices et leur description
	 */
	private static LinkedHashMap<String, Currency> InitCurrencyList() {

		// A LinkedHashMap keeps insertion order, so iterating the result yields codes in the order
		// of the put calls below rather than sorted order. CNY, for instance, comes between RSD
		// and RUB.
		LinkedHashMap<String, Currency> mapCurrency = new LinkedHashMap<String, Currency>();
	
		// Each entry is keyed by its alphabetic code and carries, in order, that code again, the
		// ISO 4217 numeric code, the number of minor-unit digits and an English name. The code is
		// written twice, so an edit must change both the key and the first argument.
		mapCurrency.put("AED",new Currency("AED",784,2,"United Arab Emirates dirham"));
		mapCurrency.put("AFN",new Currency("AFN",971,2,"Afghan afghani"));
		mapCurrency.put("ALL",new Currency("ALL",8,2,"Albanian lek"));
		mapCurrency.put("AMD",new Currency("AMD",51,2,"Armenian dram"));
		mapCurrency.put("ANG",new Currency("ANG",532,2,"Netherlands Antillean guilder"));
		mapCurrency.put("AOA",new Currency("AOA",973,2,"Angolan kwanza"));
		mapCurrency.put("ARS",new Currency("ARS",32,2,"Argentine peso"));
		mapCurrency.put("AUD",new Currency("AUD",36,2,"Australian dollar"));
		mapCurrency.put("AWG",new Currency("AWG",533,2,"Aruban florin"));
		mapCurrency.put("AZN",new Currency("AZN",944,2,"Azerbaijani manat"));
		mapCurrency.put("BAM",new Currency("BAM",977,2,"Bosnia and Herzegovina convertible mark"));
		mapCurrency.put("BBD",new Currency("BBD",52,2,"Barbados dollar"));
		mapCurrency.put("BDT",new Currency("BDT",50,2,"Bangladeshi taka"));
		mapCurrency.put("BGN",new Currency("BGN",975,2,"Bulgarian lev"));
		// Three minor-unit digits, as for the other dinars and the Omani rial, means amounts go
		// down to thousandths, e.g. 1.234 BHD.
		mapCurrency.put("BHD",new Currency("BHD",48,3,"Bahraini dinar"));
		// Zero digits: amounts in this currency carry no fractional part, e.g. 1500 BIF.
		mapCurrency.put("BIF",new Currency("BIF",108,0,"Burundian franc"));
		mapCurrency.put("BMD",new Currency("BMD",60,2,"Bermudian dollar"));
		mapCurrency.put("BND",new Currency("BND",96,2,"Brunei dollar"));
		mapCurrency.put("BOB",new Currency("BOB",68,2,"Boliviano"));
		mapCurrency.put("BOV",new Currency("BOV",984,2,"Bolivian Mvdol (funds code)"));
		mapCurrency.put("BRL",new Currency("BRL",986,2,"Brazilian real"));
		mapCurrency.put("BSD",new Currency("BSD",44,2,"Bahamian dollar"));
		mapCurrency.put("BTN",new Currency("BTN",64,2,"Bhutanese ngultrum"));
		mapCurrency.put("BWP",new Currency("BWP",72,2,"Botswana pula"));
		mapCurrency.put("BYN",new Currency("BYN",933,2,"Belarusian ruble"));
		mapCurrency.put("BZD",new Currency("BZD",84,2,"Belize dollar"));
		mapCurrency.put("CAD",new Currency("CAD",124,2,"Canadian dollar"));
		mapCurrency.put("CDF",new Currency("CDF",976,2,"Congolese franc"));
		mapCurrency.put("CHE",new Currency("CHE",947,2,"WIR\u00a0euro (complementary currency)"));
		mapCurrency.put("CHF",new Currency("CHF",756,2,"Swiss franc"));
		mapCurrency.put("CHW",new Currency("CHW",948,2,"WIR\u00a0franc (complementary currency)"));
		// Four minor-unit digits; UYW is the only other entry with four, e.g. 1.2345 CLF.
		mapCurrency.put("CLF",new Currency("CLF",990,4,"Unidad de Fomento\u00a0(funds code)"));
		mapCurrency.put("CLP",new Currency("CLP",152,0,"Chilean peso"));
		mapCurrency.put("COP",new Currency("COP",170,2,"Colombian peso"));
		mapCurrency.put("COU",new Currency("COU",970,2,"Unidad de Valor Real (UVR) (funds code)[10]"));
		mapCurrency.put("CRC",new Currency("CRC",188,2,"Costa Rican colon"));
		mapCurrency.put("CUC",new Currency("CUC",931,2,"Cuban convertible peso"));
		mapCurrency.put("CUP",new Currency("CUP",192,2,"Cuban peso"));
		mapCurrency.put("CVE",new Currency("CVE",132,2,"Cape Verdean escudo"));
		mapCurrency.put("CZK",new Currency("CZK",203,2,"Czech koruna"));
		mapCurrency.put("DJF",new Currency("DJF",262,0,"Djiboutian franc"));
		mapCurrency.put("DKK",new Currency("DKK",208,2,"Danish krone"));
		mapCurrency.put("DOP",new Currency("DOP",214,2,"Dominican peso"));
		mapCurrency.put("DZD",new Currency("DZD",12,2,"Algerian dinar"));
		mapCurrency.put("EGP",new Currency("EGP",818,2,"Egyptian pound"));
		mapCurrency.put("ERN",new Currency("ERN",232,2,"Eritrean nakfa"));
		mapCurrency.put("ETB",new Currency("ETB",230,2,"Ethiopian birr"));
		mapCurrency.put("EUR",new Currency("EUR",978,2,"Euro"));
		mapCurrency.put("FJD",new Currency("FJD",242,2,"Fiji dollar"));
		mapCurrency.put("FKP",new Currency("FKP",238,2,"Falkland Islands pound"));
		mapCurrency.put("GBP",new Currency("GBP",826,2,"Pound sterling"));
		mapCurrency.put("GEL",new Currency("GEL",981,2,"Georgian lari"));
		mapCurrency.put("GHS",new Currency("GHS",936,2,"Ghanaian cedi"));
		mapCurrency.put("GIP",new Currency("GIP",292,2,"Gibraltar pound"));
		mapCurrency.put("GMD",new Currency("GMD",270,2,"Gambian dalasi"));
		mapCurrency.put("GNF",new Currency("GNF",324,0,"Guinean franc"));
		mapCurrency.put("GTQ",new Currency("GTQ",320,2,"Guatemalan quetzal"));
		mapCurrency.put("GYD",new Currency("GYD",328,2,"Guyanese dollar"));
		mapCurrency.put("HKD",new Currency("HKD",344,2,"Hong Kong dollar"));
		mapCurrency.put("HNL",new Currency("HNL",340,2,"Honduran lempira"));
		mapCurrency.put("HRK",new Currency("HRK",191,2,"Croatian kuna"));
		mapCurrency.put("HTG",new Currency("HTG",332,2,"Haitian gourde"));
		mapCurrency.put("HUF",new Currency("HUF",348,2,"Hungarian forint"));
		mapCurrency.put("IDR",new Currency("IDR",360,2,"Indonesian rupiah"));
		mapCurrency.put("ILS",new Currency("ILS",376,2,"Israeli new shekel"));
		mapCurrency.put("INR",new Currency("INR",356,2,"Indian rupee"));
		mapCurrency.put("IQD",new Currency("IQD",368,3,"Iraqi dinar"));
		mapCurrency.put("IRR",new Currency("IRR",364,2,"Iranian rial"));
		mapCurrency.put("ISK",new Currency("ISK",352,0,"Icelandic króna\u00a0(plural: krónur)"));
		mapCurrency.put("JMD",new Currency("JMD",388,2,"Jamaican dollar"));
		mapCurrency.put("JOD",new Currency("JOD",400,3,"Jordanian dinar"));
		mapCurrency.put("JPY",new Currency("JPY",392,0,"Japanese yen"));
		mapCurrency.put("KES",new Currency("KES",404,2,"Kenyan shilling"));
		mapCurrency.put("KGS",new Currency("KGS",417,2,"Kyrgyzstani som"));
		mapCurrency.put("KHR",new Currency("KHR",116,2,"Cambodian riel"));
		mapCurrency.put("KMF",new Currency("KMF",174,0,"Comoro franc"));
		mapCurrency.put("KPW",new Currency("KPW",408,2,"North Korean won"));
		mapCurrency.put("KRW",new Currency("KRW",410,0,"South Korean won"));
		mapCurrency.put("KWD",new Currency("KWD",414,3,"Kuwaiti dinar"));
		mapCurrency.put("KYD",new Currency("KYD",136,2,"Cayman Islands dollar"));
		mapCurrency.put("KZT",new Currency("KZT",398,2,"Kazakhstani tenge"));
		mapCurrency.put("LAK",new Currency("LAK",418,2,"Lao kip"));
		mapCurrency.put("LBP",new Currency("LBP",422,2,"Lebanese pound"));
		mapCurrency.put("LKR",new Currency("LKR",144,2,"Sri Lankan rupee"));
		mapCurrency.put("LRD",new Currency("LRD",430,2,"Liberian dollar"));
		mapCurrency.put("LSL",new Currency("LSL",426,2,"Lesotho loti"));
		mapCurrency.put("LYD",new Currency("LYD",434,3,"Libyan dinar"));
		mapCurrency.put("MAD",new Currency("MAD",504,2,"Moroccan dirham"));
		mapCurrency.put("MDL",new Currency("MDL",498,2,"Moldovan leu"));
		mapCurrency.put("MGA",new Currency("MGA",969,2,"Malagasy ariary"));
		mapCurrency.put("MKD",new Currency("MKD",807,2,"North Macedonian denar"));
		mapCurrency.put("MMK",new Currency("MMK",104,2,"Myanmar kyat"));
		mapCurrency.put("MNT",new Currency("MNT",496,2,"Mongolian tögrög"));
		mapCurrency.put("MOP",new Currency("MOP",446,2,"Macanese pataca"));
		mapCurrency.put("MRU",new Currency("MRU",929,2,"Mauritanian ouguiya"));
		mapCurrency.put("MUR",new Currency("MUR",480,2,"Mauritian rupee"));
		mapCurrency.put("MVR",new Currency("MVR",462,2,"Maldivian rufiyaa"));
		mapCurrency.put("MWK",new Currency("MWK",454,2,"Malawian kwacha"));
		mapCurrency.put("MXN",new Currency("MXN",484,2,"Mexican peso"));
		mapCurrency.put("MXV",new Currency("MXV",979,2,"Mexican Unidad de Inversion\u00a0(UDI) (funds code)"));
		mapCurrency.put("MYR",new Currency("MYR",458,2,"Malaysian ringgit"));
		mapCurrency.put("MZN",new Currency("MZN",943,2,"Mozambican metical"));
		mapCurrency.put("NAD",new Currency("NAD",516,2,"Namibian dollar"));
		mapCurrency.put("NGN",new Currency("NGN",566,2,"Nigerian naira"));
		mapCurrency.put("NIO",new Currency("NIO",558,2,"Nicaraguan córdoba"));
		mapCurrency.put("NOK",new Currency("NOK",578,2,"Norwegian krone"));
		mapCurrency.put("NPR",new Currency("NPR",524,2,"Nepalese rupee"));
		mapCurrency.put("NZD",new Currency("NZD",554,2,"New Zealand dollar"));
		mapCurrency.put("OMR",new Currency("OMR",512,3,"Omani rial"));
		mapCurrency.put("PAB",new Currency("PAB",590,2,"Panamanian balboa"));
		mapCurrency.put("PEN",new Currency("PEN",604,2,"Peruvian sol"));
		mapCurrency.put("PGK",new Currency("PGK",598,2,"Papua New Guinean kina"));
		mapCurrency.put("PHP",new Currency("PHP",608,2,"Philippine peso[14]"));
		mapCurrency.put("PKR",new Currency("PKR",586,2,"Pakistani rupee"));
		mapCurrency.put("PLN",new Currency("PLN",985,2,"Polish złoty"));
		mapCurrency.put("PYG",new Currency("PYG",600,0,"Paraguayan guaraní"));
		mapCurrency.put("QAR",new Currency("QAR",634,2,"Qatari riyal"));
		mapCurrency.put("RON",new Currency("RON",946,2,"Romanian leu"));
		mapCurrency.put("RSD",new Currency("RSD",941,2,"Serbian dinar"));
		// Placed out of alphabetical order, which matters only for iteration order, not for
		// lookup.
		mapCurrency.put("CNY",new Currency("CNY",156,2,"Renminbi[15]"));
		mapCurrency.put("RUB",new Currency("RUB",643,2,"Russian ruble"));
		mapCurrency.put("RWF",new Currency("RWF",646,0,"Rwandan franc"));
		mapCurrency.put("SAR",new Currency("SAR",682,2,"Saudi riyal"));
		mapCurrency.put("SBD",new Currency("SBD",90,2,"Solomon Islands dollar"));
		mapCurrency.put("SCR",new Currency("SCR",690,2,"Seychelles rupee"));
		mapCurrency.put("SDG",new Currency("SDG",938,2,"Sudanese pound"));
		mapCurrency.put("SEK",new Currency("SEK",752,2,"Swedish krona\u00a0(plural: kronor)"));
		mapCurrency.put("SGD",new Currency("SGD",702,2,"Singapore dollar"));
		mapCurrency.put("SHP",new Currency("SHP",654,2,"Saint Helena pound"));
		// SLL and SLE share a name but have distinct codes and numbers, so both stay as separate
		// keys.
		mapCurrency.put("SLL",new Currency("SLL",694,2,"Sierra Leonean leone"));
		mapCurrency.put("SLE",new Currency("SLE",925,2,"Sierra Leonean leone"));
		mapCurrency.put("SOS",new Currency("SOS",706,2,"Somali shilling"));
		mapCurrency.put("SRD",new Currency("SRD",968,2,"Surinamese dollar"));
		mapCurrency.put("SSP",new Currency("SSP",728,2,"South Sudanese pound"));
		mapCurrency.put("STN",new Currency("STN",930,2,"São Tomé and Príncipe dobra"));
		mapCurrency.put("SVC",new Currency("SVC",222,2,"Salvadoran colón"));
		mapCurrency.put("SYP",new Currency("SYP",760,2,"Syrian pound"));
		mapCurrency.put("SZL",new Currency("SZL",748,2,"Swazi lilangeni"));
		mapCurrency.put("THB",new Currency("THB",764,2,"Thai baht"));
		mapCurrency.put("TJS",new Currency("TJS",972,2,"Tajikistani somoni"));
		mapCurrency.put("TMT",new Currency("TMT",934,2,"Turkmenistan manat"));
		mapCurrency.put("TND",new Currency("TND",788,3,"Tunisian dinar"));
		mapCurrency.put("TOP",new Currency("TOP",776,2,"Tongan paʻanga"));
		mapCurrency.put("TRY",new Currency("TRY",949,2,"Turkish lira"));
		mapCurrency.put("TTD",new Currency("TTD",780,2,"Trinidad and Tobago dollar"));
		mapCurrency.put("TWD",new Currency("TWD",901,2,"New Taiwan dollar"));
		mapCurrency.put("TZS",new Currency("TZS",834,2,"Tanzanian shilling"));
		mapCurrency.put("UAH",new Currency("UAH",980,2,"Ukrainian hryvnia"));
		mapCurrency.put("UGX",new Currency("UGX",800,0,"Ugandan shilling"));
		mapCurrency.put("USD",new Currency("USD",840,2,"United States dollar"));
		mapCurrency.put("USN",new Currency("USN",997,2,"United States dollar (next day) (funds code)"));
		mapCurrency.put("UYI",new Currency("UYI",940,0,"Uruguay Peso en Unidades Indexadas (URUIURUI) (funds code)"));
		mapCurrency.put("UYU",new Currency("UYU",858,2,"Uruguayan peso"));
		mapCurrency.put("UYW",new Currency("UYW",927,4,"Unidad previsional[17]"));
		mapCurrency.put("UZS",new Currency("UZS",860,2,"Uzbekistan sum"));
		mapCurrency.put("VED",new Currency("VED",926,2,"Venezuelan digital bolívar[18]"));
		mapCurrency.put("VES",new Currency("VES",928,2,"Venezuelan sovereign bolívar[14]"));
		mapCurrency.put("VND",new Currency("VND",704,0,"Vietnamese đồng"));
		mapCurrency.put("VUV",new Currency("VUV",548,0,"Vanuatu vatu"));
		mapCurrency.put("WST",new Currency("WST",882,2,"Samoan tala"));
		mapCurrency.put("XAF",new Currency("XAF",950,0,"CFA franc BEAC"));
		// -1 takes the place of a digit count for codes listed without minor units: metals,
		// bond-market units and special codes such as XDR, XTS and XXX. Code that formats amounts
		// from this value has to handle the negative case.
		mapCurrency.put("XAG",new Currency("XAG",961,-1,"Silver\u00a0(one\u00a0troy ounce)"));
		mapCurrency.put("XAU",new Currency("XAU",959,-1,"Gold\u00a0(one\u00a0troy ounce)"));
		mapCurrency.put("XBA",new Currency("XBA",955,-1,"European Composite Unit\u00a0(EURCO) (bond market unit)"));
		mapCurrency.put("XBB",new Currency("XBB",956,-1,"European Monetary Unit\u00a0(E.M.U.-6) (bond market unit)"));
		mapCurrency.put("XBC",new Currency("XBC",957,-1,"European Unit of Account 9\u00a0(E.U.A.-9) (bond market unit)"));
		mapCurrency.put("XBD",new Currency("XBD",958,-1,"European Unit of Account 17\u00a0(E.U.A.-17) (bond market unit)"));
		mapCurrency.put("XCD",new Currency("XCD",951,2,"East Caribbean dollar"));
		mapCurrency.put("XDR",new Currency("XDR",960,-1,"Special drawing rights"));
		mapCurrency.put("XOF",new Currency("XOF",952,0,"CFA franc BCEAO"));
		mapCurrency.put("XPD",new Currency("XPD",964,-1,"Palladium\u00a0(one\u00a0troy ounce)"));
		mapCurrency.put("XPF",new Currency("XPF",953,0,"CFP franc\u00a0(franc Pacifique)"));
		mapCurrency.put("XPT",new Currency("XPT",962,-1,"Platinum\u00a0(one\u00a0troy ounce)"));
		mapCurrency.put("XSU",new Currency("XSU",994,-1,"SUCRE"));
		mapCurrency.put("XTS",new Currency("XTS",963,-1,"Code reserved for testing"));
		mapCurrency.put("XUA",new Currency("XUA",965,-1,"ADB Unit of Account"));
		mapCurrency.put("XXX",new Currency("XXX",999,-1,"No currency"));
		mapCurrency.put("YER",new Currency("YER",886,2,"Yemeni rial"));
		mapCurrency.put("ZAR",new Currency("ZAR",710,2,"South African rand"));
		mapCurrency.put("ZMW",new Currency("ZMW",967,2,"Zambian kwacha"));
		mapCurrency.put("ZWL",new Currency("ZWL",932,2,"Zimbabwean dollar"));
		
		// The map is built fresh on each call of this method; getCurrencies makes sure that
		// happens once.
		return mapCurrency;
	}
	
	/**
	 * Cache for the symbol table, filled on first use by getCurrencySymbol; initCurrencySymbols
	 * also assigns it directly.
	 */
	private static Map<String, String> mapCurrencySymbols = null;
	
	/**
	 * retourne le symbol en fonction du code ISO de la monnaie (null si le symbol n'est pas connu)
	 */
	public static String getCurrencySymbol(String currencyIso) {
		
		// The same lazy pattern as getCurrencies: the table is built on the first call and reused
		// afterwards.
		if(mapCurrencySymbols == null)
			mapCurrencySymbols = initCurrencySymbols();
		
		// Lookup is by exact key with no upper-casing, unlike isCurrencyIso, so "eur" returns null
		// while "EUR" finds the euro sign. A code with no entry, such as "JPY", returns null.
		return mapCurrencySymbols.get(currencyIso);
	}
	
	/**
	 * initialise la collection des symbols monétaires
	 */
	 private static Map<String, String> initCurrencySymbols() {
		 // Writes the static field directly as well as returning it, so the caller's assignment
		 // stores the same map a second time.
		 mapCurrencySymbols = new HashMap<String, String>();
		
		 // An entry under the empty key means an empty currency code finds a mapping instead of
		 // returning null.
		 mapCurrencySymbols.put("","");
		 
		 mapCurrencySymbols.put("EUR","€");

		 mapCurrencySymbols.put("USD","$");
		 mapCurrencySymbols.put("GBP","£");
		
		 mapCurrencySymbols.put("TRY","₺");
		 mapCurrencySymbols.put("CHF", "Fr.");
		 // Several codes share one symbol, such as "kr" for four codes and "$" for USD, CAD and
		 // MXN. The table therefore cannot be inverted to find a code from a symbol.
		 mapCurrencySymbols.put("ISK", "kr");
		 mapCurrencySymbols.put("DKK", "kr");
		 mapCurrencySymbols.put("NOK", "kr");
		 mapCurrencySymbols.put("SEK", "kr");
		 mapCurrencySymbols.put("CNY", "¥");
			
		 mapCurrencySymbols.put("CAD", "$");
		 mapCurrencySymbols.put("MXN","$");
		 mapCurrencySymbols.put("BRL","R$");
		
		 mapCurrencySymbols.put("PLN", "zł");
		 // Non-Latin symbols are literal string constants, so the source must be compiled with an
		 // encoding that preserves them.
		 mapCurrencySymbols.put("MAD", "د.م.");
		 mapCurrencySymbols.put("AED", "د.إ");
		 mapCurrencySymbols.put("HUF","Ft");
		 
		 return mapCurrencySymbols;
	 }
}
