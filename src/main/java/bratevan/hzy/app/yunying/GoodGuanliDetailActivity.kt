/*
 * Shows one goods item for management: a photo banner, name, price, sales, stock and description,
 * plus buttons to delete it, edit it, or switch its listing status. newInstance can hand over an
 * already loaded GoodInfoBean as a sticky GoodActDataEvent, which the sticky subscriber copies
 * into info. initView then renders that info directly, or else shows a loading state and fetches
 * the item by objectId. Delete and status changes post a RefreshGoodEvent flagged as coming from a
 * detail screen. Any RefreshGoodEvent without that flag closes this screen.
 */
package bratevan.hzy.app.yunying

import android.content.Intent
import android.os.Bundle
import android.view.View
import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.common.AppTipDialogFragment
import com.lzy.ninegrid.ImageInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.GoodInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.util.getImageInfo
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.util.startPreviewImageActivity
import hzy.app.networklibrary.util.viewSetLayoutParamsWh
import hzy.app.networklibrary.view.LayoutBanner
import hzy.app.networklibrary.view.TextViewApp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoodGuanliDetailActivity : AppBaseActivity() {


    override fun getEmptyLayout(): View {
        return findViewById(R.id.root_layout)
    }

    /**
     * The bottom slide-out only runs for TYPE_GOOD_FROM_SELECT_GOOD, mirroring the slide-in that
     * newInstance applies for the same type.
     */
    override fun finish() {
        super.finish()
        if (type == TYPE_GOOD_FROM_SELECT_GOOD)
            getMContext().overridePendingTransition(R.anim.push_bottom_no, R.anim.push_bottom_out)
    }

    override fun onStart() {
        super.onStart()
        // Sticky events are cleared once the screen starts, so the GoodActDataEvent posted by
        // newInstance is not kept around after this screen has taken its copy.
        EventBusUtil.removeAllSticky()
    }

    private var type = TYPE_GOOD_NORMAL
    private var objectId = 0
    private var info: GoodInfoBean? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // type and objectId are read before super.onCreate, so they are already set for anything
        // the base class runs during creation, such as initView calling requestData with objectId.
        type = intent.getIntExtra("type", type)
        objectId = intent.getIntExtra("objectId", objectId)
        super.onCreate(savedInstanceState)
    }

    private var isFirstResume = true
    /**
     * Restarts the banner runnable that onPause cancels. It is skipped on the first resume because
     * no pause has cancelled it yet.
     */
    override fun onResume() {
        super.onResume()
        if (!isFirstResume)
            (findViewById(R.id.layout_banner) as LayoutBanner).postRunnable()
        isFirstResume = false

    }

    override fun onPause() {
        super.onPause()
        (findViewById(R.id.layout_banner) as LayoutBanner).cancelRunnable()

    }

    override fun onStop() {
        super.onStop()
    }

    override fun initView() {
        AppUtil.setFullScreenAndMarginImmersion(immersionBar(), getMContext(), findViewById(R.id.header_layout),
                true, false)

        ViewUtil.initSrlNestScroll(findViewById(R.id.srl),
                findViewById(R.id.nest_scroll_view), false, false)

        (findViewById(R.id.srl) as SmartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                requestData()
            }
        })

        widthBanner = AppUtil.getDisplayW()
        // The banner height keeps a 1.3:1 width-to-height ratio. For example, a 1080 px wide
        // display gives 1080 / 1.3 = 830.77, truncated to 830 px.
        heightBanner = (widthBanner / 1.3f).toInt()
        viewSetLayoutParamsWh((findViewById(R.id.layout_banner) as LayoutBanner), widthBanner, heightBanner)


        // info is non-null here only if a sticky GoodActDataEvent was delivered before initView.
        // In that case no request is made and the passed data is shown as is.
        if (info == null) {
            initData()
        } else {
            initViewData(info!!)
        }
    }

    private var widthBanner = 0
    private var heightBanner = 0

    /**
     * initData and retry do the same thing: show the loading state, then fetch. Pull-to-refresh
     * calls requestData alone, so the current content stays visible while it reloads.
     */
    private fun initData() {
        showEmptyLoading()
        requestData()
    }

    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private val mListBanner = ArrayList<KindInfoBean>()
    /**
     * Called with either the pre-supplied info or a fetched one. It ends any refresh in progress
     * and stores info for later use. It also rebuilds mListBanner from the photo field on every
     * call, so repeated refreshes do not accumulate entries.
     */
    private fun initViewData(info: GoodInfoBean) {
        showEmptyContentView()
        (findViewById(R.id.srl) as SmartRefreshLayout).finishLoadmore()
        (findViewById(R.id.srl) as SmartRefreshLayout).finishRefresh()
        this.info = info
        mListBanner.clear()
        for (url in AppUtil.getPhotoRealList(info.photo)) {
            val bean = KindInfoBean()
            bean.url = url
            mListBanner.add(bean)
        }

        (findViewById(R.id.layout_banner) as LayoutBanner).initViewTop(getMContext(), mListBanner,
                widthBanner, heightBanner, object : LayoutBanner.BannerClickListener {
            override fun bannerClick(info: KindInfoBean, position: Int, view: View) {
                LogUtil.show("===position:" + position + "====", "viewpager")
                val list = ArrayList<ImageInfo>()
                var i = 0
                // With more than one image, the first and last banner entries are wrap-around copies and are skipped
                for (bean in mListBanner) {
                    if (mListBanner.size <= 1 || (i == 0 || i == mListBanner.size - 1).not()) {
                        list.add(getImageInfo(getMContext(), bean.url, view))
                    }
                    i++
                }
                // Maps the banner position to an index in the preview list. For example, when
                // mListBanner has 5 entries, list holds entries 1 to 3. Position 0 opens index 2,
                // position 4 opens 0, and position 2 opens 1. With a single entry, position 0
                // opens 0.
                val previewIndex = if (position == 0) {
                    list.size - 1
                } else if (position == mListBanner.size - 1) {
                    0
                } else {
                    position - 1
                }
                startPreviewImageActivity(getMContext(), list, previewIndex)
            }
        }, false, true, 0)

        (findViewById(R.id.good_name_text) as TextViewApp).text = info.name ?: "商品名称"
        (findViewById(R.id.good_price_text) as TextViewApp).text = AppUtil.formatPriceWithRmb(info.price)
        (findViewById(R.id.yueshou_num_text) as TextViewApp).text = "已售" + info.saleNum
        (findViewById(R.id.kucun_text) as TextViewApp).text = "库存" + info.stock
        (findViewById(R.id.content_text_good) as TextViewApp).text = if (info.description == null || info.description.isEmpty())
            "商品描述：无" else ("商品描述：" + info.description)
        (findViewById(R.id.good_detail_text) as TextViewApp).text = if (info.description == null || info.description.isEmpty())
            "无" else info.description

        (findViewById(R.id.delete_good) as TextViewApp).setOnClickListener(object : View.OnClickListener {
            // The fast-click guard stops a double tap from stacking confirm dialogs. Deletion runs
            // only from the dialog's confirm callback.
            override fun onClick(view: View?) {
                if (AppUtil.isFastClick()) return
                val tip = AppTipDialogFragment.newInstance("确定删除该商品吗?")
                tip.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                    override fun onConfirmClick() {
                        requestDeleteGood()
                    }

                }
                tip.show(supportFragmentManager, AppTipDialogFragment::class.java.name)
            }
        })

        (findViewById(R.id.bianji_good) as TextViewApp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (AppUtil.isFastClick()) return
                // The edit screen receives the item's shopId and this screen's objectId, with true
                // as the third argument.
                GoodUpdateActivity.newInstance(getMContext(), info.shopId, true, objectId)
            }

        })

        (findViewById(R.id.xiajia_good) as TextViewApp).text = if (info.status == 1) "下架" else "上架"
        (findViewById(R.id.xiajia_good) as TextViewApp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (AppUtil.isFastClick()) return
                val tip = AppTipDialogFragment.newInstance("确定" + (findViewById(R.id.xiajia_good) as TextViewApp).text + "该商品吗?")
                tip.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                    override fun onConfirmClick() {
                        requestUpdateGoodStatus(info)
                    }

                }
                tip.show(supportFragmentManager, AppTipDialogFragment::class.java.name)

            }

        })
    }

    /**
     * Sends the toggled status: 1 becomes 0, and any other value becomes 1. On success it writes
     * newStatus back into the same info object, so the next toggle starts from the updated value,
     * and it relabels the button to match.
     */
    fun requestUpdateGoodStatus(info: GoodInfoBean) {
        getMContext().showDialogLoading(true)
        val newStatus = if (info.status == 1) {
            0
        } else {
            1
        }
        BaseRequestUtil.requestApiString(BaseRequestUtil.httpApi.updateGoodStatusSj(info.goodsId, newStatus),
                getMContext(),
                this, object : HttpObserver<String>(getMContext()) {
            override fun next(t: BaseResponse<String>) {
                BaseRequestUtil.nextInfoCommon(getMContext(), this@GoodGuanliDetailActivity, null, 1)
                // isFromGoodDetail is set to true so that this screen's own RefreshGoodEvent
                // subscriber does not finish it in response to its own update.
                val event = GoodGuanliFragment2.RefreshGoodEvent()
                event.isFromGoodDetail = true
                EventBus.getDefault().post(event)
                info.status = newStatus
                (findViewById(R.id.xiajia_good) as TextViewApp).text = if (newStatus == 1) "下架" else "上架"
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(getMContext(), this@GoodGuanliDetailActivity, errorInfo, null, 1)
            }
        })
    }

    /**
     * Deletes by objectId, not by info.goodsId. On success it shows a toast, posts a flagged
     * refresh event, and closes the screen.
     */
    private fun requestDeleteGood() {
        getMContext().showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.httpApi.deleteGoodSj(objectId.toString()),
                getMContext(),
                this, object : HttpObserver<String>(getMContext()) {
            override fun next(t: BaseResponse<String>) {
                BaseRequestUtil.nextInfoCommon(getMContext(), this@GoodGuanliDetailActivity, null, 1)
                showToastCenterText(this@GoodGuanliDetailActivity, "删除成功")
                val event = GoodGuanliFragment2.RefreshGoodEvent()
                event.isFromGoodDetail = true
                EventBus.getDefault().post(event)
                finish()
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(getMContext(), this@GoodGuanliDetailActivity, errorInfo, null, 1)
            }
        })
    }

    /**
     * Only stores the info. Rendering happens in initView, which checks whether info was set
     * before deciding to fetch.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventInfo(event: GoodActDataEvent) {
        info = event.info
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: GoodGuanliFragment2.RefreshGoodEvent) {
        if (event.isFromGoodDetail.not()) {
            finish()
        }
    }

    /**
     * Holds the GoodInfoBean that newInstance passes to the detail screen through a sticky post.
     */
    class GoodActDataEvent {
        var info: GoodInfoBean? = null
    }

    /**
     * Shared by first load, retry and pull-to-refresh. The srl view is passed to the common
     * handlers so they can end the refresh. A successful response with null data leaves the
     * current view unchanged.
     */
    private fun requestData() {
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.httpApi.goodInfoSj(objectId),
                getMContext(),
                this, object : HttpObserver<GoodInfoBean>(getMContext()) {
            override fun next(t: BaseResponse<GoodInfoBean>) {
                BaseRequestUtil.nextInfoCommon(getMContext(), this@GoodGuanliDetailActivity, findViewById(R.id.srl))
                if (t.data != null) {
                    initViewData(t.data)
                }
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(getMContext(), this@GoodGuanliDetailActivity, errorInfo, findViewById(R.id.srl))
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_good_guanli_detail
    }

    companion object {
        const val TYPE_GOOD_NORMAL = 0
        const val TYPE_GOOD_FROM_SELECT_GOOD = 1
        /**
         * The sticky event is posted before startActivity, so it is waiting when the new screen's
         * sticky subscriber receives it. When info is null, the screen fetches the item by
         * objectId instead.
         */
        fun newInstance(mContext: BaseActivity, type: Int, objectId: Int, info: GoodInfoBean?) {
            if (info != null) {
                val event = GoodActDataEvent()
                event.info = info
                EventBusUtil.postSticky(event)
            }
            mContext.startActivity(Intent(mContext, GoodGuanliDetailActivity::class.java)
                    .putExtra("objectId", objectId)
                    .putExtra("type", type))
            // TYPE_GOOD_FROM_SELECT_GOOD opens with a slide-in from the bottom, and finish
            // reverses it with a bottom slide-out.
            if (type == TYPE_GOOD_FROM_SELECT_GOOD) {
                mContext.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_no)
            }
        }
    }
}
