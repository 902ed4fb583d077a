/*
 * Declares a class with no fields, constructors or methods.
 */
package com.valrora.simpleinvoice.gui.invoice.italian;

public class ActionListenerSearchRelatedDocument {
}
