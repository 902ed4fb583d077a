package com.valrora.mobilecommande.data.transfertdata;

import com.dtflys.forest.utils.StringUtils;
import com.valrora.mobilecommande.SysTools;
import com.valrora.mobilecommande.data.Order;
import com.valrora.mobilecommande.tools.QRCodeGenerator;

import java.io.File;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 代表调拨单据实体信息。
 * 
 * 
 */
public class TransfertDocument implements Serializable {

	/**
	 * Changing this value makes previously serialized documents unreadable.
	 */
	private static final long serialVersionUID = -3098784918783927945L;

	private String fromShopName;

	private String toShopName;

	private String documentId;

	private double totalQuantity;

	private String creatorName;

	private String remark;

	private String qrCodeValue;

	private int status;

	/**
	 * Null until addItem or setLstItems is called. The computed totals and the sort methods need
	 * it set.
	 */
	private ArrayList<TransferItemBean> lstItems;

	private File qrCodeFile;

	private Date date;

	/**
	 * 获取调拨单出方店铺名称。
	 * 
	 * @return the fromShopName 调拨单出方店铺名称。
	 */
	public String getFromShopName() {
		return fromShopName;
	}

	/**
	 * 设置调拨单出方店铺名称。
	 * 
	 * @param fromShopName the fromShopName to set 调拨单出方店铺名称。
	 */
	public void setFromShopName(String fromShopName) {
		this.fromShopName = fromShopName;
	}

	/**
	 * 获取调拨单进方店铺名称。
	 * 
	 * @return the toShopName 调拨单进方店铺名称。
	 */
	public String getToShopName() {
		return toShopName;
	}

	/**
	 * 设置调拨单进方店铺名称。
	 * 
	 * @param toShopName the toShopName to set 调拨单进方店铺名称。
	 */
	public void setToShopName(String toShopName) {
		this.toShopName = toShopName;
	}


	/**
	 * 获取调拨单的总数量。
	 * 
	 * @return the totalQuantity 调拨单的总数量。
	 */
	public double getTotalQuantity() {
		return totalQuantity;
	}

	/**
	 * 按款项数量累计调拨单的总数量。
	 * 
	 * @return the double
	 */
	public double getTotalQuantityUnit() {
		// Adds item quantities only and ignores pack size. This is independent of the stored
		// totalQuantity.
		double total = 0;
		for (TransferItemBean transferItemBean : lstItems) {
			total = total + transferItemBean.getQuantity();
		}
		return total;
	}

	/**
	 * 按款项数量乘以每包件数累计调拨单的总件数。
	 * 
	 * @return the double
	 */
	public double getTotalQuantityPiece() {
		double total = 0;
		for (TransferItemBean transferItemBean : lstItems) {
			// Pieces are quantity times units per pack: 3 packs of 6 plus 2 packs of 12 give 42.
			total = total + transferItemBean.getQuantity() * transferItemBean.getUnitQuantity();
		}
		return total;
	}

	/**
	 * 设置调拨单的总数量。
	 * 
	 * @param totalQuantity the totalQuantity to set 调拨单的总数量。
	 */
	public void setTotalQuantity(double totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	/**
	 * 获取创建调拨单的员工。
	 * 
	 * @return the creatorName 创建调拨单的员工。
	 */
	public String getCreatorName() {
		return creatorName;
	}

	/**
	 * 设置创建调拨单的员工。
	 * 
	 * @param creatorName the creatorName to set 创建调拨单的员工。
	 */
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	/**
	 * 获取调拨单备注。
	 * 
	 * @return the remark 调拨单备注。
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * 设置调拨单备注。
	 * 
	 * @param remark the remark to set 调拨单备注。
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 获取调拨单的QRCode 值。
	 * 
	 * @return the qrCodeValue 调拨单的QRCode 值。
	 */
	public String getQrCodeValue() {
		return qrCodeValue;
	}

	/**
	 * 设置调拨单的QRCode 值。
	 * 
	 * @param qrCodeValue the qrCodeValue to set 调拨单的QRCode 值。
	 */
	public void setQrCodeValue(String qrCodeValue) {
		this.qrCodeValue = qrCodeValue;
	}

	/**
	 * 获取调拨单的状态。
	 * 
	 * @return the status 调拨单的状态。
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置调拨单的状态。
	 * 
	 * @param status the status to set 调拨单的状态。
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 获取款项集合。
	 * 
	 * @return the lstItems 款项集合。
	 */
	public ArrayList<TransferItemBean> getLstItems() {
		return lstItems;
	}

	/**
	 * 设置款项集合。
	 * 
	 * @param lstItems the lstItems to set 款项集合。
	 */
	public void setLstItems(ArrayList<TransferItemBean> lstItems) {
		this.lstItems = lstItems;
	}

	/**
	 * 当前调拨单添加新的款项。
	 * 
	 * @param newItemBean 款项
	 */
	public void addItem(TransferItemBean newItemBean) {
		// Creates the list on first use, so items can be added without calling setLstItems.
		if (lstItems == null) {
			lstItems = new ArrayList<TransferItemBean>();
		}
		lstItems.add(newItemBean);
	}

	/**
	 * 获取调拨单的ID。
	 * 
	 * @return the documentId 调拨单的ID。
	 */
	public String getDocumentId() {
		return documentId;
	}

	/**
	 * 设置调拨单的ID。
	 * 
	 * @param documentId the documentId to set 调拨单的ID。
	 */
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	/**
	 * 获取QRCode 输出图片文件。
	 * 
	 * @return the QR Code image file
	 */
	public File getQrCodeFile() {
		return qrCodeFile;
	}

	/**
	 * 根据QRCode 值生成并设置QRCode 输出图片文件。
	 */
	public void setQrCodeFile() {
		// Needs qrCodeValue set first. Each call runs the generator again with the current value.
		this.qrCodeFile = QRCodeGenerator.generate(getQrCodeValue());
	}

	/**
	 * 获取调拨单时间。
	 * 
	 * @return the date 调拨单时间。
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * 设置调拨单时间。
	 * 
	 * @param date the date to set 调拨单时间。
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public static ArrayList<TransferItemBean> getTestData() {
		ArrayList<TransferItemBean> lst = new ArrayList<TransferItemBean>();

		TransferItemBean itemBean = new TransferItemBean();
		itemBean.setColor("Jaune");
		itemBean.setDocumentId("3456789");

		return lst;
	}

	/*
	 * 模板排序的方法，根据货位
	 * 
	 */
	public void sortByWarehousePosition() {
		// Collections.sort is stable, so items with equal positions keep their current order.
		// Positions must be non-null.
		Collections.sort(lstItems, new Comparator<TransferItemBean>() {
			@Override
			public int compare(TransferItemBean itemA, TransferItemBean itemB) {
				return (itemA.getWarehousePosition()).compareTo(itemB.getWarehousePosition());
			}
		});
	}

	/*
	 * 模板排序的方法，根据货号
	 * 
	 */
	public void sortByRef() {
		Collections.sort(lstItems, new Comparator<TransferItemBean>() {
			@Override
			public int compare(TransferItemBean itemA, TransferItemBean itemB) {
				// 强制中文排序 chinese_sorting
				if (SysTools.getSetting("chinese_sorting", "false").equalsIgnoreCase("true")) {
					Collator instance = Collator.getInstance(Locale.CHINA);
					return instance.compare(itemA.getItemRef(), itemB.getItemRef());
				} else {
					return (itemA.getItemRef()).compareTo(itemB.getItemRef());
				}

			}
		});
	}

	/*
	 * 模板排序的方法，根据货号-颜色-尺码
	 * 
	 */
	public void sortByRefColorSize() {
		// Items are ordered by reference, then colour, then size. Only the reference uses the
		// Collator; colour and size always use compareTo.
		Collections.sort(lstItems, new Comparator<TransferItemBean>() {
			@Override
			public int compare(TransferItemBean itemA, TransferItemBean itemB) {
				// 强制中文排序 chinese_sorting
				if (SysTools.getSetting("chinese_sorting", "false").equalsIgnoreCase("true")) {
					Collator instance = Collator.getInstance(Locale.CHINA);

					int refComp = instance.compare(itemA.getItemRef(), itemB.getItemRef());
					if (refComp == 0) {
						int colorComp = 0;
						// colorNoSize is used only when both items have it. Otherwise both fall
						// back to color, so each pair is compared on the same field.
						if (StringUtils.isNotBlank(itemA.getColorNoSize())
								&& StringUtils.isNotBlank(itemB.getColorNoSize())) {

							colorComp = itemA.getColorNoSize().compareTo(itemB.getColorNoSize());
						} else {
							colorComp = itemA.getColor().compareTo(itemB.getColor());
						}
						if (colorComp == 0) {

							// Sizes are compared through Order.convertSize, not as raw strings.
							return Order.convertSize(itemA.getSize()).compareTo(Order.convertSize(itemB.getSize()));
						} else {
							return colorComp;
						}
					} else {
						return refComp;
					}
				} else {
					int refComp = (itemA.getItemRef()).compareTo(itemB.getItemRef());
					if (refComp == 0) {
						int colorComp = 0;
						if (StringUtils.isNotBlank(itemA.getColorNoSize())
								&& StringUtils.isNotBlank(itemB.getColorNoSize())) {

							colorComp = itemA.getColorNoSize().compareTo(itemB.getColorNoSize());
						} else {
							colorComp = itemA.getColor().compareTo(itemB.getColor());
						}
						if (colorComp == 0) {

							return Order.convertSize(itemA.getSize()).compareTo(Order.convertSize(itemB.getSize()));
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

	/*
	 * 模板排序的方法，根据条码
	 * 
	 */
	public void sortByBarcode() {
		Collections.sort(lstItems, new Comparator<TransferItemBean>() {
			@Override
			public int compare(TransferItemBean itemA, TransferItemBean itemB) {
				return (itemA.getBarcode()).compareTo(itemB.getBarcode());
			}
		});
	}

	/*
	 * 模板排序的方法，根据名称
	 * 
	 */
	public void sortByName() {
		Collections.sort(lstItems, new Comparator<TransferItemBean>() {
			@Override
			public int compare(TransferItemBean itemA, TransferItemBean itemB) {
				return (itemA.getName()).compareTo(itemB.getName());
			}
		});
	}
}
