/*
 * Keeps orders keyed by document number, capped by the document_cache setting, and persists the
 * map by Java serialization to a file in the working folder's data directory. The lazily created
 * singleton loads that file once when constructed and falls back to an empty map on any read
 * failure. Each addCache rewrites the whole file. Lookups and replacements compare keys ignoring
 * case by scanning every entry.
 */
package com.valrora.mobilecommande;

import com.valrora.mobilecommande.data.Order;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 以单据号为key缓存order，并序列化至 data/cache.d
 */

public class DeliveryCacheOperator {

	private static DeliveryCacheOperator instance = null;
	private HashMap<String, Order> cache;
	private int cacheMax;
	private Logger log = Logger.getLogger(getClass());

	private DeliveryCacheOperator() {
		cache = new HashMap<String, Order>();
		// A setting that is not an integer makes parseInt throw out of the constructor, so no
		// instance is created.
		cacheMax = Integer.parseInt(SysTools.getSetting("document_cache"));
		File fCache = new File(SysTools.currentWorkingFolder + "//data//cache.d");

		FileInputStream fileIn;
		try {
			fileIn = new FileInputStream(fCache);
			ObjectInputStream in = new ObjectInputStream(fileIn);
			// Replaces the empty map with the stored one; the file must hold a map serialized by
			// saveCache.
			cache = (HashMap<String, Order>) in.readObject();
			if (cache.size() > 0) {
				log.info("load " + cache.size() + " order from cache");
			}

			in.close();
			fileIn.close();
		} catch (FileNotFoundException e1) {
			// With no cache file yet, the cache starts empty.
			this.log.error(e1);
			cache = new HashMap<String, Order>();
		} catch (IOException e) {
			this.log.error(e);
			e.printStackTrace();
			cache = new HashMap<String, Order>();
		} catch (ClassNotFoundException e) {
			this.log.error(e);
			e.printStackTrace();
			cache = new HashMap<String, Order>();
		}

	}

	/**
	 * Created on first call; later calls share the same instance and map.
	 */
	public static DeliveryCacheOperator getInstance() {
		if (instance == null) {
			instance = new DeliveryCacheOperator();
		}
		return instance;
	}

	/**
	 * 
	 * 功能：加入order至cache
	 * 
	 */
	public void addCache(String originalDocumentNumber, Order delivery) {
		// Removes an existing entry whose key matches ignoring case, so "A1" and "a1" never
		// coexist. Breaking right after the remove stops the loop from touching the iterator once
		// the map has changed.
		Set set = cache.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Order> entry = (Map.Entry<String, Order>) iterator.next();
			if (entry.getKey().equalsIgnoreCase(originalDocumentNumber)) {
				cache.remove(entry.getKey());
				break;
			}
		}

		try {
			// When full, evicts the first key in HashMap iteration order, which is not necessarily
			// the oldest. With cacheMax 3 and 3 entries, one is removed before the put, so the
			// size stays 3.
			if (cache.size() >= cacheMax && !cache.isEmpty()) {

				cache.remove(cache.keySet().iterator().next());
			}
			// The key is stored in the caller's casing.
			cache.put(originalDocumentNumber, delivery);
			saveCache();
		} catch (IndexOutOfBoundsException e) {

			this.log.error("序列值超出了 cacheMax=" + cacheMax + ", orderCache.size()=" + cache.size());

		}
	}

	/**
	 * 
	 * 功能：从cache读出order
	 * 
	 */
	public Order getCache(String originalDocumentNumber) {

		// Scans linearly so matching ignores case; returns null when nothing matches.
		Set set = cache.entrySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Order> entry = (Map.Entry<String, Order>) iterator.next();
			if (entry.getKey().equalsIgnoreCase(originalDocumentNumber)) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * 功能：序列化cache
	 */
	private void saveCache() {
		FileOutputStream fileOut;
		// Overwrites the same file the constructor reads. A write failure is only logged, and the
		// in-memory cache keeps the change.
		File tmp = new File(SysTools.currentWorkingFolder + "/data/cache.d");

		try {
			fileOut = new FileOutputStream(tmp);
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(this.cache);
			out.close();
			fileOut.close();

		} catch (FileNotFoundException e) {
			log.error("Can't save CACHE");
			log.error(e);
		} catch (IOException e) {
			log.error("Can't save CACHE");
			log.error(e);
		}

	}

}
