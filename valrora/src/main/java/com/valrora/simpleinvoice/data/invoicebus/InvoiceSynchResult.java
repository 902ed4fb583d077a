package com.valrora.simpleinvoice.data.invoicebus;

// result of the invoice bus for one document, state is one of Document.STATUS_*
public class InvoiceSynchResult {

	/**
	 * Holds one of the Document.STATUS_* codes; the setter accepts any int.
	 */
	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
