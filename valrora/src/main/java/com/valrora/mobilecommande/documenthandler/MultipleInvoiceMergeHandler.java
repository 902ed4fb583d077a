// Print type 14: one invoice from several orders; reads info.orders[], each an order "info" object as in an order job (id, doc_sn, print_type, customer, goods_info[] ...); the first order gives the customer and number.
package com.valrora.mobilecommande.documenthandler;

import com.valrora.mobilecommande.JsonOrderConverter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.handlerchain.ParentHandler;
import com.valrora.simpleinvoice.InvoiceOperator;
import com.valrora.tools.CurrencyCalc;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class MultipleInvoiceMergeHandler implements ParentHandler<JSONObject> {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public int process(JSONObject message) {
		if (PrintType.of(message) != 14) {
			return NOT_HANDLED;
		}

		// With invoicing off the job is still reported HANDLED after a notice, so no later handler
		// in the chain receives a type 14 job.
		if (!SysTools.getSetting("use_invoice_db", "false").equalsIgnoreCase("true")) {
			SysTools.showInfo("SYS Do NOT Use Invoice", "SYS do NOT use invoice, do nothing");
			return HANDLED;
		}
		try {
			JSONArray jsonOrders = message.getJSONObject("info").getJSONArray("orders");
			JsonOrderConverter converter = new JsonOrderConverter();
			Order merged = null;
			for (int i = 0; i < jsonOrders.length(); i++) {
				Order order = converter.parseOrder(jsonOrders.getJSONObject(i));
				// Each order is marked with the invoice document type as it is parsed, before
				// merging, so every order in the job is marked, including those folded into the
				// first.
				if (SysTools.mcGeneration > 0) {
					SysTools.getRemoteApi().setDocumentPrinted(order.getDocSn(), "invoice");
				}
				// The first order becomes the invoice and is changed in place; later orders only
				// add items and totals, so its number and customer are kept.
				if (merged == null) {
					merged = order;
					continue;
				}
				for (ItemBean item : order.getItemsArrayList()) {
					merged.addItem(item);
				}
				// Totals are texts: each pair is parsed, added with CurrencyCalc and formatted
				// back, so totals "2" and "3" give SysTools.format(5.0); a non-numeric total
				// throws and lands in the catch.
				merged.setTotal_quantity(SysTools.format(CurrencyCalc.add(Double.parseDouble(merged.getTotal_quantity()), Double.parseDouble(order.getTotal_quantity()))));
				merged.setTotal_price(SysTools.format(CurrencyCalc.add(Double.parseDouble(merged.getTotal_price()), Double.parseDouble(order.getTotal_price()))));
				merged.setTotal_vat(SysTools.format(CurrencyCalc.add(Double.parseDouble(merged.getTotal_vat()), Double.parseDouble(order.getTotal_vat()))));
			}
			// With an empty orders array merged is still null here, so this line throws and the
			// catch reports the failure.
			log.info("Merged " + jsonOrders.length() + " orders into invoice of order " + merged.getDocSn());
			if (InvoiceOperator.getInstance().createInvoice(merged) == 0) {
				InvoiceOperator.getInstance().printDocument(merged);
			}
		} catch (Exception e) {
			log.error("Print type 14, merge invoice ERROR", e);
			SysTools.showInfo(SysTools.getLang("invoice_creation_fail"), e.getMessage());
		}
		// Failures are logged and shown but still count as HANDLED.
		return HANDLED;
	}
}
