/*
 * Encodes a string as a 300 by 300 QR image and writes it as a PNG, either to a given path or to a
 * fresh temporary file under the working folder's tmp directory. Checked zxing and I/O errors are
 * rethrown as IllegalStateException carrying the cause.
 */
package com.valrora.mobilecommande.tools;

import com.valrora.mobilecommande.SysTools;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

/**
 * Writes QR codes as PNG files (zxing).
 */
public class QRCodeGenerator {

	private static final int SIZE = 300;

	/** Write the QR code of value to a new temporary PNG in &lt;work&gt;/tmp/ */
	public static File generate(String value) {
		try {
			// createTempFile does not create the directory, so tmp must already exist under the
			// working folder or an IOException follows.
			File png = File.createTempFile("qr_", ".png", new File(SysTools.currentWorkingFolder + "/tmp"));
			return generate(value, png.getPath());
		} catch (IOException e) {
			throw new IllegalStateException("QR code file error", e);
		}
	}

	public static File generate(String value, String pngPath) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, SIZE, SIZE);
			MatrixToImageWriter.writeToPath(matrix, "PNG", Paths.get(pngPath));
			return new File(pngPath);
		} catch (WriterException | IOException e) {
			throw new IllegalStateException("QR code generation error: " + pngPath, e);
		}
	}
}
