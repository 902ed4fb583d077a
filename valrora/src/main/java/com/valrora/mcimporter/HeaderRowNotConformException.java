/*
 * Checked exception thrown when a sheet's first row lacks the expected headers.
 */
package com.valrora.mcimporter;

public class HeaderRowNotConformException extends Exception {

    public HeaderRowNotConformException(String message) {
        super(message);
    }

}
