/*
 * A checked exception with the five standard Exception constructors, each passing its arguments
 * straight to the superclass, so callers must catch or declare it.
 */
package com.valrora.simpleinvoice.tools;

public class NotConformException extends Exception{
	public NotConformException() {
		super();
	}

	public NotConformException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public NotConformException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotConformException(String message) {
		super(message);
	}

	public NotConformException(Throwable cause) {
		super(cause);
	}
}
