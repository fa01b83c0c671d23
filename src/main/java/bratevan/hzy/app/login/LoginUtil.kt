package bratevan.hzy.app.login

import android.content.Context

import hzy.app.networklibrary.util.setIsHasBaseInfo
import hzy.app.networklibrary.util.setPhone
import hzy.app.networklibrary.util.setShopId
import hzy.app.networklibrary.util.setShopLogo
import hzy.app.networklibrary.util.setShopName
import hzy.app.networklibrary.util.setToken

object LoginUtil {
    /** Ends the session: token, phone, current shop (id, name, logo) and the base-info flag. */
    fun clearLoginInfo(mContext: Context) {
        setToken(mContext, "")
        setPhone(mContext, "")
        setShopId(mContext, 0)
        setIsHasBaseInfo(mContext, 0)
        mContext.setShopName("")
        mContext.setShopLogo("")
    }
}
