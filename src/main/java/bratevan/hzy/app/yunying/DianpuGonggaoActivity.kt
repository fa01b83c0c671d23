/*
 * Loads a shop's notice into an editable field and saves the edited text back to the server. The
 * shop id arrives as an Intent extra. initView wires the header's done button and an emoji filter,
 * then initData shows the loading state and calls requestData. retry repeats that same pair of
 * calls. requestUpdateInfo sends the field's current text and closes the screen only when the
 * server accepts it.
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
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader

/**
 * 店铺店铺公告
 */
class DianpuGonggaoActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context, shopId: Int) {
            mContext.startActivity(Intent(mContext, DianpuGonggaoActivity::class.java).putExtra("shopId", shopId))
        }
    }

    private var shopId = 0

    //错误布局
    override fun getEmptyLayout(): View = findViewById<LinearLayout>(R.id.root_layout)

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_dianpu_gonggao
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to the field's initial 0 when no shopId extra is present, and that 0 is then
        // used for both requests.
        shopId = intent.getIntExtra("shopId", shopId)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("商户公告")
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.visibility = View.VISIBLE
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.text = "完成"
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setTextColor(resources.getColor(R.color.main_color))
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppUtil.isFastClick()) return
                requestUpdateInfo()
            }
        })
        AppUtil.setInputFilterEmoji(findViewById<EditTextApp>(R.id.content_text), 200)//监听Emoji表情
        initData()
    }

    private fun initData() {
        showEmptyLoading()
        requestData()
    }

    override fun retry() {
        showEmptyLoading()
        requestData()
    }


    /**
     * 获取数据
     */
    private fun requestData() {
        // Fetches the shop detail with shopInfoSj. Each outcome is first passed, together with
        // this activity, to BaseRequestUtil's common next or error handler.
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.httpApi.shopInfoSj(shopId), mContext, this, object : HttpObserver<ShopDetailInfoBean>(mContext) {
            override fun next(t: BaseResponse<ShopDetailInfoBean>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@DianpuGonggaoActivity, null)
                // With no data the field is left untouched. A null notice becomes an empty string,
                // so the cursor lands at position 0.
                t.data?.let {
                    val notice = it.notice ?: ""
                    findViewById<EditTextApp>(R.id.content_text).setText(notice)
                    findViewById<EditTextApp>(R.id.content_text).setSelection(notice.length)
                }
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@DianpuGonggaoActivity, errorInfo, null)
            }
        })
    }

    /**
     * 更新公告
     */
    private fun requestUpdateInfo() {
        // The loading dialog is shown before the text is read. The text is taken at tap time, so
        // an empty field is sent as an empty notice.
        mContext.showDialogLoading(true)
        val content = findViewById<EditTextApp>(R.id.content_text).text.toString()
        BaseRequestUtil.requestApiString(BaseRequestUtil.httpApi.updateShopGonggaoSj(shopId, content), mContext, this, object : HttpObserver<String>(mContext) {
            override fun next(t: BaseResponse<String>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@DianpuGonggaoActivity, null)
                showToastCenterText(mContext, t.msg)
                // The screen closes only on success, after the server's msg is shown as a toast.
                // On error it stays open and keeps the text.
                finish()
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@DianpuGonggaoActivity, errorInfo, null)
            }
        })
    }
}
