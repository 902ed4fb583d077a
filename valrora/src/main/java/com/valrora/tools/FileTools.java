/*
 * Reads a whole file into a byte array or writes a byte array out as a file.
 */
package com.valrora.tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileTools {

	public static byte[] readBytesFromFile(String path) {
		try {
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			// Rethrown unchecked so callers need not declare IOException.
			throw new UncheckedIOException(e);
		}
	}

	public static void writeBytesToFileClassic(byte[] bytes, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(bytes);
		} finally {
			// Runs even when write fails, so the file handle is released.
			out.close();
		}
	}
}
