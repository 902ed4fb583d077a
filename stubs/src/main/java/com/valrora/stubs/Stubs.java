package com.valrora.stubs;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts every stand-in of the servers MC talks to, on 127.0.0.1, until Ctrl-C.
 * These are not the real servers: see the README, "Stand-ins".
 */
public class Stubs {

	public static final int BACK_OFFICE_PORT = 8090;
	/** McDaemon's relay ports: 8082 for MC1, 8083 for MC2 and test */
	public static final int[] RELAY_PORTS = { 8082, 8083 };
	public static final int SMTP_PORT = 3025;
	public static final int POP3_PORT = 3110;

	public static void main(String[] args) throws Exception {
		BackOffice backOffice = new BackOffice(BACK_OFFICE_PORT, BackOffice.loadData());
		backOffice.start();
		System.out.println("back office on http://127.0.0.1:" + backOffice.getPort() + "/index.php");
		// the relay, the receiver of output_url_value, and the shop's mail server (GreenMail: SMTP, and POP3 to read what came)
		Relay relay = new Relay(RELAY_PORTS);
		OrderRoutes.register(backOffice, relay);
		new OrderReceiver(backOffice);
		GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(SMTP_PORT, "127.0.0.1", "smtp"), new ServerSetup(POP3_PORT, "127.0.0.1", "pop3") })
				.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
		mail.start();
		System.out.println("relay on 127.0.0.1:8082 and :8083, order receiver on http://127.0.0.1:" + backOffice.getPort()
				+ "/orders, mail: SMTP 127.0.0.1:" + SMTP_PORT + ", POP3 127.0.0.1:" + POP3_PORT);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			backOffice.stop();
			relay.stop();
			mail.stop();
		}));
		Path work = Paths.get("stubs-work");
		BackupServer backupServer = new BackupServer(2222, work.resolve("sftp"), "mc", "backup123");
		backupServer.start();
		System.out.println("backup server on sftp://127.0.0.1:" + backupServer.getPort() + " (" + work.resolve("sftp").toAbsolutePath() + ")");
		Runtime.getRuntime().addShutdownHook(new Thread(backupServer::stop));
		UpdateServer.publish(work.resolve("ftp"), "MC V2.8.2.0_59");
		UpdateServer updateServer = new UpdateServer(2121, work.resolve("ftp"), "mc", "update123");
		updateServer.start();
		System.out.println("update server on ftp://127.0.0.1:" + updateServer.getPort() + " (" + work.resolve("ftp").toAbsolutePath() + ")");
		Runtime.getRuntime().addShutdownHook(new Thread(updateServer::stop));
		InvoiceBus invoiceBus = new InvoiceBus(8091);
		invoiceBus.start();
		System.out.println("invoice bus on http://127.0.0.1:" + invoiceBus.getPort());
		Runtime.getRuntime().addShutdownHook(new Thread(invoiceBus::stop));
		// Joining the current thread never returns, so the process runs until it is shut down.
		Thread.currentThread().join();
	}
}
