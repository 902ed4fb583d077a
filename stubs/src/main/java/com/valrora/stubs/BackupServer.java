package com.valrora.stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Stands in for the backup server that BackupAndReload reaches through SftpUtils: an SFTP server (Apache MINA SSHD
 * and its SFTP subsystem) on 127.0.0.1, one user signing in with a password, its files kept in a folder, its host key
 * in hostkey.ser beside that folder (the program records it at the first connection).
 */
public class BackupServer {

	static {
		// the JDK's security providers: the program's old PDF library brings a 2007 BouncyCastle that SSHD would pick up
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
	}

	private final SshServer sshd = SshServer.setUpDefaultServer();

	public BackupServer(int port, Path root, String user, String password) throws IOException {
		Files.createDirectories(root);
		sshd.setHost("127.0.0.1");
		sshd.setPort(port);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolveSibling("hostkey.ser")));
		sshd.setPasswordAuthenticator((name, pwd, session) -> user.equals(name) && password.equals(pwd));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
	}

	public void start() throws IOException {
		sshd.start();
	}

	public void stop() {
		sshd.close(true);
	}

	public int getPort() {
		return sshd.getPort();
	}
}
