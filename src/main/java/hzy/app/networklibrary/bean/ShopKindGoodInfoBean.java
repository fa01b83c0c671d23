/*
 * Groups one goods category of a shop with the goods in it, and carries a selection flag the app
 * sets for its own use. Every field is mutable and goodsList starts empty.
 */
package hzy.app.networklibrary.bean;

import java.util.ArrayList;

/** A goods category of a shop with its goods; isSelect is the app's selection flag. */
public class ShopKindGoodInfoBean {
    private int categoryId;
    private String name;
    /**
     * Stored separately from goodsList, so numGood and goodsList.size() can differ and neither
     * updates the other.
     */
    private int numGood;
    /**
     * The field is named isSelect, so its accessors are isSelect() and setSelect(); a new bean
     * starts unselected.
     */
    private boolean isSelect;
    /**
     * Starts empty, so a category with no goods can be looped over without a null check.
     */
    private ArrayList<GoodInfoBean> goodsList = new ArrayList<>();
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getNumGood() { return numGood; }
    public void setNumGood(int numGood) { this.numGood = numGood; }
    public boolean isSelect() { return isSelect; }
    public void setSelect(boolean isSelect) { this.isSelect = isSelect; }
    public ArrayList<GoodInfoBean> getGoodsList() { return goodsList; }
    public void setGoodsList(ArrayList<GoodInfoBean> goodsList) { this.goodsList = goodsList; }
}
