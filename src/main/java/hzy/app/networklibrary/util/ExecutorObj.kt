package hzy.app.networklibrary.util

import android.os.Handler
import android.os.Looper
import hzy.app.networklibrary.base.BaseActivity

/** Runs callbacks on the main thread after a delay, unless the screen has gone. */
object ExecutorObj {
    private val handler = Handler(Looper.getMainLooper())

    interface DelayCallBack {
        fun callBack()
    }

    fun delayInvoke(context: BaseActivity, delayMillis: Long, callBack: DelayCallBack) {
        handler.postDelayed({
            if (!context.isFinishing) callBack.callBack()
        }, delayMillis)
    }

    fun delayInvoke(context: BaseActivity, delayMillis: Int, callBack: DelayCallBack) =
            delayInvoke(context, delayMillis.toLong(), callBack)

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
    }
}
