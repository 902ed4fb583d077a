/*
 * Backs up the database on its own thread, then prunes the backup folder. run skips the backup
 * when the document table has no rows. It resolves the target folder from a setting, with a
 * default under the working folder, and shows progress messages. After a one-second pause it
 * deletes the oldest entries, recursively, until at most nine remain.
 */
package com.valrora.mobilecommande;

import java.io.File;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class DbBackupThread extends Thread implements Runnable
{
  private Logger log = Logger.getLogger(getClass());

  @Override
  public void run()
  {
    // If the count query throws, the exception is printed and the backup still goes ahead.
    try {
      ResultSet rs = SysTools.getDB().runQuery("select count(*) from document");
      rs.next();

      if (rs.getInt(1) == 0) {
        return;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    String destination = SysTools.getSetting("invoice_backup_path", "data/invoice_backup");

    // Only the default value is placed under the working folder; a configured path is used as
    // given. Either way it then ends with a slash.
    if (destination.equalsIgnoreCase("data/invoice_backup")) {
      destination = SysTools.currentWorkingFolder + "/" + destination + "/";
    }

    if (!destination.endsWith("/")) {
      destination = destination + "/";
    }

    File invoiceBackupFolder = new File(destination);

    // Creates the whole missing path so the backup call has a folder to write into.
    if (!invoiceBackupFolder.exists()) {
      invoiceBackupFolder.mkdirs();
    }

    try
    {
      SysTools.showInfo("", SysTools.getLang("invoice_backuping"));
      SysTools.getDB().backup(destination);

      Thread.currentThread(); Thread.sleep(1000L);
      checkMaxBackupAllowed(destination, 10);
      SysTools.showInfo("", SysTools.getLang("invoice_backup_done"));
    }
    catch (Exception e) {
      SysTools.showInfo("", SysTools.getLang("invoice_backup_fail"));
      this.log.error("Backup DB ERROR", e);
      e.printStackTrace();
    }
  }

  /**
   * Finds the entry with the smallest lastModified, deletes it and recurses until fewer than
   * maxBackupAllowed entries remain. With 11 entries and a limit of 10, two are removed, leaving
   * 9. Files and folders both count as entries.
   */
  private void checkMaxBackupAllowed(String destination, int maxBackupAllowed) {
    File backupFolder = new File(destination);
    File[] backups = backupFolder.listFiles();

    if ((backups != null) && (backups.length >= maxBackupAllowed)) {
      File oldestBackup = backups[0];
      for (File currentBackup: backups) {
        if (oldestBackup.lastModified() > currentBackup.lastModified()) {
          oldestBackup = currentBackup;
        }
      }
      deleteFolder(oldestBackup);
      checkMaxBackupAllowed(destination, maxBackupAllowed);
    }
  }

  /**
   * Deletes depth-first: contents first, because File.delete does not remove a non-empty
   * directory, then the folder itself. For a plain file listFiles gives null, so only the final
   * delete runs.
   */
  public void deleteFolder(File folder) {
    File[] files = folder.listFiles();
    if (files != null) {
      for (File f: files) {
        if (f.isDirectory())
          deleteFolder(f);
        else {
          f.delete();
        }
      }
    }
    folder.delete();
  }
}
