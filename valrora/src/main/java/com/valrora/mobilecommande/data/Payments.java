/*
 * Serializable holder for payment method names, appended one at a time through addPayment and read
 * back as a list.
 */
package com.valrora.mobilecommande.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 代表当前系统中的付款方式。
 * 
 */
public class Payments implements Serializable{
	private static final long serialVersionUID = -384322072464473475L;
	private String paymentName;
	/**
	 * Created with the object, so addPayment never meets a null list; getPayments returns this
	 * same list.
	 */
	private ArrayList<String> lstPayments = new ArrayList<String>();

	/**
	 * 添加付款方式。
	 * 
	 * @param paymentName 付款方式名称
	 */
	public void addPayment(String paymentName) {
		lstPayments.add(paymentName);
	}

	/**
	 * 获取可用付款方式。
	 * 
	 * @return 可用付款方式。
	 */
	public ArrayList<String> getPayments() {
		return lstPayments;
	}
}
