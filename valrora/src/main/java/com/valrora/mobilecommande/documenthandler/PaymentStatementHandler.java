// Print type 15: payment statement; reads info.client_info + info.bill{list[], list_num, ...} + info.shop_name + info.day[] (statement, like type 13), otherwise info.customer + info.pay_more_doc[] + info.pos_payment[] + info.staff (payment receipt, like type 12).
package com.valrora.mobilecommande.documenthandler;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.handlerchain.ParentHandler;
import com.valrora.mobilecommande.statement.JSONPaymentReceiptProcessor;
import com.valrora.mobilecommande.statement.JSONStatementProcessor;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class PaymentStatementHandler implements ParentHandler<JSONObject> {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public int process(JSONObject message) {
		if (PrintType.of(message) != 15) {
			return NOT_HANDLED;
		}

		try {
			// The presence of info.bill selects the statement. Both processors receive the whole
			// message, not just info.
			if (message.getJSONObject("info").has("bill")) {
				JSONStatementProcessor.process(message);
			} else {
				JSONPaymentReceiptProcessor.process(message);
			}
		} catch (Exception e) {
			log.error("Print type 15, payment statement ERROR", e);
			SysTools.showInfo("ERROR", e.getMessage());
		}
		return HANDLED;
	}
}
