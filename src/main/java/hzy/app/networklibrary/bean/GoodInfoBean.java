/*
 * Carries one good's data and also serves as a general row type. A field can be meaningful in one
 * of those uses and sit at its default in another. Every field is mutable through its setter and
 * nothing is validated. Defaults such as the empty description, unit -1 and the empty spec and
 * attribute lists are what a reader sees for any field left unset.
 */
package hzy.app.networklibrary.bean;

import java.util.ArrayList;

/** A good of a shop, or a line of an order (num = quantity bought). photo is a comma-separated url list; status 1 on sale, 0 off; isManjian marks the app's discount rows (1 满减, 2 coupon); unit is the id of the good's unit (-1 无). */
public class GoodInfoBean {
    private int goodsId;
    private int shopId;
    private String name;
    /**
     * Prices are doubles, so sums over several goods can carry binary rounding error, for example
     * 0.1 + 0.2 gives 0.30000000000000004; round before showing or comparing totals.
     */
    private double price;
    private double originalPrice;
    private int saleNum;
    private int stock;
    /**
     * Starts as an empty string, so a good with no description can be shown or measured without a
     * null check; setDescription(null) can still make it null.
     */
    private String description = "";
    private String photo;
    private int status;
    private int goodsCategoryId;
    private String goodsCategoryName;
    private String tag;
    private int startBuy;
    private double discount;
    private double packagePrice;
    /**
     * Stays 0 on a good unless something sets it, so a non-zero value is only expected where the
     * bean stands for a bought line.
     */
    private int num;
    /**
     * Stays 0 on ordinary goods; only rows the app builds set 1 or 2.
     */
    private int isManjian;
    /**
     * Defaults to -1, the no-unit value, so an unset unit reads as 无 rather than as unit id 0.
     */
    private int unit = -1;
    /**
     * Both lists start empty, so loops over specs and attributes work on a fresh bean. The getters
     * hand out the stored list itself, so editing it edits the good. The setters accept any list,
     * null included.
     */
    private ArrayList<GoodSpecAttrBean> goodsSpec = new ArrayList<>();
    private ArrayList<GoodSpecAttrBean> goodsAttr = new ArrayList<>();
    public int getGoodsId() { return goodsId; }
    public void setGoodsId(int goodsId) { this.goodsId = goodsId; }
    public int getShopId() { return shopId; }
    public void setShopId(int shopId) { this.shopId = shopId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
    public double getOriginalPrice() { return originalPrice; }
    public void setOriginalPrice(double originalPrice) { this.originalPrice = originalPrice; }
    public int getSaleNum() { return saleNum; }
    public void setSaleNum(int saleNum) { this.saleNum = saleNum; }
    public int getStock() { return stock; }
    public void setStock(int stock) { this.stock = stock; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPhoto() { return photo; }
    public void setPhoto(String photo) { this.photo = photo; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getGoodsCategoryId() { return goodsCategoryId; }
    public void setGoodsCategoryId(int goodsCategoryId) { this.goodsCategoryId = goodsCategoryId; }
    public String getGoodsCategoryName() { return goodsCategoryName; }
    public void setGoodsCategoryName(String goodsCategoryName) { this.goodsCategoryName = goodsCategoryName; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public int getStartBuy() { return startBuy; }
    public void setStartBuy(int startBuy) { this.startBuy = startBuy; }
    public double getDiscount() { return discount; }
    public void setDiscount(double discount) { this.discount = discount; }
    public double getPackagePrice() { return packagePrice; }
    public void setPackagePrice(double packagePrice) { this.packagePrice = packagePrice; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public int getIsManjian() { return isManjian; }
    public void setIsManjian(int isManjian) { this.isManjian = isManjian; }
    public int getUnit() { return unit; }
    public void setUnit(int unit) { this.unit = unit; }
    public ArrayList<GoodSpecAttrBean> getGoodsSpec() { return goodsSpec; }
    public void setGoodsSpec(ArrayList<GoodSpecAttrBean> goodsSpec) { this.goodsSpec = goodsSpec; }
    public ArrayList<GoodSpecAttrBean> getGoodsAttr() { return goodsAttr; }
    public void setGoodsAttr(ArrayList<GoodSpecAttrBean> goodsAttr) { this.goodsAttr = goodsAttr; }
}
