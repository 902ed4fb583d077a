package com.valrora.easyupdate;

import com.valrora.mobilecommande.SysTools;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * SFTP client of the backup server (settings backup_sftp_host, backup_sftp_port, backup_sftp_user, backup_sftp_password).
 * One instance for the backups (timer thread) and one for the reloads (Swing thread).
 */
public class SftpUtils {

	private Logger log = Logger.getLogger(this.getClass());

	private static SftpUtils instanceBackup = null;
	private static SftpUtils instanceReload = null;

	private Session session;
	private ChannelSftp channel;

	public static synchronized SftpUtils getInstanceBackup() {
		if (instanceBackup == null) {
			instanceBackup = new SftpUtils();
		}
		return instanceBackup;
	}

	public static synchronized SftpUtils getInstanceReload() {
		if (instanceReload == null) {
			instanceReload = new SftpUtils();
		}
		return instanceReload;
	}

	/** the open channel, connecting first if needed */
	private ChannelSftp channel() throws JSchException, IOException {
		if (channel == null || !channel.isConnected()) {
			JSch jsch = new JSch();
			File knownHosts = new File(SysTools.currentWorkingFolder, "data/known_hosts");
			knownHosts.createNewFile(); // JSch writes the keys it records only into a file that is there
			jsch.setKnownHosts(knownHosts.getPath());
			session = jsch.getSession(SysTools.getSetting("backup_sftp_user", ""), SysTools.getSetting("backup_sftp_host", "backup.valrora.example"),
					Integer.parseInt(SysTools.getSetting("backup_sftp_port", "22")));
			session.setPassword(SysTools.getSetting("backup_sftp_password", ""));
			// the server's key is recorded at the first connection ("no" adds an unknown key), then a server with another key is refused
			String hostId = session.getPort() == 22 ? session.getHost() : "[" + session.getHost() + "]:" + session.getPort();
			session.setConfig("StrictHostKeyChecking", jsch.getHostKeyRepository().getHostKey(hostId, null).length == 0 ? "no" : "yes");
			session.connect(30000);
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect(30000);
		}
		return channel;
	}

	/** Upload localFile into remoteDir, creating the missing remote folders */
	public void fileUpload(String localFile, String remoteDir, boolean closeConnection) throws IOException {
		try {
			ChannelSftp sftp = channel();
			String path = "";
			for (String dir : remoteDir.split("/")) {
				if (dir.isEmpty()) {
					continue;
				}
				path += "/" + dir;
				try {
					sftp.stat(path);
				} catch (SftpException e) {
					sftp.mkdir(path);
				}
			}
			sftp.put(localFile, path + "/" + new File(localFile).getName());
			log.info("---SFTP uploaded---: " + localFile + " -> " + path);
		} catch (JSchException | SftpException e) {
			throw new IOException("SFTP upload failed: " + localFile + " -> " + remoteDir, e);
		} finally {
			if (closeConnection) {
				closeChannel();
			}
		}
	}

	public void fileDelete(String remotePath, boolean closeConnection) {
		try {
			channel().rm(remotePath);
		} catch (JSchException | SftpException | IOException e) {
			log.info("---SFTP delete failed---: " + remotePath + " " + e.getMessage());
		} finally {
			if (closeConnection) {
				closeChannel();
			}
		}
	}

	/** Download remoteFile into localDir (same file name) */
	public boolean fileDownload(String remoteFile, String localDir, boolean closeConnection) {
		try {
			channel().get(remoteFile, new File(localDir, new File(remoteFile).getName()).getPath());
			return true;
		} catch (JSchException | SftpException | IOException e) {
			log.error("---SFTP download failed---: " + remoteFile, e);
			return false;
		} finally {
			if (closeConnection) {
				closeChannel();
			}
		}
	}

	/** name -> "file" or "dir" for each entry of remoteDir; empty when it cannot be listed */
	public Map<String, String> getFileOrDirListOfDir(String remoteDir) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			Vector<?> entries = channel().ls(remoteDir);
			for (Object o : entries) {
				LsEntry entry = (LsEntry) o;
				if (!".".equals(entry.getFilename()) && !"..".equals(entry.getFilename())) {
					map.put(entry.getFilename(), entry.getAttrs().isDir() ? "dir" : "file");
				}
			}
		} catch (Exception e) {
			log.error("---SFTP list failed---: " + remoteDir, e);
		} finally {
			closeChannel();
		}
		return map;
	}

	public void closeChannel() {
		if (channel != null) {
			channel.disconnect();
		}
		if (session != null) {
			session.disconnect();
		}
	}
}
