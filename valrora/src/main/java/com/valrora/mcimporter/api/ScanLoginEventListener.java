/*
 * Receives McImportAPI login events: an EV_ code plus optional text.
 */
package com.valrora.mcimporter.api;

public interface ScanLoginEventListener {

	void event(int event, String response);
}
