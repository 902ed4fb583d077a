/*
 * Client for a remote import service: a QR-code login that polls for a session token, then calls
 * that send goods data to a chosen shop. LoginMcImport fetches a random value, passes it to the
 * listener as the QR content and starts a one-second timer that asks the server whether that value
 * has been scanned, fetching a new one about once a minute. Once a token arrives, startUp loads
 * the shop list and the category map, and every later request built by rq carries the token as the
 * key parameter. The import calls pick their parameter layout from SysTools.mcGeneration.
 */
package com.valrora.mcimporter.api;

import com.valrora.mcimporter.ImportErrorException;
import com.valrora.mobilecommande.SysTools;
import com.valrora.network.http.HttpRequester;
import com.valrora.network.http.HttpRespons;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McImportAPI {
	
	/**
	 * The constructor replaces this default with the URL from SysTools.getRemoteApi(); each
	 * endpoint path is appended to it in rq.
	 */
	private String baseURL = "http://api.import-service.example/index.php";
	private HttpRequester httpRq;
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Session token taken from /user/get_web_token; null until a scan succeeds and again after
	 * logout, and rq adds the key parameter only while it is set.
	 */
	private String svrKey = null;
	
	static McImportAPI instance;
	private McImportAPI() {
		this.httpRq = new HttpRequester();
		this.baseURL = SysTools.getRemoteApi().getURL() ;
	}
	
	/**
	 * Lazily creates one shared instance, so the login state, shops and categories loaded by the
	 * scan window are the ones the import window reads later.
	 */
	public static McImportAPI getInstance() {
		if (instance==null) {
			instance = new McImportAPI();
		}
		return instance;
	}
	
	/**
	 * Polling timer created by getRandom; non-null exactly while a login survey is running, which
	 * is what stopLoginSurvey tests.
	 */
	private Timer checkWebTockenTimer = null;
	private String random = null;

	private ScanLoginEventListener scanLoginEventListener;
	
	/**
	 * Codes for the first argument of ScanLoginEventListener.event; EV_QR_VALUE carries the random
	 * string, and the events sent with the other codes here pass null.
	 */
	public static int EV_QR_INVALID = 1;
	public static int EV_OUT_TIME = 2;
	public static int EV_QR_VALUE = 3;
	public static int EV_ALREADY_CONNECTED = 4;
	public static int EV_CONNECT = 5;
	/**
	 * Static counters shared with the timer task: SECOND_COUNTER counts ticks since the last
	 * random, RETRY_COUNTER counts randoms fetched, and both are reset by stopLoginSurvey.
	 */
	static int SECOND_COUNTER = 0;
	static int RETRY_COUNTER = 0;
	static int MAX_RANDOM_RETRY = 3;
	
	
	/**
	 * The listener is stored before getRandom because getRandom reports the first QR value to it
	 * synchronously on the caller's thread; later events come from the timer's background thread.
	 */
	public void LoginMcImport(ScanLoginEventListener listener) {
		this.scanLoginEventListener = listener;
		getRandom();
	}

	
	ArrayList<MCShop> shops = null; 
	
	/**
	 * Connected is only set by a successful token check, and the list returned is the one built by
	 * startUp.
	 */
	public ArrayList<MCShop> getShops() throws NotConnectedException {
		if(!connected) throw new NotConnectedException(SysTools.getLang("NOT_CONNECTED"));
		return this.shops;
	}
	
	public void importItems(JSONArray items, int shopId) throws ImportErrorException {
		log.info("Recovery mode import");
		String api_url = "/goods/import_v1";
		Map<String, String> params = new HashMap<>();
		// Generation 0 sends the goods under goods with edit_goods=1; other generations send the
		// same JSON under data.
		if(SysTools.mcGeneration==0) {
			params.put("goods", items.toString());
			params.put("edit_goods", "1");
			params.put("shop_id", Integer.toString(shopId));
		}else {
			params.put("shop_id", Integer.toString(shopId));
			params.put("data", items.toString());
		}
		JSONObject rep = rq(api_url, params);
		try {
			// A positive err code becomes an ImportErrorException with text like CODE:12, msg; a
			// missing or malformed err field is only logged and the method returns normally.
			if (rep.getInt("err")>0) {
				throw new ImportErrorException("CODE:"+rep.getInt("err")+", "+rep.getString("msg"));
			}
		} catch (JSONException e) {
			log.error(e.getMessage(), e);
		}
	}
	
	public void purchaseItems(JSONArray items, int shopId) throws ImportErrorException {
		log.info("Purchase mode import");
		String api_url = "/order/add_purchase";
		Map<String, String> params = new HashMap<>();
		if(SysTools.mcGeneration==0) {
			params.put("goods", items.toString());
			params.put("edit_goods", "1");
			params.put("shop_id", Integer.toString(shopId));
			params.put("remark", "import from mc desktop");
			params.put("is_vat", "1");
		}else {
			log.info("stock_increamental=1");
			// On newer generations a purchase goes to the same endpoint as a recovery import and
			// differs only by stock_incremental=1.
			api_url = "/goods/import_v1";
			params.put("shop_id", Integer.toString(shopId));
			params.put("stock_incremental", "1");
			params.put("data", items.toString());
		}
		JSONObject rep = rq(api_url, params);
		try {
			if (rep.getInt("err")>0) {
				throw new ImportErrorException("CODE:"+rep.getInt("err")+", "+rep.getString("msg"));
			}
		} catch (JSONException e) {
			log.error(e.getMessage(), e);
		}	
	}
	
	private Map<String,Integer> categorys = new HashMap<>();
	
	/**
	 * Names not loaded by startUp give 0.
	 */
	public int getCategoryId(String catName) {
		if(this.categorys.get(catName)==null) {
			return 0;
		}else {
			return this.categorys.get(catName);
		}
	}
	
	public void stopLoginSurvey() {
		if (this.checkWebTockenTimer!=null) {
			this.checkWebTockenTimer.cancel();
			this.checkWebTockenTimer = null;
			SECOND_COUNTER = 0;
			RETRY_COUNTER = 0;
		}
	}
	
	public void logout() {
		this.stopLoginSurvey();
		this.svrKey = null;
	}
	
	private String getRandom() {
		String api_url = "/user/get_random";
		JSONObject rep = rq(api_url);
		random = null;
		try {
			random = rep.getString("random");
			this.scanLoginEventListener.event(EV_QR_VALUE, random);
			// Counted only when the response held a random, so failed fetches do not move the
			// login toward EV_OUT_TIME.
			RETRY_COUNTER++;
		} catch (JSONException e) {
			log.error("JSON FORMAT ERROR, REP FROM "+api_url);
		}
		// Refreshes made from inside the timer task find the timer already set, so only one timer
		// ever polls.
		if (checkWebTockenTimer == null) {
			checkWebTockenTimer = new java.util.Timer();
			checkWebTockenTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// With MAX_RANDOM_RETRY 3: the first random sets the count to 1, tick 60
					// fetches the second (2), tick 120 the third (3), and tick 121 reports
					// EV_OUT_TIME, about two minutes in all.
					if (RETRY_COUNTER>=MAX_RANDOM_RETRY) {
						scanLoginEventListener.event(EV_OUT_TIME, null);
						stopLoginSurvey();
					}
					if (SECOND_COUNTER>=59) {
						SECOND_COUNTER = 0;
						getRandom();
					}
					if (checkWebTocken(random)) {
						stopLoginSurvey();
						scanLoginEventListener.event(EV_CONNECT, null);;
					}
					System.out.println(SECOND_COUNTER++);
				}
			}, 1000, 1000);
		}
		return random;
	}
	
	private boolean connected = false;
	private boolean checkWebTocken(String random) {
		String api_url = "/user/get_web_token";
		Map<String, String> params = new HashMap<>();
		params.put("random", random);
		JSONObject rep = rq(api_url, params);
		try {
			// err 0 means the random was scanned: the token is stored, connected is set and
			// startUp runs before true is returned.
			if (rep.getInt("err")==0) {
				this.svrKey = rep.getString("token");
				this.connected = true;
				startUp();
				return true;
			}else {
				// 6061 is the one non-zero code returned quietly as false so the timer keeps
				// polling; any other code is logged as an error.
				if (rep.getInt("err")!=6061) {
					throw new Exception("ERROR CODE:"+rep.getInt("err"));
				}
			}
		} catch (JSONException e) {
			log.error("JSON FORMAT ERROR, REP FROM "+api_url);
			e.printStackTrace();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return false;
	}
	
	private void startUp() {
		String api_url = "/user/startup";
		Map<String, String> params = new HashMap<>();
		params.put("version", "9.9.9");
		JSONObject rep = rq(api_url, params);
		try {
			// A new shop list replaces the old one on each startup.
			JSONArray shopList = rep.getJSONObject("user_info").getJSONArray("shop_list");
			shops = new ArrayList<>();
			for (int i = 0; i < shopList.length(); i++) {
				MCShop newShop = new MCShop();
				newShop.setShopId(shopList.getJSONObject(i).getInt("id"));
				newShop.setShopName(shopList.getJSONObject(i).getString("name"));
				shops.add(newShop);
			}
			JSONArray cats = rep.getJSONObject("user_info").getJSONArray("category");
			for (int i = 0; i < cats.length(); i++) {
				// Categories are added to the existing map without clearing it; a repeated name
				// keeps the id of its last entry, parsed from a string.
				this.categorys.put(
						cats.getJSONObject(i).getString("name") ,
						Integer.parseInt(cats.getJSONObject(i).getString("id")) 
				);
			}
		} catch (JSONException e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}
	}
	
	private JSONObject rq(String url) {
		return rq(url, null);
	}
	
	private JSONObject rq(String url, Map<String, String> params) {
		HttpRespons rep = null;
		try {
			if(params==null) params = new HashMap<>();
			// The key is put into the caller's own map, so a map passed in also holds the token
			// afterwards.
			if(svrKey!=null) params.put("key", svrKey);
			rep = httpRq.sendPost(this.baseURL+url, params);
			// the session key is kept out of the log
			Map<String, String> logParams = new HashMap<>(params);
			logParams.remove("key");
			log.debug(url+","+logParams.toString()+","+rep.getContent());
			JSONObject retJsonObject = new JSONObject(rep.getContent());
			return retJsonObject;
		} catch (JSONException e) {
			log.error("URL:"+url+", REP. JSON ERROR. CONTENT:"+rep.getContent(),e);
			e.printStackTrace();
		} catch (IOException e) {
			log.error("URL:"+url+" NOT REQUEST",e);
			e.printStackTrace();
		}
		// Null is returned when the request fails or its body is not a JSON object.
		return null;
	}
	

}
