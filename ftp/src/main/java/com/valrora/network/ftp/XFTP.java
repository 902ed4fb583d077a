/*
 * Wraps an Apache Commons Net FTPClient to connect, log in, browse, upload and download, and keeps
 * downloads in a local "tmp" folder that acts as a cache. The constructor creates the client, the
 * cache folder, one shared byte buffer and an MD5 digest. Callers then connect, log in (which
 * switches to binary transfers), work, log out and disconnect. A download is served from the cache
 * when a same-named file exists there, otherwise it is fetched into the cache, and it is then
 * copied to a destination folder if one is given. Most failures are printed and reported as false
 * or null; upload is the exception and throws.
 */
package com.valrora.network.ftp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTP client wrapper that keeps downloaded files in a local cache folder.
 */
public class XFTP {
	FTPClient ftp;

	/**
	 * Path prefix that file names are appended to directly, so "a.txt" becomes "tmp//a.txt".
	 */
	String localCach = "tmp" + "//";
	int BUFFER_SIZE = 1024;
	int DOWNLOAD_RETRY = 5;
	/**
	 * One buffer shared by MD5 and copyFile, so concurrent calls on one instance would overwrite
	 * each other's bytes.
	 */
	byte[] CACH_MEM;
	
	/**
	 * Reused for every hash, since digest() resets it; stays null if MD5 is unavailable.
	 */
	private MessageDigest md5;

	public XFTP() {
		init();
	}

	private void init() {
		ftp = new FTPClient();

		{
			File tmp = new File("tmp" + "//");
			if (!tmp.exists() || !tmp.isDirectory()) {
				// Only the last path level is created and the result is ignored.
				tmp.mkdir();
			}
		}

		ftp.setBufferSize(BUFFER_SIZE);

		CACH_MEM = new byte[BUFFER_SIZE];

		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	public void connect(String hostName, int port) {
		// An already connected client is left as is, even if a different host is asked for.
		if (!ftp.isConnected()) {
			try {
				ftp.connect(hostName, port);
				// after connection attempt, you should check the reply code
				// to verify success.

				ftp.setDefaultTimeout(30000);
				ftp.setControlEncoding("UTF-8");

				ftp.enterLocalPassiveMode();
				ftp.changeWorkingDirectory("/");

			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void connect(String hostName) {
		connect(hostName, org.apache.commons.net.ftp.FTP.DEFAULT_PORT);
	}

	public boolean login(String login, String password) {
		try {
			boolean rs = ftp.login(login, password);
			if (rs) {
				// Binary type is set only after a successful login so files transfer byte for
				// byte.
				ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			}
			return rs;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public FTPFile[] listFiles() {
		try {
			return ftp.listFiles();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean changeWorkingDirectory(String newDirectory) {
		try {
			return ftp.changeWorkingDirectory(newDirectory);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Uploads the file under a name built from its MD5 and original name.
	 * 
	 * @throws IOException
	 * @throws FileNotFoundException
	 * */
	public boolean upload(File file) throws FileNotFoundException,
			IOException {

		return upload(file, "");
	}

	public boolean upload(File file, String newFileName)
			throws FileNotFoundException, IOException {
		if (newFileName == null || newFileName.trim().length() == 0) {
			// For example "a.txt" is stored as its 32 hex digest digits plus "_a.txt"; if hashing
			// fails the name starts with "null_".
			newFileName = MD5(file) + "_" + file.getName();
		}

		FileInputStream in = new FileInputStream(file);
		if (!ftp.storeFile(newFileName, in)) {
			System.out.println("FTP StoreFile ERROR");
		}
		if (in != null) {
			in.close();
		}

		// Success is judged by the reply code left by storeFile.
		if (FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			return true;
		}

		System.out.println(ftp.getReplyCode() + " " + ftp.getReplyString());

		return false;
	}

	private String MD5(File file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			int numRead = 0;
			while ((numRead = fis.read(CACH_MEM)) > 0) {
				md5.update(CACH_MEM, 0, numRead);
			}
			fis.close();

			byte[] md = md5.digest();

			StringBuffer sb = new StringBuffer();
			// two lowercase hex digits per digest byte
			for (int i = 0; i < md.length; i++) {
				// Masking turns the signed byte into 0..255, so -1 becomes 255, written "ff", and
				// 10 is padded to "0a".
				int val = (md[i] & 0xff);
				if (val < 16) {
					sb.append("0");
				}
				sb.append(Integer.toHexString(val));
			}

			return sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean download(String fileName, String destination) {
		boolean result = false;

		if (destination == null || destination.isEmpty()) {
			destination = localCach;
		}

		try {
			// A name with a ".." segment is rejected; the IOException is caught below and the
			// method returns false.
			if (leavesFolder(fileName)) {
				throw new IOException("Invalid file name: " + fileName);
			}

			// A cache hit is decided by file existence alone, with no check against the server
			// copy.
			File cachFile = getFileFromLocalCach(fileName);

			/**
			 * check CachSystem
			 * */
			if (cachFile == null) {
				FileOutputStream fos = new FileOutputStream(localCach
						+ fileName);
				try {
					result = ftp.retrieveFile(fileName, fos);
					log("download " + fileName + " = " + result);
					fos.flush();
				} finally {
					fos.close();
					// Removing the partly written file keeps a failed download from counting as
					// cached later.
					if (!result) {
						new File(localCach + fileName).delete();
					}
				}
			} else {
				log(fileName + " get from local cach system");
				result = true;
			}

			/**
			 * move to folder
			 * */
			if (result && !destination.equalsIgnoreCase(localCach)) {
				result = copyFile(getFileFromLocalCach(fileName), new File(
						destination + fileName));
			}

			return result;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	private boolean copyFile(File from, File to) {
		try {
			InputStream oInStream = new FileInputStream(from);
			OutputStream oOutStream = new FileOutputStream(to);

			BufferedInputStream oBuffInputStream = new BufferedInputStream(
					oInStream);

			int nLength;

			while ((nLength = oBuffInputStream.read(CACH_MEM)) != -1) {
				oOutStream.write(CACH_MEM, 0, nLength); // Write data from
														// buffer
			}

			oInStream.close();
			oOutStream.flush();
			oOutStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	private void log(Object obj) {
		System.out.println(obj);
	}

	private static boolean leavesFolder(String fileName) {
		if (fileName == null) {
			return false;
		}
		// The name is split on either slash, so "x/../y" gives "x", "..", "y" and is flagged,
		// while "a..b" is not.
		for (String part : fileName.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	private File getFileFromLocalCach(String fileName) {
		File file = new File(localCach + fileName);
		if (file.exists()) {
			return file;
		}

		return null;
	}

	public boolean listFile(String fileName) {

		return true;
	}

	public boolean mkdir(String newFolder) {
		try {
			return ftp.makeDirectory(newFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean logout() {
		try {
			return ftp.logout();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public void disconnect() {
		try {
			// Disconnecting an unconnected client is skipped.
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
