/*
 * A checked exception whose five constructors each pass their arguments unchanged to Exception, so
 * a method that throws it must declare it and callers must catch or rethrow it.
 */
package com.valrora.simpleinvoice.tools;

public class NotItalianCustomerException extends Exception {
	public NotItalianCustomerException() 
	{
		super();
	}

	public NotItalianCustomerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace)
	{
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public NotItalianCustomerException(String message, Throwable cause) 
	{
		super(message, cause);
	}

	public NotItalianCustomerException(String message) 
	{
		super(message);
	}

	public NotItalianCustomerException(Throwable cause) 
	{
		super(cause);
	}
}
