/*
 * Shows one delivery order's details and lets the merchant act on it. The order comes from one of
 * two places: a sticky OrderInfoEvent that newInstance posts and eventInfo stores in info, or the
 * orderInfoSj request keyed by the orderId extra. Both paths end in initViewData, which rebuilds
 * the price rows and puts that single order into mList. The outer recycler binds the order's
 * header, totals and action button, and nests one inner recycler for goods and one for price rows.
 * The action button posts a print event or sends a status request, and each successful request
 * posts RefreshOrderListEvent and then finishes the screen.
 */
package bratevan.hzy.app.order

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.common.AppTipDialogFragment
import bratevan.hzy.app.yunying.DayinjiListActivity
import bratevan.hzy.app.yunying.bluetooth.PrintUtils
import bratevan.hzy.app.order.view.OrderSureGoodItemLayout
import bratevan.hzy.app.order.view.OrderSurePriceItemLayout

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import hzy.app.jpushlibrary.jpush.JPushBean
import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.GoodInfoBean
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.util.toYearMonthDayQianbao
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.LayoutTextWithContent
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen for a single order. Its outer list only ever holds the one order built by initViewData,
 * so every position-based lookup in the adapters below refers to that order.
 */
class OrderDetailActivity : AppBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.order_activity_order_detail
    }

    /**
     * Controls the slide animations in both newInstance and finish. It defaults to false here, but
     * newInstance defaults it to true, so an intent that leaves out the extra gets no custom
     * animation.
     */
    private var isFromOrderList: Boolean = false
    /**
     * Order handed over by newInstance through the sticky event. When it is non-null, initView
     * renders it directly and skips the first network request.
     */
    private var info: OrderInfoBean? = null

    /**
     * Carrier for passing a whole OrderInfoBean to this screen, so the bean does not have to be
     * put into the intent.
     */
    class OrderInfoEvent {
        var info: OrderInfoBean? = null
    }

    /**
     * Sticky subscription, so an event posted before this activity subscribes is still delivered
     * when it does. This runs on the main thread and only stores the bean; rendering happens later
     * in initView.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventInfo(event: OrderInfoEvent) {
        info = event.info
    }

    override fun onStart() {
        super.onStart()
        // Clears sticky events once the activity is visible, so a stale OrderInfoEvent is not
        // handed to the next instance of this screen. This relies on eventInfo having already
        // received its event before onStart.
        EventBusUtil.removeAllSticky()
    }

    companion object {
        /**
         * Opens the detail screen for orderId. When info is given, it is posted sticky before
         * startActivity so the new activity can pick it up. isFromOrderList picks the bottom
         * slide-in transition and is passed on so finish can play the matching exit.
         */
        fun newInstance(
            mContext: BaseActivity,
            orderId: String,
            entryType: Int,
            isFromOrderList: Boolean = true,
            info: OrderInfoBean? = null
        ) {
            // Posts only when info is non-null. Otherwise no event is posted and the screen falls
            // back to requesting the order by orderId.
            info?.let { EventBusUtil.postSticky(OrderInfoEvent().apply { this.info = it }) }
            mContext.startActivity(
                Intent(
                    mContext,
                    OrderDetailActivity::class.java
                ).putExtra(
                    "orderId",
                    orderId
                ).putExtra(
                    "entryType",
                    entryType
                ).putExtra(
                    "isFromOrderList",
                    isFromOrderList
                )
            )
            // overridePendingTransition right after startActivity replaces the default entry
            // animation for this launch only.
            if (isFromOrderList) {
                mContext.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_no)
            }
        }
    }

    override fun finish() {
        super.finish()
        // Exit animation paired with the bottom-in entry in newInstance. It is applied after
        // super.finish so it overrides the default close animation.
        if (isFromOrderList) {
            mContext.overridePendingTransition(R.anim.push_bottom_no, R.anim.push_bottom_out)
        }
    }


    /**
     * The order key sent to orderInfoSj and shown as the order number. It comes from the intent,
     * not from info.id.
     */
    private var orderId: String = ""
    /**
     * Read from the intent but not used anywhere else in this class.
     */
    private var entryType: Int = 0
    /**
     * Backing list for the outer adapter. initViewData clears it and adds exactly one order, so
     * its size is 0 before the first load and 1 after.
     */
    private val mList = ArrayList<OrderInfoBean>()

    override fun getEmptyLayout(): View {
        // The refresh layout acts as the empty or loading container used by showEmptyLoading and
        // the common request callbacks.
        return findViewById<SmartRefreshLayout>(R.id.srl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // newInstance always puts orderId into the intent, which this non-null assignment depends
        // on.
        orderId = intent.getStringExtra("orderId")
        entryType = intent.getIntExtra("entryType", entryType)
        isFromOrderList = intent.getBooleanExtra("isFromOrderList", isFromOrderList)
        // The extras are read before super.onCreate, so they are already set for any work the base
        // class does during creation.
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Assigned in initView and used by initViewData. Because of that, initViewData must not run
     * before initView.
     */
    private lateinit var mAdapter: BaseRecyclerAdapter<OrderInfoBean>

    /**
     * Sets up the outer list, pull-to-refresh and header, then either renders the bean passed in
     * or starts loading. mAdapter is created first because both branches end up calling
     * notifyDataSetChanged on it.
     */
    override fun initView() {
        //初始化recyclerView
        mAdapter = initMainRecyclerAdapter(
            mContext,
            findViewById(R.id.recycler_view_order),
            mList
        )
        //下拉刷新
        findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Pull-to-refresh calls requestData directly, without showEmptyLoading, so the
                    // content already shown stays visible while the request runs.
                    requestData()
                }
            })
        // Links the refresh layout with the nested scroll view. The two booleans are passed to
        // ViewUtil as they stand.
        ViewUtil.initSrlNestScroll(
            findViewById<SmartRefreshLayout>(R.id.srl),
            findViewById<NestedScrollView>(R.id.nest_scroll_view),
            true,
            false
        )

        findViewById<LayoutHeader>(R.id.layout_header).setTitle("订单详情")

        // The cached path shows the bean at once with no loading state. A later pull-to-refresh
        // still fetches fresh data by orderId.
        if (info != null) {
            initViewData(info!!)
        } else {
            initData()
        }
    }

    /**
     * First load when no bean was passed in: it shows the full-screen loading state, then fetches.
     */
    private fun initData() {
        showEmptyLoading()
        requestData()
    }

    /**
     * Called from the empty or error layout. It does the same as initData.
     */
    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    /**
     * Turns the order's price fields into display rows and publishes the order to the list.
     * priceList is cleared first, so a refresh rebuilds the rows instead of appending duplicates.
     */
    private fun initViewData(info: OrderInfoBean) {
        mList.clear()
        info.priceList.clear()
        val packageBean = GoodInfoBean()
        packageBean.name = "包装费"
        // The package and delivery rows are always added, even when their price is zero.
        packageBean.price = info.orderTakeOutDetail.packagePrice

        info.priceList.add(packageBean)

        val deliveryBean = GoodInfoBean()
        deliveryBean.name = "配送费"
        deliveryBean.price = info.orderTakeOutDetail.deliveryPrice
        info.priceList.add(deliveryBean)

        // The discount and coupon rows appear only when their sum is positive. For example,
        // discountSum 0 and couponSum 5 give three rows: package, delivery and coupon. isManjian 1
        // marks the discount row and 2 the coupon row for OrderSurePriceItemLayout.
        if (info.discountSum > 0) {
            val discountBean = GoodInfoBean()
            discountBean.name = "满减优惠"
            discountBean.price = info.discountSum
            discountBean.isManjian = 1
            info.priceList.add(discountBean)
        }
        if (info.couponSum > 0) {
            val couponBean = GoodInfoBean()
            couponBean.name = "优惠券"
            couponBean.isManjian = 2
            couponBean.price = info.couponSum
            info.priceList.add(couponBean)
        }

        // mList held at most one item before the clear above, so after this add it holds exactly
        // one order.
        mList.add(info)
        // A full refresh rebinds the single item, which also rebuilds both inner recyclers from
        // the new goodsList and priceList.
        mAdapter.notifyDataSetChanged()

        findViewById<TextViewApp>(R.id.order_no_detail)
            .setText(orderId)

        //复制订单号
        findViewById<LinearLayout>(R.id.order_no_layout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // AppUtil.isFastClick is used to ignore rapid repeated taps, so the copy and
                    // its toast run once.
                    if (AppUtil.isFastClick()) {
                        return
                    }
                    AppUtil.copy(
                        mContext,
                        orderId,
                        "订单编号已复制"
                    )
                }
            })

        // The bottom status line uses the same mapping as the status text inside the list item.
        findViewById<TextViewApp>(R.id.order_status_tip_text_bot)
            .setText(getOrderStatusTipText(info))

        findViewById<TextViewApp>(R.id.xiadanshijian_order_detail)
            .setText(info.createTime.toYearMonthDayQianbao())
    }

    /**
     * Fetches the order by orderId. It is used for the first load, for retry and for
     * pull-to-refresh.
     */
    private fun requestData() {
        BaseRequestUtil.requestApiEntity(BaseRequestUtil
            .getHttpApi()
            .orderInfoSj(orderId),
            mContext,
            this,
            object :
                HttpObserver<OrderInfoBean>(mContext) {
                override fun next(t: BaseResponse<OrderInfoBean?>) {
                    // The common success handling is given the refresh layout, unlike the action
                    // requests below, which pass null.
                    BaseRequestUtil.nextInfoCommon(mContext, this@OrderDetailActivity, findViewById(
                        R.id.srl
                    ))
                    // A success with no data leaves the current content as it was instead of
                    // clearing it.
                    if (t.data != null) {
                        initViewData(t.data!!)
                    }
                }

                // Failures go through the common error handling with the same refresh layout,
                // which serves as the empty or error container.
                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@OrderDetailActivity, errorInfo, findViewById(
                        R.id.srl
                    ))
                }
            })
    }

    /**
     * 0待支付 1待接单 2备餐中 3待配送 4待取餐 5配送中 10已完成 11已取消
     */
    fun getOrderStatusTipText(info: OrderInfoBean): String {
        // Follows the status codes in the comment above. Any other value, for example 7, falls
        // through to the generic label on the last line.
        when (info.status) {
            0 -> return "待支付"
            1 -> return "待接单"
            2 -> return "备餐中"
            3 -> return "待配送"
            4 -> return "待取餐"
            5 -> return "配送中"

            10 -> return "已完成"
            11 -> return "已取消"
        }
        return "订单状态"
    }

    fun getOrderPaymentStatusTipText(info: OrderInfoBean): String {
        // Any non-zero paymentStatus counts as paid. For example, both 1 and 2 give the paid
        // label, and only 0 gives the unpaid one.
        if (info.paymentStatus != 0) {
            return "已支付"
        }
        return "未支付"
    }

    /**
     * Chooses the action button label. It must stay in step with the listener chosen by status in
     * initMainRecyclerAdapter, because the label and the click are decided separately.
     */
    fun getOrderStatusActionText(info: OrderInfoBean): String {
        when (info.status) {
            //待支付
            0 -> return "打印订单"
            //待接单
            1 -> return "接单并打印"
            //备餐中
            2 -> return "备餐完成"
            //待配送
            3 -> {
                // For status 3, a non-zero isMealPreparation means the button prints. Zero shows
                // the same label as status 2, but its click calls requestBeicanwanchengOrder2, not
                // requestBeicanwanchengOrder.
                return if (info.orderTakeOutDetail.isMealPreparation != 0) {
                    "打印订单"
                } else {
                    "备餐完成"
                }
            }

            //待取餐
            4 -> {
                // For statuses 4 and 5, a non-zero isMealPreparation means the button calls the
                // rider, whose number is horsemanInfo.account. Zero falls back to the
                // requestBeicanwanchengOrder2 action.
                return if (info.orderTakeOutDetail.isMealPreparation != 0) {
                    "联系骑手"
                } else {
                    "备餐完成"
                }
            }

            //配送中
            5 -> {
                return if (info.orderTakeOutDetail.isMealPreparation != 0) {
                    "联系骑手"
                } else {
                    "备餐完成"
                }
            }
            //已取消
            11 -> return "打印订单"
            //已完成
            10 -> return "打印订单"
        }
        // Statuses outside the listed codes get the print label, which matches the else branch of
        // the listener.
        return "打印订单"
    }

    //初始化recyclerView
    private fun initMainRecyclerAdapter(
        activity: BaseActivity,
        recyclerView: RecyclerView,
        list: ArrayList<OrderInfoBean>
    ): BaseRecyclerAdapter<OrderInfoBean> {
        // The list sits inside the NestedScrollView, so its own nested scrolling is switched off
        // and the outer view does all the scrolling.
        recyclerView.isNestedScrollingEnabled = false
        // clipToPadding false lets items draw into the 8dp top padding set just below, rather than
        // being clipped at it.
        recyclerView.clipToPadding = false
        recyclerView.setPadding(
            0,
            StringUtil.dp2px(
                8f
            ), 0, 0
        )

        // Binds the single order item. Every bind creates fresh inner adapters for goods and
        // prices from the bean's current lists.
        val adapter = object :
            BaseRecyclerAdapter<OrderInfoBean>(
                R.layout
                    .shop_good_layout_order_sure_list_item, list
            ) {
            override fun getViewHolder(itemView: View): RecyclerView.ViewHolder {
                return MainViewHolder(
                    itemView
                )
            }

            override fun initView(viewHolder: RecyclerView.ViewHolder, position: Int) {
                if (viewHolder is MainViewHolder) {
                    // list is the same ArrayList as mList, so position 0 is the order that
                    // initViewData added.
                    val bean = list[position]
                    //初始化加载列表
                    initMainGoodItemRecyclerAdapter(
                        activity,
                        viewHolder.itemView.findViewById(
                            R.id
                                .recycler_view_order_item
                        ),
                        bean.goodsList,
                        bean,
                        list,
                        this
                    )
                    // Price rows come from the priceList that initViewData just rebuilt.
                    initMainPriceItemRecyclerAdapter(
                        activity,
                        viewHolder.itemView.findViewById(
                            R.id
                                .recycler_view_price_item
                        ),
                        bean.priceList,
                        bean,
                        list,
                        this
                    )
                    //订单编号
                    val orderNoText = viewHolder.itemView.findViewById<TextViewApp>(
                        R.id.order_bianhao_text
                    )
                    // The number shown in the item is the shop-side index from orderTakeOutDetail,
                    // not orderId.
                    orderNoText.text = bean.orderTakeOutDetail.shopIndex.toString()


                    //送出状态
                    viewHolder.itemView.findViewById<TextViewApp>(R.id.songchu_zhuangtai_text)
                        .text =
                        "立即送出"
                    // The status text and the action label both come from bean.status, so they
                    // stay consistent with each other.
                    viewHolder.itemView.findViewById<TextViewApp>(R.id.order_status_text)
                        .text =
                        getOrderStatusTipText(bean)

                    //收货人及联系电话
                    viewHolder.itemView.findViewById<TextViewApp>(R.id.order_username_text)
                        .text = bean.orderReceiverAddressInfo.linkman
                    // Calls the receiver's mobile number read from the bean at bind time.
                    viewHolder.itemView.findViewById<ImageView>(R.id.order_dianhua_text)
                        .setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (AppUtil.isFastClick()) {
                                    return
                                }
                                AppUtil.callPhoneToActivity(
                                    mContext,
                                    bean.orderReceiverAddressInfo.mobile
                                )
                            }

                        })
                    //订单支付状态
                    viewHolder.itemView.findViewById<TextViewApp>(R.id.order_fukuan_status_text)
                        .text =
                        getOrderPaymentStatusTipText(bean)

                    //下单次数
                    viewHolder.itemView.findViewById<TextViewApp>(R.id.xiadan_cishu_text)
                        .text =
                        if (bean.orderPlacedNum <= 1) "新客户" else "下单${bean.orderPlacedNum}次"

                    //收货地址详情
                    viewHolder.itemView.findViewById<TextViewApp>(R.id.order_shouhuo_address_text)
                        .text = bean.orderReceiverAddressInfo.address


                    //订单操作
                    val actionText =
                        viewHolder.itemView.findViewById<TextViewApp>(R.id.action_text)
                    // The click behaviour is chosen just below from the same status, with the same
                    // isMealPreparation split that getOrderStatusActionText uses.
                    actionText.text = getOrderStatusActionText(bean)
                    val actionListener = when (bean.status) {
                        //待支付
                        0 -> object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (AppUtil.isFastClick()) {
                                    return
                                }
                                // Status 0 only prints locally and sends no status request.
                                requestDayinOrder(bean, position)
                            }

                        }
                        //待接单
                        1 -> object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (AppUtil.isFastClick()) {
                                    return
                                }
                                // Status 1 sends the status update to 2 and prints after it
                                // succeeds.
                                requestJiedanDayinOrder(
                                    bean,
                                    position
                                )
                            }

                        }
                        //备餐中
                        2 -> object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (AppUtil.isFastClick()) {
                                    return
                                }
                                // Status 2 sends the status update to 3 through
                                // updateOrderStatusSj.
                                requestBeicanwanchengOrder(
                                    bean, position
                                )
                            }

                        }
                        //待配送
                        3 -> object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (AppUtil.isFastClick()) {
                                    return
                                }
                                // Status 3: a non-zero isMealPreparation means print only. Zero
                                // calls the separate beicanWanchengSj endpoint.
                                if (bean.orderTakeOutDetail
                                        .isMealPreparation != 0
                                ) {
                                    requestDayinOrder(
                                        bean, position
                                    )
                                } else {
                                    requestBeicanwanchengOrder2(
                                        bean, position
                                    )
                                }
                            }

                        }
                        //待取餐
                        4 -> object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (AppUtil.isFastClick()) {
                                    return
                                }
                                if (bean.orderTakeOutDetail
                                        .isMealPreparation != 0
                                ) {
                                    // Status 4: a non-zero isMealPreparation calls the rider's
                                    // account number. Zero calls the same endpoint as the status 3
                                    // fallback.
                                    AppUtil.callPhoneToActivity(
                                        mContext, bean.horsemanInfo
                                            .account
                                    )
                                } else {
                                    requestBeicanwanchengOrder2(
                                        bean, position
                                    )
                                }
                            }

                        }
                        //配送中
                        5 -> object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (AppUtil.isFastClick()) {
                                    return
                                }
                                if (bean.orderTakeOutDetail
                                        .isMealPreparation != 0
                                ) {
                                    // Status 5 behaves exactly like status 4.
                                    AppUtil.callPhoneToActivity(
                                        mContext, bean.horsemanInfo.account
                                    )
                                } else {
                                    requestBeicanwanchengOrder2(
                                        bean, position
                                    )
                                }
                            }

                        }
                        //已取消 已完成
                        else -> object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (AppUtil.isFastClick()) {
                                    return
                                }

                                // Covers 10, 11 and any status not listed above, matching the
                                // print label that getOrderStatusActionText returns by default.
                                requestDayinOrder(
                                    bean, position
                                )
                            }
                        }
                    }
                    actionText.setOnClickListener(
                        actionListener
                    )


                    //合计
                    viewHolder.itemView.findViewById<TextViewApp>(R.id.heji_tip_text)
                        .text =
                        "合计${AppUtil.getRMBTip()}"

                    //预计收入
                    viewHolder.itemView.findViewById<TextViewApp>(R.id.order_yuji_shouru_text)
                        .text =
                        AppUtil.formatPriceWithRmb(
                            bean.orderTakeOutDetail.shopIncome
                        )

                    //实际支付
                    viewHolder.itemView.findViewById<TextViewApp>(R.id.order_shiji_zhifu_text)
                        .text =
                        AppUtil.formatPriceWithRmb(
                            bean.actualPaymentSum
                        )


                    viewHolder.itemView.findViewById<TextViewApp>(R.id.total_price_text_item)
                        .text =
                        AppUtil.formatPrice(
                            bean.actualPaymentSum
                        )

                    //已优惠
                    val discountPrice = bean.discountSum + bean.couponSum
                    val yiyouhuiTipText = viewHolder.itemView.findViewById<TextViewApp>(
                        R.id.yiyouhui_tip_text
                    )
                    val yiyouhuiPriceText = viewHolder.itemView.findViewById<TextViewApp>(
                        R.id.yiyouhui_price_text
                    )
                    // Visibility is set in both branches, so a view that was shown in an earlier
                    // bind is hidden again when there is no discount.
                    if (discountPrice > 0) {
                        yiyouhuiTipText.visibility = View.VISIBLE
                        yiyouhuiPriceText.visibility = View.VISIBLE
                        yiyouhuiTipText.text = "已优惠"
                        yiyouhuiPriceText.text = AppUtil.formatPriceWithRmb(
                            bean.discountSum + bean.couponSum
                        )
                    } else {
                        yiyouhuiTipText.visibility = View.GONE
                        yiyouhuiPriceText.visibility = View.GONE
                    }


                    //备注
                    viewHolder.itemView.findViewById<LayoutTextWithContent>(R.id.beizhu_text)
                        .setContentStr(
                            bean.buyerRemark
                        )

                    // The remark view is hidden when buyerRemark is null or empty, so no empty
                    // remark row appears.
                    viewHolder.itemView.findViewById<LayoutTextWithContent>(R.id.beizhu_text)
                        .visibility =
                        if (bean.buyerRemark.isNullOrEmpty()) View.GONE else View.VISIBLE


                }
            }

        }
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        //设置item改变时的动画时间
        val animator = recyclerView.itemAnimator
        // A change duration of 0 stops the change fade when notifyDataSetChanged rebinds the item
        // after a refresh.
        animator.changeDuration = 0
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        return adapter
    }

    //初始化recyclerView
    fun initMainGoodItemRecyclerAdapter(
        activity: BaseActivity,
        recyclerView: RecyclerView,
        list: ArrayList<GoodInfoBean>,
        outInfo: OrderInfoBean,
        outList: ArrayList<OrderInfoBean>,
        outAdapter: BaseRecyclerAdapter<OrderInfoBean>
    ): BaseRecyclerAdapter<GoodInfoBean> {
        // Nested scrolling is off because this list is inside the outer list and the scroll view.
        recyclerView.isNestedScrollingEnabled = false
        val adapter = object :
            BaseRecyclerAdapter<GoodInfoBean>(
                R.layout
                    .shop_good_order_sure_item_good_item, list
            ) {
            override fun getViewHolder(itemView: View): RecyclerView.ViewHolder {
                return MainViewHolder(
                    itemView
                )
            }

            override fun initView(viewHolder: RecyclerView.ViewHolder, position: Int) {
                if (viewHolder is MainViewHolder) {
                    val bean = list[position]
                    // Each row is drawn entirely by OrderSureGoodItemLayout from the GoodInfoBean.
                    viewHolder.itemView.findViewById<OrderSureGoodItemLayout>(R.id.good_item_layout)
                        .setData(mContext, bean)
                }
            }
        }
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        //设置item改变时的动画时间
        val animator = recyclerView.itemAnimator
        animator.changeDuration = 0
        recyclerView.adapter = adapter

        return adapter
    }

    //初始化recyclerView
    fun initMainPriceItemRecyclerAdapter(
        activity: BaseActivity,
        recyclerView: RecyclerView,
        list: ArrayList<GoodInfoBean>,
        outInfo: OrderInfoBean,
        outList: ArrayList<OrderInfoBean>,
        outAdapter: BaseRecyclerAdapter<OrderInfoBean>
    ): BaseRecyclerAdapter<GoodInfoBean> {
        recyclerView.isNestedScrollingEnabled = false
        val adapter = object :
            BaseRecyclerAdapter<GoodInfoBean>(
                R.layout
                    .shop_good_order_sure_item_price_item, list
            ) {
            override fun getViewHolder(itemView: View): RecyclerView.ViewHolder {
                return MainViewHolder(
                    itemView
                )
            }

            override fun initView(viewHolder: RecyclerView.ViewHolder, position: Int) {
                if (viewHolder is MainViewHolder) {
                    val bean = list[position]
                    // OrderSurePriceItemLayout draws each row. The rows built in initViewData
                    // carry isManjian 1 or 2 for discount and coupon.
                    viewHolder.itemView.findViewById<OrderSurePriceItemLayout>(R.id.price_item_layout)
                        .setData(mContext, bean)
                }
            }
        }
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        //设置item改变时的动画时间
        val animator = recyclerView.itemAnimator
        animator.changeDuration = 0
        recyclerView.adapter = adapter

        return adapter
    }


    //接单并打印
    fun requestJiedanDayinOrder(info: OrderInfoBean, position: Int) {
        // The loading dialog is shown here and not hidden in this method. The later nextInfoCommon
        // or errorInfoCommon call with the final argument 1 is reached on both outcomes.
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil
            .getHttpApi()
            .updateOrderStatusSj(info.id, 2),
            mContext,
            this,
            object :
                HttpObserver<String>(mContext) {
                override fun next(t: BaseResponse<String?>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@OrderDetailActivity, null, 1)
                    // Printing runs only after the server has accepted the status change. A failed
                    // update prints nothing.
                    requestDayinOrder(info, position)

                    // Tells the order list to reload, since this order's status has changed. The
                    // screen then shows the server message and closes.
                    EventBusUtil.post(
                        OrderListFragment.RefreshOrderListEvent()
                    )
                    mContext.showToastCenterText(t.msg)
                    finish()
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@OrderDetailActivity, errorInfo, null, 1)
                }
            })

    }

    //打印订单
    fun requestDayinOrder(info: OrderInfoBean, position: Int) {
        val event = DayinjiListActivity.OrderPrintEvent()
        val jPushBean = JPushBean()
        jPushBean.content = PrintUtils.receiptContent(info)
        event.bean = jPushBean
        EventBusUtil.post(event)
    }

    //备餐完成
    fun requestBeicanwanchengOrder(info: OrderInfoBean, position: Int) {
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil
            .getHttpApi()
            .updateOrderStatusSj(info.id, 3),
            mContext,
            this,
            object :
                HttpObserver<String>(mContext) {
                override fun next(t: BaseResponse<String?>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@OrderDetailActivity, null, 1)
                    EventBusUtil.post(
                        OrderListFragment.RefreshOrderListEvent()
                    )
                    mContext.showToastCenterText(t.msg)
                    finish()
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@OrderDetailActivity, errorInfo, null, 1)
                }
            })
    }


    //备餐完成
    fun requestBeicanwanchengOrder2(info: OrderInfoBean, position: Int) {
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil
            .getHttpApi()
            .beicanWanchengSj(info.id),
            mContext,
            this,
            object :
                HttpObserver<String>(mContext) {
                override fun next(t: BaseResponse<String?>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@OrderDetailActivity, null, 1)

                    EventBusUtil.post(
                        OrderListFragment.RefreshOrderListEvent()
                    )
                    mContext.showToastCenterText(t.msg)
                    finish()
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@OrderDetailActivity, errorInfo, null, 1)
                }
            })
    }

    /**
     * Asks for confirmation first. The delete request is sent only from onConfirmClick, so
     * dismissing the dialog sends nothing.
     */
    private fun deleteTip(info: OrderInfoBean, position: Int) {
        val dialogFragment = AppTipDialogFragment.newInstance("确定删除订单吗?")
        dialogFragment.setMOnDismissListener(object :
            BaseDialogFragment.OnDismissListener {
            override fun onConfirmClick() {

                requestDeleteOrder(info, position)
            }

        })
        // The dialog is tagged with its class name in supportFragmentManager.
        dialogFragment.show(
            supportFragmentManager, AppTipDialogFragment::class.java.name
        )
    }


    /**
     * Deletes the order on the server. On success it refreshes the order list, shows the message
     * and closes this screen, because the order it shows no longer exists.
     */
    private fun requestDeleteOrder(info: OrderInfoBean, position: Int) {
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil
            .getHttpApi()
            .deleteOrderSj(info.id),
            mContext,
            this,
            object :
                HttpObserver<String>(mContext) {
                override fun next(t: BaseResponse<String?>) {
                    BaseRequestUtil.nextInfoCommon(mContext, this@OrderDetailActivity, null, 1)
                    EventBusUtil.post(
                        OrderListFragment.RefreshOrderListEvent()
                    )
                    mContext.showToastCenterText(t.msg)
                    finish()
                }

                override fun error(errorInfo: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@OrderDetailActivity, errorInfo, null, 1)
                }
            })
    }


}
