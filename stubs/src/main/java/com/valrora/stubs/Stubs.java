package com.valrora.stubs;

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
		InvoiceBus invoiceBus = new InvoiceBus(8091);
		invoiceBus.start();
		System.out.println("invoice bus on http://127.0.0.1:" + invoiceBus.getPort());
		Runtime.getRuntime().addShutdownHook(new Thread(invoiceBus::stop));
		Thread.currentThread().join();
	}
}
