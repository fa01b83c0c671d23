/*
 * Shows a merchant operations dashboard: a header with the shop name and today's order, turnover
 * and income figures, three tappable statistics panels, and a three-column grid of ten fixed menu
 * entries that each open a shop-management screen. The entry type comes from the arguments in
 * onCreate and decides whether a status-bar spacer is shown. initView wires the panel clicks,
 * pull-to-refresh and the grid adapter, then fills the grid. requestData loads the header figures
 * for the first load, for each pull-to-refresh and for each RefreshShopEvent, and sends no request
 * while the stored shop id is 0.
 */
package bratevan.hzy.app.yunying

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.mine.MineFragment
import bratevan.hzy.app.order.OrderListActivity
import bratevan.hzy.app.qrcode.QRCodeActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.ShopDetailInfoBean
import hzy.app.networklibrary.bean.TongjiInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.util.viewSetLayoutParamsMarginLinear
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.util.getShopName
import hzy.app.networklibrary.util.getShopLogo
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 运营 商家系统 Fragment
 */
class YunyingFragment : BaseFragment() {

    /**
     * Read from the arguments in onCreate. Only ENTRY_TYPE_MAIN changes the layout, by showing the
     * status-bar-height spacer in initView.
     */
    private var entryType = ENTRY_TYPE_NORMAL//入口类型 ENTRY_TYPE_NORMAL(0):正常入口，ENTRY_TYPE_MAIN(1):主界面TAB入口

    /**
     * Stays null until initView creates the adapter, which is why requestKindList notifies it
     * through a safe call.
     */
    private var mAdapterKind: BaseRecyclerAdapter<KindInfoBean>? = null
    /**
     * Grid type codes run consecutively from 0 (Dpgl 0 up to Ewm 9). The click listener compares a
     * tapped entry's type with these values, so each one must stay distinct.
     */
    private val kindTypeDpgl = 0
    private val kindTypeQbdd = kindTypeDpgl + 1
    private val kindTypeSpgl = kindTypeQbdd + 1
    private val kindTypePlgl = kindTypeSpgl + 1
    private val kindTypeZczx = kindTypePlgl + 1
    private val kindTypeDphd = kindTypeZczx + 1
    private val kindTypeXtxx = kindTypeDphd + 1
    private val kindTypeShtj = kindTypeXtxx + 1
    private val kindTypeDyj = kindTypeShtj + 1
    private val kindTypeEwm = kindTypeDyj + 1
    /**
     * This list is the adapter's backing list. requestKindList fills it, and both binding and
     * clicks index into it by adapter position.
     */
    private val mListKind = ArrayList<KindInfoBean>()

    /**
     * Hands root_layout to the base fragment as the view it uses for its empty-layout handling.
     */
    override fun getEmptyLayout(): View {
        return mView.findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments entryType keeps ENTRY_TYPE_NORMAL. A bundle without the key also
        // yields 0 from getInt, which is ENTRY_TYPE_NORMAL.
        val bundle: Bundle? = arguments
        if (bundle != null) {
            entryType = bundle.getInt("entryType")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        initRootLayout()
        return mView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Until the view exists nothing can be built. After that, the root is built the first time
        // the fragment becomes visible while isInitRoot still reports false.
        if (!isInitView()) {
            return
        }
        if (isUserVisible() && !isInitRoot()) {
            initRootLayout()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_fragment_yunying
    }

    override fun initView(mView: View) {

        //主菜单入口
        if (entryType == ENTRY_TYPE_MAIN) {
            // In the main-tab entry the spacer's top margin equals the status bar height, so a
            // 72px status bar gives a 72px margin that pushes the content below it.
            mView.findViewById<View>(R.id.view_temp).visibility = View.VISIBLE
            viewSetLayoutParamsMarginLinear(mView.findViewById<View>(R.id.view_temp), 0, AppUtil.getStatusHeight(mContext), 0, 0)
        } else {
            mView.findViewById<View>(R.id.view_temp).visibility = View.GONE
        }

        ViewUtil.initSrlNestScroll(mView.findViewById<SmartRefreshLayout>(R.id.srl), mView.findViewById<NestedScrollView>(R.id.nest_scroll_view), true, false)
        //统计 今日总收入
        mView.findViewById<LinearLayout>(R.id.jinrizongshouru_layout).setOnClickListener {
            // Each statistics panel ignores rapid repeat taps. It also treats shop id 0 as "no
            // shop" and shows a toast instead of opening the list. Otherwise it opens
            // TongjiListActivity with a title and the matching DianpuTongjiFragment entry type.
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            if (mContext.getShopId() == 0) {
                mContext.showToastCenterText("暂无店铺\n请先创建店铺")
                return@setOnClickListener
            }

            //统计列表 商户统计
            TongjiListActivity.newInstance(mContext, "商户统计", DianpuTongjiFragment.ENTRY_TYPE_TONGJI)
        }
        //统计 今日订单
        mView.findViewById<LinearLayout>(R.id.jinridingdan_layout).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            if (mContext.getShopId() == 0) {
                mContext.showToastCenterText("暂无店铺\n请先创建店铺")
                return@setOnClickListener
            }

            //统计列表 订单统计
            TongjiListActivity.newInstance(mContext, "订单统计", DianpuTongjiFragment.ENTRY_TYPE_DINGDAN)
        }
        //统计 今日营业额
        mView.findViewById<LinearLayout>(R.id.jinrizongyingye_layout).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            if (mContext.getShopId() == 0) {
                mContext.showToastCenterText("暂无店铺\n请先创建店铺")
                return@setOnClickListener
            }

            //统计列表 营业额统计
            TongjiListActivity.newInstance(mContext, "营业额统计", DianpuTongjiFragment.ENTRY_TYPE_ZONGYINGE)
        }
        //请求数据
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh reloads the shop name and today's statistics through the same
                // path as the first load.
                requestData()
            }
        })

        //一级分类列表
        mAdapterKind = initMainKindRecyclerAdapter(mView.findViewById(R.id.recycler_view), mListKind)

        //运营类型列表
        requestKindList()
    }

    //店铺信息变更 刷新店铺名称和订单数量等
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(info: MineFragment.RefreshShopEvent) {
        // The event can arrive before the root view is built. requestData looks up views in mView,
        // so it is skipped until then.
        if (!isInitRoot()) {
            return
        }
        //请求数据 订单数量等
        requestData()
    }

    /********************************************** 运营列表分类等数据  */

    /**
     * 运营类型列表
     */
    private fun requestKindList() {
        // Clearing first keeps the list at exactly ten entries if this runs again.
        mListKind.clear()

        // names, imgs and types are parallel arrays, and index i of each describes one grid entry.
        // The loop runs over names.indices, so the other two arrays must be at least as long and
        // kept in the same order.
        val names = arrayOf("店铺管理", "全部订单", "商品管理", "评论管理", "资产中心", "店铺活动", "系统消息", "商户统计", "打印机", "店铺二维码")
        val imgs = arrayOf(R.drawable.yy_dpgl, R.drawable.yy_qbdd, R.drawable.yy_spgl, R.drawable.yy_plgl, R.drawable.yy_zczx, R.drawable.yy_dphd, R.drawable.yy_xtxx, R.drawable.yy_shtj, R.drawable.yy_dyj, R.drawable.yy_ewm)
        val types = arrayOf(kindTypeDpgl, kindTypeQbdd, kindTypeSpgl, kindTypePlgl, kindTypeZczx, kindTypeDphd, kindTypeXtxx, kindTypeShtj, kindTypeDyj, kindTypeEwm)

        for (i in names.indices) {
            val info = KindInfoBean()
            info.name = names[i]
            info.imgResources = imgs[i]
            info.type = types[i]

            mListKind.add(info)
        }

        mAdapterKind?.notifyDataSetChanged()
    }

    /**
     * 一级分类列表
     */
    private fun initMainKindRecyclerAdapter(recyclerView: RecyclerView, list: ArrayList<KindInfoBean>): BaseRecyclerAdapter<KindInfoBean> {

        // The grid sits inside the NestedScrollView. With nested scrolling off, the outer scroll
        // view does all the scrolling.
        recyclerView.isNestedScrollingEnabled = false

        val adapterKind = object : BaseRecyclerAdapter<KindInfoBean>(R.layout.yunying_item_yunying_list, list) {
            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                // Only MainViewHolder holders are bound; any other holder is left untouched.
                if (holder is MainViewHolder) {

                    val itemView = holder.itemView

                    val info = list[position]

                    itemView.findViewById<TextViewApp>(R.id.yunying_item_text).setText(info.name)
                    // The entry's icon goes into the top drawable slot, so it is drawn above the
                    // label.
                    itemView.findViewById<TextViewApp>(R.id.yunying_item_text).setCompoundDrawablesWithIntrinsicBounds(0, info.imgResources, 0, 0)
                }
            }
        }

        //adapter点击事件
        adapterKind.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                // Like the statistics panels, a grid tap is dropped on a rapid repeat or when shop
                // id is 0.
                if (AppUtil.isFastClick()) {
                    return
                }
                if (mContext.getShopId() == 0) {
                    mContext.showToastCenterText("暂无店铺\n请先创建店铺")
                    return
                }
                val bean = list[position]
                val type = bean.type
                // A type that matches none of the codes falls through every branch and does
                // nothing. Zczx, Dphd, Dyj and Ewm also pass the current shop id, and Ewm adds the
                // shop name and logo.
                if (type == kindTypeDpgl){

                    DianpuGuanliActivity.newInstance(mContext)
                }else if (type == kindTypeQbdd){

                    //所有订单
                    OrderListActivity.newInstance(mContext)
                }else if (type == kindTypeSpgl){

                    //商品管理
                    GoodGuanliActivity.newInstance(mContext)
                }else if (type == kindTypePlgl){

                    //评论管理
                    PingjiaGuanliListActivity.newInstance(mContext)
                }else if (type == kindTypeZczx){

                    //资产中心
                    ZichanGuanliActivity.newInstance(mContext,mContext.getShopId())
                }else if (type == kindTypeDphd){

                    //店铺活动
                    DianpuHuodongActivity.newInstance(mContext,mContext.getShopId())
                }else if (type == kindTypeXtxx){

                    //系统消息
                    DianpuggListActivity.newInstance(mContext)
                }else if (type == kindTypeShtj){

                    //统计列表 商户统计
                    TongjiListActivity.newInstance(mContext, "商户统计", DianpuTongjiFragment.ENTRY_TYPE_TONGJI)
                }else if (type == kindTypeDyj){

                    //打印机列表
                    DayinjiListActivity.newInstance(mContext, mContext.getShopId())
                }else if (type == kindTypeEwm){

                    //店铺二维码
                    QRCodeActivity.newInstance(mContext, mContext.getShopId(),mContext.getShopName(),mContext.getShopLogo())
                }
            }
        })

        // Three columns: the ten entries lay out as three full rows and a fourth row with one
        // item.
        val layoutManager = GridLayoutManager(mContext, 3)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        val animator: RecyclerView.ItemAnimator = recyclerView.itemAnimator
        // A zero change duration means item changes after a notify show no change animation.
        animator.changeDuration = 0
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapterKind

        return adapterKind
    }

    /********************************************** 数据请求  */

    override fun initData() {

        //请求数据
        requestData()
    }

    /**
     * 请求数据
     */
    private fun requestData() {
        // With no shop, placeholders are shown, a pull-to-refresh ends and no request is sent.
        if (mContext.getShopId() == 0) {
            //店名
            mView.findViewById<TextViewApp>(R.id.shop_name_text).text = "暂无店铺"
            //订单
            mView.findViewById<TextViewApp>(R.id.jinriyouxiaodan_num).text = "0"
            //营业额
            mView.findViewById<TextViewApp>(R.id.jinrizongyingye_num).text = "0"
            //总收入
            mView.findViewById<TextViewApp>(R.id.jinrizongshouru_num).text = "0"
            mView.findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
            return
        }

        //请求店铺信息
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().shopInfoSj(mContext.getShopId()), mContext, this,
            object:HttpObserver<ShopDetailInfoBean>(mContext) {
                override fun next(t: BaseResponse<ShopDetailInfoBean>) {
                    // The shop-info and statistics requests are sent one after the other without
                    // waiting. Each success and each error passes the refresh layout to the shared
                    // BaseRequestUtil helper on its own.
                    BaseRequestUtil.nextInfoCommon(mContext, this@YunyingFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)

                    // A response with null data leaves the previously shown shop name in place.
                    t.data?.let {
                        mView.findViewById<TextViewApp>(R.id.shop_name_text).text = it.name
                    }

                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@YunyingFragment, errorInfo, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)
                }
            }
        )


        //请求 订单数量等
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().orderTongjiSj(DianpuTongjiFragment.STATUS_JINRI), mContext, this,
            object:HttpObserver<TongjiInfoBean>(mContext) {
                // This request passes only DianpuTongjiFragment.STATUS_JINRI and no shop id,
                // unlike the shop-info request above.
                override fun next(t: BaseResponse<TongjiInfoBean>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@YunyingFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1)

                    // All three figures, the order count included, are shown through
                    // AppUtil.formatPrice. Null data leaves the earlier values in place.
                    t.data?.let {

                        //订单
                        mView.findViewById<TextViewApp>(R.id.jinriyouxiaodan_num).text = AppUtil.formatPrice(it.orderNum)
                        //营业额
                        mView.findViewById<TextViewApp>(R.id.jinrizongyingye_num).text = AppUtil.formatPrice(it.totalNum)
                        //总收入
                        mView.findViewById<TextViewApp>(R.id.jinrizongshouru_num).text = AppUtil.formatPrice(it.totalShopIncome)
                    }
                }

                override fun error(errorInfo: String?) {
                    // The same shared error helper is used here with one extra trailing false
                    // argument, which the shop-info error handler does not pass.
                    BaseRequestUtil.errorInfoCommon(mContext, this@YunyingFragment, errorInfo, mView.findViewById<SmartRefreshLayout>(R.id.srl), 1,false)
                }
            }
        )
    }

    companion object {

        //入口类型 正常|主界面
        const val ENTRY_TYPE_NORMAL = 0
        /**
         * Evaluates to 1. onCreate compares the stored value with this constant to pick the
         * main-tab layout.
         */
        const val ENTRY_TYPE_MAIN = ENTRY_TYPE_NORMAL + 1

        /**
         * The default argument is ENTRY_TYPE_MAIN, so newInstance() with no arguments gives the
         * main-tab layout. The value is stored under the "entryType" key that onCreate reads.
         */
        fun newInstance(entryType : Int = ENTRY_TYPE_MAIN): YunyingFragment {

            val fragment = YunyingFragment()

            val bundle = Bundle()
            bundle.putInt("entryType", entryType)
            fragment.arguments = bundle
            return fragment
        }
    }

}
