package hzy.app.baidumaplibrary

import android.content.Context

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient

import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.setCityLocation

/** Baidu positioning: the fixes go to a LocationListener, which keeps the city and posts RefreshLocation. */
class BaiduUtil {

    /** Starts positioning for the listener's screen; later fixes are asked for with LocationClient.requestLocation(). */
    fun initLocation(listener: BDAbstractLocationListener): LocationClient? {
        val context = (listener as? LocationListener)?.mContext ?: return null
        val client = LocationClient(context.applicationContext)
        client.registerLocationListener(listener)
        client.start()
        return client
    }

    class LocationListener(val mContext: Context) : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            if (location == null) return
            if (!location.city.isNullOrEmpty()) setCityLocation(mContext, location.city)
            EventBusUtil.post(RefreshLocation(location.latitude, location.longitude))
        }
    }

    /** A location fix (latitude 0.0: none). */
    class RefreshLocation(val latitude: Double, val longitude: Double)
}
