/*
 * Stores one discount rule's id, label, threshold and amount. It holds the values only; comparing
 * an order amount with useCondition and subtracting reducePrice is left to the callers.
 */
package hzy.app.networklibrary.bean;

import hzy.app.networklibrary.basbean.BaseDataBean;

/** A discount: reducePrice off from useCondition on (useCondition 0 = new-customer discount); content is an optional label. */
public class ManjianInfoBean extends BaseDataBean {
    private int id;
    private String content;
    /**
     * For example, useCondition 30 and reducePrice 5 read as 5 off once the amount reaches 30,
     * while useCondition 0 is the new-customer case.
     */
    private double useCondition;
    private double reducePrice;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public double getUseCondition() { return useCondition; }
    public void setUseCondition(double useCondition) { this.useCondition = useCondition; }
    public double getReducePrice() { return reducePrice; }
    public void setReducePrice(double reducePrice) { this.reducePrice = reducePrice; }
}
