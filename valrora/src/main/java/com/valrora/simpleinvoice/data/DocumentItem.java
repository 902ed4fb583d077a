/*
 * One line item of a document, with quantities, prices, discount and descriptive fields. get and
 * set map table columns 0 to 8 onto properties. Editing quantity, box count, price or discount
 * through set recomputes total and then notifies the single listener registered through
 * addDocumentDataChangedListener. That listener must be added before reComputeItem runs.
 * quantityTotal is kept as quantityBox times quantity by the two quantity setters, not by
 * reComputeItem.
 */
package com.valrora.simpleinvoice.data;

import com.valrora.simpleinvoice.gui.invoice.DocumentChangedLister;
import com.valrora.tools.CurrencyCalc;

import org.apache.log4j.Logger;

public class DocumentItem {
    private int id;
    private int documentId = 0;
    private int quantityBox;
    private double quantity;
    private double price;
    private double total;
    private double quantityTotal;
    private double discount;
    private double weight;
    private String itemCode;
    private String description;
    private String color;
    private String colorNoSize;
    private String size;
    private String category;
    private String barcode = "";
    private String ratioPackage;
    private boolean isPromotionPrice;

    public static Logger log = Logger.getLogger(DocumentItem.class);
    /**
     * Starts at -1 from the constructor and can be read or written through both
     * getProductId/setProductId and getProduct_id/setProduct_id.
     */
    private int product_id;
    private double levelPrice;
    private double commonPrice;
    private double priceBeforeReduce;
    private double prePrice;

    /**
     * Only one listener is held; adding another replaces the previous one.
     */
    private DocumentChangedLister documentChangedLister;

    /**
     * quantity and quantityBox start at 1 but quantityTotal starts at 0, so it does not match
     * their product until setQuantity or setQuantityBox runs.
     */
    public DocumentItem() {
        this.itemCode = "";
        this.description = "";
        this.color = "";
        this.size = "";
        this.quantity = 1;
        this.quantityBox = 1;
        this.quantityTotal = 0;
        this.price = 0;
        this.total = 0;
        this.isPromotionPrice = false;
        this.discount = 0;
        this.weight = 0;
        this.product_id = -1;
    }


    // getters and setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentId) {
        this.documentId = documentId;
    }

    public int getQuantityBox() {
        return quantityBox;
    }

    /**
     * Keeps quantityTotal in step, e.g. 3 boxes of quantity 12 gives 36.0; total is not touched
     * here, only by reComputeItem or setTotal.
     */
    public void setQuantityBox(int quantityBox) {
        this.quantityBox = quantityBox;
        this.quantityTotal = quantityBox * quantity;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
        this.quantityTotal = this.quantityBox * quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getQuantityTotal(){ return  quantityTotal; }

    /**
     * Column index to property: 0 promotion flag, 1 code, 2 description, 3 quantity, 4 boxes, 5
     * quantity total, 6 price, 7 discount, 8 total; any other index returns null.
     */
    public Object get(int col) {
        switch (col) {
            case 0:
                return getPromotionPrice();
            case 1:
                return getItemCode();
            case 2:
                return getDescription();
            case 3:
                return getQuantity();
            case 4:
                return getQuantityBox();
            case 5:
                return getQuantityTotal();
            case 6:
                return getPrice();
            case 7:
                return getDiscount();
            case 8:
                return getTotal();
            default:
                return null;
        }
    }

    /**
     * Numeric columns arrive as Strings and are parsed, so non-numeric text throws
     * NumberFormatException; column 0 must be a Boolean. Column 5 has no case and is ignored, and
     * column 8 sets total without recomputing or notifying.
     */
    public void set(int col, Object val) {
        switch (col) {
            case 0:
                setPromotionPrice((Boolean)val);
                break;
            case 1:
                setItemCode((String)val);
                break;
            case 2:
                setDescription((String)val);
                break;
            case 3:
                setQuantity(Double.parseDouble((String)val));
                reComputeItem();
                break;
            case 4:
                // Parsed as an int, so text such as "2.5" throws NumberFormatException.
                setQuantityBox(Integer.parseInt((String)val));
                reComputeItem();
                break;
            case 6:
                setPrice(Double.parseDouble((String)val));
                reComputeItem();
                break;
            case 7:
                setDiscount(Double.parseDouble((String)val));
                reComputeItem();
                break;
            case 8:
                setTotal(Double.parseDouble((String)val));
                break;
            default:
                return;
        }
    }

    /**
     * Net price is price reduced by discount percent only when discount is above zero, then total
     * is quantity times boxes times net price, rounded to two places. Example: price 10, discount
     * 15, quantity 2, boxes 3 gives net 8.5 and total 6 times 8.5 = 51.0. The product is taken
     * from the two getters, not from the quantityTotal field.
     */
    public void reComputeItem() {
        double nPrice = getPrice();
        if (getDiscount() > 0) {
            nPrice = CurrencyCalc.mul(getPrice(), (1 - getDiscount() / 100));
        }
        Double total = CurrencyCalc.mul(getQuantity(), getQuantityBox() );
        total = CurrencyCalc.mul(total, nPrice);
        total = round(total, 2);
        setTotal(total);
        // Called after setTotal so the listener sees the new total; with no listener registered
        // this call throws NullPointerException.
        this.documentChangedLister.doWhenDocumentHasChanged();
    }


    public void addDocumentDataChangedListener(DocumentChangedLister listener) {
        this.documentChangedLister = listener;
    }


    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }


    public double getDiscount() {
        return discount;
    }

    /**
     * Values above 100 are clamped to 100, so the net price in reComputeItem is at least zero;
     * negative values are stored but reComputeItem ignores them.
     */
    public void setDiscount(double discount) {
        if (discount > 100) {
            discount = 100;
        }
        this.discount = discount;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double w) {
        this.weight = w;
    }

    public boolean getPromotionPrice() {
        return isPromotionPrice;
    }

    public void setPromotionPrice(boolean promotionPrice) {
        this.isPromotionPrice = promotionPrice;
    }

    public int getProductId() {
        return product_id;
    }

    public void setProductId(int product_id) {
        this.product_id = product_id;
    }

    /**
     * Scales by 10 to the power places, rounds half up with Math.round, then scales back; e.g.
     * 12.3456 with places 2 becomes 1234.56, then 1235, then 12.35.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public String getRatioPackage() {
        return this.ratioPackage;
    }

    public void setRatioPackage(String ratioPackage) {
        this.ratioPackage = ratioPackage;
    }

    /**
     * Overwrites the derived value; the next setQuantity or setQuantityBox replaces it with
     * quantityBox times quantity.
     */
    public void setQuantityTotal(double quantityTotal) {
        this.quantityTotal = quantityTotal;
    }

    public String getColorNoSize() {
        return colorNoSize;
    }

    public void setColorNoSize(String colorNoSize) {
        this.colorNoSize = colorNoSize;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Returns the same flag as getPromotionPrice.
     */
    public boolean isPromotionPrice() {
        return isPromotionPrice;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public double getLevelPrice() {
        return levelPrice;
    }

    public void setLevelPrice(double levelPrice) {
        this.levelPrice = levelPrice;
    }

    public double getCommonPrice() {
        return commonPrice;
    }

    public void setCommonPrice(double commonPrice) {
        this.commonPrice = commonPrice;
    }

    public double getPriceBeforeReduce() {
        return priceBeforeReduce;
    }

    public void setPriceBeforeReduce(double priceBeforeReduce) {
        this.priceBeforeReduce = priceBeforeReduce;
    }

    public double getPrePrice() {
        return prePrice;
    }

    public void setPrePrice(double prePrice) {
        this.prePrice = prePrice;
    }
}
