package com.valrora.mobilecommande.gui;

import com.valrora.tools.StrUtils;

import java.io.File;
import java.io.FileFilter;

public class FileNameFilter implements FileFilter
{

	private String start = "", contains = "", end = "";

	/**
	 * All three matching parts stay as empty strings.
	 */
	public FileNameFilter()
	{
	}

	public FileNameFilter(String start, String contains, String end)
	{
		this.start = start;
		this.contains = contains;
		this.end = end;
	}

	/**
	 * The file name is matched against start, contains and end through StrUtils.
	 */
	public boolean accept(File file)
	{
		if (StrUtils.accordWithMethod(file.getName(), StrUtils.SUB_STR_METHOD_START_CONTAINS_END, start, contains, end))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
