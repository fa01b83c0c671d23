/*
 * Gates actions behind login: opens the login screen when the stored token, phone or base-info
 * flag is missing, and returns whether the caller may go on.
 */
package bratevan.hzy.app.util

import android.text.TextUtils

import bratevan.hzy.app.login.LoginLayoutActivity

import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.util.getIsHasBaseInfo
import hzy.app.networklibrary.util.getPhone
import hzy.app.networklibrary.util.getToken

/**
 * 是否已经登录，未登录进入登录页面
 * @receiver BaseActivity
 * @return Boolean
 */
fun BaseActivity.isNoLoginToLogin(dealType: Int = 0): Boolean {
    return if (TextUtils.isEmpty(getToken(this)) || TextUtils.isEmpty(getPhone(this)) ||
            getIsHasBaseInfo(mContext) == 0
    ) {
        LoginLayoutActivity.newInstance(mContext, 1, dealType)
        false
    } else {
        true
    }
}

/**
 * A separate JVM name lets Java callers pass the activity explicitly.
 */
@JvmName("isNoLoginToLoginFor")
fun isNoLoginToLogin(mContext: BaseActivity, dealType: Int = 0): Boolean = mContext.isNoLoginToLogin(dealType)
