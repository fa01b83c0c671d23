/*
 * Models one order as nested objects: the order's own state and totals, the goods bought, fee
 * rows, and three inner classes for the take-out costs, the delivery address and the rider. Every
 * list and nested object starts non-null, so chained reads such as
 * getOrderTakeOutDetail().getDeliveryPrice() work on a fresh bean. A setter given null, or a data
 * source supplying null, can still undo that. All fields are mutable and nothing is validated.
 */
package hzy.app.networklibrary.bean;

import java.util.ArrayList;

/** An order. id is the order number; status 0 unpaid, 1 new, 2 accepted, 3 meal ready, 4 rider took it, 5 delivering, 10 done, 11 cancelled. priceList is filled by the app (fee rows), not by the server. */
public class OrderInfoBean {
    /**
     * The order number is a String, not a number, and starts empty so it can be shown or compared
     * without a null check.
     */
    private String id = "";
    private int status;
    /**
     * Stored apart from status, so payment state and order progress are read from two separate
     * fields.
     */
    private int paymentStatus;
    private int orderPlacedNum;
    /**
     * Money fields are doubles, so adding them can give values like 0.30000000000000004 for 0.1 +
     * 0.2; round when summing or printing.
     */
    private double actualPaymentSum;
    private double discountSum;
    private double couponSum;
    private String buyerRemark;
    private long createTime;
    /**
     * Each entry reuses GoodInfoBean, where num holds the quantity bought on this order.
     */
    private ArrayList<GoodInfoBean> goodsList = new ArrayList<>();
    /**
     * Reuses GoodInfoBean for fee rows and starts empty, so until the app builds the rows this
     * list has no entries.
     */
    private ArrayList<GoodInfoBean> priceList = new ArrayList<>();
    /**
     * All three nested parts are created up front, so their getters return an object, not null, on
     * a new order.
     */
    private OrderTakeOutDetail orderTakeOutDetail = new OrderTakeOutDetail();
    private OrderReceiverAddressInfo orderReceiverAddressInfo = new OrderReceiverAddressInfo();
    private HorsemanInfo horsemanInfo = new HorsemanInfo();
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getPaymentStatus() { return paymentStatus; }
    public void setPaymentStatus(int paymentStatus) { this.paymentStatus = paymentStatus; }
    public int getOrderPlacedNum() { return orderPlacedNum; }
    public void setOrderPlacedNum(int orderPlacedNum) { this.orderPlacedNum = orderPlacedNum; }
    public double getActualPaymentSum() { return actualPaymentSum; }
    public void setActualPaymentSum(double actualPaymentSum) { this.actualPaymentSum = actualPaymentSum; }
    public double getDiscountSum() { return discountSum; }
    public void setDiscountSum(double discountSum) { this.discountSum = discountSum; }
    public double getCouponSum() { return couponSum; }
    public void setCouponSum(double couponSum) { this.couponSum = couponSum; }
    public String getBuyerRemark() { return buyerRemark; }
    public void setBuyerRemark(String buyerRemark) { this.buyerRemark = buyerRemark; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public ArrayList<GoodInfoBean> getGoodsList() { return goodsList; }
    public void setGoodsList(ArrayList<GoodInfoBean> goodsList) { this.goodsList = goodsList; }
    public ArrayList<GoodInfoBean> getPriceList() { return priceList; }
    public void setPriceList(ArrayList<GoodInfoBean> priceList) { this.priceList = priceList; }
    public OrderTakeOutDetail getOrderTakeOutDetail() { return orderTakeOutDetail; }
    public void setOrderTakeOutDetail(OrderTakeOutDetail orderTakeOutDetail) { this.orderTakeOutDetail = orderTakeOutDetail; }
    public OrderReceiverAddressInfo getOrderReceiverAddressInfo() { return orderReceiverAddressInfo; }
    public void setOrderReceiverAddressInfo(OrderReceiverAddressInfo orderReceiverAddressInfo) { this.orderReceiverAddressInfo = orderReceiverAddressInfo; }
    public HorsemanInfo getHorsemanInfo() { return horsemanInfo; }
    public void setHorsemanInfo(HorsemanInfo horsemanInfo) { this.horsemanInfo = horsemanInfo; }

    /** Take-out part of the order: fees, the shop's income, meal-ready flag and the day's order number. */
    public static class OrderTakeOutDetail {
        private double packagePrice;
        private double deliveryPrice;
        private double shopIncome;
        private int isMealPreparation;
        private int shopIndex;
        public double getPackagePrice() { return packagePrice; }
        public void setPackagePrice(double packagePrice) { this.packagePrice = packagePrice; }
        public double getDeliveryPrice() { return deliveryPrice; }
        public void setDeliveryPrice(double deliveryPrice) { this.deliveryPrice = deliveryPrice; }
        public double getShopIncome() { return shopIncome; }
        public void setShopIncome(double shopIncome) { this.shopIncome = shopIncome; }
        public int getIsMealPreparation() { return isMealPreparation; }
        public void setIsMealPreparation(int isMealPreparation) { this.isMealPreparation = isMealPreparation; }
        public int getShopIndex() { return shopIndex; }
        public void setShopIndex(int shopIndex) { this.shopIndex = shopIndex; }
    }

    /** The customer's delivery address. */
    public static class OrderReceiverAddressInfo {
        private String linkman;
        /**
         * Defaults to an empty string, so a missing phone number can be displayed or
         * dialled-checked without a null test.
         */
        private String mobile = "";
        private String address;
        private String area;
        public String getLinkman() { return linkman; }
        public void setLinkman(String linkman) { this.linkman = linkman; }
        public String getMobile() { return mobile; }
        public void setMobile(String mobile) { this.mobile = mobile; }
        public String getAddress() { return address; }
        public void setAddress(String address) { this.address = address; }
        public String getArea() { return area; }
        public void setArea(String area) { this.area = area; }
    }

    /** The rider; account is the rider's phone number. */
    public static class HorsemanInfo {
        /**
         * Defaults to an empty string, so an order with no rider data reads as empty rather than
         * null.
         */
        private String account = "";
        public String getAccount() { return account; }
        public void setAccount(String account) { this.account = account; }
    }
}
