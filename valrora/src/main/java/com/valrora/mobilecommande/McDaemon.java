/*
 * Fetches the company information from RemoteApi, builds a printer identity from it, and opens a
 * relay connection whose port and host are chosen from settings. Each incoming print job is parsed
 * as JSON and turned into an Order by the shared DocumentProcessor. When an order results, the
 * user sees a tray notification, the menu's latest-order view is reloaded and the job is
 * acknowledged. Connection callbacks keep SysTools.hasConnection up to date. If the company
 * information cannot be fetched, no connection is attempted.
 */
package com.valrora.mobilecommande;

import com.valrora.mcpservice.network.client.PrintJobHandler;
import com.valrora.mcpservice.network.client.PrinterClient;
import com.valrora.mcpservice.network.client.PrinterClientListener;
import com.valrora.mcpservice.network.client.PrinterId;
import com.valrora.mobilecommande.data.CompanyInformation;
import com.valrora.mobilecommande.data.Order;

import java.awt.TrayIcon;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class McDaemon implements Runnable
{
	public static Logger							log					= Logger.getLogger(SysTools.class);
	/**
	 * Taken once when the instance is created and shared with the listener below; its order cache
	 * is what the menu reloads after each new order.
	 */
	final DocumentProcessor							documentProcessor	= SysTools.getDocumentProcessor();

	private TrayIcon								trayIcon;

	/**
	 * Default constructor.
	 */
	public McDaemon()
	{
		log.info("System will request every " + SysTools.getSetting("request_delay") + " secondes.");
		// Captured once here; the listener calls displayMessage on it, so a null tray icon would
		// throw inside the listener, and that exception is only logged.
		trayIcon = SysTools.getTrayIcon();

	}

	/**
	 * Actually launch the service.
	 */
	@Override
	public void run()
	{
		log.info("------------------------------------------");
		log.info("-        NEW MCP Service Activate        -");
		log.info("-          START POINT                   -");
		log.info("------------------------------------------");

		newDaemon();

		log.info("------------------------------------------");
		log.info("-        NEW MCP Service Activated       -");
		log.info("-          END   POINT                   -");
		log.info("------------------------------------------");
	}

	/**
	 * Sets up and connects a single PrinterClient; all further work happens in the listener
	 * callbacks registered here.
	 */
	private void newDaemon()
	{
		// init mcp network
		CompanyInformation companyInformation = null;
		try
		{
			// On failure the error is logged and the method returns, so no client is created and
			// no connection is made.
			companyInformation = RemoteApi.getInstance().getCompanyInformation();

		} catch (Exception e)
		{

			e.printStackTrace();
			log.error(e.getMessage(), e);
			return;
		}
		// The identity combines user, shop and printer type from the company information with the
		// key held by SysTools' RemoteApi.
		PrinterId printerId = new PrinterId(companyInformation.getUserId(), companyInformation.getShopId(), companyInformation.getPrinterType(), SysTools.getRemoteApi().getKey().getKey());

		PrinterClient mcPrinterClient;
		// Port choice: test=true gives 8083; otherwise mc_generation "0" (the default) gives 8082
		// and any other value gives 8083. In every branch a relay_host setting overrides the
		// default host; for example, with test unset and mc_generation "2", the client uses port
		// 8083.
		if (SysTools.getSetting("test", "false").equalsIgnoreCase("true"))
		{
			mcPrinterClient = new PrinterClient(8083, SysTools.getSetting("relay_host", "staging.relay.example"), printerId);
		} else
		{
			if (SysTools.getSetting("mc_generation", "0").equalsIgnoreCase("0"))
			{
				mcPrinterClient = new PrinterClient(8082, SysTools.getSetting("relay_host", "live.relay.example"), printerId);
			} else
			{
				mcPrinterClient = new PrinterClient(8083, SysTools.getSetting("relay_host", "live.relay.example"), printerId);
			}
		}

		// The listener is added before connect() is called, so the callbacks are in place when the
		// connection opens.
		mcPrinterClient.addListener(new PrinterClientListener() {
			@Override
			public void printJobComing( final PrintJobHandler printJobHandler )
			{
				try
				{
					// Get the print job
					System.out.println("***CP: " + printJobHandler.getPrintJob());
					// Malformed JSON throws here and is caught below, so the job is then not
					// acknowledged.
					JSONObject printerDocuJsonObject = new JSONObject(printJobHandler.getPrintJob());

					// Process and translate the order
					Order newOrder = documentProcessor.processDocument(printerDocuJsonObject);

					// Display a message to user
					if (newOrder != null)
					{
						trayIcon.displayMessage(SysTools.getLang("new_order_coming"), newOrder.getDocSn(), TrayIcon.MessageType.INFO);
						SysTools.getMenu().reloadLatestOrder(documentProcessor.getOrderCache());
					}

					// Send a confirmation to the server
					printJobHandler.printJobDoneNotification();
				} catch ( Exception e )
				{
					log.error(e.getMessage(), e);
				}
			}

			@Override
			public void connectionInactive()
			{
				SysTools.hasConnection = false;
				SysTools.showInfo("Network", SysTools.getLang("try_reconnect"));
			}

			@Override
			public void connectionActive()
			{
				SysTools.hasConnection = true;
				SysTools.showInfo("Network", SysTools.getLang("reconnect"));
			}
		});
		try
		{
			SysTools.showInfo("Network", SysTools.getLang("try_connection"));
			log.info("TRY CONNECT TO MC on " + mcPrinterClient.getPort());
			// A failed connect is logged and shown as a reconnect message; this method makes no
			// retry itself.
			mcPrinterClient.connect();
			log.info("CONNECT TO MC");

		} catch (Exception e)
		{
			log.error(e.getMessage(), e);
			SysTools.showInfo("Network", SysTools.getLang("try_reconnect"));
		}

	}

}
