/*
 * Holds one picture's id and url on top of whatever BaseDataBean contributes, with plain accessors
 * and no checks.
 */
package hzy.app.networklibrary.bean;

import hzy.app.networklibrary.basbean.BaseDataBean;

/** A picture of the photo library. */
public class GoodPhotoInfoBean extends BaseDataBean {
    private int id;
    private String url;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
