/*
 * Stand-in for the Baidu map SDK's PoiInfo (com.baidu.mapapi.search.core), which cannot be had
 * here: one place found by PoiSearch.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String province;
    public String city;
    public String area;
    public LatLng location;

    public PoiInfo(String name, String address, String province, String city, String area, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.province = province;
        this.city = city;
        this.area = area;
        this.location = new LatLng(latitude, longitude);
    }
}
