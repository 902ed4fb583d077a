/*
 * Turns bytes written to a stream into text appended to a text area, decoded with the platform
 * default charset. Each write call becomes one append queued on the Swing event thread, and the
 * caret then moves to the end.
 */
package com.valrora.mobilecommande.tools.debug;

import java.io.OutputStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * OutputStream that appends what is written to a JTextArea (on the Swing thread).
 */
public class TextAreaOutputStream extends OutputStream {

	private JTextArea textArea;

	public TextAreaOutputStream(JTextArea textArea) {
		this.textArea = textArea;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		final String text = new String(b, off, len);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textArea.append(text);
				textArea.setCaretPosition(textArea.getDocument().getLength());
			}
		});
	}
}
