/*
 * Screen that withdraws money from a shop's wallet. The shop id comes in through the intent. On
 * start the wallet is fetched, and its balance is both shown and stored. A tap on the withdraw
 * button checks the typed amount against that stored balance before sending anything. The request
 * carries the shop id and the amount exactly as typed. On success a toast is shown and the balance
 * event is posted before the screen closes.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.showToast

import kotlinx.android.synthetic.main.yunying_activity_tixian.*

/**
 * 提现: shows the balance and withdraws an amount of at most that much; on success the asset centre
 * is told to reload its balance.
 */
class TiXianActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context, shopId: Int) {
            mContext.startActivity(Intent(mContext, TiXianActivity::class.java).putExtra("shopId", shopId))
        }
    }

    // Read from the "shopId" extra; it defaults to 0 when the extra is missing.
    private var shopId = 0
    // Stays 0.0 until the wallet loads, so before then every positive amount is refused as larger
    // than the balance.
    private var balance = 0.0

    override fun getEmptyLayout(): View = content_layout

    override fun getLayoutId(): Int = R.layout.yunying_activity_tixian

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the value is already set for whatever the base class runs
        // during creation.
        shopId = intent.getIntExtra("shopId", 0)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        layout_header.setTitle("提现")
        AppUtil.setFloatEdittext(money_edit)
        tixian_text.setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            // Empty or non-numeric text parses to 0.0 and gets the "请输入提现金额" toast. For example,
            // "12.5" against a balance of 10.0 gets the balance toast instead.
            val money = money_edit.text.toString().toDoubleOrNull() ?: 0.0
            when {
                money <= 0 -> showToast("请输入提现金额")
                money > balance -> showToast("提现金额不能大于账户余额")
                else -> requestTixian(money_edit.text.toString())
            }
        }
        // content_layout shows the loading state until the wallet request finishes. retry repeats
        // the same two steps.
        showEmptyLoading()
        requestData()
    }

    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private fun requestData() {
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.httpApi.qianbaoSj(), mContext, this,
                object : HttpObserver<PersonInfoBean.WalletInfoBean>(mContext) {
                    override fun next(t: BaseResponse<PersonInfoBean.WalletInfoBean>) {
                        BaseRequestUtil.nextInfoCommon(mContext, this@TiXianActivity, null)
                        // A response without data counts as a zero balance.
                        balance = t.data?.balance ?: 0.0
                        yue_text.text = AppUtil.formatPriceWithRmb(balance)
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@TiXianActivity, errorInfo, null)
                    }
                })
    }

    // Receives the raw text rather than the parsed number, so the server gets the amount as the
    // user typed it, for example "012.50".
    private fun requestTixian(money: String) {
        // The loading dialog covers the screen while the request runs.
        showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.httpApi.tixianSj(shopId, money), mContext, this,
                object : HttpObserver<String>(mContext) {
                    override fun next(t: BaseResponse<String>) {
                        BaseRequestUtil.nextInfoCommon(mContext, this@TiXianActivity, null, 1)
                        showToast("提现申请已提交")
                        // Posted before finish, so the balance is reloaded as this screen closes.
                        EventBusUtil.post(ZichanGuanliActivity.RefreshBalanceEvent())
                        finish()
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@TiXianActivity, errorInfo, null, 1)
                    }
                })
    }
}
