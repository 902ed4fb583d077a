/*
 * Integration tests of XFTP against an embedded FTP server, started fresh for each test on
 * loopback with a free port and one user whose home is a temporary folder. After each test the
 * client disconnects, the server stops and the copy XFTP left in its ./tmp download folder is
 * removed.
 */
package com.valrora.network.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XFTPTest {

	@TempDir
	Path tmp;

	private FtpServer server;
	private int port;
	private XFTP ftp;
	private File cached;

	@BeforeEach
	void startServer() throws Exception {
		Path home = Files.createDirectory(tmp.resolve("home"));
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the real port is read back from the listener
		// once the server has started.
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("shop");
		user.setPassword("secret");
		user.setHomeDirectory(home.toString());
		// WritePermission lets this user store files, which the upload needs.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		users.save(user);
		serverFactory.setUserManager(users);
		server = serverFactory.createServer();
		server.start();
		port = serverFactory.getListener("default").getPort();
		ftp = new XFTP();
	}

	@AfterEach
	void stop() {
		ftp.disconnect();
		server.stop();
		// XFTP downloads through ./tmp/; remove what this test left there
		if (cached != null) {
			cached.delete();
		}
		// Deleting a folder succeeds only when it is empty, so ./tmp is removed only if nothing
		// else is left in it.
		new File("tmp").delete();
	}

	@Test
	void uploadsListsAndDownloads() throws Exception {
		byte[] content = "order A-1\nqty 2\n".getBytes(StandardCharsets.UTF_8);
		File local = Files.write(tmp.resolve("xftp-test-" + System.nanoTime() + ".txt"), content).toFile();
		// The expected remote name is the content's MD5 in lower-case hex, then an underscore,
		// then the local name, so the test checks that upload names files this way.
		String remoteName = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content)) + "_" + local.getName();

		ftp.connect("127.0.0.1", port);
		assertTrue(ftp.login("shop", "secret"));
		assertTrue(ftp.upload(local));

		FTPFile[] files = ftp.listFiles();
		// The home folder starts empty, so exactly one entry must be listed.
		assertEquals(1, files.length);
		assertEquals(remoteName, files[0].getName());
		assertEquals(content.length, files[0].getSize());

		Path out = Files.createDirectory(tmp.resolve("out"));
		// The copy left under ./tmp is recorded before downloading, so stop() removes it even if
		// an assertion below fails.
		cached = new File("tmp", remoteName);
		// The target is a folder path with a trailing separator; the file is expected there under
		// its remote name.
		assertTrue(ftp.download(remoteName, out + File.separator));
		assertArrayEquals(content, Files.readAllBytes(out.resolve(remoteName)));
		assertTrue(ftp.logout());
	}

	@Test
	void wrongPasswordIsRefused() {
		ftp.connect("127.0.0.1", port);
		assertFalse(ftp.login("shop", "wrong"));
	}
}
