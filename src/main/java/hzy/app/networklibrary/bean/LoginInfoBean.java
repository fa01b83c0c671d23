package hzy.app.networklibrary.bean;

/** The login answer: token for the "token" header, the default shop (0 = none yet) and whether the shop base info exists (1/0). */
public class LoginInfoBean {
    private String token = "";
    private String phone = "";
    private int shopId;
    private int isHasBaseInfo;
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public int getShopId() { return shopId; }
    public void setShopId(int shopId) { this.shopId = shopId; }
    public int getIsHasBaseInfo() { return isHasBaseInfo; }
    public void setIsHasBaseInfo(int isHasBaseInfo) { this.isHasBaseInfo = isHasBaseInfo; }
}
