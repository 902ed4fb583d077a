package com.valrora.easyupdate;

import com.valrora.mobilecommande.SysTools;
import com.valrora.network.ftp.XFTP;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/**
 * Program update from the FTP update server (settings update_ftp_host, update_ftp_port, update_ftp_user, update_ftp_password).
 * The server holds version.txt (first line: the latest version name) and, per version name or download key, a folder of
 * the files to install: its own files are launchers, staged in &lt;work&gt;/tmp/ (tmp/starter.exe is handed to
 * resource/ExeReplacer.jar by Starter at the next start), the files of its sub-folders go to the same folders of the
 * work folder (report/ layouts, data/ files). Files come through XFTP's tmp/ cache.
 */
public class UpdateOperatorNew {

	private Logger log = Logger.getLogger(this.getClass());

	private static UpdateOperatorNew instance = null;

	private static final String VERSION_FILE = "version.txt";

	public static synchronized UpdateOperatorNew getInstance() {
		if (instance == null) {
			instance = new UpdateOperatorNew();
		}
		return instance;
	}

	/** Silent check (Starter calls it 10 minutes after the start); an installed version is told and recorded in last_version_silence */
	public void autoUpdateStart() {
		String version = update(null, false);
		if (version != null) {
			SysTools.setSetting("last_version_silence", SysTools.getSetting("last_version_silence", "") + version + ";");
			SysTools.saveSettings();
		}
	}

	public void manualUpdate() {
		update(null, true);
	}

	public void specificUpdate(String downloadKey) {
		update(downloadKey.trim(), true);
	}

	/**
	 * Install the update folder named by downloadKey, or (null) the latest version's when it is not SysTools.version.
	 * The tray tells an installed update; with tell, also no update and failures.
	 * @return the installed folder name, null when nothing was installed
	 */
	private synchronized String update(String downloadKey, boolean tell) {
		String title = SysTools.getLang(downloadKey == null ? "menu_refrech" : "menu_refrech_specific");
		String host = SysTools.getSetting("update_ftp_host", "update.valrora.example");
		XFTP ftp = new XFTP();
		try {
			ftp.connect(host, Integer.parseInt(SysTools.getSetting("update_ftp_port", "21")));
			if (!ftp.login(SysTools.getSetting("update_ftp_user", "anonymous"), SysTools.getSetting("update_ftp_password", ""))) {
				throw new IOException("no connection or no sign-in on the update server " + host);
			}
			String folder = downloadKey;
			if (folder == null) {
				if (!fetch(ftp, VERSION_FILE, SysTools.currentWorkingFolder + "/tmp/")) {
					throw new IOException("no " + VERSION_FILE + " on the update server " + host);
				}
				folder = Files.readAllLines(new File(SysTools.currentWorkingFolder + "/tmp/" + VERSION_FILE).toPath(),
						StandardCharsets.UTF_8).get(0).trim();
				log.info("---Update: latest version " + folder + ", current " + SysTools.version);
				// Exact string match: any other name, older or newer, is installed.
				if (folder.equals(SysTools.version)) {
					if (tell) {
						SysTools.showInfo(title, String.format(SysTools.getLang("update_none"), SysTools.version));
					}
					return null;
				}
			}
			// A folder that exists but yields no downloaded file (count 0) is reported like a
			// missing folder.
			if (!ftp.changeWorkingDirectory(folder) || install(ftp, "") == 0) {
				if (tell) {
					SysTools.showInfo(title, String.format(SysTools.getLang("update_not_found"), folder));
				}
				return null;
			}
			log.info("---Update: " + folder + " installed---");
			// Shown even when tell is false, so the silent check also announces an install.
			SysTools.showInfo(title, String.format(SysTools.getLang("update_installed"), folder));
			return folder;
		} catch (Exception e) {
			log.error("---Update failed---", e);
			if (tell) {
				SysTools.showInfo(title, String.format(SysTools.getLang("update_failed"), e.getMessage()));
			}
			return null;
		} finally {
			// Runs after every outcome, including a failed connect or login.
			ftp.logout();
			ftp.disconnect();
		}
	}

	/** Install the files of the current FTP folder; path is the folder's place in the work folder, "" for the update folder */
	private int install(XFTP ftp, String path) throws IOException {
		FTPFile[] files = ftp.listFiles();
		if (files == null) {
			throw new IOException("cannot list " + path);
		}
		int count = 0;
		for (FTPFile file : files) {
			// A folder that cannot be entered is skipped without notice. After the recursion, ".."
			// returns to this folder so later names still resolve here.
			if (file.isDirectory() && ftp.changeWorkingDirectory(file.getName())) {
				count += install(ftp, path + file.getName() + "/");
				ftp.changeWorkingDirectory("..");
			} else if (file.isFile() && fetch(ftp, file.getName(), SysTools.currentWorkingFolder + "/" + (path.isEmpty() ? "tmp/" : path))) {
				count++;
			}
		}
		return count;
	}

	/** Download name from the current FTP folder into dir, through XFTP's cache tmp/ of the process folder (emptied first) */
	private boolean fetch(XFTP ftp, String name, String dir) throws IOException {
		// "tmp" is relative to the process folder, which may differ from
		// SysTools.currentWorkingFolder.
		File cache = new File("tmp", name);
		File target = new File(dir, name);
		// Drops any earlier cached copy, so a stale file is never moved as if it were the new
		// download.
		cache.delete();
		if (!ftp.download(name, null)) {
			cache.delete();
			return false;
		}
		// When the cache file already is the target (process folder equals the work folder and dir
		// is tmp/), the move is skipped.
		if (!cache.getCanonicalFile().equals(target.getCanonicalFile())) {
			target.getParentFile().mkdirs();
			Files.move(cache.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		log.info("---Update: " + name + " -> " + target);
		return true;
	}
}
