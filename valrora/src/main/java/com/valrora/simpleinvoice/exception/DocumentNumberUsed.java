/*
 * Checked exception carrying only a message; callers must catch it or declare it.
 */
package com.valrora.simpleinvoice.exception;

public class DocumentNumberUsed extends Exception{
	public DocumentNumberUsed(String msg) {
		super(msg);
	}
}
