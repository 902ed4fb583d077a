/*
 * Declares one no-argument callback for reacting to a document change.
 */
package com.valrora.simpleinvoice.gui.invoice;

public interface DocumentChangedLister
{
	public void doWhenDocumentHasChanged();
}
