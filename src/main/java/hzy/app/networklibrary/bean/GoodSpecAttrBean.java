package hzy.app.networklibrary.bean;

/** A spec (name, price, cost) or an attribute (name) of a good; isDefault "1" marks the implicit default entry. */
public class GoodSpecAttrBean {
    private String name;
    private String price;
    private String cost;
    private String isDefault;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getCost() { return cost; }
    public void setCost(String cost) { this.cost = cost; }
    public String getIsDefault() { return isDefault; }
    public void setIsDefault(String isDefault) { this.isDefault = isDefault; }
}
