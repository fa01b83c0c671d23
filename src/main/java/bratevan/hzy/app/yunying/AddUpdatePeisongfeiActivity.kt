/*
 * Lets a shop edit its delivery fee and delivery time. onCreate reads the shop id, initView wires
 * the inputs and starts a load, and requestData fills both fields from the shop detail. The
 * confirm button checks the fee, posts both values and closes the screen on success. Failures and
 * retries go through the shared request helpers, and a retry reloads the same shop.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.ShopDetailInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.LayoutTextWithContentVertical
import hzy.app.networklibrary.view.TextViewApp

/**
 * 配送费用
 */
class AddUpdatePeisongfeiActivity : AppBaseActivity() {
    companion object {
        fun newInstance(mContext: Context,shopId:Int) {
            // The id travels as the "shopId" extra that onCreate reads back, and it stays 0 if the
            // extra is absent.
            mContext.startActivity(Intent(mContext, AddUpdatePeisongfeiActivity::class.java).putExtra("shopId",shopId))
        }
    }

    /**
     * The root view is handed to the base class as its empty-state layout.
     */
    override fun getEmptyLayout(): View = findViewById<LinearLayout>(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.yunying_activity_add_update_peisongfei

    private var shopId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        // This is read before super.onCreate, so shopId is already set if the base setup leads to
        // initView and the first request.
        shopId = intent.getIntExtra("shopId",shopId)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("配送费用")
        findViewById<TextViewApp>(R.id.confirm_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Repeated taps inside AppUtil's fast-click window are ignored, so the update is
                // not posted twice.
                if (AppUtil.isFastClick()) {
                    return
                }
                val peisongfeiyong = findViewById<LayoutTextWithContentVertical>(R.id.peisongfeiyong).contentTextStr
                // A fee ending in a bare decimal point, such as "12.", is rejected. An empty fee
                // passes and is later sent as "0".
                if (peisongfeiyong.isNotEmpty() && peisongfeiyong.endsWith(".")) {
                    showToast(mContext, "请填写正确的店铺配送费")
                    return
                }
                requestUpdateInfo()
            }
        })
        AppUtil.setFloatEdittext(findViewById<LayoutTextWithContentVertical>(R.id.peisongfeiyong).getContentEdit(), 11)
        AppUtil.setNumberEdittext(findViewById<LayoutTextWithContentVertical>(R.id.peisongshijian).getContentEdit(), 11)
        initData()
    }

    private fun initData() {
        showEmptyLoading()
        requestData()
    }

    /**
     * A failed load is retried with the same shopId, and the empty-state loading view is shown
     * again first.
     */
    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private fun requestData() {
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().shopInfoSj(shopId), mContext, this, object : HttpObserver<ShopDetailInfoBean>(mContext) {
            override fun next(t: BaseResponse<ShopDetailInfoBean>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@AddUpdatePeisongfeiActivity, null)
                t.data?.let {
                    // A zero value is shown as an empty field. For example, a deliveryPrice of 0.0
                    // gives "", while 5.5 goes through formatPrice. Duration is also formatted
                    // with formatPrice.
                    findViewById<LayoutTextWithContentVertical>(R.id.peisongfeiyong).setContentStr(if(it.deliveryPrice==0.0)"" else AppUtil.formatPrice(it.deliveryPrice))
                    findViewById<LayoutTextWithContentVertical>(R.id.peisongshijian).setContentStr(if(it.deliveryDuration==0.0)"" else AppUtil.formatPrice(it.deliveryDuration))
                }
            }
            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@AddUpdatePeisongfeiActivity, errorInfo, null)
            }
        })
    }

    private fun requestUpdateInfo() {
        // The loading dialog stays up until one of the observer callbacks hands off to the common
        // next or error handlers.
        mContext.showDialogLoading(true)
        // Empty fields are sent as "0", which mirrors how zero is shown as empty on load, so
        // clearing a field saves zero.
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().updateShopPeisongfeiSj(shopId,if(findViewById<LayoutTextWithContentVertical>(R.id.peisongfeiyong).contentTextStr.isEmpty()) "0" else findViewById<LayoutTextWithContentVertical>(R.id.peisongfeiyong).contentTextStr,
                if(findViewById<LayoutTextWithContentVertical>(R.id.peisongshijian).contentTextStr.isEmpty()) "0" else findViewById<LayoutTextWithContentVertical>(R.id.peisongshijian).contentTextStr), mContext, this, object : HttpObserver<String>(mContext) {
            override fun next(t: BaseResponse<String>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@AddUpdatePeisongfeiActivity, null)
                // The server's message is shown, then the screen closes, and the caller sees the
                // new values on its next load.
                showToastCenterText(mContext,t.msg)
                finish()
            }
            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@AddUpdatePeisongfeiActivity, errorInfo, null)
            }
        })
    }

}
