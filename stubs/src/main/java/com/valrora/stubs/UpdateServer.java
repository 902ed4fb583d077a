package com.valrora.stubs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

/**
 * Stands in for the update server that UpdateOperatorNew reaches through XFTP: an FTP server (Apache FtpServer) on
 * 127.0.0.1, one read-only user, serving a folder that holds version.txt (the latest version name) and, per version
 * name or download key, a folder of the files to install (launcher at its top, report/ and data/ below).
 */
public class UpdateServer {

	private final FtpServerFactory factory = new FtpServerFactory();
	private final FtpServer server;

	public UpdateServer(int port, Path root, String user, String password) throws IOException, FtpException {
		Files.createDirectories(root);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser account = new BaseUser();
		account.setName(user);
		account.setPassword(password);
		account.setHomeDirectory(root.toAbsolutePath().toString());
		users.save(account);
		factory.setUserManager(users);
		server = factory.createServer();
	}

	/**
	 * Publish version as the latest, when it is not there yet: a launcher, a barcode label layout compiled from
	 * update/barcodelabel_update.jrxml and an alarm sound (a generated two-tone chime).
	 */
	public static void publish(Path root, String version) throws Exception {
		Path folder = root.resolve(version);
		if (Files.isDirectory(folder)) {
			return;
		}
		Files.createDirectories(folder.resolve("report"));
		Files.createDirectories(folder.resolve("data/alarm"));
		Files.writeString(folder.resolve("starter.exe"), "MC launcher " + version + " (stand-in)\n");
		try (InputStream in = UpdateServer.class.getResourceAsStream("update/barcodelabel_update.jrxml");
				OutputStream out = Files.newOutputStream(folder.resolve("report/barcodelabel_update.jasper"))) {
			JasperCompileManager.compileReportToStream(in, out);
		}
		AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
		byte[] pcm = new byte[8000];
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = (byte) (60 * Math.sin(2 * Math.PI * (i < 4000 ? 880 : 660) * i / 8000.0));
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length), AudioFileFormat.Type.WAVE,
				folder.resolve("data/alarm/chime.wav").toFile());
		Files.writeString(root.resolve("version.txt"), version + "\n", StandardCharsets.UTF_8);
	}

	public void start() throws FtpException {
		server.start();
	}

	public void stop() {
		server.stop();
	}

	public int getPort() {
		return factory.getListener("default").getPort();
	}
}
