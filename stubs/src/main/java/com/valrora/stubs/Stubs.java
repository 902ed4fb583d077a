package com.valrora.stubs;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts every stand-in of the servers MC talks to, on 127.0.0.1, until Ctrl-C.
 * These are not the real servers: see the README, "Stand-ins".
 */
public class Stubs {

	public static final int BACK_OFFICE_PORT = 8090;

	public static void main(String[] args) throws Exception {
		BackOffice backOffice = new BackOffice(BACK_OFFICE_PORT, BackOffice.loadData());
		backOffice.start();
		System.out.println("back office on http://127.0.0.1:" + backOffice.getPort() + "/index.php");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			backOffice.stop();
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
		Thread.currentThread().join();
	}
}
