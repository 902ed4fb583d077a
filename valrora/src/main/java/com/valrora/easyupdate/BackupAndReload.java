/*
 * Keeps local and SFTP copies of the invoice database and of selected data and report files, and
 * restores them on request. A single instance, built through getInstance, sets up paths and timing
 * in Init. autoBackup may sleep until a chosen point in the hour and then calls backup, which uses
 * yyyyMMddHHmm timestamps stored in settings to decide whether to run backupDB and backupFiles.
 * Each of these writes a timestamped folder, zips and uploads it, then thins old zips with
 * checkMaxBackupAllowed. reload downloads a zip when no local copy exists, unzips it and copies
 * its contents back into the working folder, while the list methods supply the timestamps a user
 * can choose from.
 */
package com.valrora.easyupdate;

import com.valrora.mobilecommande.SysTools;
import com.valrora.simpleinvoice.LocalDB;
import com.valrora.tools.FileDirOperator;
import com.valrora.tools.NumTools;
import com.valrora.tools.StrUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class BackupAndReload{
	
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Fallback yyyyMMddHHmm value for timestamp settings not yet written; it is earlier than any
	 * current time, so every "since last" comparison against it passes on the first run.
	 */
	public static final String defaultTms = "200808082008";
	/**
	 * Fallback returned by getNameDate when the name is too short to cut.
	 */
	public static final String defaultDate = "20080808";
	
	/**
	 * Holds the random second offset used to compute sleepTime, then is reused for the hour offset
	 * picked for fileHour.
	 */
	private int random;
	/**
	 * Milliseconds autoBackup waits before a non-first backup, always in the range 0 to 3599000.
	 */
	private int sleepTime;
	/**
	 * Hour of day at which the scheduled file backup may run; backup compares it with the current
	 * HOUR_OF_DAY.
	 */
	private int fileHour;	//file backup hour
	private String dealer;
	private String shop;
	private String user;
	private String country;
	private String localBackupsubDir;
	private String localBackupPathDir;
	private String stat;
	private String localStatSubDir;
	private String localStatPathDir;
	private String sftpStatPathDir;
	private String sftpRoot;
	private String filesSubDir;
	private String dbSubDir;
	private String sftpFilesDir;
	private String sftpDbDir;
	
	private static BackupAndReload instance = null;
	
	public static final String DB = "db";
	public static final String FILES = "files";
	
	/**
	 * Number of zips checkMaxBackupAllowed keeps per folder; autoBackup also treats fewer local
	 * file zips than this as a first backup.
	 */
	private static final int maxBackupAllowed = 10;
	
	/**
	 * Name of the latest DB backup folder; backupFiles reuses it when both ran within minutes, so
	 * the DB zip and the files zip share one name.
	 */
	private String lastDbFolder; 	//yyyyMMddHHmm
	
	private BackupAndReload() {
		Init();
	}
	
	/**
	 * Builds the local and SFTP paths from the company, shop and user returned by the remote API,
	 * which it calls right away, then prepares folders and timing; it is public and can run again,
	 * repeating the deletions and recomputing the schedule.
	 */
	public void Init() {
		int dealerNum = SysTools.getRemoteApi().getCompanyInformation().getUserId();
		dealer = String.valueOf(dealerNum);
		shop = String.valueOf(SysTools.getRemoteApi().getCompanyInformation().getShopId());
		user = SysTools.getRemoteApi().getUserName().toLowerCase(Locale.ROOT);
		country = SysTools.getCountryISOFromSettings();	//ro,fr,ua...
		
		// Digit chosen by NumTools from the dealer number, used as an extra directory level under
		// /mc_printer/backup/.
		String subDir = String.valueOf(NumTools.getDigitByPos(dealerNum, 1));	//dealer number last digit,0-9
		
		//1. Remove old file backup and statistic folders
		File dir = new File(SysTools.currentWorkingFolder + "/data/backup/");
		// Folders directly under data are removed on every run of Init; the live backup tree lives
		// under data/extended instead.
		if (dir.exists())
		{
			FileDirOperator.deleteFileOrDir(dir);
		}
		dir = new File(SysTools.currentWorkingFolder + "/data/statistic/");
		if (dir.exists())
		{
			FileDirOperator.deleteFileOrDir(dir);
		}
		
		//2.2 local file path
		
		localBackupsubDir = "/data/extended/backup/";
		localBackupPathDir = SysTools.currentWorkingFolder + localBackupsubDir;
		this.stat = "statistic";	//statistic
		localStatSubDir = localBackupsubDir + this.stat + "/";
		localStatPathDir = SysTools.currentWorkingFolder + localStatSubDir;
		
		sftpStatPathDir = "/mc_printer/" + this.stat + "/";
		//2.3 SFTP file path
		sftpRoot = "/mc_printer/backup/" + subDir + "/" + dealer + "_" + shop + "_" + user + "/";
		
		filesSubDir = "backup_files/";
		dbSubDir = "backup_db/";
		sftpFilesDir = sftpRoot + filesSubDir;
		sftpDbDir = sftpRoot + dbSubDir;
		
		int maxBackupAllowed = 10;
		
		//2.1 Get Last backup tms and date
		lastDbFolder = this.defaultTms;	//default tms until the first DB backup
		LocalDB.updateTmsMark(true, null, null); //just create/update
		//Reset the last file backup tms if it lies in the future
		String cur = SysTools.formatDate(new Date(), "yyyyMMddHHmm");
		long curNum = Long.parseLong(cur);
		String lastBackupFile = SysTools.getSetting("file_last_backup_tms", defaultTms);	//If not created, set Tms to 200808082008
		long lastBackupFileNum = Long.parseLong(lastBackupFile);
		// Without this clamp, a stored time ahead of the clock would keep curNum >= last+5000 in
		// backup false until the clock caught up.
		if(lastBackupFileNum > curNum) {
			lastBackupFile = cur;
		}
		//Reset
		SysTools.setSetting("file_last_backup_tms", lastBackupFile);
		SysTools.saveSettings();
		
		
		//2.4.1 Backup folder check
		File fileBackupDir = new File(localBackupPathDir);
		// Each folder check replaces a plain file sitting at the directory path, so later writes
		// into the folder find a directory.
		if(!fileBackupDir.exists()) {
			fileBackupDir.mkdirs();
		}else {
			if(fileBackupDir.isFile()) {
				//if a file exists with this name, replace it with a directory
				fileBackupDir.delete();
				fileBackupDir = new File(localBackupPathDir);
				fileBackupDir.mkdirs();
			}
		}
		//2.4.4 DB subdir
		File dbDir = new File(localBackupPathDir + dbSubDir);
		if(!dbDir.exists()) {
			dbDir.mkdirs();
		}else {
			if(dbDir.isFile()) {
				//if a file exists with this name, replace it with a directory
				dbDir.delete();
				dbDir = new File(localBackupPathDir + dbSubDir);
				dbDir.mkdirs();
			}
		}
		//2.4.5 Files subdir
		File filesDir = new File(localBackupPathDir + filesSubDir);
		if(!filesDir.exists()) {
			filesDir.mkdirs();
		}else {
			if(filesDir.isFile()) {
				//if a file exists with this name, replace it with a directory
				filesDir.delete();
				filesDir = new File(localBackupPathDir + filesSubDir);
				filesDir.mkdirs();
			}
		}
		
		//2.4.6 statistic subdir
		File stat = new File(localStatPathDir);
		if(!stat.exists()) {
			stat.mkdirs();
		}
		
		//random: 60 min~90 min, plus 30 min for even dealer numbers
		random = (int)(Math.random() * 30.0 * 60.0) + 3600;
		if(dealerNum % 2 == 0) {
			random += 1800;
		}
		int minute = Calendar.getInstance().get(Calendar.MINUTE) * 60;
		// random is at least 3600 and the elapsed minutes at most 3540 seconds, so the difference
		// stays positive and modulo 3600 keeps it under an hour. Example: random 4500 at minute 20
		// gives (4500-1200)%3600=3300 s, so the sleep ends at 15 minutes past the next hour.
		sleepTime = (random - minute) % 3600 * 1000;
		//pick a random file backup hour before 17 o'clock, otherwise the next hour
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if(hour < 17) {
			int dif = 17 - hour;
			// (int)(Math.random()*dif) is 0 to dif-1, so fileHour falls between hour+1 and 17; at
			// 9 o'clock dif is 8 and fileHour is 10 to 17.
			random = (int)(Math.random() * dif) + 1;
			fileHour = hour + random;
		}else {
			fileHour = hour + 1;
		}
	}
	
	/**
	 * Creates the single instance on first call, which runs Init; later calls return that same
	 * object.
	 */
	public static BackupAndReload getInstance() {
		if(instance == null) {
			instance = new BackupAndReload();
		}
		return instance;
	}
	
	public boolean autoBackup() {
		boolean isFirstBackup = false;
		// Fewer local file zips than maxBackupAllowed, or none at all, count as a first backup,
		// which skips the sleep and forces both the DB and file steps in backup.
		List<String> list = getBacupListFromLocalBackup(this.FILES);
		if(null == list || list.size() < maxBackupAllowed) {
			isFirstBackup = true;
			if(null == list || list.size() == 0) {
				//first install, record it to confirm
				SysTools.setSetting("is_first_backup_version", "true");
			}
		}
		//If updated this time, ignore the sleeping
		if(!isFirstBackup) {
			if(!SysTools.versionUpdated) {
				try {
					// Blocks the calling thread for sleepTime; an interruption is only logged and
					// the backup still runs.
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					log.error("-----Sleep Exception----", e);
					e.printStackTrace();
				}
			}
		}
		return backup(false, isFirstBackup);
	}
	
	public boolean manualBackup() {
		// Manual runs force both the DB and the file step regardless of stored timestamps and
		// schedule.
		return backup(true, true);
	}
	
	/**
	 * Refreshed from settings on each backup call; they shorten the file backup wait after a DB
	 * backup and are read afterwards by uploadStateInfo to choose the marker tag.
	 */
	boolean inWhiteList = false;
	boolean inSpecCountry = false;
	boolean inCountry = false;
	/**
	 * Runs the DB step and then the file step, each gated by its own timestamp rule; the result is
	 * false if either step fails or throws, and synchronized keeps automatic and manual calls on
	 * this instance from overlapping.
	 */
	public synchronized boolean backup(boolean isManual, boolean isFirstBackup) {
		
		inWhiteList = "true".compareTo(SysTools.getSetting("is_in_white_list", "false")) == 0;
		inSpecCountry = "true".compareTo(SysTools.getSetting("is_in_spec_country", "false")) == 0;
		inCountry = "true".compareTo(SysTools.getSetting("is_in_country", "false")) == 0;
		
		boolean bRet = true;
		
		//skip the DB backup if nothing changed since the last mark and it is not overdue
		String cur = SysTools.formatDate(new Date(), "yyyyMMddHHmm");
		long curNum = Long.parseLong(cur);
		boolean dbHasBackuped = false;
		String lastUpdate = SysTools.getSetting("db_last_update_tms", defaultTms);	//If not created, set Tms to 200808082008
		// Only the first 12 characters, yyyyMMddHHmm, are compared, so the stored value must have
		// at least that many.
		lastUpdate = lastUpdate.substring(0, 12);
		long lastUpdateNum = Long.parseLong(lastUpdate);
		
		String lastMark = SysTools.getSetting("db_last_backup_mark", defaultTms);
		lastMark = lastMark.substring(0, 12);
		long lastMarkNum = Long.parseLong(lastMark);
		// The last four digits HHmm never exceed 2359, so adding 5000 lands on an impossible hour
		// of the same day. Example: mark 202401051200 gives 202401056200, which no time on the 5th
		// reaches but any time from the 6th exceeds; the DB step thus runs after a database
		// change, on a new day, or when forced.
		if((lastUpdateNum > lastMarkNum || curNum > lastMarkNum+5000 )|| isFirstBackup || isManual) {
			try {
				//1. backup db
				bRet &= backupDB();
				lastMark = cur;
				// lastMark now holds the current time and is handed to LocalDB as the new backup
				// mark.
				LocalDB.updateTmsMark(false, null, lastMark);
				dbHasBackuped = true;
			} catch (Exception e) {
				log.error("---Backup DB exception:" + e.getMessage());
				e.printStackTrace();
				bRet = false;
			}
		}else {
			log.info("---No DB update, Ignore this backup---: " + lastUpdate + "/" + lastMark);
		}
		
		//2. query file backup Tms
		String lastBackupFile = SysTools.getSetting("file_last_backup_tms", defaultTms);	//If not created, set Tms to 200808082008
		long lastBackupFileNum = Long.parseLong(lastBackupFile);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Scheduled case: a new calendar day since the last file backup and the current hour equal
		// to fileHour. Right after a DB backup, the flags shorten the wait by adding minutes to
		// the stored value; for 202401051200, +80 is first reached at 13:00, +180 at 14:00 and
		// +480 at 17:00.
		if((curNum >= lastBackupFileNum+5000 && fileHour == hour) || isFirstBackup || isManual || SysTools.versionUpdated
				|| (dbHasBackuped && (
						(inWhiteList && curNum >= lastBackupFileNum+80) 
					|| (inSpecCountry && curNum >= lastBackupFileNum+180)
					|| (inCountry && curNum >= lastBackupFileNum+480))
					)){
			
			try {
				//3. backup files
				bRet &= backupFiles();
				// Stored once backupFiles returns, whatever it returned, and saved at once so a
				// restart sees it.
				SysTools.setSetting("file_last_backup_tms", cur);
				//save current settings immediately
				SysTools.saveSettings();
			} catch (Exception e) {
				log.error("---Backup Files exception:" + e.getMessage());
				e.printStackTrace();
				bRet = false;
			}
		}else {
			log.info("---Time is not up yet. Ignore this backup---: " + lastBackupFile);
		}
		
		return bRet;
	}
	
	/**
	 * Creates backup_db/<now>/, has the database write its backup there, zips and uploads it to
	 * sftpDbDir, then thins local zips keeping the newest five untouched; returns false only if
	 * the folder can't be made or the database backup throws.
	 */
	private boolean backupDB() {
		
		boolean bRet = true;
		String cur = SysTools.formatDate(new Date(), "yyyyMMddHHmm");
		//1. backup to local
		String dbDir = localBackupPathDir + dbSubDir;
		String dbCurDir = dbDir + cur + "/";
		bRet &= FileDirOperator.makeDirForce(dbCurDir);
		if(bRet) {
			//1.1 backup db
			try {
				SysTools.getDB().backup(dbCurDir);
			} catch (Exception e) {
				log.error("---Backup DB Exception:" + e.getMessage());
				e.printStackTrace();
				return false;
			}
			//1.2 upload db
			backupToServer(dbCurDir, sftpDbDir, true, true);
			//1.3 remove more than saved backup file
			checkMaxBackupAllowed(dbDir, maxBackupAllowed, 5);
			//2.1 update last db backup folder
			lastDbFolder = cur;
		}else {
			return false;
		}
		
		return bRet;
	}

	/**
	 * Copies the listed data files and the report folder into a timestamped folder, zips and
	 * uploads it to sftpFilesDir, uploads the statistic marker and thins old zips keeping the
	 * three newest untouched. Only the user settings copy, the report copy, the upload and the
	 * thinning affect the result; the other files are copied when present.
	 */
	private boolean backupFiles() {
		
		boolean bRet = true;
		String cur = SysTools.formatDate(new Date(), "yyyyMMddHHmm");
		//reuse the DB folder name if it was created within the last 5 minutes
		if((Long.parseLong(cur)-Long.parseLong(lastDbFolder)) < 5) {
			cur = lastDbFolder;
		}
		//1. backup files to local
		String filesDir = localBackupPathDir + filesSubDir;
		String filesCurDir = filesDir + cur + "/";
		//1.1 make folder
		File fileFilesDir = new File(filesCurDir);
		if (!fileFilesDir.exists()) {
			fileFilesDir.mkdirs();
		} else {
			if (fileFilesDir.isFile()) {
				// if a file exists with this name, replace it with a directory
				fileFilesDir.delete();
				fileFilesDir = new File(filesCurDir);
				fileFilesDir.mkdirs();
			}
		}
		//1.2 copy files
		bRet &= copyOneFile(SysTools.currentWorkingFolder + "/data/user_settings.properties", filesCurDir+"user_settings.properties"
				, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		copyOneFile(SysTools.currentWorkingFolder + "/data/xml.data",filesCurDir+"xml.data"
				, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		copyOneFile(SysTools.currentWorkingFolder + "/data/xml_status.data", filesCurDir+"xml_status.data"
				, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		copyOneFile(SysTools.currentWorkingFolder + "/data/csv_invoice_template.properties", filesCurDir+"csv_invoice_template.properties"
				, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		copyOneFile(SysTools.currentWorkingFolder + "/data/system.data", filesCurDir+"system.data"
				, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		copyOneFile(SysTools.currentWorkingFolder + "/data/p.txt", filesCurDir+"p.txt"
				, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		//copy reports
		bRet &= FileDirOperator.copyDir(SysTools.currentWorkingFolder + "/report/",filesCurDir,true);
		//1.3 upload files
		try {
			// An exception from either upload only closes the backup SFTP channel, and bRet keeps
			// the value it had.
			bRet &= backupToServer(filesCurDir, sftpFilesDir, true, false);
			uploadStateInfo(true);
		}catch(Exception e) {
			SftpUtils.getInstanceBackup().closeChannel();
		}
		//1.4 remove more than saved backup file
		bRet &= checkMaxBackupAllowed(filesDir, maxBackupAllowed, 3);
		
		return bRet;
	}

	/**
	 * Replaces this printer's marker file in the local statistic folder and uploads it to a folder
	 * named after the running version; the empty .txt encodes country, backup kind and silence
	 * count in its name. It returns true in every case, and failures are only printed.
	 */
	private boolean uploadStateInfo(boolean closeConnection) {

		boolean bRet = true;

		String dir = localStatPathDir;
		String printer = dealer + "_" + shop + "_" + user;

		//1. Delete old state files of this printer
		try {
			// Existing markers for this printer are cleared first so only the new tag remains;
			// failures here are printed and ignored.
			FileDirOperator.deleteFilesOrDirsByFilter(dir, StrUtils.SUB_STR_METHOD_CONTAINS_END, null, "@"+printer, ".txt");
		}catch(Exception e) {
			e.printStackTrace();
		}

		String way = "_Base";
		// Tag precedence: a first backup overrides all, then white list, special country, country,
		// and _Base when none is set. An unset is_first_backup_version reads as true.
		way = inWhiteList ? "_List" : inSpecCountry ? "_Spec" :inCountry ? "_Coun" : way;
		boolean isFirstBackup = "true".compareTo(SysTools.getSetting("is_first_backup_version", "true")) == 0;
		way = isFirstBackup ? "_Fist" : way;

		String versionSilence = SysTools.getSetting("last_version_silence", " ");
		String[] splits = versionSilence.split(";",-1);
		// split with limit -1 keeps trailing empty parts, so count equals the number of
		// semicolons: "a;b;" gives three parts and count 2, while the default " " gives 0.
		int count = splits.length-1; //total silence times

		File statFile = new File(dir + country + way + "@" + printer + "." + count + ".txt");
		try {
			statFile.createNewFile();
			//Update the tms so old state files can be cleaned up
			long time = new Date().getTime();
			// createNewFile leaves an existing file unchanged, so the time is set explicitly to
			// mark the file as current.
			statFile.setLastModified(time);
			
			if(SysTools.versionUpdated) {
			
				//delete the last version state file
				String sftpStatPathLast = this.sftpStatPathDir + SysTools.versionLast + "/";
				try {
					SftpUtils.getInstanceBackup().fileDelete(sftpStatPathLast + country + "_List@" + printer + "." + count + ".txt", false);
					SftpUtils.getInstanceBackup().fileDelete(sftpStatPathLast + country + "_Spec@" + printer + "." + count + ".txt", false);
					SftpUtils.getInstanceBackup().fileDelete(sftpStatPathLast + country + "_Coun@" + printer + "." + count + ".txt", false);
					SftpUtils.getInstanceBackup().fileDelete(sftpStatPathLast + country + "_Fist@" + printer + "." + count + ".txt", false);
					SftpUtils.getInstanceBackup().fileDelete(sftpStatPathLast + country + "_Base@" + printer + "." + count + ".txt", false);
				}catch(Exception e) {
					e.printStackTrace();
				}
				
			}
			
			String sftpStatPath = this.sftpStatPathDir + SysTools.version + "/";
			SftpUtils.getInstanceBackup().fileUpload(statFile.getPath(), sftpStatPath, closeConnection);
		} catch (IOException e) {
			e.printStackTrace();
			SftpUtils.getInstanceBackup().closeChannel();
		}

		return bRet;
	}

	/**
	 * Returns false without a message when the source is missing or not a regular file; an I/O
	 * failure shows the localized vip_file_backup_fail message and logs before returning false. An
	 * existing destination is overwritten.
	 */
	private boolean copyOneFile(String srcPathName, String dstPathName, CopyOption... options) {
		
		boolean bRet = true;
		File srcFile = new File(srcPathName);
		if(srcFile.exists() && srcFile.isFile()) {
			try {
				Files.copy(srcFile.toPath(), new File(dstPathName).toPath(),StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				SysTools.showInfo("", SysTools.getLang("vip_file_backup_fail"));
				log.error("---BACKUP FILES ERROR---: " + srcPathName, e);
				e.printStackTrace();
				return false;
			}
		}else {
			return false;
		}
		
		return bRet;
	}

	/**
	 * Zips srcDir into a sibling archive and uploads it to dstPath. Example:
	 * backup_db/202401051200/ becomes backup_db/202401051200.zip, a 16-character name the list and
	 * thinning methods accept. An earlier zip of that name is deleted first so a stale archive is
	 * not uploaded.
	 */
	private boolean backupToServer(String srcDir, String dstPath, boolean needZip, boolean closeConnection) {
		
		boolean bRet = true;
		String zipFile = null;
		
		if(needZip) {
			File srcDirFile = new File(srcDir);
			srcDirFile.getParent();
			zipFile = srcDirFile.getParent() + "/" + srcDirFile.getName() + ".zip";
			File zipFileFile = new File(zipFile);
			if(zipFileFile.exists()) {
				zipFileFile.delete();
			}
			try {
				FileDirOperator.compress(zipFile, srcDir);
			} catch (Exception e) {
				log.error("---Compress Dir Exception---: ", e);
				e.printStackTrace();
				return false;
			}
			try {
				// compress may return without throwing yet leave no archive, so existence is
				// checked before uploading.
				if(zipFileFile.exists() == false) {
					log.error("---Compress Dir Failed---: " + zipFile);
					return false;
				}
				SftpUtils.getInstanceBackup().fileUpload(zipFile, dstPath, closeConnection);
			} catch (Exception e) {
				log.error("---Upload Failed---: " + zipFile);
				return false;
			}finally {
				//always delete the uncompressed folder
				FileDirOperator.deleteFileOrDir(srcDirFile.getParent() + "/" + srcDirFile.getName());
			}
		}else {
			// With needZip false nothing is uploaded and only a message is shown; the method still
			// returns true.
			SysTools.showInfo("Backup Dir Error", "Backup Dir Error, no way to backup");
		}
		
		return bRet;
	}
	
	//Main function of reload
	public boolean reload(String time, String filesOrDb) {
		
		// Turns the displayed time back into a folder name: "2024/01/05 12:00" loses slashes,
		// space and colon to become 202401051200, matching the zip names. Any value other than DB
		// restores files.
		boolean bRet = true;
		String name = time; //yyyy/MM/dd HH:mm
		name = name.replace("/", "");
		name = name.replace(" ", "");
		name = name.replace(":", "");
		
		try {
			if(DB.compareTo(filesOrDb) == 0) {
				bRet = reloadDb(name);
			}else {
				bRet = reloadFiles(name);
			}
		} catch (Exception e) {
			log.error("--Reload backup failed: " + name, e);
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Downloads the zip only when no local copy exists, unzips it beside itself, saves the live
	 * INVDB to backup/INVDB_backup, deletes INVDB and copies the unzipped INVDB into the working
	 * folder. If the safety copy fails the live database is untouched; if the final copy fails the
	 * saved copy is put back. Exceptions are logged and the current bRet returned.
	 */
	private boolean reloadDb(String name) {
		boolean bRet = true;
		
		try {
		//1. db download to local backup
		String dirBackup = localBackupPathDir + dbSubDir;
		//check if local copy of dir exists
			File dirBackupFile = new File(dirBackup + name + ".zip");
			if(dirBackupFile.exists() == false) {
				bRet &= SftpUtils.getInstanceReload().fileDownload(sftpDbDir + name + ".zip", dirBackup, true);
			}
		//2. uncompress
		if(bRet) {
			bRet &= FileDirOperator.unzip(dirBackup + name + ".zip");
		}
		
		//3. copy db to database to reload
		if(bRet) {
			String workspace = SysTools.currentWorkingFolder;
			//3.1 copy current db to a tmp dir
			bRet &= FileDirOperator.copyDir(workspace + "/INVDB", workspace + "/backup/INVDB_backup/", false);
			if(bRet) {
				//3.2 delete current db
				FileDirOperator.deleteFileOrDir(workspace+"/INVDB");
				//3.3 copy backup db to current db
				bRet &= FileDirOperator.copyDir(dirBackup+name+"/INVDB", workspace, true);
				if(!bRet) {
					//restore the current db from the tmp dir
					FileDirOperator.copyDir(workspace + "/backup/INVDB_backup/", workspace + "/INVDB/", false);
				}
			}
		}
		}catch(Exception e) {
			log.error("--Reload backup failed: ", e);
			e.printStackTrace();
		}
	
		return bRet;
	}

	/**
	 * Restores data files and reports by the same download-if-missing and unzip steps as reloadDb,
	 * then copies them over the live files; only the user settings copy and the report copy affect
	 * the result.
	 */
	private boolean reloadFiles(String name) {
		boolean bRet = true;

		try {
		//1. files download to local backup
		String dirBackup = localBackupPathDir + filesSubDir; // path name
		//check if local copy of dir exists
		File dirBackupFile = new File(dirBackup + name + ".zip");
		if(dirBackupFile.exists() == false) {
			bRet &= SftpUtils.getInstanceReload().fileDownload(sftpFilesDir + name + ".zip", dirBackup, true);
		}
		//2. uncompress
		if(bRet) {
			bRet &= FileDirOperator.unzip(dirBackup + name + ".zip");
		}
		//3. files: copy downloaded files to current places
		if(bRet) {
			String workspace = SysTools.currentWorkingFolder;
			String filesCurDir = dirBackup + name + "/";
			//3.1 copy data folder files
			bRet &= copyOneFile(filesCurDir+"user_settings.properties", workspace + "/data/user_settings.properties"
					, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			copyOneFile(filesCurDir+"xml.data",workspace + "/data/xml.data"
					, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			copyOneFile(filesCurDir+"xml_status.data",workspace + "/data/xml_status.data"
					, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			copyOneFile(filesCurDir+"csv_invoice_template.properties", workspace + "/data/csv_invoice_template.properties"
					, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			copyOneFile(filesCurDir+"system.data", workspace + "/data/system.data"
					, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			copyOneFile(filesCurDir+"p.txt",workspace + "/data/p.txt", java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			//copy report xmls
			bRet &= FileDirOperator.copyDir(filesCurDir+"/report",workspace,true);
			
			//At last, reload the settings
			SysTools.justReload = true;
			SysTools.loadSettings();
			SysTools.saveSettings();
		}
		}catch(Exception e) {
			log.error("--Reload backup failed: ", e);
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	//fall back to the server list when fewer than 10 local backups exist
	public List<String> getBacupListTime(String filesOrDb) {
		List<String> listTime = getBacupListTimeFromLocalBackup(filesOrDb);
		
		if(listTime!=null && listTime.size()<10) {
			listTime = getBacupListTimeFromSftp(filesOrDb);
		}
		
		return listTime;
	}
	
	/**
	 * Formats each 12-digit name as yyyy/MM/dd HH:mm, the reverse of reload's stripping:
	 * 202401051200 becomes 2024/01/05 12:00. A null name list gives an empty list.
	 */
	private List<String> getBacupListTimeFromSftp(String filesOrDb){
		List<String> listTime = new ArrayList<String>();
		
		List<String> listName = getBacupListFromSftp(filesOrDb);
		if(listName != null){
			listTime = new ArrayList<String>();
			for(String name : listName) {
				String time = name.substring(0,4) + "/" + name.substring(4,6) + "/" + name.substring(6,8)
							+ " " + name.substring(8,10) + ":" + name.substring(10,12);
				listTime.add(time);
			}
		}
		
		return listTime;
	}
	
	/**
	 * Same formatting for local names; the result is never null.
	 */
	private List<String> getBacupListTimeFromLocalBackup(String filesOrDb){
		List<String> listTime = new ArrayList<String>();
		
		List<String> listName = getBacupListFromLocalBackup(filesOrDb);
		if(listName != null) {
			listTime = new ArrayList<String>();
			for(String name : listName) {
				String time = name.substring(0,4) + "/" + name.substring(4,6) + "/" + name.substring(6,8)
							+ " " + name.substring(8,10) + ":" + name.substring(10,12);
				listTime.add(time);
			}
		}
		
		return listTime;
	}

	//get backup list from server, order by time desc
	private List<String> getBacupListFromSftp(String filesOrDb){
		// Keeps only entries reported as "file" that end in .zip, are exactly 16 characters and
		// have a numeric stem; the list is created once such a name is seen, so it can come back
		// empty as well as null. Sorted newest first and cut to 20.
		List<String> listRet = null;
		
		//1. sftp list files
		String path = null;
		if(DB.compareTo(filesOrDb) == 0) {
			path = sftpDbDir;
		}else {
			path = sftpFilesDir;
		}
		// Maps each entry name in the folder to its kind as reported by SftpUtils.
		Map<String,String> map = SftpUtils.getInstanceReload().getFileOrDirListOfDir(path);
		for(String name: map.keySet()) {
			if("file".compareTo(map.get(name))!=0 || !name.endsWith(".zip") || name.length()!=16) {
				continue;
			}else {
				if(null == listRet) {
					listRet = new ArrayList<String>();
				}
				name = name.replace(".zip", "");
				try {
					Long.parseLong(name);
				}catch(Exception e) {
					continue; //skip non-numeric names
				}
				listRet.add(name);
			}
		}
		if(listRet != null) {
			listRet.sort(new Comparator<String>() {
				public int compare(String o1, String o2) {
				  // A larger o2 yields a positive value and is placed first, so the newest
				  // timestamp leads.
				  return (int) (Long.parseLong(o2) - Long.parseLong(o1));
				}
			});
			if(listRet.size() > 20) {
				listRet = new ArrayList<String>(listRet.subList(0, 20));
			}
		}
		
		return listRet;
	}
	
	//get backup list from local, order by time desc
	private List<String> getBacupListFromLocalBackup(String filesOrDb){
		// Reads names in File.list order, keeps regular files named as 12 digits plus .zip, stops
		// after 20 of them and then sorts those newest first. Returns null when the folder is
		// missing or holds no such file.
		List<String> listRet = null;
		
		//1. getlist
		String path = null;
		if(DB.compareTo(filesOrDb) == 0) {
			path = dbSubDir;
		}else {
			path = filesSubDir;
		}
		String folder = localBackupPathDir + path;
		File fileFolder = new File(folder);
		if(fileFolder.exists() && fileFolder.isDirectory()) {
			String[] list = fileFolder.list();
			if(list != null && list.length > 0) {
				for(String name:list) {
					if(!name.endsWith(".zip") || name.length()!=16) {
						continue; //12-digit tms + ".zip"
					}else {
						File file = new File(fileFolder,name);
						if(file.exists() && file.isFile()) {
							name = name.replace(".zip", "");
							try {
								Long.parseLong(name);
							}catch(Exception e) {
								continue; //skip non-numeric names
							}
							if(listRet == null) {
								listRet = new ArrayList<String>();
							}
							listRet.add(name);
							if(listRet.size() >= 20) {
								break;
							}
						}
					}
				}
			}
		}
		if(listRet != null) {
			listRet.sort(new Comparator<String>() {
				public int compare(String o1, String o2) {
				  return (int) (Long.parseLong(o2) - Long.parseLong(o1));
				}
			});
		}
		return listRet;
	}
	
	/**
	 * Every subdirectory and every file not named as 12 digits plus .zip is removed first. When
	 * more than maxBackupAllowed zips remain, they are sorted newest first, the newest
	 * latestRetainMax are never touched, and from that index on, later zips from the same day as
	 * the one at i are deleted until the count fits. Returns false when dir is not an existing
	 * directory or a deletion throws.
	 */
	private boolean checkMaxBackupAllowed(String dir, int maxBackupAllowed, int latestRetainMax) {
		
		boolean bRet = true;
		
		File backupFolder = new File(dir);
		
		if(backupFolder.exists() && backupFolder.isDirectory()) {
			File[] backups = backupFolder.listFiles();
			log.info("---Files Number: " + backups.length);
			//order by name: 201704011424.zip
			//1. make the array to list
			List<String> list = null;
			for(File file : backups) {
				if(file.exists() && file.isDirectory()) {
					FileDirOperator.deleteFileOrDir(file); //only 12 digit zip files allowed
					log.info("---Delete Folder Successfully: " + file.getName());
				}else if(file.exists() && file.isFile() && file.getName().endsWith(".zip") && file.getName().length()==16){
					String name = file.getName();
					name = name.replace(".zip", "");
					try {
						Long.parseLong(name);
					}catch(Exception e) {
						file.delete();
						continue; //remove non-numeric names
					}
					if(list == null) {
						list = new ArrayList<String>();
					}
					list.add(name);
				}else {
					FileDirOperator.deleteFileOrDir(file); //only 12 digit zip files allowed
					log.info("---Delete Other File Successfully: " + file.getName());
				}
			}
			//2. sort newest first
			if(list!=null && list.size()>maxBackupAllowed) {
				list.sort(new Comparator<String>() {
					public int compare(String o1, String o2) {
					  return (int) (Long.parseLong(o2) - Long.parseLong(o1));
					}
				});
				
				//3. delete backups that are too close in time
				for(int i=latestRetainMax-1;i<maxBackupAllowed&&i<list.size()&&(list.size()>maxBackupAllowed);i++) {
					//delete everything beyond the max count
					if(i==maxBackupAllowed-1) {
						for(int j=i+1;j<list.size();j++) {
							String pathName = dir + list.get(j) + ".zip";
							try {
								if(new File(pathName).exists()) {
									FileDirOperator.deleteFileOrDir(pathName);
									log.info("---Delete Successfully: " + list.get(j));
								}
							}catch(Exception e) {
								log.error("---Delete File or Dir Exception (more): " + list.get(j));
								bRet = false;
							}
						}
					}
					String cur = list.get(i);
					long curNum = Long.parseLong(cur);
					for(int j=i+1;j<list.size()&&(j<list.size())&&(list.size()>maxBackupAllowed);) {
						long nextNum = Long.parseLong(list.get(j));
						if(curNum > nextNum + 5000) {
							break;
						}
						//if should delete
						String pathName = dir + list.get(j) + ".zip";
						try {
							FileDirOperator.deleteFileOrDir(pathName);
							log.info("---Delete Successfully: " + list.get(j));
							list.remove(j);
							// Removing shifts the next element into index j, so j is stepped back
							// to stay in place after the j++ below.
							j--; //to compensate the following j++
						}catch(Exception e) {
							log.error("---Delete File or Dir Exception: " + list.get(j));
							bRet = false;
						}
						j++;
					}
				}
			}
		}else {
			return false;
		}
		return bRet;
	}
	
	@SuppressWarnings("unused")
	private String getNameDate(String name, int digits) {
		
		// Returns the first digits characters of name, for example 20240105 for 202401051200 with
		// 8, or defaultDate when name is shorter and substring throws.
		String date = defaultDate;
		try {
			date = name.substring(0, digits);
		}catch(Exception e) {
			log.error("---Get Name Date Exception---: " + name,e);
			e.printStackTrace();
		}
		return date;
	}
	
}
