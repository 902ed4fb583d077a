/*
 * Prepares a work folder for the tray tests and reads their printed reports back. start must run
 * first: it makes data and report folders, starts a BackOffice on a free port, writes settings
 * that point the program at it, loads them and signs in. layout and previewText then build their
 * paths from the SysTools.currentWorkingFolder that start set. layout compiles a bundled .jrxml
 * into report/<name>.jasper for the program's printing code to fill, and previewText reads the
 * resulting report/<name>.jrprint back as plain text.
 */
package com.valrora.mobilecommande.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrora.mobilecommande.RemoteApi;
import com.valrora.mobilecommande.Starter;
import com.valrora.mobilecommande.SysTools;
import com.valrora.stubs.BackOffice;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.util.JRLoader;

import org.json.JSONObject;

/** A work folder for the tray's jobs: settings pointing at a back-office stand-in on a free port, signed in. */
public class TrayTestWork {

	public static BackOffice start(Path folder, JSONObject data) throws Exception {
		Files.createDirectories(folder.resolve("data"));
		Files.createDirectories(folder.resolve("report"));
		BackOffice backOffice = new BackOffice(0, data);
		backOffice.start();
		// The settings give the company country and language the reports use, plus the api_url of
		// the started server.
		Files.writeString(folder.resolve("data/user_settings.properties"), "api_url=http://127.0.0.1:" + backOffice.getPort()
				+ "/index.php\nlanguage=EN\nbliv_comp_country=IE\nlabel_printer=0\n");
		SysTools.currentWorkingFolder = folder.toString();
		// loadSettings must follow the folder assignment, since it reads
		// data/user_settings.properties from that folder.
		SysTools.loadSettings();
		RemoteApi.getInstance().switchToGoodHost();
		// Signs in with the default data's credentials; the assertion stops the setup early if the
		// server refuses.
		assertTrue(RemoteApi.getInstance().login("demo", "admin", "demo123"));
		return backOffice;
	}

	/** compiles a layout of the program to report/<name>.jasper, as Starter.extractReportLayout does */
	public static void layout(String name) throws Exception {
		// The resource path is relative to Starter's package, so the layouts come from the
		// program's own resources.
		try (InputStream in = Starter.class.getResourceAsStream("report/" + name + ".jrxml");
				OutputStream out = new FileOutputStream(SysTools.currentWorkingFolder + "/report/" + name + ".jasper")) {
			JasperCompileManager.compileReportToStream(in, out);
		}
	}

	/** the texts of the pages that the preview of report/<name>.jasper was filled with, one a line; closes the preview */
	public static String previewText(String name) throws Exception {
		// The .jrprint must already exist in report/, written by the preview of an earlier print
		// call.
		JasperPrint print = (JasperPrint) JRLoader.loadObject(new File(SysTools.currentWorkingFolder + "/report/" + name + ".jrprint"));
		StringBuilder text = new StringBuilder();
		for (JRPrintPage page : print.getPages()) {
			appendText(page.getElements(), text);
		}
		// Every open window is disposed, not only the preview.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		return text.toString();
	}

	/**
	 * Frames are searched recursively, so nested texts appear in page order, one per line.
	 */
	private static void appendText(Iterable<JRPrintElement> elements, StringBuilder text) {
		for (JRPrintElement element : elements) {
			if (element instanceof JRPrintText) {
				text.append(((JRPrintText) element).getFullText()).append('\n');
			} else if (element instanceof JRPrintFrame) {
				appendText(((JRPrintFrame) element).getElements(), text);
			}
		}
	}
}
