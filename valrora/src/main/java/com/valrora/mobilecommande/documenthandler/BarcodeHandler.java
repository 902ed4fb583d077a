/*
 * Turns a type 6 print message into barcode label print jobs. process reads the type from "type"
 * or from "info.print_type", checks that a barcode layout setting exists, and works out whether a
 * separator label goes before each item. It then hands the item list to a Timer thread and returns
 * HANDLED at once. On that thread, startPrinting claims the static isPrinting flag so that only
 * one barcode task prints at a time across all instances. dealTask builds an ItemBean per entry,
 * prints its labels, and pauses between items.
 */
package com.valrora.mobilecommande.documenthandler;

import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.handlerchain.ParentHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeHandler implements ParentHandler<JSONObject> {

	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Static and volatile, so every handler instance and every timer thread sees one flag. Only
	 * startPrinting sets it under a lock; the end of each task, or any error, clears it.
	 */
	private static volatile boolean isPrinting = false;
	/**
	 * Grows by one for each task that wins the print slot. Log lines and error pop-ups use it to
	 * name the task.
	 */
	private static long taskNumber = 0;
	private static String lastTaskNumber = "";
	
	@Override
	public int process(JSONObject message) {

		// Stays 0 when neither "type" nor "info.print_type" is present, so such messages fall to
		// NOT_HANDLED below.
		int type = 0;
		if (message.has("type"))
		{
			try
			{
				type = Integer.parseInt(message.getString("type"));
			}
			catch (NumberFormatException num)
			{
				log.error(num);
				return NOT_HANDLED;

			} catch (JSONException e) {
				log.error(e);
				return NOT_HANDLED;
			}
		}
		else
		{
			try
			{
				// A message with no "type" and no "info" object throws JSONException here and is
				// not handled.
				if (message.getJSONObject("info").has("print_type"))
				{
					type = Integer.parseInt(message.getJSONObject("info").getString("print_type"));
				} 
			} catch (JSONException e) {
				log.error("ERROR", e);
				return NOT_HANDLED;
			}
		}

		// type 6 for barcode
		if(type != 6){ // This is for barcode
			return NOT_HANDLED;
		}

		try
		{
			// check setting
			String lastUsedLayout = SysTools.getSetting("tmp_setting_last_barcode_layout_used", null);
			// A missing layout is still reported as HANDLED, so the message is consumed after the
			// user sees the error and nothing is printed.
			if (lastUsedLayout == null)
			{
				log.error("---Print Barcode, but no layout setting----");
				SysTools.showInfo("Layout Error", SysTools.getLang("layout_not_exist"));
				return HANDLED;
			}

			log.error("Print Barcode, task number: " + taskNumber);
			int barcode_print_mode = 1;
			int separate_with_separator = 0;
			if(message.getJSONObject("info").has("barcode_print_mode")) {
				barcode_print_mode = message.getJSONObject("info").getInt("barcode_print_mode");
			}
			if(message.getJSONObject("info").has("separate_with_separator")) {
				separate_with_separator = message.getJSONObject("info").getInt("separate_with_separator");
			}
			boolean printSeperator = false;
			// Separator labels need mode 2 plus either a message flag of 1 or the
			// "barcode_separate_with_separator" setting set to "true". Mode 1 ignores both of
			// these.
			if(2 == barcode_print_mode){ // 1 means normal, 2 means printing with barcode separator
				if(1 == separate_with_separator || "true".equalsIgnoreCase(SysTools.getSetting("barcode_separate_with_separator", "false"))){
					printSeperator = true;
				}
			}
			JSONObject info = message.getJSONObject("info");
			JSONArray jsonItems = info.getJSONArray("list");
			final String task = message.getString("task");
			// An empty "list" schedules nothing, yet process still returns HANDLED.
			if (jsonItems.length() >= 1) {
				// Each message gets its own Timer with zero delay, so concurrent messages run on
				// separate threads and contend only through startPrinting. Errors on that thread
				// are shown via showInfo, never through process's return value.
				Timer timer = new Timer();
				final boolean withSeparator = printSeperator;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try{
							int times = 0;
							// Polls every 500 ms. After 31 failed claims, times goes from 30 to 31
							// and the loop breaks, giving up after roughly 15 seconds of sleeping.
							while(!startPrinting()){
								if(times++ >= 30){ // 15 seconds overtime
									break;
								}
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// times is above 30 only when the loop broke without claiming the
							// slot, so the task is dropped without printing.
							if(times > 30){
								log.error("-----------------A print task canceled, task number: " + taskNumber + "-------------------");
								SysTools.showInfo("Print Task Cancelled", "Canceled Task Number: " + taskNumber);
								return;
							}
							
							isPrinting = true;
							taskNumber++;
							log.info("------task: " + task);
							if(lastTaskNumber.equalsIgnoreCase(task)){
							}
							lastTaskNumber = "";
							log.info("-----------------Print Task Start, task number: " + taskNumber + "-------------------");
							log.info("---Barcode print task from blue, lenth: " + jsonItems.length());
							
							// A missing JSON key or an interrupted sleep stops the remaining items
							// of this task, and the flag is released so the next task can start.
							try {
								dealTask(jsonItems, 0, jsonItems.length(), withSeparator, lastUsedLayout);
							} catch (JSONException e) {
								isPrinting = false;
								log.error("---BarcodeHandler - ERROR 1 --- ", e);
								e.printStackTrace();
							} catch (InterruptedException e) {
								isPrinting = false;
								log.error("---BarcodeHandler - ERROR 2 --- ", e);
								e.printStackTrace();
							}
							
							isPrinting = false;
							log.info("-----------------Print Task End, task number: " + taskNumber + "-------------------\n\n");
							lastTaskNumber = task;
						}catch(Exception ex){
							isPrinting = false;
							log.error("ERROR", ex);
							SysTools.showInfo("Print Barcode Error", "Task Number: " + taskNumber);
						}
					}
				}, 0);
			}

		}
		catch (Exception e)
		{
			isPrinting = false;
			log.error("ERROR", e);
			SysTools.showInfo("Print Barcode Error", "Task Number: " + taskNumber);
		}

		return HANDLED;
	}

	/**
	 * The check and the set happen together under the class lock, so two waiting timer threads can
	 * never both see false and print at once.
	 */
	private static synchronized boolean startPrinting() {
		if (isPrinting) {
			return false;
		}
		isPrinting = true;
		return true;
	}

	/**
	 * Prints entries from index from (inclusive) to to (exclusive), one after another on the
	 * calling timer thread.
	 */
	private void dealTask(JSONArray jsonItems, int from, int to, boolean printSeperator, String lastUsedLayout) throws JSONException, InterruptedException {
		for (int i = from; i < to; i++){

			// "num" sets how many copies of this item's label are printed. A missing key throws,
			// which ends the whole task.
			int quantity = jsonItems.getJSONObject(i).getInt("num");
			JSONObject itemJson = jsonItems.getJSONObject(i).getJSONObject("info");
			ItemBean item = new ItemBean();
			if (itemJson != null)
			{

				item.setItem_ref(itemJson.getString("item_ref"));
				item.setName(itemJson.getString("name"));
				// One fixed category name is printed as an empty category; any other name is
				// printed unchanged.
				if(itemJson.getString("category_name").equalsIgnoreCase("未分类")){
					item.setCategory("");
				}else{
					item.setCategory(itemJson.getString("category_name"));
				}
				item.setPrice(itemJson.getString("price_1"));
				if (itemJson.has("size_name"))
				{
					item.setSize(itemJson.getString("size_name").trim());
				}
				// "color_name_not_size" takes precedence over "color_name". Either way size is
				// appended, because size was read first: "Red" with size "M" gives color "Red M"
				// and colorNoSize "Red".
				if (itemJson.has("color_name_not_size"))
				{
					item.setColorNoSize(itemJson.getString("color_name_not_size"));
					item.setColor(item.getColorNoSize() + " " + item.getSize());
				}
				else if (itemJson.has("color_name"))
				{
					item.setColor(itemJson.getString("color_name") + " " + item.getSize());
					item.setColorNoSize(itemJson.getString("color_name"));
				}
				item.setQuantity_per_pack(itemJson.getString("unit_number"));
				item.setComposition(itemJson.getString("remark_material"));
				item.setBarcode(itemJson.getString("goods_sn"));
				item.setRemarks(itemJson.getString("remark"));
				item.setRatioPackage(itemJson.getString("remark_package"));
				item.setBrandCat(itemJson.getString("brand_name"));
				item.setYearCat(itemJson.getString("year_name"));
				item.setSeasonCat(itemJson.getString("season_name"));

				// The separator is a single label with a fixed layout, printed ahead of each
				// item's barcodes and followed by a one-second pause.
				if(printSeperator){
					SysTools.printBarcode(1, item, "barcode_separator_layout.jasper");
					log.info("---after print separator---:" + i + ", task number: " + taskNumber);
					Thread.sleep(1000);
				}

				SysTools.printBarcode(quantity, item, lastUsedLayout);
				log.info("---After print barcode---, cur:" + i + ", item ref: " + item.getItem_ref() + ", task number: " + taskNumber);
				// The pause grows with the copy count: quantity 5 gives 800 + 400 = 1200 ms before
				// the next item is sent.
				Thread.sleep(800 + (quantity * 80));
			}
		}
	}
}
