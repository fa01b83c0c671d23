package bratevan.hzy.app.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.MainActivity
import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.yunying.DianpuBaseInfoActivity

import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.LoginInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.getIsHasBaseInfo
import hzy.app.networklibrary.util.getPhone
import hzy.app.networklibrary.util.getToken as getSavedToken // Context has a static getToken of its own
import hzy.app.networklibrary.util.setIsHasBaseInfo
import hzy.app.networklibrary.util.setPhone
import hzy.app.networklibrary.util.setShopId
import hzy.app.networklibrary.util.setToken
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.TextViewApp

/**
 * 登录 (the launcher): with a saved session it goes straight on, otherwise phone + password are
 * checked by the server. An account without shop info goes on to fill it in, the others to the main
 * screen.
 */
class LoginLayoutActivity : AppBaseActivity() {

    companion object {
        /** type and dealType (where the caller comes from, what it was doing) go along as extras; every entry shows the same screen. */
        fun newInstance(mContext: Context, type: Int, dealType: Int) {
            mContext.startActivity(Intent(mContext, LoginLayoutActivity::class.java).putExtra("type", type).putExtra("dealType", dealType))
        }
    }

    override fun getEmptyLayout(): View = findViewById<LinearLayout>(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.login_activity_login_layout

    override fun initView() {
        if (!TextUtils.isEmpty(getSavedToken(mContext)) && !TextUtils.isEmpty(getPhone(mContext))) {
            toNext()
            return
        }
        findViewById<TextViewApp>(R.id.login_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            requestLogin()
        }
    }

    private fun requestLogin() {
        val phone = findViewById<EditTextApp>(R.id.phone_edit).text.toString().trim()
        val password = findViewById<EditTextApp>(R.id.password_edit).text.toString()
        if (phone.isEmpty()) {
            showToastCenterText("请输入手机号")
            return
        }
        if (password.isEmpty()) {
            showToastCenterText("请输入密码")
            return
        }
        showDialogLoading(true)
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.httpApi.loginSj(phone, password), mContext, this, object : HttpObserver<LoginInfoBean>(mContext) {
            override fun next(t: BaseResponse<LoginInfoBean>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@LoginLayoutActivity, null, 1)
                val info = t.data ?: return
                setToken(mContext, info.token)
                setPhone(mContext, info.phone)
                setShopId(mContext, info.shopId)
                setIsHasBaseInfo(mContext, info.isHasBaseInfo)
                toNext()
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@LoginLayoutActivity, errorInfo, null, 1)
            }
        })
    }

    /** Without shop info: the shop form (then the licence, then the main screen); otherwise the main screen. */
    private fun toNext() {
        if (getIsHasBaseInfo(mContext) == 0) {
            DianpuBaseInfoActivity.newInstance(mContext, 0, false, true)
        } else {
            MainActivity.newInstance(mContext)
        }
        finish()
    }
}
