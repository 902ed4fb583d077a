package com.valrora.tools;

import com.dtflys.forest.callback.AddressSource;
import com.dtflys.forest.http.ForestAddress;
import com.dtflys.forest.http.ForestRequest;
import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;

/**
 * Dynamically specify IP and port, is used for Forest.
 * 
 */
public class ForestAddressSource implements AddressSource {
	
	/** Build the Forest address from the current schema, host, port and path. */
	public ForestAddress getAddress(ForestRequest request) {
		return new ForestAddress(schema,host,port,path);
	}
	
	private String schema="http";
	private String host="orders.example";
	private int    port=80;
	private String path="http://localhost/";
	
	private String url="http://"+host;
	private int    test=0;
	
	private boolean  hasParsedUrl=false;   //whether the given url could be parsed
	
	
	private static ForestAddressSource instanceOutputOrder=null;
	
	private ForestAddressSource(String url){
		this.url=url;
		
		hasParsedUrl=parseUrl(url);
	}
	
	/** 
	 * Divide url into parts, which needs to be a valid URL.
	 * @return Whether it succeeds.
	 */
	public boolean parseUrl(String url){
		boolean bRet=true;
		
		//schema
		schema=null;
		if(url.startsWith("http://")){
			schema="http";
		}else if(url.startsWith("https://")){
			schema="https";
		}
		host=url.replace(schema+"://","");
		
		//Part of path 
		path="/";
		if(host.contains("/")){
			path=host.substring(host.indexOf("/"),host.length());
			host=host.substring(0,host.indexOf("/"));
		}
		//port
		port="https".equals(schema)?443:80;
		if(host.contains(":")){
			port=Integer.parseInt( host.substring(host.indexOf(":")+1,host.length()) );
			host=host.replace(":"+String.valueOf(port),"");
		}
		//host
		url=schema+"://"+host;
		if(port==80){
			url=url+":"+String.valueOf(port);
		}
		
		//Validation check
		if( StringUtils.isBlank(schema) || StringUtils.isBlank(host) ){
			bRet=false;
		}
		
		return bRet;
	}
	
	
	/** Get the instance for the order output URL setting; null if that URL could not be parsed.*/
	public static ForestAddressSource getInstanceOutputOrder(){
		if(instanceOutputOrder==null){
			String url=SysTools.getSetting("output_url_value");
			instanceOutputOrder=new ForestAddressSource(url);
		}
		
		if( !instanceOutputOrder.hasParsedUrl ){
			instanceOutputOrder=null;
		}
		
		return instanceOutputOrder;
	}
	
	
	public String getSchema(){
		return schema;
	}
	public String getHost(){
		return host;
	}
	public int getPort(){
		return port;
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setHost(String host){
		this.host=host;
	}
	
	public void setPort(int port){
		this.port=port;
	}
	
	public String getPath(){
		return path;
	}
	public void setPath(String path){
		this.path=path;
	}
	
	public void setUrl(String url){
		this.url=url;
	}
	
}
