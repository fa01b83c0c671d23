package hzy.app.networklibrary.bean;

/** Order statistics of a period: valid orders (count, paid sum, shop income) and cancelled ones (count, sum). */
public class TongjiInfoBean {
    private double totalNum;
    private double totalShopIncome;
    private int orderNum;
    private int invalidOrderNum;
    private double invalidTotalSum;
    public double getTotalNum() { return totalNum; }
    public void setTotalNum(double totalNum) { this.totalNum = totalNum; }
    public double getTotalShopIncome() { return totalShopIncome; }
    public void setTotalShopIncome(double totalShopIncome) { this.totalShopIncome = totalShopIncome; }
    public int getOrderNum() { return orderNum; }
    public void setOrderNum(int orderNum) { this.orderNum = orderNum; }
    public int getInvalidOrderNum() { return invalidOrderNum; }
    public void setInvalidOrderNum(int invalidOrderNum) { this.invalidOrderNum = invalidOrderNum; }
    public double getInvalidTotalSum() { return invalidTotalSum; }
    public void setInvalidTotalSum(double invalidTotalSum) { this.invalidTotalSum = invalidTotalSum; }
}
