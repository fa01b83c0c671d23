/*
 * One record type shared by several server lists and local grids. Each use fills only the fields
 * it needs and leaves the rest at their defaults. The edit-mode flags are inherited from
 * BaseDataBean.
 */
package hzy.app.networklibrary.basbean;

/** A generic id/name item: shop category (type 0 main, 1 sub of parentId), goods category (goodsNum), config value, banner url or grid entry. */
public class KindInfoBean extends BaseDataBean {
    private int id;
    /**
     * Starts as "", so an item whose answer lacks a name reads as empty rather than null.
     */
    private String name = "";
    private String value;
    private String url;
    private int goodsNum;
    private int imgResources;
    /**
     * Defaults to 0 when the answer omits it, which reads the same as an explicit 0.
     */
    private int type;
    /**
     * Stays 0 when unset, the same value kindList sends as its default parentId.
     */
    private int parentId;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getGoodsNum() { return goodsNum; }
    public void setGoodsNum(int goodsNum) { this.goodsNum = goodsNum; }
    public int getImgResources() { return imgResources; }
    public void setImgResources(int imgResources) { this.imgResources = imgResources; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }
}
