/*
 * Lets the user change the password. The submit button reads the old and new password fields,
 * checks that neither is empty, and sends both to the server while a loading dialog shows. On
 * success the shared response handling runs, the server's message is shown and the screen closes.
 * On failure the shared error handling runs and the screen stays open for another try. newInstance
 * passes title, type and dealType as extras, but only the title is read here.
 */
package bratevan.hzy.app.login

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

/**
 * 修改密码 (type 3, the one the app opens): the old and the new password, saved on the server.
 */
class LoginDealActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context, title: String, type: Int, dealType: Int) {
            mContext.startActivity(Intent(mContext, LoginDealActivity::class.java).putExtra("title", title)
                    .putExtra("type", type).putExtra("dealType", dealType))
        }
    }

    override fun getEmptyLayout(): View = findViewById<LinearLayout>(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.login_activity_login_deal

    override fun initView() {
        // A missing title extra falls back to an empty header rather than null.
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(intent.getStringExtra("title") ?: "")
        findViewById<TextViewApp>(R.id.submit_text).setOnClickListener {
            // Quick repeat taps are dropped, so one press sends at most one request.
            if (AppUtil.isFastClick()) return@setOnClickListener
            requestUpdatePassword()
        }
    }

    private fun requestUpdatePassword() {
        // Passwords are sent exactly as typed, without trimming, so leading or trailing spaces
        // count.
        val oldPassword = findViewById<EditTextApp>(R.id.old_password_edit).text.toString()
        val newPassword = findViewById<EditTextApp>(R.id.new_password_edit).text.toString()
        if (oldPassword.isEmpty()) {
            showToastCenterText("请输入原密码")
            return
        }
        if (newPassword.isEmpty()) {
            showToastCenterText("请输入新密码")
            return
        }
        // The loading dialog appears only after both checks pass, so an empty field never leaves
        // it on screen.
        showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.httpApi.updatePasswordSj(oldPassword, newPassword), mContext, this, object : HttpObserver<String>(mContext) {
            override fun next(t: BaseResponse<String>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@LoginDealActivity, null, 1)
                // t.msg is the server's own text and is shown unchanged.
                showToastCenterText(t.msg)
                finish()
            }

            override fun error(errorInfo: String?) {
                // The activity does not finish here, so the typed passwords stay in the fields for
                // a retry.
                BaseRequestUtil.errorInfoCommon(mContext, this@LoginDealActivity, errorInfo, null, 1)
            }
        })
    }
}
