/*
 * Thrown by McImportAPI.getShops before any scan login has succeeded.
 */
package com.valrora.mcimporter.api;

public class NotConnectedException extends Exception {

	public NotConnectedException(String message) {
		super(message);
	}

}
