/*
 * Serves a temporary folder over the FTP UpdateServer with one version folder and one download-key
 * folder, each filled by publish with its own mark. Each test writes version.txt as needed,
 * triggers a manual, key or automatic update, and tells from file contents which folder got
 * installed into the working folder and from the mocked TrayIcon which message appeared.
 */
package com.valrora.easyupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;

import com.valrora.mobilecommande.SysTools;
import com.valrora.stubs.UpdateServer;

import java.awt.TrayIcon;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateOperatorNewTest {

	/**
	 * Both the folder name on the server and the text written to version.txt; a newer version
	 * there makes the updater fetch the folder of that name.
	 */
	private static final String NEW_VERSION = "MC V9.0.0.0_1";

	@TempDir
	Path tmp;

	private UpdateServer ftp;
	private Path work;
	/**
	 * Mocked so the tests can verify the tray messages, or that none were shown.
	 */
	private TrayIcon tray = mock(TrayIcon.class);

	@BeforeEach
	void start() throws Exception {
		publish(tmp.resolve("ftp/" + NEW_VERSION), "9");
		publish(tmp.resolve("ftp/beta-key"), "beta");
		ftp = new UpdateServer(0, tmp.resolve("ftp"), "mc", "secret");
		ftp.start();
		work = tmp.resolve("work");
		Files.createDirectories(work.resolve("data"));
		Files.writeString(work.resolve("data/user_settings.properties"), "update_ftp_host=127.0.0.1\nupdate_ftp_port=" + ftp.getPort()
				+ "\nupdate_ftp_user=mc\nupdate_ftp_password=secret\nlanguage=EN\n");
		SysTools.currentWorkingFolder = work.toString();
		SysTools.loadSettings();
		// After loadSettings, so language=EN is read and the tray texts asserted below come out in
		// English.
		SysTools.loadLanguage();
		SysTools.setTrayIcon(tray);
	}

	@AfterEach
	void stop() {
		ftp.stop();
		new File("tmp").delete(); // XFTP's cache folder in the process folder, emptied by the updater
	}

	/** an update folder: a launcher, a layout and a data file in a sub-folder */
	private static void publish(Path folder, String mark) throws Exception {
		Files.createDirectories(folder.resolve("report"));
		Files.createDirectories(folder.resolve("data/alarm"));
		Files.writeString(folder.resolve("starter.exe"), "launcher " + mark);
		Files.writeString(folder.resolve("report/label.jasper"), "layout " + mark);
		Files.writeString(folder.resolve("data/alarm/ding.wav"), "sound " + mark);
	}

	private void assertInstalled(String mark) throws Exception {
		// The launcher is expected in tmp/ of the working folder, while the layout and the data
		// file land at their own relative paths.
		assertEquals("launcher " + mark, Files.readString(work.resolve("tmp/starter.exe")));
		assertEquals("layout " + mark, Files.readString(work.resolve("report/label.jasper")));
		assertEquals("sound " + mark, Files.readString(work.resolve("data/alarm/ding.wav")));
	}

	@Test
	void newerVersionIsInstalledForTheNextStart() throws Exception {
		Files.writeString(tmp.resolve("ftp/version.txt"), NEW_VERSION + "\n");
		UpdateOperatorNew.getInstance().manualUpdate();
		assertInstalled("9");
		verify(tray).displayMessage(any(), eq(NEW_VERSION + " installed, it is used from the next start of MC"), any());
	}

	@Test
	void latestVersionAlreadyRunningIsNoUpdate() throws Exception {
		Files.writeString(tmp.resolve("ftp/version.txt"), SysTools.version + "\n");
		UpdateOperatorNew.getInstance().manualUpdate();
		assertFalse(Files.exists(work.resolve("tmp/starter.exe")));
		// Not even the report folder is created when the version is already current.
		assertFalse(Files.exists(work.resolve("report")));
		verify(tray).displayMessage(any(), eq("No update: " + SysTools.version + " is the latest version"), any());
	}

	@Test
	void downloadKeyInstallsItsOwnFolder() throws Exception {
		// The surrounding spaces do not stop beta-key from being found.
		UpdateOperatorNew.getInstance().specificUpdate(" beta-key ");
		assertInstalled("beta");
		UpdateOperatorNew.getInstance().specificUpdate("no-such-key");
		verify(tray).displayMessage(any(), eq("No update found for no-such-key"), any());
	}

	@Test
	void automaticUpdateRecordsTheVersionAndIsSilentWithoutOne() throws Exception {
		Files.writeString(tmp.resolve("ftp/version.txt"), SysTools.version + "\n");
		UpdateOperatorNew.getInstance().autoUpdateStart();
		// Same version: the automatic run shows nothing at all.
		verifyNoInteractions(tray);
		Files.writeString(tmp.resolve("ftp/version.txt"), NEW_VERSION + "\n");
		UpdateOperatorNew.getInstance().autoUpdateStart();
		assertInstalled("9");
		// The installed version is recorded with a trailing semicolon.
		assertEquals(NEW_VERSION + ";", SysTools.getSetting("last_version_silence"));
	}
}
