/*
 * Callback through which the Excel parsers report row conflicts and import counts.
 */
package com.valrora.mcimporter;

public interface ExcelParserListener {

    public void event(int type, int code, String message);

}
