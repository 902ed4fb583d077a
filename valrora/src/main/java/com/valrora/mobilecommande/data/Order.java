/*
 * Models one order document for printing: it is built empty, or from a JSON object by parseOrder,
 * which fills the totals, payments, operator, a CustomerBean and an ItemBean list. addItem appends
 * each item to both itemsArrayList and expeditionItemList. Several getters work values out instead
 * of just returning a field. VAT totals depend on is_vat and hasExtraTax, discount strings are
 * normalised by setDiscount and read back as amounts, and the order type is worked out on first
 * request and then cached. The sort methods reorder itemsArrayList in place, and the grouping
 * methods build lists of ItemBean copies for invoices.
 */
package com.valrora.mobilecommande.data;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;
import com.valrora.tools.CurrencyCalc;
import com.valrora.tools.CurrencyUtils;

import java.io.Serializable;
import java.sql.Date;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so when an Order is serialized every field is written, including the
 * referenced CustomerBean, ItemBean and POSPayment objects, and those types must also be
 * serializable for that to succeed.
 */
public class Order implements Serializable {
	/**
	 * A fixed identifier keeps serialized orders readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1429326757050683763L;
	private int printJobId;
	private String docSn;
	private String total_quantity;
	private String total_price;
	private String total_vat;
	private String discount;
	private String currency;
	private String currencySymbol;
	private String shop_id;
	private String orderShopId;
	private String remark;
	private String operatorName;
	private String tags;

	private String shipping_name;
	private String shipping_cost;
	private String paiment_name;
	private String shippingRemark;
	private String edocumentString;
	private String transfertCode;

	private Date creationTime;
	private String cTime;

	private CustomerBean customer;
	private int printType;
	/**
	 * Code values compared against printType and documentType. getOrderType tests printType
	 * against ORDER, and separately against 19.
	 */
	public final static int ORDER = 1;
	public final static int RESUME_ORDER = 2;
	public final static int INVOICE = 3;
	public final static int PRIVATE_CODE = 4;
	public final static int WAREHOUSE_PREPARATION = 5;
	private int documentType;
	/**
	 * Holds the same ItemBean instances as expeditionItemList, because addItem adds each item to
	 * both. Sorting this list does not reorder the other one.
	 */
	private ArrayList<ItemBean> itemsArrayList;
	private ArrayList<ItemBean> expeditionItemList;

	private List<POSPayment> posPayments;
	private String orderType;
	private String strPosPayments;
	private String siesUUID;
	/**
	 * Filled from the JSON "free" field in parseOrder.
	 */
	private double roundedAmount = 0;

	/**
	 * getTotalExtraVat reports this only while hasExtraTax is true, so a stored value is ignored
	 * for orders without the surtax flag.
	 */
	private double totalExtraVat = 0;
	private boolean hasExtraTax = false;

	private boolean returnOrder = false;
	private boolean shippingCostTaxable;

	private boolean hasPromotedItem = false;

	/**
	 * Every key that parseOrder reads with getString, getInt or getJSONObject must be present,
	 * otherwise org.json throws JSONException and no Order is returned.
	 */
	public Order(JSONObject jsonOrder) throws JSONException {
		parseOrder(jsonOrder);
	}

	/**
	 * orderType starts empty so that getOrderType derives it on first call. The payment and debt
	 * figures are explicitly zeroed.
	 */
	public Order() {
		setSiesUUID("");
		setRemark("");
		paidPrice = 0;
		unpaidPrice = 0;
		lastDebt = 0;
		totalDebt = 0;
		orderType = "";

	}

	private int is_vat;

	private int from = 0;// 4 for micro store orders

	private double vatRate = 0;

	private double extraVatRate;

	public int getPrintJobId() {
		return printJobId;
	}

	public void setPrintJobId(int printJobId) {
		this.printJobId = printJobId;
	}

	public String getDocSn() {
		return docSn;
	}

	public void setDocSn(String docSn) {
		this.docSn = docSn;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getcTime() {
		return cTime;
	}

	public void setcTime(String cTime) {
		this.cTime = cTime;
	}

	public CustomerBean getCustomer() {
		return customer;
	}

	public void setCustomer(CustomerBean customer) {
		this.customer = customer;
	}

	public int getPrintType() {
		return printType;
	}

	public void setPrintType(int printType) {
		this.printType = printType;
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public ArrayList<ItemBean> getItemsArrayList() {
		return this.itemsArrayList;
	}

	public void setItemsArrayList(ArrayList<ItemBean> itemsArrayList) {
		this.itemsArrayList = itemsArrayList;
	}

	public String getTotal_quantity() {
		return total_quantity;
	}

	public void setTotal_quantity(String total_quantity) {
		this.total_quantity = total_quantity;
	}

	/**
	 * Counts single pieces by summing quantity × pieces per pack. For example, 3 packs of 6 plus 2
	 * packs of 1 gives 20. The item list is created lazily by addItem or setItemsArrayList, so one
	 * of them must run first.
	 */
	public double getTotalQuantityPc() {
		double totalPieceQuantity = 0;
		Iterator<ItemBean> itemIterator = itemsArrayList.iterator();
		while (itemIterator.hasNext()) {
			ItemBean itemBean = itemIterator.next();
			totalPieceQuantity += Double.parseDouble(itemBean.getQuantity()) * Double.parseDouble(itemBean.getQuantity_per_pack());
		}

		return totalPieceQuantity;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	/**
	 * For VAT orders, adds net total, VAT and any extra VAT, then formats to two decimals: 100 +
	 * 20 + 1.5 gives "121.50". DecimalFormat follows the default locale's decimal separator, so a
	 * comma is swapped for a dot. Non-VAT orders get total_price back unformatted.
	 */
	public String getTotalWithVat() {
		if (getIs_vat() == 1) {
			NumberFormat formatter = new DecimalFormat("#0.00");
			return formatter.format(Double.parseDouble(total_price) + Double.parseDouble(total_vat) + getTotalExtraVat()).replace(',', '.');
		} else {
			return total_price;
		}
	}

	/**
	 * A non-VAT order reports "0.00" even if a VAT amount was stored.
	 */
	public String getTotal_vat() {
		if (getIs_vat() == 1) {
			return total_vat;
		} else {
			return "0.00";
		}

	}

	public void setTotal_vat(String total_vat) {
		this.total_vat = total_vat;
	}

	public int getIs_vat() {
		return is_vat;
	}

	public void setIs_vat(int is_vat) {
		this.is_vat = is_vat;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Both lists are created together on the first add and each new item is appended to both.
	 */
	public void addItem(ItemBean newItem) {
		if (this.itemsArrayList == null) {
			this.itemsArrayList = new ArrayList<ItemBean>();
			this.expeditionItemList = new ArrayList<ItemBean>();
		}

		this.expeditionItemList.add(newItem);

		this.itemsArrayList.add(newItem);
	}

	public String getShipping_name() {
		return shipping_name;
	}

	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}

	/**
	 * When no payment name was given, builds one from the POS payments, each followed by a space
	 * (e.g. "Cash Card "), and stores it. Later calls then return the stored text.
	 */
	public String getPaiment_name() {
		if (paiment_name.length() == 0 && posPayments != null) {
			for (POSPayment payment : posPayments) {
				paiment_name = paiment_name + payment.getPaymentName() + " ";
			}

		}

		return paiment_name;
	}

	public void setPaiment_name(String paiment_name) {
		this.paiment_name = paiment_name;
	}

	public String getShippingRemark() {
		return shippingRemark;
	}

	public void setShippingRemark(String shippingRemark) {
		this.shippingRemark = shippingRemark;
	}

	@Override
	public String toString() {
		return "Order: " + this.getDocSn() + " Customer: " + customer.getName() + " job_id=" + this.getPrintJobId();
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public String getDiscount() {
		// Rewrites any zero discount to "0", whether it was stored as "0.00%" or "0.00", and keeps
		// the change in the field. "10%" is returned unchanged. Text that is not numeric throws
		// NumberFormatException.
		if (discount.endsWith("%")) {
			double d = Double.parseDouble(discount.substring(0, discount.length() - 1));
			if (d == 0) {
				discount = "0";

			}
		} else {
			double d = Double.parseDouble(discount);
			if (d == 0) {
				discount = "0";
			}
		}
		return discount;
	}

	private double totalBeforeDiscount = 0;

	public double getTotalBeforeDiscount() {
		// Recomputed on every call from the item subtotals; the field only keeps the last result.
		// Commas become dots before parsing, so subtotals "12,50" and "7.50" sum to 20.0 through
		// CurrencyCalc.add.
		totalBeforeDiscount = 0;
		ArrayList<ItemBean> items = this.getItemsArrayList();
		for (ItemBean itemBean : items) {
			totalBeforeDiscount = CurrencyCalc.add(totalBeforeDiscount, Double.parseDouble(itemBean.getSubTotal().replace(',', '.')));
		}

		return totalBeforeDiscount;
	}

	private double totalTaxable;

	/**
	 * Parses total_price on each call rather than reading the totalTaxable field.
	 */
	public double getTotalTaxable() {
		return Double.parseDouble(this.getTotal_price());
	}

	/**
	 * A percentage discount is applied to the item total before discount: "10%" on items totalling
	 * 200 gives 20. Any other value is taken as a fixed amount. Each getDiscount call here may
	 * also rewrite a zero discount to "0".
	 */
	public double getDiscountAmount() {
		double discountAmount = 0;
		double discountPourcent = 0;
		if (this.getDiscount().contains("%")) {
			discountPourcent = Double.parseDouble(this.getDiscount().substring(0, this.getDiscount().indexOf("%")).replace(',', '.'));
			discountAmount = CurrencyCalc.mul(this.getTotalBeforeDiscount(), discountPourcent / 100);
		} else {
			discountAmount = Double.parseDouble(this.getDiscount());
		}
		return discountAmount;
	}

	/**
	 * Set only by setDiscount when it receives a negative discount: the label keeps the text
	 * without its sign, the amount holds the computed surcharge.
	 */
	private String increasedLabel;
	private double increasedAmount;

	public void setDiscount(String orderDiscount) {
		// The stored form of a percentage is rebuilt by SysTools.format followed by "%", so the
		// same percentage always has one spelling. The sign check below runs after this step, on
		// the reformatted text.
		discount = orderDiscount;

		double d = 0;
		if (discount.endsWith("%")) {
			discount = discount.substring(0, discount.length() - 1);
			d = Double.parseDouble(discount.replace(',', '.'));
			discount = SysTools.format(d) + "%";
			d = 0;
		}

		// a negative discount is an increase of the order total
		if (discount.startsWith("-")) {
			// After the sign is dropped, the label keeps the rest of the text, e.g. "5%" or "10".
			discount = discount.substring(1, discount.length());
			setIncreasedLabel(discount);
			// A percentage surcharge depends on getTotalBeforeDiscount, so items must already be
			// on the order: "-5%" on items totalling 200 gives an increased amount of 10. A fixed
			// "-10" gives 10 directly.
			if (discount.endsWith("%")) {
				double incAmount = 0;
				double incPourcent = 0;
				incPourcent = Double.parseDouble(discount.substring(0, discount.indexOf("%")).replace(',', '.'));
				incAmount = CurrencyCalc.mul(this.getTotalBeforeDiscount(), incPourcent / 100);
				setIncreasedAmount(incAmount);
			} else {
				setIncreasedAmount(Double.parseDouble(discount.replace(',', '.')));
			}
			// Once a surcharge is recorded the discount itself becomes zero, so getDiscountAmount
			// returns 0 for such orders.
			discount = "0";
		}
	}

	public double getIncreasedAmount() {
		return increasedAmount;
	}

	public void setIncreasedAmount(double increasedAmount) {
		this.increasedAmount = increasedAmount;
	}

	public String getIncreasedLabel() {
		return increasedLabel;
	}

	public void setIncreasedLabel(String increasedLabel) {
		this.increasedLabel = increasedLabel;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getOrderShopId() {
		return orderShopId;
	}

	public void setOrderShopId(String orderShopId) {
		this.orderShopId = orderShopId;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCurrencySymbol() {
		// Looked up from the currency code on every call; the currencySymbol field is not used
		// here.
		return CurrencyUtils.getCurrencySymbol(currency);
	}

	public String getEdocumentString() {
		return edocumentString;

	}

	public void setEdocumentString(String edocumentString) {
		this.edocumentString = edocumentString;
	}

	public String getTransfertCode() {
		return transfertCode;
	}

	public void setTransfertCode(String transfertCode) {
		this.transfertCode = transfertCode;
	}

	public List<POSPayment> getPosPayments() {
		return posPayments;
	}

	public void setPosPayments(List<POSPayment> posPayments) {
		this.posPayments = posPayments;
	}

	public String getStrPosPayment() {
		String strPos = "";
		for (POSPayment payment : posPayments) {
		}

		return strPos;
	}

	/**
	 * Builds one line per payment: the trimmed name, a tab and the formatted amount. Names of 10
	 * characters or fewer get a second tab so the amounts line up in one column; "Cash" becomes
	 * "Cash\t\t" followed by its amount. Returns an empty string when there are no payments.
	 */
	public String getPOSPaymentsDetail() {
		String retStr = "";
		if (posPayments != null) {
			for (POSPayment p : posPayments) {
				if (p.getPaymentName().trim().length() > 10) {
					retStr += p.getPaymentName().trim() + "\t" + SysTools.format(p.getAmount()) + "\n";
				} else {
					retStr += p.getPaymentName().trim() + "\t\t" + SysTools.format(p.getAmount()) + "\n";
				}

			}
		}
		return retStr;
	}

	/**
	 * 不论颜色，有几个不同的款号
	 */
	public int getItemReferenceCounterWithoutColor() {
		// Counts distinct item_ref values with exact, case-sensitive matching: references A, A, B
		// give 2.
		ArrayList<String> lstReference = new ArrayList<String>();
		for (ItemBean item : this.itemsArrayList) {
			if (!lstReference.contains(item.getItem_ref())) {
				lstReference.add(item.getItem_ref());
			}
		}

		return lstReference.size();
	}

	public void sortByRef() {

		// The chinese_sorting setting is read on every comparison. When it is "true", references
		// are compared with a Collator for Locale.CHINA; otherwise plain String.compareTo is used,
		// which puts uppercase letters before lowercase.
		Collections.sort(this.itemsArrayList, new Comparator<ItemBean>() {

			@Override
			public int compare(ItemBean itemA, ItemBean itemB) {
				if (SysTools.getSetting("chinese_sorting", "false").equalsIgnoreCase("true")) {
					Collator instance = Collator.getInstance(Locale.CHINA);
					return instance.compare(itemA.getItem_ref(), itemB.getItem_ref());
				} else {
					int refComp = itemA.getItem_ref().compareTo(itemB.getItem_ref());
					return refComp;

				}
			}

		});
	}

	public void sortByRefColorSize() {

		// Sorts by reference, then colour, then size. Colour uses colorNoSize only when both items
		// have a non-blank value, otherwise the full colour string. Sizes go through convertSize
		// so that letter sizes fall in garment order. Only the reference uses the Collator; colour
		// and size use plain compareTo in both branches.
		Collections.sort(this.itemsArrayList, new Comparator<ItemBean>() {

			@Override
			public int compare(ItemBean itemA, ItemBean itemB) {
				if (SysTools.getSetting("chinese_sorting", "false").equalsIgnoreCase("true")) {
					Collator instance = Collator.getInstance(Locale.CHINA);
					int refComp = instance.compare(itemA.getItem_ref(), itemB.getItem_ref());

					if (refComp == 0) {
						int colorComp = 0;
						if (StringUtils.isNotBlank(itemA.getColorNoSize()) && StringUtils.isNotBlank(itemB.getColorNoSize())) {
							colorComp = itemA.getColorNoSize().compareTo(itemB.getColorNoSize());
						} else {
							colorComp = itemA.getColor().compareTo(itemB.getColor());
						}

						if (colorComp == 0) {
							return convertSize(itemA.getSize()).compareTo(convertSize(itemB.getSize()));
						} else {
							return colorComp;
						}

					} else {
						return refComp;
					}
				} else {
					int refComp = itemA.getItem_ref().compareTo(itemB.getItem_ref());

					if (refComp == 0) {
						int colorComp = 0;
						if (StringUtils.isNotBlank(itemA.getColorNoSize()) && StringUtils.isNotBlank(itemB.getColorNoSize())) {
							colorComp = itemA.getColorNoSize().compareTo(itemB.getColorNoSize());
						} else {
							colorComp = itemA.getColor().compareTo(itemB.getColor());
						}

						if (colorComp == 0) {
							return convertSize(itemA.getSize()).compareTo(convertSize(itemB.getSize()));
						} else {
							return colorComp;
						}

					} else {
						return refComp;
					}
				}
			}

		});
	}

	// prefixes known sizes so that they sort from smallest to largest
	public static String convertSize(String key) {
		// The checks run from the longest prefixes down, so "3XS" is tested before "XS" and "XS"
		// before "S". Exact matches ignore case but prefix tests do not, so "xs" ranks as 003
		// while "xsmall" stays unchanged. Any key starting with S, M or L takes those ranks too.
		// Unrecognised keys such as "38" come back unchanged, and because the digit '3' sorts
		// before 'S' they come ahead of every prefixed size.
		if (StringUtils.isBlank(key)) {
			return key;
		}
		if ("3XS".equalsIgnoreCase(key) || key.startsWith("3XS")) {
			return "Size-001-" + key;
		}
		if ("XXXS".equalsIgnoreCase(key) || key.startsWith("XXXS")) {
			return "Size-001-" + key;
		}

		if ("2XS".equalsIgnoreCase(key) || key.startsWith("2XS")) {
			return "Size-002-" + key;
		}
		if ("XXS".equalsIgnoreCase(key) || key.startsWith("XXS")) {
			return "Size-002-" + key;
		}

		if ("XS".equalsIgnoreCase(key) || key.startsWith("XS")) {
			return "Size-003-" + key;
		}
		if ("S".equalsIgnoreCase(key) || key.startsWith("S")) {
			return "Size-004-" + key;
		}

		if ("M".equalsIgnoreCase(key) || key.startsWith("M")) {
			return "Size-005-" + key;
		}

		if ("L".equalsIgnoreCase(key) || key.startsWith("L")) {
			return "Size-006-" + key;
		}

		if ("XL".equalsIgnoreCase(key) || key.startsWith("XL")) {
			return "Size-007-" + key;
		}
		if ("2XL".equalsIgnoreCase(key) || "XXL".equalsIgnoreCase(key) || key.startsWith("XXL") || key.startsWith("2XL")) {
			return "Size-008-" + key;
		}
		if ("3XL".equalsIgnoreCase(key) || "XXXL".equalsIgnoreCase(key) || key.startsWith("XXXL") || key.startsWith("3XL")) {
			return "Size-009-" + key;
		}
		if ("4XL".equalsIgnoreCase(key) || "XXXXL".equalsIgnoreCase(key) || key.startsWith("XXXXL") || key.startsWith("4XL")) {
			return "Size-010-" + key;
		}
		if ("5XL".equalsIgnoreCase(key) || "XXXXXL".equalsIgnoreCase(key) || key.startsWith("XXXXXL") || key.startsWith("5XL")) {
			return "Size-011-" + key;
		}
		if ("6XL".equalsIgnoreCase(key) || "XXXXXXL".equalsIgnoreCase(key) || key.startsWith("XXXXXXL") || key.startsWith("6XL")) {
			return "Size-012-" + key;
		}
		return key;

	}

	public void sortByRefColorPack() {

		// Sorts by reference, then colour, then quantity_per_pack. Pack sizes are compared as
		// strings, so "12" sorts before "6" because '1' comes before '6'. With chinese_sorting on,
		// both reference and colour use the Collator.
		Collections.sort(this.itemsArrayList, new Comparator<ItemBean>() {

			@Override
			public int compare(ItemBean itemA, ItemBean itemB) {
				if (SysTools.getSetting("chinese_sorting", "false").equalsIgnoreCase("true")) {
					Collator instance = Collator.getInstance(Locale.CHINA);
					int refComp = instance.compare(itemA.getItem_ref(), itemB.getItem_ref());

					if (refComp == 0) {
						int colorComp = instance.compare(itemA.getColor(), itemB.getColor());

						if (colorComp == 0) {
							return itemA.getQuantity_per_pack().compareTo(itemB.getQuantity_per_pack());
						} else {
							return colorComp;
						}

					} else {
						return refComp;
					}
				} else {
					int refComp = itemA.getItem_ref().compareTo(itemB.getItem_ref());

					if (refComp == 0) {
						int colorComp = itemA.getColor().compareTo(itemB.getColor());

						if (colorComp == 0) {
							return itemA.getQuantity_per_pack().compareTo(itemB.getQuantity_per_pack());
						} else {
							return colorComp;
						}

					} else {
						return refComp;
					}

				}
			}

		});
	}

	public void sortByMaterial() {

		// The single-key sorts from here down use plain String.compareTo and ignore the
		// chinese_sorting setting.
		Collections.sort(this.itemsArrayList, new Comparator<ItemBean>() {

			@Override
			public int compare(ItemBean itemA, ItemBean itemB) {
				return itemA.getComposition().compareTo(itemB.getComposition());
			}

		});
	}

	/**
	 * Orders items by barcode text, so "100" comes before "20".
	 */
	public void sortByBarcode() {

		Collections.sort(this.itemsArrayList, new Comparator<ItemBean>() {

			@Override
			public int compare(ItemBean itemA, ItemBean itemB) {
				return itemA.getBarcode().compareTo(itemB.getBarcode());
			}

		});
	}

	/**
	 * Orders items by category text; items whose category was cleared in parseOrder sort first.
	 */
	public void sortByCategorie() {

		Collections.sort(this.itemsArrayList, new Comparator<ItemBean>() {

			@Override
			public int compare(ItemBean itemA, ItemBean itemB) {
				return itemA.getCategory().compareTo(itemB.getCategory());
			}

		});
	}

	/**
	 * Orders items by name text; parseOrder sets no name when the "dipo" setting is not "false".
	 */
	public void sortByName() {

		Collections.sort(this.itemsArrayList, new Comparator<ItemBean>() {

			@Override
			public int compare(ItemBean itemA, ItemBean itemB) {
				return itemA.getName().compareTo(itemB.getName());
			}

		});
	}

	/**
	 * Orders items by warehouse position, e.g. to match a picking walk on preparation documents.
	 */
	public void sortByWarehousePosition() {

		Collections.sort(this.itemsArrayList, new Comparator<ItemBean>() {

			@Override
			public int compare(ItemBean itemA, ItemBean itemB) {
				return itemA.getWarehousePosition().compareTo(itemB.getWarehousePosition());
			}

		});
	}

	/**
	 * Builds one line per item reference with summed quantity, pricing each group with the pack
	 * size and price of the first item in that group. For example, A (2 packs of 6 at 1.5), A (1
	 * pack), B (4 packs of 1 at 3) give A with quantity "3.0" and subtotal 27, and B with quantity
	 * "4.0" and subtotal 12.
	 */
	public ArrayList<ItemBean> getItemsArrayListGroupByReference() {
		// clean color.
		// merge qty.

		ArrayList<ItemBean> grouppedList = new ArrayList<ItemBean>();

		ArrayList<ItemBean> currentList = this.getItemsArrayList();
		// Sorting first makes equal references adjacent, which the single pass relies on. It also
		// reorders the order's own item list, since currentList is that list.
		this.sortByRefColorPack();

		// The list must hold at least one item, because the first one seeds the running group.
		String savedRef = currentList.get(0).getItem_ref();

		ItemBean gItemBean = currentList.get(0).getCopy();
		double subTotal = 0;
		double quantity = 0;
		int counter = 0;
		for (ItemBean itemBean : currentList) {
			counter++;
			// A group is closed when the reference changes, and also at the last item so that the
			// final group is emitted.
			if (!savedRef.equalsIgnoreCase(itemBean.getItem_ref()) || counter == currentList.size()) {

				gItemBean.setColor("");

				// At the last item: if it has the same reference, its quantity joins the open
				// group before closing. If it starts a new reference, the previous group is closed
				// here and the last item then forms a group of its own at the shared close step
				// below.
				if (counter == currentList.size()) {
					if (savedRef.equalsIgnoreCase(itemBean.getItem_ref())) {
						quantity += Double.parseDouble(itemBean.getQuantity());
					} else {
						// treat item in last position.
						subTotal = CurrencyCalc.mul(CurrencyCalc.mul(quantity, Double.parseDouble(gItemBean.getQuantity_per_pack())), Double.parseDouble(gItemBean.getPrice()));
						gItemBean.setSubTotal(Double.toString(subTotal));
						gItemBean.setQuantity(Double.toString(quantity));

						grouppedList.add(gItemBean);

						gItemBean = itemBean.getCopy();
						subTotal = 0;
						quantity = Double.parseDouble(itemBean.getQuantity());

					}
				}

				// subtotal = quantity × pack size × price, computed with CurrencyCalc, and the
				// quantity is written back as a double string such as "3.0".
				subTotal = CurrencyCalc.mul(CurrencyCalc.mul(quantity, Double.parseDouble(gItemBean.getQuantity_per_pack())), Double.parseDouble(gItemBean.getPrice()));
				gItemBean.setSubTotal(Double.toString(subTotal));
				gItemBean.setQuantity(Double.toString(quantity));

				grouppedList.add(gItemBean);

				gItemBean = itemBean.getCopy();
				subTotal = 0;
				quantity = 0;

			}

			// Runs after any close, so an item that opens a new group supplies that group's first
			// quantity.
			quantity += Double.parseDouble(itemBean.getQuantity());
			savedRef = itemBean.getItem_ref();
		}

		return grouppedList;
	}

	public ArrayList<ItemBean> getItemsArrayListSortAndCombineByRefColorPack() {
		// Each setting is read without a default; Boolean.parseBoolean treats anything other than
		// "true" (in any case), including null, as false.
		boolean sortByReference = Boolean.parseBoolean(SysTools.getSetting("invoice_sort_by_reference"));
		boolean combByReference = Boolean.parseBoolean(SysTools.getSetting("invoice_groupby_reference"));
		boolean combColor = Boolean.parseBoolean(SysTools.getSetting("invoice_groupby_color"));
		boolean combPack = Boolean.parseBoolean(SysTools.getSetting("invoice_groupby_pack"));
		if (sortByReference) {
			sortByRefColorPack();
		}
		ArrayList<ItemBean> srcList = getItemsArrayList();
		// Without reference grouping, the order's own list is returned, not a copy, so changes
		// made by the caller affect the order.
		ArrayList<ItemBean> dstList = srcList;
		if (combByReference) {
			dstList = new ArrayList<ItemBean>();

			for (ItemBean srcItem : srcList) {
				// Works on a copy so that clearing the colour or flattening packs leaves the
				// order's items untouched. Colour and pack options only apply inside reference
				// grouping.
				ItemBean cur = srcItem.getCopy();
				boolean bNewItem = true;
				if (combColor) {
					cur.setColor("");
				}
				if (combPack) {
					// Converts packs to single pieces: 2 packs of 6 become quantity "12.0" with
					// pack size "1".
					double pack = Double.parseDouble(cur.getQuantity_per_pack());
					String quantity = String.valueOf(pack * Double.parseDouble(cur.getQuantity()));
					cur.setQuantity(quantity);
					cur.setQuantity_per_pack(String.valueOf(1));
				}

				for (ItemBean dst : dstList) {
					// Lines merge only when reference, price text, colour and pack size match
					// exactly as strings. For example, two colour variants of ref A at price "10",
					// flattened to 12 and 6 pieces, merge into quantity 18.0 and subtotal 180.0.
					// An entry that never merges keeps the subtotal it was copied with.
					if (cur.getItem_ref().compareTo(dst.getItem_ref()) == 0 && cur.getPrice().compareTo(dst.getPrice()) == 0 && cur.getColor().compareTo(dst.getColor()) == 0
							&& cur.getQuantity_per_pack().compareTo(dst.getQuantity_per_pack()) == 0) {
						bNewItem = false;
						double dstQuantity = Double.parseDouble(dst.getQuantity());
						double curQuantity = Double.parseDouble(cur.getQuantity());
						dstQuantity += curQuantity;

						double price = Double.parseDouble(cur.getPrice());
						double quantityByPack = Double.parseDouble(cur.getQuantity_per_pack());
						double subTotal = dstQuantity * quantityByPack * price;

						dst.setQuantity(String.valueOf(dstQuantity));
						dst.setSubTotal(String.valueOf(subTotal));

						break;
					}
				}

				if (bNewItem) {
					dstList.add(cur);
				}
			}
		}
		return dstList;
	}

	public ArrayList<ItemBean> unCombineColorPack(ArrayList<ItemBean> curList) {
		ArrayList<ItemBean> grouppedList = new ArrayList<ItemBean>();

		for (ItemBean src : curList) {
			boolean bNewItem = false;
			boolean bNeedCombine = false;
			for (ItemBean dst : grouppedList) {
				if (src.getItem_ref().compareTo(dst.getItem_ref()) == 0 && src.getColor().compareTo(dst.getColor()) == 0
						&& src.getQuantity_per_pack().compareTo(dst.getQuantity_per_pack()) == 0) {

				} else if (src.getItem_ref().compareTo(dst.getItem_ref()) == 0 && src.getColor().compareTo(dst.getColor()) == 0
						&& src.getQuantity_per_pack().compareTo(dst.getQuantity_per_pack()) != 0) {
				}
			}
		}
		return grouppedList;
	}

	private void parseOrder(JSONObject jsonOrder) throws JSONException {
		this.setPrintJobId(jsonOrder.getInt("id"));
		this.setDocSn(jsonOrder.getString("doc_sn"));
		this.setPrintType(jsonOrder.getInt("print_type"));
		this.setDocumentType(jsonOrder.getInt("doc_type"));
		// ctime is in seconds, while java.sql.Date takes milliseconds.
		this.setCreationTime(new Date(jsonOrder.getLong("ctime") * 1000));
		this.setTotal_quantity(jsonOrder.getString("total_quantity"));
		this.setTotal_price(jsonOrder.getString("total_price"));

		this.setIs_vat(jsonOrder.getInt("is_vat"));
		this.setTotal_vat(jsonOrder.getString("total_vat"));// total vat

		// client_surtax only sets the hasExtraTax flag; its value is not kept, and totalExtraVat
		// stays 0 until setTotalExtraVat is called.
		if (Double.parseDouble(jsonOrder.getString("client_surtax")) == 0) {
			this.setHasExtraTax(false);
		} else {
			this.setHasExtraTax(true);
		}

		this.setRemark(jsonOrder.getString("remark"));
		// Parsing and reprinting removes leading zeros, so "007" is stored as "7". Text that is
		// not numeric throws NumberFormatException.
		this.setShop_id(Integer.toString(Integer.parseInt(jsonOrder.getString("shop_id"))));

		this.setShipping_name(jsonOrder.getString("shipping_name"));
		this.setPaiment_name(jsonOrder.getString("pay_name"));
		this.setCurrency(jsonOrder.getString("currency"));
		this.setRoundedAmount(Double.parseDouble(jsonOrder.getString("free")));

		if (jsonOrder.has("print_tail")) {
			this.setEdocumentString(jsonOrder.getString("print_tail"));
		}

		// Payments are optional. A JSONException while reading them is printed and skipped, and
		// because setPosPayments runs only after the loop, a failure part-way leaves posPayments
		// unset.
		if (jsonOrder.has("pos_payment")) {
			try {
				JSONArray jsonListPayment = jsonOrder.getJSONArray("pos_payment");
				ArrayList<POSPayment> lstPayments = new ArrayList<POSPayment>();

				for (int i = 0; i < jsonListPayment.length(); i++) {
					POSPayment p = new POSPayment();
					p.setAmount(Double.parseDouble(jsonListPayment.getJSONObject(i).getString("price")));
					p.setPaymentName(jsonListPayment.getJSONObject(i).getString("payment_name"));

					lstPayments.add(p);
				}
				this.setPosPayments(lstPayments);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Staff id "9999" marks the operator as "P2P" and prefixes the remark. This has to run
		// after the remark is set above, or the prefix would be lost.
		if (jsonOrder.getJSONObject("staff").getString("staff_id").equalsIgnoreCase("9999")) {
			this.setOperatorName("P2P");
			this.setRemark("P2P:" + this.getRemark());
		} else {
			this.setOperatorName(jsonOrder.getJSONObject("staff").getString("name"));
		}

		JSONObject jsonCustomer = jsonOrder.getJSONObject("customer");
		CustomerBean customer = new CustomerBean();
		customer.setId(jsonCustomer.getString("id"));
		customer.setName(jsonCustomer.getString("name"));
		customer.setPhone(jsonCustomer.getString("phone"));
		customer.setOtherName(jsonCustomer.getString("first_name"));
		customer.setEmail(jsonCustomer.getString("email"));
		customer.setAddress(jsonCustomer.getString("address"));
		customer.setCity(jsonCustomer.getString("city"));
		customer.setZip(jsonCustomer.getString("zip"));
		customer.setCountry(jsonCustomer.getString("country"));
		customer.setVat(jsonCustomer.getString("vat"));
		customer.setInvoiceTitle(jsonCustomer.getString("invoice_title"));
		customer.setRemark(jsonCustomer.getString("remark"));

		customer.setBusinessNumber(jsonCustomer.getString("business_number"));

		// The customer's staff object is optional, and any exception while reading it is logged to
		// stdout, leaving the sales assignment unset.
		try {
			// json["customer"]["staff"]["name"]

			if (jsonCustomer.has("staff")) {
				if (jsonCustomer.getJSONObject("staff").has("name")) {
					customer.setSalesAssigned(jsonCustomer.getJSONObject("staff").getString("name"));
				}
			}

		} catch (Exception e) {
			System.out.println("Sales Exclusive parse exception.");
		}

		this.setCustomer(customer);

		JSONArray jsonItems = jsonOrder.getJSONArray("goods_info");

		for (int i = 0; i < jsonItems.length(); i++) {
			ItemBean item = new ItemBean();
			item.setSku_id(jsonItems.getJSONObject(i).getString("sku_id"));
			item.setItem_ref(jsonItems.getJSONObject(i).getString("item_ref"));
			// The name is filled only when the "dipo" setting is "false", its default. The item
			// and order discounts below use SysTools.isDipo instead.
			if (SysTools.getSetting("dipo", "false").equalsIgnoreCase("false")) {
				item.setName(jsonItems.getJSONObject(i).getString("name"));
			}
			// Items carrying the placeholder category label shown here are given an empty
			// category.
			if (jsonItems.getJSONObject(i).getString("category").equalsIgnoreCase("未分类")) {
				item.setCategory("");
			} else {
				item.setCategory(jsonItems.getJSONObject(i).getString("category"));
			}
			item.setColor(jsonItems.getJSONObject(i).getString("color"));

			if (jsonItems.getJSONObject(i).has("color_name")) {
				item.setColorNoSize(jsonItems.getJSONObject(i).getString("color_name"));
			}

			item.setPicUrl(jsonItems.getJSONObject(i).getString("img"));
			// Pack size and quantity are read as ints, so parsed items hold whole-number strings
			// until the grouping methods rewrite them as doubles.
			item.setQuantity_per_pack(Integer.toString(jsonItems.getJSONObject(i).getInt("num_per_pack")));
			item.setPrice(jsonItems.getJSONObject(i).getString("price"));
			item.setSubTotal(jsonItems.getJSONObject(i).getString("subtotal"));
			item.setQuantity(Integer.toString(jsonItems.getJSONObject(i).getInt("quantity")));// negative for returned items
			item.setBarcode(jsonItems.getJSONObject(i).getString("goods_sn"));
			item.setRatioPackage(jsonItems.getJSONObject(i).getString("remark_package"));

			if (!SysTools.isDipo()) {
				item.setDiscount(jsonItems.getJSONObject(i).getString("sale"));
			}

			item.setSalePrice(jsonItems.getJSONObject(i).getString("sale_price"));

			if (jsonItems.getJSONObject(i).has("desc")) {
				item.setRemarks(jsonItems.getJSONObject(i).getString("desc"));
			}

			if (jsonItems.getJSONObject(i).has("remark_material")) {
				item.setComposition(jsonItems.getJSONObject(i).getString("remark_material"));
			}

			item.setSkuRemark(jsonItems.getJSONObject(i).getString("sku_mark"));

			item.setSize(jsonItems.getJSONObject(i).getString("size_name"));
			item.setBrandCat(jsonItems.getJSONObject(i).getString("brand_name"));
			item.setYearCat(jsonItems.getJSONObject(i).getString("year_name"));
			item.setSeasonCat(jsonItems.getJSONObject(i).getString("season_name"));
			item.setWarehousePosition(jsonItems.getJSONObject(i).getString("position_name"));

			// Each item goes into both the main and the expedition list.
			this.addItem(item);
		}

		// The discount is set last because setDiscount turns a negative percentage into an amount
		// from the item subtotals, which must already be loaded.
		if (!SysTools.isDipo()) {
			this.setDiscount(jsonOrder.getString("sale"));
		}
	}

	public String getSiesUUID() {
		return siesUUID;
	}

	public void setSiesUUID(String siesUUID) {
		this.siesUUID = siesUUID;
	}

	/**
	 * Package-private flag that is only stored here; the setter also logs each change to stdout.
	 */
	boolean discountedItemCanGetOrderDiscount = false;

	public void setDiscountedItemCanGetOrderDiscount(boolean val) {
		System.out.println("------>set discountedItemCanGetOrderDiscount to " + val);
		discountedItemCanGetOrderDiscount = val;
	}

	public boolean isDiscountedItemCanGetOrderDiscount() {
		return discountedItemCanGetOrderDiscount;
	}

	public String getShipping_cost() {
		return shipping_cost;
	}

	public void setShipping_cost(String shipping_cost) {
		this.shipping_cost = shipping_cost;
	}

	public double getRoundedAmount() {
		return roundedAmount;
	}

	public void setRoundedAmount(double roundedAmount) {
		this.roundedAmount = roundedAmount;
	}

	public ArrayList<ItemBean> getExpeditionItemList() {
		return expeditionItemList;
	}

	public void setExpeditionItemList(ArrayList<ItemBean> expeditionItemList) {
		this.expeditionItemList = expeditionItemList;
	}

	public double getTotalExtraVat() {

		if (this.isHasExtraTax()) {
			return totalExtraVat;
		} else {
			return 0;
		}

	}

	public void setTotalExtraVat(double totalExtraVat) {
		this.totalExtraVat = totalExtraVat;
	}

	/**
	 * Returns the same field as isHasExtraTax.
	 */
	public boolean hasExtraTax() {
		return hasExtraTax;
	}

	public boolean isHasExtraTax() {
		return hasExtraTax;
	}

	public void setHasExtraTax(boolean hasExtraTax) {
		this.hasExtraTax = hasExtraTax;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public boolean isMicroStoreOrder() {
		if (this.getFrom() == 4) {
			return true;
		} else {
			return false;
		}

	}

	public double getVatRate() {
		return vatRate;
	}

	public void setVatRate(double vatRate) {
		this.vatRate = vatRate;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	// total weight, item weights divided by 1000
	public double getWeight() {
		// Each item's weight is multiplied by its piece count (quantity × pack size). For example,
		// weight 250 for 2 packs of 6 adds 3000, which becomes 3.0 after the division. Returned
		// items with negative quantity lower the total.
		double tWeight = 0, totalQ = 0;
		for (ItemBean itemBean : itemsArrayList) {
			totalQ = Double.parseDouble(itemBean.getQuantity()) * Double.parseDouble(itemBean.getQuantity_per_pack());
			tWeight += itemBean.getWeight() * totalQ;
		}

		return tWeight / 1000;
	}

	public boolean isReturnOrder() {
		return returnOrder;
	}

	public void setReturnOrder(boolean returnOrder) {
		this.returnOrder = returnOrder;
	}

	public String getCurrencyIso() {
		// The ISO code comes from the customer's level, not from the currency field: levels 1, 2
		// and 3 map to TRY, USD and EUR, and any other level gives an empty string.
		switch (customer.getLevel()) {
		case 0:
			return "";
		case 1:
			return "TRY";
		case 2:
			return "USD";
		case 3:
			return "EUR";
		default:
			return "";
		}
	}

	public boolean isShippingCostTaxable() {
		return shippingCostTaxable;
	}

	public void setShippingCostTaxable(boolean shippingCostTaxable) {
		this.shippingCostTaxable = shippingCostTaxable;
	}

	public String getOutQuantity() {
		return outQuantity;
	}

	public void setOutQuantity(String outQuantity) {
		this.outQuantity = outQuantity;
	}

	public String getReturnQuantity() {
		return returnQuantity;
	}

	public void setReturnQuantity(String returnQuantity) {
		this.returnQuantity = returnQuantity;
	}

	/**
	 * Only stored and returned; nothing in this class derives them.
	 */
	private String outQuantity;
	private String returnQuantity;

	public double getExtraVatRate() {
		return extraVatRate;
	}

	public void setExtraVatRate(double extraVatRate) {
		this.extraVatRate = extraVatRate;
	}

	public boolean hasPromotedItem() {
		return hasPromotedItem;
	}

	public void setHasPromotedItem(boolean hasPromotedItem) {
		this.hasPromotedItem = hasPromotedItem;
	}

	/**
	 * Zeroed by the no-arg constructor and left at Java's default 0 by the JSON constructor.
	 */
	private double paidPrice;
	private double unpaidPrice;
	private double lastDebt;
	private double totalDebt;

	public double getPaidPrice() {
		return paidPrice;
	}

	public void setPaidPrice(double paidPrice) {
		this.paidPrice = paidPrice;
	}

	public double getUnpaidPrice() {
		return unpaidPrice;
	}

	public void setUnpaidPrice(double unpaidPrice) {
		this.unpaidPrice = unpaidPrice;
	}

	public double getLastDebt() {
		return lastDebt;
	}

	public void setLastDebt(double lastDebt) {
		this.lastDebt = lastDebt;
	}

	public double getTotalDebt() {
		return totalDebt;
	}

	public void setTotalDebt(double totalDebt) {
		this.totalDebt = totalDebt;
	}

	public String getOrderType() {

		// The type is computed once and cached, so later item changes are not reflected unless
		// setOrderType clears it. Print types other than 19 and ORDER keep whatever value was
		// already there.
		if (StringUtils.isBlank(orderType)) {

			if (this.printType == 19) {
				orderType = "PreSale";
			} else if (this.printType == Order.ORDER) {
				boolean isOrder = false;
				boolean isReturn = false;
				// Items with zero quantity affect neither flag. Within the loop "Order" takes
				// priority over "Return" once any positive line is seen, and the loop stops early
				// once both signs have appeared.
				for (ItemBean item : this.itemsArrayList) {
					if (isOrder && isReturn) {
						orderType = "Order&Return";
						break;
					}

					if (SysTools.parseDouble(item.getQuantity()) > 0) {
						isOrder = true;
					} else if (SysTools.parseDouble(item.getQuantity()) < 0) {
						isReturn = true;
					}

					if (isOrder) {
						orderType = "Order";
					} else if (isReturn) {
						orderType = "Return";
					}
				}
				// Covers the case where the second sign only appears on the last item, which the
				// in-loop check never sees. For quantities 2 then -1, the loop leaves "Order" and
				// this step changes it to "Order&Return".
				if (isOrder && isReturn) {
					orderType = "Order&Return";
				}
			}
		}

		return orderType;
	}

	/**
	 * Setting a blank value makes the next getOrderType call compute the type again.
	 */
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
