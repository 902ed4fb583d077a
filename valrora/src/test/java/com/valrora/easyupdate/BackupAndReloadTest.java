/*
 * Runs BackupAndReload end to end against a BackOffice stub for sign-in and a BackupServer SFTP
 * stub. Both run on free ports. Each test gets a fresh work folder whose settings point SftpUtils
 * at the stub. The tests cover a backup's uploads and known_hosts entry, listing and restoring
 * from the server once local copies are gone, trimming local copies to ten, and an empty list.
 */
package com.valrora.easyupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valrora.mobilecommande.RemoteApi;
import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.LocalDB;
import com.valrora.stubs.BackOffice;
import com.valrora.stubs.BackupServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupAndReloadTest {

	@TempDir
	Path tmp;

	private BackOffice backOffice;
	private BackupServer sftp;
	private Path work;

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the stub pick a free port, and getPort() then feeds it into the settings
		// file.
		backOffice = new BackOffice(0, BackOffice.loadData());
		backOffice.start();
		// The SFTP root sits under tmp, so uploaded files can be read straight from disk.
		// BackupServer puts hostkey.ser beside that folder.
		sftp = new BackupServer(0, tmp.resolve("sftp"), "mc", "secret");
		sftp.start();
		work = tmp.resolve("work");
		Files.createDirectories(work.resolve("data"));
		Files.createDirectories(work.resolve("report"));
		// Written before loadSettings reads it. The backup_sftp_* keys are the ones
		// SftpUtils.channel() reads on each new connection.
		Files.writeString(work.resolve("data/user_settings.properties"), "api_url=http://127.0.0.1:" + backOffice.getPort()
				+ "/index.php\nbackup_sftp_host=127.0.0.1\nbackup_sftp_port=" + sftp.getPort() + "\nbackup_sftp_user=mc\nbackup_sftp_password=secret\n");
		// SftpUtils resolves data/known_hosts against this folder, so it must point at the test's
		// work folder.
		SysTools.currentWorkingFolder = work.toString();
		SysTools.loadSettings();
		RemoteApi.getInstance().switchToGoodHost();
		assertTrue(RemoteApi.getInstance().login("demo", "admin", "demo123"));
		SysTools.setDB(new LocalDB());
		BackupAndReload.getInstance().Init();
	}

	@AfterEach
	void stop() {
		// BackupServer.stop closes SSHD at once, so each test's server is gone before the next
		// @BeforeEach starts another.
		sftp.stop();
		backOffice.stop();
	}

	@Test
	void backupLandsOnTheServerAndReloadBringsBackFilesAndDatabase() throws Exception {
		Path layout = work.resolve("report/label.jasper");
		Files.writeString(layout, "layout v1");
		SysTools.getDB().runUpdate("INSERT INTO customer_book(name) VALUES('Before backup')");

		assertTrue(BackupAndReload.getInstance().manualBackup());
		// the server's host key is recorded, and checked at the next connections
		assertTrue(Files.readString(work.resolve("data/known_hosts")).startsWith("[127.0.0.1]:" + sftp.getPort() + " "));

		// The expected server layout: one zip under backup_db, a zip of the same name under
		// backup_files, and one statistics file under the program version.
		Path shop = tmp.resolve("sftp/mc_printer/backup/7/7_42_admin");
		String zip = names(shop.resolve("backup_db")).get(0);
		assertEquals(List.of(zip), names(shop.resolve("backup_files")));
		assertEquals(1, names(tmp.resolve("sftp/mc_printer/statistic/" + SysTools.version)).size());

		Files.writeString(layout, "layout v2");
		SysTools.getDB().runUpdate("UPDATE customer_book SET name='Changed'");
		// without local copies the list and the zips come from the server
		Files.delete(work.resolve("data/extended/backup/backup_db/" + zip));
		Files.delete(work.resolve("data/extended/backup/backup_files/" + zip));
		// Turns a zip name of the form yyyyMMddHHmm.zip into the list's label yyyy/MM/dd HH:mm.
		String time = zip.replaceAll("(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)\\.zip", "$1/$2/$3 $4:$5");
		assertEquals(List.of(time), BackupAndReload.getInstance().getBacupListTime("files"));
		assertEquals(List.of(time), BackupAndReload.getInstance().getBacupListTime("db"));

		// Restoring files rewrites report/label.jasper with its content at backup time, v1.
		assertTrue(BackupAndReload.getInstance().reload(time, "files"));
		assertEquals("layout v1", Files.readString(layout));

		// The database reload is only checked after a restart, when the new LocalDB must see the
		// single row inserted before the backup.
		assertTrue(BackupAndReload.getInstance().reload(time, "db"));
		SysTools.getDB().shutdown(); // as ReloadDialog does before the program exits
		SysTools.setDB(new LocalDB()); // the next start
		ResultSet rs = SysTools.getDB().runQuery("SELECT name FROM customer_book");
		assertTrue(rs.next());
		assertEquals("Before backup", rs.getString(1));
		assertFalse(rs.next());
	}

	@Test
	void aBackupKeepsTheLastTenLocalCopies() throws Exception {
		Path dbBackups = work.resolve("data/extended/backup/backup_db");
		// Eleven local copies named like real backups, days 01 to 11 at 12:00.
		for (int day = 1; day <= 11; day++) {
			Files.createFile(dbBackups.resolve(String.format("202401%02d1200.zip", day)));
		}
		// With the backup's own zip there would be twelve copies. Only ten are kept: the copies
		// for days 01 and 02 go, so the sorted list starts at day 03.
		assertTrue(BackupAndReload.getInstance().manualBackup());
		List<String> kept = names(dbBackups);
		assertEquals(10, kept.size());
		assertEquals("202401031200.zip", kept.get(0));
	}

	@Test
	void noBackupAnywhereListsNone() {
		// With nothing local and nothing on the server, the list is empty rather than failing.
		assertEquals(List.of(), BackupAndReload.getInstance().getBacupListTime("db"));
	}

	/**
	 * File names sorted, so comparisons do not depend on listing order. Try-with-resources closes
	 * the directory stream.
	 */
	private static List<String> names(Path dir) throws Exception {
		try (Stream<Path> files = Files.list(dir)) {
			return files.map(f -> f.getFileName().toString()).sorted().toList();
		}
	}
}
