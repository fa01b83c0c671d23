/*
 * Holds a shop's profile, location, opening hours, delivery settings and state as plain mutable
 * fields. A nested AuthenticationInfo carries the licence and ID photos. Only province, city and
 * country have defaults (empty strings); every other object field stays null until set, and the
 * numbers start at 0. Nothing is validated or converted, so times stay strings and coordinates
 * stay raw doubles.
 */
package hzy.app.networklibrary.bean;

/** A shop. status 1 open, 0 closed; authenticationInfo is null until the licence is uploaded. */
public class ShopDetailInfoBean {
    private int id;
    private String name;
    private String logo;
    private String description;
    /**
     * The category is stored as two id/name pairs, a parent and a child, each set separately with
     * no check that they match.
     */
    private int parentCategoryId;
    private String parentCategoryName;
    private int categoryId;
    private String categoryName;
    /**
     * Opening hours are kept as strings exactly as received; this class parses no time format, so
     * comparing them is up to the caller.
     */
    private String startTime;
    private String endTime;
    /**
     * A mobile number and a landline are separate fields, and either may be null.
     */
    private String phone;
    private String landline;
    private String localCity;
    private String address;
    /**
     * Coordinates default to 0.0, which is itself a valid point, so an unset location cannot be
     * told apart from one at latitude 0, longitude 0.
     */
    private double lat;
    private double lon;
    /**
     * These three start as empty strings, so address text built from them has no "null" in it when
     * they are unset.
     */
    private String province = "";
    private String city = "";
    private String country = "";
    private String notice;
    /**
     * Delivery price and duration are doubles, so fractional values such as 2.5 are kept as given.
     */
    private double deliveryPrice;
    private double deliveryDuration;
    private int status;
    /**
     * An int flag stored as received; this class defines no meaning for its values.
     */
    private int isAutoReceive;
    /**
     * Has no default, so callers must check it for null before reading any photo.
     */
    private AuthenticationInfo authenticationInfo;
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public int getParentCategoryId() { return parentCategoryId; }
    public void setParentCategoryId(int parentCategoryId) { this.parentCategoryId = parentCategoryId; }
    public String getParentCategoryName() { return parentCategoryName; }
    public void setParentCategoryName(String parentCategoryName) { this.parentCategoryName = parentCategoryName; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public String getEndTime() { return endTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getLandline() { return landline; }
    public void setLandline(String landline) { this.landline = landline; }
    public String getLocalCity() { return localCity; }
    public void setLocalCity(String localCity) { this.localCity = localCity; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getNotice() { return notice; }
    public void setNotice(String notice) { this.notice = notice; }
    public double getDeliveryPrice() { return deliveryPrice; }
    public void setDeliveryPrice(double deliveryPrice) { this.deliveryPrice = deliveryPrice; }
    public double getDeliveryDuration() { return deliveryDuration; }
    public void setDeliveryDuration(double deliveryDuration) { this.deliveryDuration = deliveryDuration; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getIsAutoReceive() { return isAutoReceive; }
    public void setIsAutoReceive(int isAutoReceive) { this.isAutoReceive = isAutoReceive; }
    public AuthenticationInfo getAuthenticationInfo() { return authenticationInfo; }
    public void setAuthenticationInfo(AuthenticationInfo authenticationInfo) { this.authenticationInfo = authenticationInfo; }

    /** Business licence photos (comma-separated urls) and ID card photos. */
    public static class AuthenticationInfo {
        private int id;
        private String businessPhoto;
        private String cardFront;
        private String cardBack;
        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getBusinessPhoto() { return businessPhoto; }
        public void setBusinessPhoto(String businessPhoto) { this.businessPhoto = businessPhoto; }
        public String getCardFront() { return cardFront; }
        public void setCardFront(String cardFront) { this.cardFront = cardFront; }
        public String getCardBack() { return cardBack; }
        public void setCardBack(String cardBack) { this.cardBack = cardBack; }
    }
}
