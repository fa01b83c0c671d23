/*
 * Asset center screen: it takes a shopId from the launch intent, fetches the wallet info and shows
 * its balance, and opens the wallet detail or withdrawal screens with that shopId. The balance
 * area and the detail entry both lead to the same detail screen. The balance is requested once
 * from initView and again each time a RefreshBalanceEvent reaches eventInfo, so other screens can
 * post that event to make this one reload.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil

import kotlinx.android.synthetic.main.yunying_activity_myqianbao.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 资产中心
 */
class ZichanGuanliActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context, shopId: Int) {
            mContext.startActivity(
                Intent(
                    mContext,
                    ZichanGuanliActivity::class.java
                ).putExtra("shopId", shopId)
            )
        }
    }

    private var shopId: Int = 0

    override fun getEmptyLayout() = root_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        // Falls back to the field's initial 0 when the extra is missing.
        shopId = intent.getIntExtra("shopId", shopId)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_myqianbao
    }

    /**
     * Empty marker class; receiving an instance is the only signal needed to reload the balance.
     */
    class RefreshBalanceEvent

    /**
     * MAIN thread mode lets requestData and the later view update start from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshBalanceEvent) {
        requestData()
    }

    override fun initView() {
        layout_header.setTitle("资产中心")
        zhanghu_yue_layout.setOnClickListener {
            // isFastClick drops rapid repeated taps so the target screen is not started twice.
            if (AppUtil.isFastClick()) return@setOnClickListener
            QianbaoMingxiActivity.newInstance(mContext, shopId)
        }

        qianbao_mingxi.setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            QianbaoMingxiActivity.newInstance(mContext, shopId)
        }

        qianbao_tixian.setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            TiXianActivity.newInstance(mContext, shopId)
        }
        initData()
    }

    private fun initData() {
        requestData()
    }

    private fun requestData() {
        // The wallet request takes no shopId; shopId is only forwarded to the screens opened from
        // here.
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.httpApi.qianbaoSj(), mContext, this, object :
            HttpObserver<PersonInfoBean.WalletInfoBean>(mContext) {
            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@ZichanGuanliActivity, errorInfo, null, 1)
            }

            override fun next(t: BaseResponse<PersonInfoBean.WalletInfoBean>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@ZichanGuanliActivity, null, 1)
                t.data?.apply {
                    // Only the balance is shown; null data leaves the previous text in place.
                    yue_text.setText(AppUtil.formatPrice(this.balance))
                }
            }
        })
    }

}
