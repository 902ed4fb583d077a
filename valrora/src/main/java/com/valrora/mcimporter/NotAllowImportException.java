/*
 * Checked exception that confirmImportation throws when it finds no buffered items to send.
 */
package com.valrora.mcimporter;

public class NotAllowImportException extends Exception {

    public NotAllowImportException(String message) {
        super(message);
    }

}
