package hzy.app.networklibrary.util

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver

/** The city of the last location fix ("" before the first). */
fun getCityLocation(context: Context): String = sp(context).getString("cityLocation", "") ?: ""

fun setCityLocation(context: Context, city: String) = sp(context).edit().putString("cityLocation", city).apply()

/** A short press-in bounce (a tab being chosen). */
fun View.initAnimator() {
    AnimatorSet().apply {
        playTogether(ObjectAnimator.ofFloat(this@initAnimator, "scaleX", 1f, 0.85f, 1f),
                ObjectAnimator.ofFloat(this@initAnimator, "scaleY", 1f, 0.85f, 1f))
        duration = 300
    }.start()
}

/** Tells the backend this device's push registration id, so the shop's pushes reach it. */
fun requestUpdateRegisterIdShop(mContext: BaseActivity, registrationId: String) {
    BaseRequestUtil.requestApiString(BaseRequestUtil.httpApi.updateRegisterIdSj(registrationId), mContext, mContext, object : HttpObserver<String>(mContext) {
        override fun next(t: BaseResponse<String>) {
        }

        override fun error(errorInfo: String?) {
            LogUtil.show("registrationId not uploaded: $errorInfo", "jpush")
        }
    })
}
