/*
 * Event that carries a place picked in the address search: its display name, its coordinates and
 * its province, city and area parts.
 */
package hzy.app.networklibrary.basbean;

/** A place picked in the address search. */
public class SearchAddressEvent {
    /**
     * The text fields start as "", so a receiver can use any of them without a null check when the
     * sender left it unset.
     */
    private String addressName = "";
    /**
     * Latitude and longitude default to 0.0 when not set. createShopSj and updateShopSj take lat
     * and lon as Strings, so the doubles must be turned into text before those calls.
     */
    private double latitude;
    private double longitude;
    private String addressProvince = "";
    private String addressCity = "";
    private String addressArea = "";
    public String getAddressName() { return addressName; }
    public void setAddressName(String addressName) { this.addressName = addressName; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getAddressProvince() { return addressProvince; }
    public void setAddressProvince(String addressProvince) { this.addressProvince = addressProvince; }
    public String getAddressCity() { return addressCity; }
    public void setAddressCity(String addressCity) { this.addressCity = addressCity; }
    public String getAddressArea() { return addressArea; }
    public void setAddressArea(String addressArea) { this.addressArea = addressArea; }
}
