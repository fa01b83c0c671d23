/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which cannot be had
 * here. There is no positioning device on this host: the client starts and takes requests, and no
 * fix ever comes to its listener.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
    }

    public void start() {
    }

    /** Asks for a fix (0 = asked). */
    public int requestLocation() { return 0; }
}
