package com.valrora.easyupdate;

import com.valrora.mobilecommande.SysTools;
import com.valrora.network.ftp.XFTP;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Program update from the FTP update server (settings update_ftp_host, update_ftp_port, update_ftp_user, update_ftp_pwd,
 * update_ftp_dir). An update folder holds version.txt (first line: the version name, compared with SysTools.version)
 * and starter.exe, the new launcher. The launcher is staged as &lt;work&gt;/tmp/starter.exe, which Starter hands to
 * resource/ExeReplacer.jar at the next start. A specific update is the sub-folder named by its download key.
 */
public class UpdateOperatorNew {

	private Logger log = Logger.getLogger(this.getClass());

	private static UpdateOperatorNew instance = null;

	private static final String VERSION_FILE = "version.txt";
	private static final String STARTER = "starter.exe";

	public static synchronized UpdateOperatorNew getInstance() {
		if (instance == null) {
			instance = new UpdateOperatorNew();
		}
		return instance;
	}

	/** Silent check now and then every day; the staged version is recorded in last_version_silence */
	public void autoUpdateStart() {
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				String version = update(updateDir());
				if (version != null) {
					SysTools.setSetting("last_version_silence", SysTools.getSetting("last_version_silence", "") + version + ";");
					SysTools.saveSettings();
				}
			}
		}, 0, 24 * 60 * 60 * 1000L);
	}

	public void manualUpdate() {
		askRestart(update(updateDir()));
	}

	public void specificUpdate(String downloadKey) {
		askRestart(update(updateDir() + downloadKey.trim() + "/"));
	}

	private String updateDir() {
		String dir = SysTools.getSetting("update_ftp_dir", "/mc_update/");
		return dir.endsWith("/") ? dir : dir + "/";
	}

	/** @return the new version when its launcher was staged, null otherwise */
	private String update(String remoteDir) {
		String host = SysTools.getSetting("update_ftp_host", "");
		if (host.isEmpty()) {
			log.error("---Update: setting update_ftp_host is empty---");
			return null;
		}
		XFTP ftp = new XFTP();
		try {
			ftp.connect(host, Integer.parseInt(SysTools.getSetting("update_ftp_port", "21")));
			if (!ftp.login(SysTools.getSetting("update_ftp_user", "anonymous"), SysTools.getSetting("update_ftp_pwd", ""))
					|| !ftp.changeWorkingDirectory(remoteDir) || !fetch(ftp, VERSION_FILE)) {
				log.error("---Update: no version file at " + host + remoteDir);
				return null;
			}
			List<String> lines = Files.readAllLines(new File(SysTools.currentWorkingFolder + "/tmp/" + VERSION_FILE).toPath(), StandardCharsets.UTF_8);
			String version = lines.isEmpty() ? "" : lines.get(0).trim();
			log.info("---Update: server version " + version + ", current " + SysTools.version);
			if (version.isEmpty() || version.equals(SysTools.version) || !fetch(ftp, STARTER)) {
				return null;
			}
			log.info("---Update: " + version + " staged in tmp/" + STARTER);
			return version;
		} catch (IOException e) {
			log.error("---Update failed---", e);
			return null;
		} finally {
			ftp.logout();
			ftp.disconnect();
		}
	}

	/** Download name from the current FTP folder to &lt;work&gt;/tmp/name (XFTP downloads into tmp/ of the process folder) */
	private boolean fetch(XFTP ftp, String name) throws IOException {
		File cache = new File("tmp//" + name);
		File target = new File(SysTools.currentWorkingFolder + "/tmp/" + name);
		cache.delete();
		if (!ftp.download(name, null)) {
			cache.delete();
			return false;
		}
		if (!cache.getCanonicalFile().equals(target.getCanonicalFile())) {
			Files.move(cache.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return true;
	}

	/** After a manual update: restart through resource/ExeReplacer.jar as Starter does, or keep it for the next start */
	private void askRestart(String version) {
		if (version == null) {
			SysTools.showInfo(SysTools.getLang("menu_refrech"), "No new version installed, current: " + SysTools.version);
			return;
		}
		if (SysTools.showConfirmMsg(version + " - restart now to finish the update?") != JOptionPane.YES_OPTION) {
			return;
		}
		try {
			ProcessBuilder pb = new ProcessBuilder("java", "-jar", "resource/ExeReplacer.jar", SysTools.currentWorkingFolder);
			pb.directory(new File(SysTools.currentWorkingFolder));
			pb.start();
			SysTools.getDB().shutdown();
			System.exit(0);
		} catch (IOException e) {
			log.error("---Update: restart failed---", e);
		}
	}
}
