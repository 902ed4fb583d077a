// Print type 16: cash journal pushed by the server; reads info{date, price_total, order_total, paid_list{<payment name>: amount}}, the shape of RemoteApi.getShopSummary.
package com.valrora.mobilecommande.documenthandler;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.JournalCaisse;
import com.valrora.mobilecommande.handlerchain.ParentHandler;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class JournalReportHandler implements ParentHandler<JSONObject> {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public int process(JSONObject message) {
		// PrintType.of returns -1 when unreadable and 0 when absent, so neither matches 16.
		if (PrintType.of(message) != 16) {
			return NOT_HANDLED;
		}

		log.info("Print cash journal from print task");
		// There is no catch here: any exception from building or printing the journal propagates
		// to the caller.
		SysTools.printCaisseJournal(new JournalCaisse(message));
		return HANDLED;
	}
}
