/*
 * Converts an internal Order into the OrderStandard export shape and sends it asynchronously to a
 * configured endpoint. outputOrder checks the settings, builds the payload with
 * parseOrderStandard, then passes it to SysTools.forest.asyncSendOrder. The success and failure
 * callbacks log the result, and the failure callback also shows a dialog. outputTest sends an
 * empty OrderStandard, flagged as a test, to a URL and key given by the caller. Neither method
 * waits for the remote reply.
 */
package com.valrora.mobilecommande.tools;

import com.alibaba.fastjson.JSON;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.ItemBean;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.data.output.OrderItemStandard;
import com.valrora.mobilecommande.data.output.OrderStandard;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class OrderStandardOutput {
	Logger log = Logger.getLogger(OrderStandardOutput.class);

	public OrderStandardOutput() {

	}

	/**
	 * Returns false without sending unless the country ISO in settings is "TR", the URL is set and
	 * has at least 10 characters, and the key is set and has at least 4. A true result only means
	 * the request was dispatched.
	 */
	public boolean outputOrder(Order order) {
		String url = SysTools.getSetting("output_url_value");
		String key = SysTools.getSetting("output_key_value");

		if ("TR".compareTo(SysTools.getCountryISOFromSettings()) != 0) {
			return false;
		} else {

			if (url == null || url.length() < 10 || key == null || key.length() < 4)
				return false;

		}

		String ret = "Output Successfully";

		// The payload is built before dispatch, so a non-numeric value in the order makes
		// parseOrderStandard throw here and nothing is sent.
		OrderStandard orderStandard = parseOrderStandard(order);
		// The false argument marks this as a real order rather than a test; the shop id comes from
		// the remote API's company information.
		SysTools.forest.asyncSendOrder(url, key, SysTools.getRemoteApi().getCompanyInformation().getShopId(), false, orderStandard,
				
				(resText, request, response) -> {
					System.out.println(resText);
					log.info("---Output order successfully: " +
							orderStandard.getOrderId() + ", isTest: false");
				},
				(ex, request, response) -> {
					// Gathers the ErrCode, ErrMsg and ExceptionMsg response headers into one text
					// block, used both in the log and in the dialog.
					String debugInfo = "\n\n" +
							"Debug Info:" +"\nErrCode: " + response.getHeaderValue("ErrCode") +"\nErrMsg: " + response.getHeaderValue("ErrMsg") + "\nExceptionMsg: "+ response.getHeaderValue("ExceptionMsg");
					
					log.info("---Output order failed: " +
							orderStandard.getOrderId() + ", isTest: false.\n"+debugInfo);
					// Serializing the whole response is guarded on its own, so a serialization
					// error is logged and the dialog below is still shown.
					try {
						String strRes = JSON.toJSONString(response);
						log.error("Call url error: " + strRes);
					} catch (Exception e) {
						log.error("response to string exception: ", e);
					}

					SysTools.showInfo("Output Order Error", SysTools.getLang("output_order_failed")+"\n"+debugInfo);
				});

		return true;
	}

	/**
	 * Delivery fields are copied from the customer's own name and address, and the shipping VAT
	 * rate equals the order VAT rate. Throws NumberFormatException if the document number, an item
	 * SKU or quantity, the total VAT or the total price is not numeric.
	 */
	public OrderStandard parseOrderStandard(Order order) {

		OrderStandard orderStandard = new OrderStandard();
		orderStandard.setOrderId(Long.parseLong(order.getDocSn()));
		orderStandard.setOrderDate(SysTools.formatDate(order.getCreationTime(), "dd/MM/yyyy HH:mm:ss"));
		orderStandard.setOperatorName(order.getOperatorName());
		orderStandard.setPaymentType(order.getPaiment_name());
		orderStandard.setHasBeenPaid(order.getPaidPrice());
		orderStandard.setCurrency(order.getCurrency());
		orderStandard.setCustomerCompanyName(order.getCustomer().getInvoiceTitle());
		orderStandard.setCustomerName(order.getCustomer().getName());
		orderStandard.setCustomerLevel(order.getCustomer().getLevel());
		orderStandard.setCustomerAddress(order.getCustomer().getAddress());
		orderStandard.setCustomerZip(order.getCustomer().getZip());
		orderStandard.setCustomerCity(order.getCustomer().getCity());
		orderStandard.setCustomerCountryISO(order.getCustomer().getCountryIso());
		orderStandard.setCustomerCountry(order.getCustomer().getCountry());
		orderStandard.setCustomerVatNumber(order.getCustomer().getVat());
		orderStandard.setCustomerNumber(order.getCustomer().getBusinessNumber());
		orderStandard.setCustomerPhone(order.getCustomer().getPhone());
		orderStandard.setCustomerRemarks(order.getCustomer().getRemark());
		orderStandard.setCustomerEmail(order.getCustomer().getEmail());
		orderStandard.setDeliveryName(order.getCustomer().getName());
		orderStandard.setDeliveryAddress(order.getCustomer().getAddress());
		orderStandard.setDeliveryrZip(order.getCustomer().getZip());
		orderStandard.setDeliveryCity(order.getCustomer().getCity());
		orderStandard.setDeliveryCountryISO(order.getCustomer().getCountryIso());
		orderStandard.setDeliveryCountry(order.getCustomer().getCountry());
		orderStandard.setDeliveryVatNumber(order.getCustomer().getVat());
		orderStandard.setDeliveryNumber(order.getCustomer().getBusinessNumber());
		orderStandard.setDeliveryRemarks(order.getCustomer().getRemark());
		orderStandard.setVatRate(order.getVatRate());
		orderStandard.setShippingChargeVatRate(order.getVatRate());
		orderStandard.setTotalProductsBeforeDiscount(order.getTotalBeforeDiscount());
		orderStandard.setDiscount(order.getDiscountAmount());
		// Example: 100 before discount minus a 10 discount gives 90; at VAT rate 20 the tax is 90
		// * 20 / 100 = 18, so the product total is 108. The tax goes through SysTools.format and
		// is parsed back, so it carries that rounding.
		orderStandard.setTotalProductsBeforeTax(order.getTotalBeforeDiscount() - order.getDiscountAmount());
		orderStandard.setTotalProductsTax(
				Double.parseDouble(SysTools.format(orderStandard.getTotalProductsBeforeTax() * order.getVatRate() / 100)));
		orderStandard.setTotalProducts(orderStandard.getTotalProductsBeforeTax() + orderStandard.getTotalProductsTax());
		orderStandard.setShippingChargeTax(order.isShippingCostTaxable());
		// A non-numeric shipping cost is logged and treated as 0 instead of aborting the export.
		double shippingCost = 0;
		try {
			shippingCost = Double.parseDouble(SysTools.format(Double.parseDouble(order.getShipping_cost())));
		} catch (Exception e) {
			log.error("---Shipping cost isn't a number----");
		}
		orderStandard.setTotalShippingChargeBeforeTax(shippingCost);
		// Shipping is taxed at the order VAT rate only when the order marks it taxable; otherwise
		// its tax is 0.
		double shippingTax = orderStandard.isShippingChargeTax()
				? Double.parseDouble(SysTools.format(shippingCost * order.getVatRate() / 100))
				: 0;
		orderStandard.setTotalShippingChargeTax(shippingTax);
		orderStandard.setTotalShippingCharge(shippingCost + shippingTax);
		orderStandard
				.setTotalBeforeDiscount(orderStandard.getTotalProductsBeforeDiscount() + orderStandard.getTotalShippingChargeBeforeTax());
		// The taxable, VAT and grand totals are read from the order as stored, not summed from the
		// figures computed above.
		orderStandard.setTotalBeforeTax(order.getTotalTaxable());
		orderStandard.setTotalTax(Double.parseDouble(order.getTotal_vat()));
		orderStandard.setTotal(Double.parseDouble(order.getTotal_price()));

		// ItemList
		ArrayList<ItemBean> itemList = order.getItemsArrayList();
		ArrayList<OrderItemStandard> orderItemStandards = new ArrayList<>();
		for (ItemBean item : itemList) {
			OrderItemStandard itemStandard = new OrderItemStandard();
			itemStandard.setProductId(Long.parseLong(item.getSku_id()));
			itemStandard.setProductCode(item.getItem_ref());
			itemStandard.setProductName(item.getName());
			itemStandard.setProductCategory(item.getCategory());
			itemStandard.setProductColor(item.getColor());
			itemStandard.setProductSize(item.getSize());
			itemStandard.setProductWeight(item.getWeight());
			itemStandard.setProductRemarks(item.getRemarks());
			itemStandard.setProductBarcode(item.getBarcode());
			itemStandard.setProductBrand(item.getBrandCat());
			itemStandard.setProductImage(item.getPicUrl());
			itemStandard.setItemQuantity(Double.parseDouble(item.getQuantity()));
			itemStandard.setQuantityPerPackage(Double.parseDouble(item.getQuantity_per_pack()));
			// Example: 24 items at 6 per pack gives 4 packages.
			double packQuantity = Double
					.parseDouble(SysTools.format(itemStandard.getItemQuantity() / itemStandard.getQuantityPerPackage()));
			itemStandard.setPackageQuantity(packQuantity);
			itemStandard.setPrice(item.getPriceBeforeDiscount());
			// Text such as "10,5 %" becomes "10.5": the comma becomes a dot and the percent sign
			// becomes a space that trim removes.
			double discountRate = SysTools.parseDouble(item.getDiscount().replace(',', '.').replace('%', ' ').trim());
			itemStandard.setDiscountRate(discountRate);
			itemStandard.setPriceAfterDiscount(Double.parseDouble(item.getSalePrice().replace(',', '.')));
			itemStandard.setTotalItem(Double.parseDouble(item.getSubTotal().replace(',', '.')));

			orderItemStandards.add(itemStandard);
		}
		orderStandard.setOrderItems(orderItemStandards);

		return orderStandard;
	}

	/**
	 * Uses the given URL and key and skips the country and length checks. It returns the fixed
	 * text at once, so failures surface only through the log and the error dialog.
	 */
	public String outputTest(String key, String url) {
		String ret = "Test Successfully";
		OrderStandard orderTest = new OrderStandard();
		
		SysTools.forest.asyncSendOrder(url, key, SysTools.getRemoteApi().getCompanyInformation().getShopId(), true, orderTest,
				(resText, request, response) -> {
					System.out.println(resText);
					log.info("---Output order successfully: " +
							orderTest.getOrderId() + ", isTest: true");
				},
				(ex, request, response) -> {
					String debugInfo = "\n\n" +
							"Debug Info:" +"\nErrCode: " + response.getHeaderValue("ErrCode") +"\nErrMsg: " + response.getHeaderValue("ErrMsg") + "\nExceptionMsg: "+ response.getHeaderValue("ExceptionMsg");
					
					log.info("---Output order failed: " +
							orderTest.getOrderId() + ", isTest: true.\n"+debugInfo);
					try {
						String strRes = JSON.toJSONString(response);
						log.error("Call url error: " + strRes);
					} catch (Exception e) {
						log.error("response to string exception: ", e);
					}

					SysTools.showInfo("Output Order Error", SysTools.getLang("output_order_failed") + "\n"+debugInfo);
				});

		return ret;
	}
}
