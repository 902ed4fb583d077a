package com.valrora.mobilecommande.gui;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ColorTableModel extends DefaultTableModel
{

	Vector<Object[]> tabData = new Vector<Object[]>();

	public ColorTableModel(String[][] data, String[] col)
	{
		super(data, col);
	}

	/**
	 * The first column (the colour name) is never editable; the other columns follow the default
	 * model rules.
	 */
	public boolean isCellEditable(int row, int column)
	{
		if (column == 0) return false;
		return super.isCellEditable(row, column);
	}

	/**
	 * Removes row 0 once per original row, because each removal shifts the rest up; the count is
	 * read before the loop so that shrinking does not shorten it. Also empties the parallel
	 * tabData list.
	 */
	public void removeAll()
	{
		int max = getRowCount();
		for (int i = 0; i < max; i++)
		{
			removeRow(0);
		}
		tabData.clear();
	}

	/**
	 * Every row added here is mirrored into tabData, which is what getTableData returns for
	 * saving.
	 */
	public void addRow(Object[] rowData)
	{
		super.addRow(rowData);
		tabData.add(rowData);
	}

	public Vector<Object[]> getTableData()
	{
		return tabData;
	}

	/**
	 * Writes go to both the table model and the mirrored row array in tabData, so the two stay in
	 * step.
	 */
	public void setValueAt(Object aValue, int row, int column)
	{
		super.setValueAt(aValue, row, column);
		tabData.get(row)[column] = aValue;
	}

}
