/*
 * Holds one cash register's daily summary: a date, a total amount, an order count and a list of
 * amounts per payment method. The JSON constructor reads these from the "info" object and turns
 * each "paid_list" entry into a PaymentRecord through addPaymentRecord. It then rebuilds the total
 * from those entries. getTVA derives the tax share of that total from the company VAT rate, which
 * it fetches remotely.
 */
package com.valrora.mobilecommande.data;

import com.valrora.mobilecommande.SysTools;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前收银机的日结信息。
 * 
 */
public class JournalCaisse {
	private String date;
	private double totalAmount;
	private double totalOrder;

	private ArrayList<PaymentRecord> lstPaymentRecords;

	/**
	 * 创建空的当前收银机日报对象。
	 */
	public JournalCaisse() {
		this.lstPaymentRecords = new ArrayList<PaymentRecord>();
	}

	/**
	 * 根据指定json对象创建收银机日结信息。总金额按各付款方式金额重新累计。
	 * 
	 * @param jsonCaisse 待创建的收银机日报json对象
	 */
	public JournalCaisse(JSONObject jsonCaisse) {
		SysTools.log.debug(jsonCaisse);
		this.lstPaymentRecords = new ArrayList<PaymentRecord>();
		try {
			setDate(jsonCaisse.getJSONObject("info").getString("date"));
			setTotalAmount(jsonCaisse.getJSONObject("info").getDouble("price_total"));
			setTotalOrder(jsonCaisse.getJSONObject("info").getDouble("order_total"));

			JSONObject jsonPaidList = jsonCaisse.getJSONObject("info").getJSONObject("paid_list");
			Iterator<?> keys = jsonPaidList.keys();
			// The price_total read above is overwritten here: totalAmount restarts at zero and
			// becomes the sum of the paid_list values, e.g. {"cash":"10.5","card":20} gives 30.5.
			totalAmount = 0.0;
			while (keys.hasNext()) {
				String key = (String) keys.next();
				Object obj = jsonPaidList.get(key);
				// Amounts may arrive as numeric strings or as JSON numbers; entries of any other
				// type are skipped and add neither a record nor to the total.
				if (obj instanceof String) {
					addPaymentRecord(key, Double.parseDouble(jsonPaidList.getString(key)));
					totalAmount = totalAmount + Double.parseDouble(jsonPaidList.getString(key));
				} else if (obj instanceof Number) {
					addPaymentRecord(key, jsonPaidList.getDouble(key));
					totalAmount = totalAmount + jsonPaidList.getDouble(key);
				}
			}
		} catch (JSONException e) {
			// A missing key stops parsing here, but fields set before it keep their values and the
			// partly filled object is still built.
			e.printStackTrace();
		}
	}

	/**
	 * Appends one PaymentRecord without touching totalAmount, so outside the JSON constructor the
	 * total has to be kept in step separately.
	 */
	public void addPaymentRecord(String name, double total) {
		PaymentRecord pr = new PaymentRecord();
		pr.setName(name);
		pr.setTotal(total);
		lstPaymentRecords.add(pr);
	}

	/**
	 * 当前收银机的日结时间。
	 * 
	 * @return the date 当前收银机的日结时间。
	 */
	public String getDate() {
		return date;
	}

	/**
	 * 当前收银机的日结时间。
	 * 
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	public double getTVA() {
		double tva = 0;
		double rate = 0;
		try {
			rate = Double.parseDouble(SysTools.getRemoteApi().getCompanyInformation().getVatRate());
		} catch (Exception e) {
		}
		// Extracts the tax contained in a gross amount: with totalAmount 120 and rate 20, 120 -
		// 120/1.2 = 20. If the rate can't be read, rate stays 0 and the result is 0.
		tva = totalAmount - (totalAmount / (1 + rate / 100));
		return tva;
	}

	/**
	 * 当前收银机的日结总金额。
	 * 
	 * @return the totalAmount 当前收银机的日结总金额。
	 */
	public double getTotalAmount() {
		return totalAmount;
	}

	/**
	 * 当前收银机的日结总金额。
	 * 
	 * @param totalAmount the totalAmount to set
	 */
	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * 当前收银机的订单总数。
	 * 
	 * @return 当前收银机的订单总数。
	 */
	public double getTotalOrder() {
		return totalOrder;
	}

	/**
	 * 当前收银机的订单总数。
	 * 
	 * @param totalOrder
	 */
	public void setTotalOrder(double totalOrder) {
		this.totalOrder = totalOrder;
	}

	/**
	 * 当前收银机对应的付款方式集合。
	 * 
	 * @return Arraylist。当前收银机对应的付款方式集合。
	 */
	public ArrayList<PaymentRecord> getLstPaymentRecords() {
		return lstPaymentRecords;
	}

	/**
	 * 当前收银机对应的付款方式集合。
	 * 
	 * @param lstPaymentRecords
	 */
	public void setLstPaymentRecords(ArrayList<PaymentRecord> lstPaymentRecords) {
		this.lstPaymentRecords = lstPaymentRecords;
	}
}
