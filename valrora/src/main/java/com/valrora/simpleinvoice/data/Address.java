package com.valrora.simpleinvoice.data;

// delivery address of a document (d_* columns); same fields as the order-side address
public class Address extends com.valrora.mobilecommande.data.Address {

	/**
	 * Fixed so serialized addresses stay readable when this subclass changes.
	 */
	private static final long serialVersionUID = 4710264083575239842L;
}
