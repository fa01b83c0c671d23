package hzy.app.networklibrary.util

import android.util.Log

object LogUtil {
    fun show(msg: String, tag: String = "hzy") {
        Log.i(tag, msg)
    }
}
