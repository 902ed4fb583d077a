package com.valrora.mobilecommande.data;

/** A %VARIABLE placeholder found in an Excel template: the cell text and its position. */
public class InvoiceVariableBean {
	private String cellText;
	private int row;
	private int cell;

	/**
	 * Row and cell are stored as given, with no range check.
	 */
	public InvoiceVariableBean(String cellText, int row, int cell) {
		this.cellText = cellText;
		this.row = row;
		this.cell = cell;
	}

	public String getCellText() {
		return cellText;
	}

	public int getRow() {
		return row;
	}

	public int getCell() {
		return cell;
	}
}
