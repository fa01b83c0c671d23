/*
 * Holds one wallet transaction with its type, signed amount, description and time as plain mutable
 * fields. orderId starts as an empty string, so rows without an order read as empty rather than
 * null.
 */
package hzy.app.networklibrary.bean;

/** A wallet row; transactionType 1 withdrawal, 2 order income, 5 refund; money negative when it leaves the wallet. */
public class QianbaoListInfoBean {
    private String orderId = "";
    private int transactionType;
    /**
     * The sign carries the direction: a withdrawal of 50 is stored as -50 while order income stays
     * positive, so summing money over rows gives the net change.
     */
    private double money;
    private String description;
    /**
     * Kept as a raw long with no conversion in this class.
     */
    private long createTime;
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public int getTransactionType() { return transactionType; }
    public void setTransactionType(int transactionType) { this.transactionType = transactionType; }
    public double getMoney() { return money; }
    public void setMoney(double money) { this.money = money; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
}
