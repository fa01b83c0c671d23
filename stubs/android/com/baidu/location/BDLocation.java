/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which cannot be had here:
 * one location fix with its city.
 */
package com.baidu.location;

public class BDLocation {
    private double latitude;
    private double longitude;
    private String city;

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public String getCity() { return city; }
}
