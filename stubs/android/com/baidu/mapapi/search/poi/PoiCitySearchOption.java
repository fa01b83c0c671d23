/*
 * Stand-in for the Baidu map SDK's PoiCitySearchOption (com.baidu.mapapi.search.poi), which cannot
 * be had here: what to look for, and in which city ("" = anywhere).
 */
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String city = "";
    String keyword = "";

    public PoiCitySearchOption city(String city) { this.city = city == null ? "" : city; return this; }

    public PoiCitySearchOption keyword(String keyword) { this.keyword = keyword == null ? "" : keyword.trim(); return this; }
}
