/*
 * Holds the invoice bus address as scheme, host, port, path and full URL in one shared instance,
 * filled from settings on first use; with no address set it keeps the http defaults on port 80.
 */
package com.valrora.simpleinvoice;

import com.valrora.mobilecommande.SysTools;

import java.net.URI;

public class InvoiceBusInfo {
	
	private String scheme = "http";
    private String host = "invoicebus.example";
    private int port = 80;
    private String path = "";
    private String url = "http://"+host;
    private int test=0;	//0 for off
    
    private InvoiceBusInfo()
    {
    	// where the bus is, e.g. http://host:port or https://host/base-path; the options pane only shows it (its invoice_bus_url)
    	String busUrl = SysTools.getSetting("invoice_bus_address", "");
    	if(!busUrl.isEmpty())
    	{
    		// A malformed setting makes URI.create throw, so construction fails and no instance is
    		// kept.
    		URI uri = URI.create(busUrl);
    		this.scheme = uri.getScheme();
    		this.host = uri.getHost();
    		this.port = uri.getPort() < 0 ? ("https".equals(scheme) ? 443 : port) : uri.getPort();
    		this.path = uri.getPath();
    		this.url = busUrl;
    	}
    	String isTest = SysTools.getSetting("invoice_bus_local_test", "false");
    	if(test==1 && isTest.equalsIgnoreCase("true"))
    	{
    		this.scheme="http";
	    	this.host = "192.168.50.86";
	    	this.port = 8081;
	    	this.url = "http://"+host+":"+port;
    	}
    }
    
    private static InvoiceBusInfo instance = null;

    /**
     * The instance is built on the first call, so later changes to the settings are not seen.
     */
    public static InvoiceBusInfo getInstance()
    {
    	if(instance == null)
    	{
    		instance = new InvoiceBusInfo();
    	}
    	return instance;
    }
    
	public String getScheme() {
		return scheme;
	}
	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String getUrl() {
		return url;
	}

    
}
