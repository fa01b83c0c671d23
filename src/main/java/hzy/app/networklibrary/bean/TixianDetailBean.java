/*
 * Holds one withdrawal's account, amount, outcome and times as plain mutable fields. The class
 * interprets none of its codes; callers read accountType and status by the values listed above.
 */
package hzy.app.networklibrary.bean;

/** A withdrawal: accountType 0 Alipay, else bank card; status 0 in progress, 1 paid out, else failed (content = reason). */
public class TixianDetailBean {
    /**
     * Only 0 means Alipay; any other value, such as 1 or 2, counts as a bank card.
     */
    private int accountType;
    private double money;
    private String account;
    private String name;
    /**
     * Only 0 and 1 have their own meaning; status 2 or -1 both count as failed, with the reason in
     * content.
     */
    private int status;
    private String content;
    private long createTime;
    /**
     * Kept next to createTime as a second raw long; this class sets neither time itself.
     */
    private long updateTime;
    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
    public double getMoney() { return money; }
    public void setMoney(double money) { this.money = money; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
}
