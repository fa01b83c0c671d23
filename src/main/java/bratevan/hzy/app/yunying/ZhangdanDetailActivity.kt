/*
 * Shows the detail of one withdrawal record: newInstance starts the activity with an order id and
 * a header title, initView sets the title and shows the empty-loading state, and requestData
 * fetches the record by that id and hands it to initViewData. The extras are read before
 * super.onCreate, so orderId and title already hold values for any setup the base class runs
 * there. retry repeats the same loading-then-request sequence after a failure.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.TixianDetailBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.toYearMonthDayQianbao

import kotlinx.android.synthetic.main.yunying_activity_zhangdan_detail.*

class ZhangdanDetailActivity : AppBaseActivity() {

    companion object {
        /**
         * Callers that omit title get the default header text; orderId is passed to the detail
         * request unchanged.
         */
        fun newInstance(mContext: Context, orderId: String, title: String = "账单详情") {
            mContext.startActivity(
                Intent(
                    mContext,
                    ZhangdanDetailActivity::class.java
                )
                    .putExtra("orderId", orderId)
                    .putExtra("title", title)
            )
        }
    }

    private var orderId = ""
    private var title = ""

    override fun getEmptyLayout() = root_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        // newInstance always puts both extras, so these reads find values when the activity is
        // launched through it.
        orderId = intent.getStringExtra("orderId")
        title = intent.getStringExtra("title")
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_zhangdan_detail
    }

    override fun initView() {
        layout_header.setTitle(title)
        initData()
    }

    private
    fun initData() {
        showEmptyLoading()
        requestData()
    }

    // Same steps as initData, so a retry shows the loading state again before the new request.
    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private
    fun initViewData(info: TixianDetailBean) {
        // accountType 0 picks the Alipay label; any other value picks the bank card label.
        tixian_tip_text.setText("提现到${if (info.accountType == 0) "支付宝" else "银行卡"}")
        // The formatted amount is prefixed with a minus sign, e.g. a formatted value of 12.00
        // shows as -12.00.
        yue_tixian_text.setText("-${AppUtil.formatPrice(info.money)}")
        tixianzhanghu.setText(info.account)
        tixianzhanghu_name.setText(info.name)
        tixian_create_time_text.setText(info.createTime.toYearMonthDayQianbao())
        // Status 0 only fills the arrival time; status 1 also hides the in-progress tip, switches
        // the label to the arrived text and selects the icon and label; any other status hides the
        // progress layout and shows the failure layout.
        when {
            info.status == 0 -> tixian_daozhang_time_text.setText(info.updateTime.toYearMonthDayQianbao())
            info.status == 1 -> {
                tixianzhong_tip_text.visibility = View.INVISIBLE
                yujidaozhang_tip_text.setText("已到账")
                tixian_daozhang_tip_img.isSelected = true
                yujidaozhang_tip_text.isSelected = true
                tixian_daozhang_time_text.setText(info.updateTime.toYearMonthDayQianbao())
            }
            else -> {
                tixian_jindu_layout.visibility = View.GONE
                tixian_shibai_layout.visibility = View.VISIBLE
                // A null content shows an empty failure message rather than the text "null".
                tixian_shibai_text.setText(info.content ?: "")
            }
        }
    }

    private
    fun requestData() {
        BaseRequestUtil.requestApiEntity(
            BaseRequestUtil.httpApi.tixianDetailSj(orderId),
            mContext,
            this,
            object : HttpObserver<TixianDetailBean>(mContext) {
                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@ZhangdanDetailActivity, errorInfo, null)
                }

                override fun next(t: BaseResponse<TixianDetailBean>) {
                    // The common success handling runs before the views are filled; when data is
                    // null the views keep their layout defaults.
                    BaseRequestUtil.nextInfoCommon(mContext, this@ZhangdanDetailActivity, null)
                    t.data?.apply {
                        initViewData(this)
                    }
                }
            })
    }
}
