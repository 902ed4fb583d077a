/*
 * Checked exception listed in the throws clause of confirmImportation; it carries only a message.
 */
package com.valrora.mcimporter;

public class ImportErrorException extends Exception {

    public ImportErrorException(String message) {
        super(message);
    }

}
