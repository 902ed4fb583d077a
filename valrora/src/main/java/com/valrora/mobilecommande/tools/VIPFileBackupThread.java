/*
 * Background thread that copies four data files into a backup folder under date-suffixed names and
 * keeps only a few copies of each. run resolves and creates the folder and copies each file that
 * exists. After each copy it calls checkMaxBackupAllowed, which removes the oldest matching
 * backups through deleteFolder.
 */
package com.valrora.mobilecommande.tools;

import com.valrora.mobilecommande.SysTools;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class VIPFileBackupThread extends Thread implements Runnable {

	private Logger log = Logger.getLogger(getClass());

	@Override
	public void run() {
		// Pruning stops once fewer than this many copies of a file remain, so at most 6 are kept.
		int maxCopyAllowed = 7;
		String destination = SysTools.getSetting("vip_file_backup_path", "data/vip_file_backup");
		// Only the built-in default is placed under the working folder; any configured path is
		// used as given.
		if (destination.equalsIgnoreCase("data/vip_file_backup"))
			destination = SysTools.currentWorkingFolder + "/" + destination + "/";

		if (!destination.endsWith("/"))
			destination += "/";

		File vipFileBackupFolder = new File(destination);
		if (!vipFileBackupFolder.exists())
			vipFileBackupFolder.mkdirs();

		try {
			log.info("VIP FILE BACKUP___________START TO BACKUP");

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			String dateString = simpleDateFormat.format(System.currentTimeMillis());
			log.info("Backup name:" + dateString);

			File userSettingsFile = new File(SysTools.currentWorkingFolder + "/data/user_settings.properties");
			if (userSettingsFile.exists()) {
				// The yyyyMMdd suffix gives one copy per day, so a second run on the same day
				// overwrites that day's copy.
				Files.copy(userSettingsFile.toPath(), new File(destination + userSettingsFile.getName() + "__" + dateString).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				checkMaxBackupAllowed(destination, "user_settings.properties", maxCopyAllowed);
			}
			File xmlDataFile = new File(SysTools.currentWorkingFolder + "/data/xml.data");
			if (xmlDataFile.exists()) {

				Files.copy(xmlDataFile.toPath(), new File(destination + xmlDataFile.getName() + "__" + dateString).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				checkMaxBackupAllowed(destination, "xml.data", maxCopyAllowed);
			}
			File xmlStatusFile = new File(SysTools.currentWorkingFolder + "/data/xml_status.data");
			if (xmlStatusFile.exists()) {
				Files.copy(xmlStatusFile.toPath(), new File(destination + xmlStatusFile.getName() + "__" + dateString).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				checkMaxBackupAllowed(destination, "xml_status.data", maxCopyAllowed);
			}

			File pFile = new File(SysTools.currentWorkingFolder + "/data/p.txt");
			if (pFile.exists()) {
				Files.copy(pFile.toPath(), new File(destination + pFile.getName() + "__" + dateString).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				checkMaxBackupAllowed(destination, "p.txt", maxCopyAllowed);
			}

		} catch (Exception e) {
			// The first failure skips the remaining copies, shows a localized message and logs the
			// exception.
			SysTools.showInfo("", SysTools.getLang("vip_file_backup_fail"));
			log.error("VIP FILE BACKUP ERROR", e);
			e.printStackTrace();
		}

	}

	/**
	 * Matches files by name prefix. While there are at least maxBackupAllowed matches, it deletes
	 * the one with the earliest modification time and then checks again.
	 */
	private void checkMaxBackupAllowed(String destination, final String fileNameAcceptable, int maxBackupAllowed) {
		File backupFolder = new File(destination);

		// apply a filter to the set of files
		FilenameFilter filenameFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.startsWith(fileNameAcceptable))
					return true;
				return false;
			}
		};

		// apply the filter; files array will contain only a list of "valid"
		// files (according to the filter)
		File[] backups = backupFolder.listFiles(filenameFilter);

		if (backups != null && backups.length >= maxBackupAllowed) {
			File oldestBackup = backups[0];
			for (File currentBackup : backups) {
				if (oldestBackup.lastModified() > currentBackup.lastModified()) {
					oldestBackup = currentBackup;
				}
			}
			deleteFolder(oldestBackup);
			checkMaxBackupAllowed(destination, fileNameAcceptable, maxBackupAllowed);
		}

	}

	/**
	 * Delete a file or a folder together with all its files and subfolders
	 * 
	 * @param folder
	 */
	public void deleteFolder(File folder) {
		// Recurses into subfolders so that each directory is emptied before it is deleted itself;
		// the results of delete are not checked.
		File[] files = folder.listFiles();
		if (files != null) { // null when not a directory
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolder(f);
				} else {
					f.delete();
				}
			}
		}
		folder.delete();
	}

}
