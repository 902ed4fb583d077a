/*
 * Shows an 800x600 window with a scrolling text area, then redirects standard output, standard
 * error and the log4j root logger into that area, each through a TextAreaOutputStream.
 */
package com.valrora.mobilecommande.tools.debug;

import java.awt.BorderLayout;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;

public class DebugFrame extends JFrame {

	JTextArea	txtArea;
	
	public DebugFrame()
	{
		
		this.setLayout(new BorderLayout());
		this.setSize(800,600);
		
		txtArea = new JTextArea("");
		this.add(new JScrollPane(txtArea),BorderLayout.CENTER);

		PrintStream con = new PrintStream(new TextAreaOutputStream(txtArea));
		// System.setOut and System.setErr replace the streams for the whole process, so once this
		// frame is built, output from every thread lands here.
		System.setOut(con);
		System.setErr(con);

		WriterAppender logAppender = new WriterAppender( new PatternLayout(), new TextAreaOutputStream(txtArea));
	    Logger.getRootLogger().addAppender(logAppender);
	}
}
