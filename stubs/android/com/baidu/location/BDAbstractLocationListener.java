/*
 * Stand-in for the Baidu location SDK's BDAbstractLocationListener (com.baidu.location), which
 * cannot be had here: receives the fixes of a LocationClient.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
