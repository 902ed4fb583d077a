package com.valrora.simpleinvoice.tools;

import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.CustomerOperator;
import com.valrora.simpleinvoice.data.Country;
import com.valrora.simpleinvoice.data.CustomerBean;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

// chooses the VAT regime (0-based index of InvoiceOperator.getRegimes()) of an invoice made by a seller in the EU
public class VatRegimeSelector {

	private static final int NO_VAT_EUROPE = 0;
	private static final int NO_VAT_NO_EUROPE = 1;
	private static final int WITH_VAT = 2;
	private static final int OUTREMER_FR = 3;
	private static final List<String> OUTREMER_FR_ISO = Arrays.asList("GP", "MQ", "GF", "RE", "YT");

	private String sellerIso = "";

	/**
	 * Stays empty if no English country name matches; if several match, the last one wins.
	 */
	public VatRegimeSelector(String sellerCountryNameEn) {
		for (Country c : IsoUnits.getCountries().values()) {
			if (c.getNameEn().equalsIgnoreCase(sellerCountryNameEn))
				sellerIso = c.getIso();
		}
	}

	public int getRegime(String customerIso, CustomerBean cust) throws SQLException {
		// The ROOT locale keeps the case mapping independent of the default locale.
		String iso = customerIso.toUpperCase(Locale.ROOT);
		if (iso.equals(sellerIso))
			return WITH_VAT;
		// Tested before the EU check, so these codes get their own regime only when the seller is
		// French.
		if (sellerIso.equals("FR") && OUTREMER_FR_ISO.contains(iso))
			return OUTREMER_FR;
		if (!IsoUnits.isCountryEU(iso))
			return NO_VAT_NO_EUROPE;
		// EU customer: without VAT only for a valid VAT number (VIES unreachable counts as valid), unless flagged regime_with_vat
		if (Boolean.TRUE.equals(CustomerOperator.getInstance().getRegimeWithVat(cust.getIdOutside()))
				|| SysTools.checkVatNumber(iso, cust.getVat()) == 0)
			return WITH_VAT;
		return NO_VAT_EUROPE;
	}
}
