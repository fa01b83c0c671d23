/*
 * Shows a paged, pull-to-refresh list of the current shop's orders, filtered by the entry type
 * passed to newInstance, and lets the shop act on each order from its row. requestData sends the
 * list request, initViewData merges each page into mList and advances pageNum, and the adapter
 * built in initMainRecyclerAdapter binds each OrderInfoBean with status-dependent labels and click
 * actions. The first load waits until the fragment is both created and visible; later visibility,
 * resume, push and refresh events reload every page loaded so far in one request. After a
 * successful status change or delete, a RefreshOrderListEvent is posted so sibling list fragments
 * reload. The sender can tag the event with its own hashCode to skip its own reload and remove the
 * row locally instead.
 */
package bratevan.hzy.app.order

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.common.AppTipDialogFragment
import bratevan.hzy.app.mine.MineFragment
import bratevan.hzy.app.yunying.DayinjiListActivity
import bratevan.hzy.app.yunying.bluetooth.PrintUtils

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import hzy.app.jpushlibrary.jpush.JPushBean
import hzy.app.jpushlibrary.jpush.PushEvent
import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.ExecutorObj
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.util.toYearMonthDayQianbao
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.headerrecycler.HeaderRecyclerView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//订单Frgment
class OrderListFragment : BaseFragment() {
    /**
     * Entry types decide which filter a list instance applies; getOrderStatus and getIsInServer
     * turn them into request parameters.
     */
    companion object {
        const val ENTRY_TYPE_DAIJIEDAN = 1 //待接单
        const val ENTRY_TYPE_FUWUZHONG = 2 //服务中
        const val ENTRY_TYPE_YIWANCHENG = 3 //已完成
        const val ENTRY_TYPE_YIQUXIAO = 4 //已取消
        const val ENTRY_TYPE_ALL = 0 //全部

        const val ENTRY_TYPE_TUIKUAN_SHOUHOU = 5 //退款售后
        
        /**
         * The entry type goes into the fragment arguments rather than a field, so it is still
         * there when the framework recreates the fragment; onCreate reads it back.
         */
        fun newInstance(entryType: Int): OrderListFragment {
            val args = Bundle()
            args.putInt("entryType", entryType)
            val fragment = OrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays ENTRY_TYPE_ALL when there are no arguments; Bundle.getInt also returns 0 for a missing
     * key, which equals ENTRY_TYPE_ALL.
     */
    internal var entryType = ENTRY_TYPE_ALL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            entryType = it.getInt("entryType")
        }
    }

    /**
     * The root layout is built here only when the fragment is already visible; otherwise
     * setUserVisibleHint builds it the first time the fragment becomes visible.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        if (isUserVisible()) {
            initRootLayout()
        }
        return mView
    }

    /**
     * Returns the root LinearLayout of common_fragment_recycler_srl, handed to the base class as
     * the layout for empty and loading states.
     */
    override fun getEmptyLayout(): View {
        return mView.findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_recycler_srl
    }

    /**
     * The visibility hint can arrive before the view exists, so nothing happens until the view is
     * initialized. The first visible hint builds the root; later ones reload the pages already
     * shown.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isInitView()) {
            return
        }
        if (isUserVisible()) {
            if (!isInitRoot()) {
                initRootLayout()
            } else {
                // pageNum * 10 is evaluated before requestData resets pageNum to 1. With pageNum
                // 4, page 1 is requested with size 40.
                requestData(true, pageNum * 10)
            }
        }
    }

    override fun initView(mView: View) {
        mView.findViewById<LinearLayout>(R.id.root_layout).setBackgroundColor(mView.getResources().getColor(R.color.gray_f5))
        // Pull-to-refresh restarts at page 1 with the default size of 10, dropping any deeper
        // pages. Load-more asks for the page held in pageNum.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            requestData(true)
        }
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadmoreListener {
            requestData(false)
        }
        mAdapter = initMainRecyclerAdapter(mView.findViewById<HeaderRecyclerView>(R.id.recycler_view), mList)
    }

    /**
     * Skips the reload on the first onResume, since the initial load covers it; only later resumes
     * refresh the list.
     */
    private var isFirstResume = true

    override fun onResume() {
        super.onResume()
        if (!isInitRoot()) {
            return
        }
        // Reloads only while the fragment is visible to the user, keeping the depth already loaded
        // through pageNum * 10.
        if (!isFirstResume && isUserVisible()) {
            requestData(true, pageNum * 10)
        }
        isFirstResume = false
    }

    override fun onPause() {
        super.onPause()
        if (!isInitRoot()) {
            return
        }
    }
    

    /**
     * The first load shows the loading state, then asks for page 1 with size 10. retry takes the
     * same path after a failure.
     */
    override fun initData() {
        showEmptyLoading()
        requestData(true)
    }

    override fun retry() {
        showEmptyLoading()
        requestData(true)
    }


    /**
     * 订单状态0=待支付、1=待接单、2=备餐中、3=待配送、4=待取餐、5=配送中、10=已完成、11=已取消
     * null 表示不筛选状态
     */
    private fun getOrderStatus(): Int? {
        // Entry type 2 leaves the status filter null and relies on the in-service flag from
        // getIsInServer instead. ENTRY_TYPE_TUIKUAN_SHOUHOU and any unlisted value fall through to
        // null, so no status filter is sent.
        var type: Int? = null
        when (entryType) {
            ENTRY_TYPE_DAIJIEDAN -> type = 1
            ENTRY_TYPE_FUWUZHONG -> type = null
            ENTRY_TYPE_YIWANCHENG -> type = 10
            ENTRY_TYPE_YIQUXIAO -> type = 11
            ENTRY_TYPE_ALL -> type = null
        }
        return type
    }


    //订单支付状态 0未支付 其它已支付
    internal fun getOrderPaymentStatusTipText(mBean: OrderInfoBean): String {
        // Any paymentStatus other than 0, including negative values, counts as paid.
        return if (mBean.paymentStatus == 0) {
            "未支付"
        } else {
            "已支付"
        }
    }

    /**
     * When true, requestData sends 1 as the in-service parameter; otherwise it sends null.
     */
    private fun getIsInServer(): Boolean {
        //是否是服务中
        return entryType == ENTRY_TYPE_FUWUZHONG
    }

    //eventType 添加唯一标识,避免多余数据请求
    class RefreshOrderListEvent {
        /**
         * Holds the hashCode string of the sending fragment when set, so that fragment's own
         * handler can recognize the event and skip it.
         */
        var eventType: String = ""
    }

    /**
     * Any push event reloads all loaded pages once the root is initialized; the event's content is
     * not inspected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: PushEvent) {
        if (!isInitRoot()) {
            return
        }
        requestData(true, pageNum * 10)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: MineFragment.RefreshShopEvent) {
        if (!isInitRoot()) {
            return
        }
        requestData(true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshOrderListEvent) {
        if (!isInitRoot()) {
            return
        }
        // The sender skips its own event because it already updated its rows locally. Events
        // without this fragment's hashCode, including those from requestBeicanwanchengOrder,
        // reload here too.
        if (event.eventType != hashCode().toString()) {
            requestData(true, pageNum * 10)
        }
    }


    //请求订单列表
    private fun requestData(isFirst: Boolean, pageSize: Int = 10) {
        // A load-more call keeps the current pageNum, so the page asked for is the one
        // initViewData computed after the previous response.
        if (isFirst)
            pageNum = 1
        val shopId = getShopId(mContext)
        // With no shop selected, the empty view is shown and no request is sent.
        if (shopId == 0) {
            showEmptyNoDataView()
            return
        }
        // Arguments in order: shop id, page number, status filter or null, in-service flag 1 or
        // null, and page size.
        BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi()
                .orderListSj(getShopId(mContext), pageNum, getOrderStatus(), if (getIsInServer()) 1 else null, pageSize), mContext, this,
                object : HttpObserver<BasePageInfoBean<OrderInfoBean>>(mContext) {
                    override fun next(t: BaseResponse<BasePageInfoBean<OrderInfoBean>>) {
                        // The common success handling runs before the data check, so a response
                        // with null data finishes the request but leaves the list as it was.
                        BaseRequestUtil.nextInfoCommon(mContext, this@OrderListFragment, this@OrderListFragment.mView.findViewById<SmartRefreshLayout>(R.id.srl))
                        t.data?.let {
                            initViewData(it)
                        }
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@OrderListFragment, errorInfo, this@OrderListFragment.mView.findViewById<SmartRefreshLayout>(R.id.srl))
                    }
                })
    }

    private fun initViewData(it: BasePageInfoBean<OrderInfoBean>) {

        // Whether to replace or append is decided by the page number in the response, not by the
        // isFirst flag of the request.
        val isFirst = it.pageNum == 1
        // Advanced by the pages of 10 that the response held, so pageNum is always the next page of
        // 10 to request. After a refresh with pageSize 30 it is 4.
        pageNum = pageNum + it.pageSize / 10
        isLastPage = it.isIsLastPage
        // Load-more is turned off once the server reports the last page, and turned back on by any
        // later response that is not the last page.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadmore(!isLastPage)
        if (isFirst)
            mList.clear()
        // The size is captured before appending, so a second page of 10 after 10 rows inserts the
        // range starting at 10, of count 10.
        val position = mList.size
        mList.addAll(it.list)
        if (isFirst)
            mAdapter?.notifyDataSetChanged()
        else
            mAdapter?.notifyItemRangeInserted(position, it.list.size)
        // Also covers a refresh that returns no orders: the list is cleared above and the empty
        // view is then shown.
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }
    }

    internal fun getOrderStatusTipText(mBean: OrderInfoBean): String {
        // Codes follow the status list on getOrderStatus; any other code gets the generic label.
        return when (mBean.status) {
            0 -> "待支付"
            1 -> "待接单"
            2 -> "备餐中"
            3 -> "待配送"
            4 -> "待取餐"
            5 -> "配送中"
            10 -> "已完成"
            11 -> "已取消"
            else -> "订单状态"
        }
    }

    internal fun getOrderStatusActionText(mBean: OrderInfoBean): String {
        // For statuses 3 to 5, the label depends on isMealPreparation and must agree with the
        // click handlers bound for those statuses in the adapter. With a nonzero value, status 3
        // waits for the rider and statuses 4 and 5 offer contacting the rider; with 0, all three
        // offer marking the meal done.
        return when (mBean.status) {
            0 -> "查看详情"
            1 -> "接单并打印"
            2 -> "备餐完成"
            3 -> {
                val orderTakeOutDetail = mBean.orderTakeOutDetail

                if (orderTakeOutDetail.isMealPreparation != 0) {
                    "等待骑手取餐"
                } else {
                    "备餐完成"
                }
            }
            4 -> {
                val orderTakeOutDetail = mBean.orderTakeOutDetail
                if (orderTakeOutDetail.isMealPreparation != 0) {
                    "联系骑手"
                } else {
                    "备餐完成"
                }
            }
            5 -> {
                val orderTakeOutDetail = mBean.orderTakeOutDetail
                if (orderTakeOutDetail.isMealPreparation != 0) {
                    "联系骑手"
                } else {
                    "备餐完成"
                }
            }
            10 -> "查看详情"
            11 -> "查看详情"
            else -> "查看详情"
        }
    }

    /**
     * Shared with the adapter: mList is the adapter's backing list, so every change to it must be
     * followed by a matching notify call on mAdapter.
     */
    internal var mAdapter: BaseRecyclerAdapter<OrderInfoBean>? = null
    internal val mList = ArrayList<OrderInfoBean>()
    private fun initMainRecyclerAdapter(recyclerView: RecyclerView, list: ArrayList<OrderInfoBean>): BaseRecyclerAdapter<OrderInfoBean> {
        // The 8dp top padding with clipToPadding off puts the first row below the gap while rows
        // still scroll through the padding area.
        recyclerView.setClipToPadding(false)
        recyclerView.setPadding(0, StringUtil.dp2px(8f), 0, 0)
        val adapter = object : BaseRecyclerAdapter<OrderInfoBean>(R.layout.order_item_order_list, list) {
            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder) {
                    val itemView = holder.itemView
                    val bean = list[position]
                    // Binding requires orderTakeOutDetail and orderReceiverAddressInfo to be
                    // non-null; the !! operators throw otherwise.
                    itemView.findViewById<TextViewApp>(R.id.order_bianhao_text).text = "${bean.orderTakeOutDetail!!.shopIndex}"
                    itemView.findViewById<TextViewApp>(R.id.songchu_zhuangtai_text).text = "立即送出"
                    itemView.findViewById<TextViewApp>(R.id.order_status_text).text = getOrderStatusTipText(bean)
                    itemView.findViewById<TextViewApp>(R.id.order_username_text).text = bean.orderReceiverAddressInfo!!.linkman
                    // The phone icon dials the receiver's mobile number. The fast-click check
                    // drops repeated taps.
                    val dianhua = itemView.findViewById<ImageView>(R.id.order_dianhua_text)
                    dianhua
                            .setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    AppUtil.callPhoneToActivity(mContext, bean.orderReceiverAddressInfo!!.mobile)
                                }
                            })
                    itemView.findViewById<TextViewApp>(R.id.order_fukuan_status_text).text = getOrderPaymentStatusTipText(bean)
                    // A count of 0 or 1 shows the new-customer label; orderPlacedNum 3 shows the
                    // order-count text with 3 in it.
                    itemView.findViewById<TextViewApp>(R.id.xiadan_cishu_text).text = if (bean.orderPlacedNum <= 1) "新客户" else "下单${bean.orderPlacedNum}次"
                    itemView.findViewById<TextViewApp>(R.id.order_shouhuo_address_text).text =
                            "${bean.orderReceiverAddressInfo!!.area}${bean.orderReceiverAddressInfo!!.address}"
                    itemView.findViewById<TextViewApp>(R.id.order_yuji_shouru_text).text = AppUtil.formatPriceWithRmb(bean.orderTakeOutDetail!!.shopIncome)
                    itemView.findViewById<TextViewApp>(R.id.order_shiji_zhifu_text).text = AppUtil.formatPriceWithRmb(bean.actualPaymentSum)
                    itemView.findViewById<TextViewApp>(R.id.order_id_text).text = bean.id
                    itemView.findViewById<TextViewApp>(R.id.copy_order_id)
                            .setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    AppUtil.copy(mContext, bean.id, "订单编号已复制")
                                }
                            })
                    itemView.findViewById<TextViewApp>(R.id.xiadan_time_text).text = bean.createTime.toYearMonthDayQianbao()
                    itemView.findViewById<TextViewApp>(R.id.action_text).text = getOrderStatusActionText(bean)
                    val actiontText = itemView.findViewById<TextViewApp>(R.id.action_text)
                    // Every branch, including else, sets a listener on action_text. A recycled row
                    // therefore never keeps the handler of the order it showed before.
                    when (bean.status) {
                        0 ->
                            actiontText.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    OrderDetailActivity.newInstance(mContext, bean.id, entryType, true,bean)

                                }
                            })


                        // Status 1: accepts the order, prints the ticket and removes the row from
                        // filtered lists.
                        1 ->
                            actiontText.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    requestJiedanDayinOrder(bean,position)
                                }
                            })



                        // Status 2: moves the order to status 3 through updateOrderStatusSj.
                        2 ->
                            actiontText.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    requestBeicanwanchengOrder(bean,position)
                                }
                            })



                        // Status 3: with isMealPreparation nonzero, opens the detail screen; with
                        // 0, reports meal preparation done through beicanWanchengSj.
                        3 ->
                            actiontText.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    val orderTakeOutDetail = bean.orderTakeOutDetail
                                    if (orderTakeOutDetail.isMealPreparation != 0) {
                                        OrderDetailActivity.newInstance(mContext, bean.id, entryType, true,bean)
                                    } else {
                                        requestBeicanwanchengOrder2(bean,position)
                                    }
                                }
                            })



                        // Statuses 4 and 5 share this logic: with isMealPreparation nonzero they
                        // call the rider's account number, which requires horsemanInfo to be
                        // non-null; with 0 they report meal preparation done.
                        4 ->
                            actiontText.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    val orderTakeOutDetail = bean.orderTakeOutDetail
                                    if (orderTakeOutDetail.isMealPreparation != 0) {
                                        AppUtil.callPhoneToActivity(mContext, bean.horsemanInfo!!.account)
                                    } else {
                                        requestBeicanwanchengOrder2(bean,position)
                                    }
                                }
                            })



                        5 ->
                            actiontText.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    val orderTakeOutDetail = bean.orderTakeOutDetail
                                    if (orderTakeOutDetail.isMealPreparation != 0) {
                                        AppUtil.callPhoneToActivity(mContext, bean.horsemanInfo!!.account)
                                    } else {
                                        requestBeicanwanchengOrder2(bean,position)
                                    }
                                }
                            })



                        10 ->
                            actiontText.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    OrderDetailActivity.newInstance(mContext, bean.id, entryType, true,bean)
                                }
                            })



                        11 ->
                            actiontText.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    OrderDetailActivity.newInstance(mContext, bean.id, entryType, true,bean)
                                }
                            })



                        else ->
                            actiontText.setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if (AppUtil.isFastClick())
                                        return
                                    OrderDetailActivity.newInstance(mContext, bean.id, entryType, true,bean)
                                }
                            })


                    }
                }
            }
        }

        // A tap anywhere else on the row opens the order detail screen, whatever the status;
        // position comes from the adapter at click time.
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                if (AppUtil.isFastClick())
                    return
                val bean = list[position]
                OrderDetailActivity.newInstance(mContext, bean.id, entryType, true,bean)
            }
        })


        // Vertical linear layout. Change animations are disabled so the delayed
        // notifyDataSetChanged after a removal redraws rows without a cross-fade.
        val manager = LinearLayoutManager(mContext)
        manager.setOrientation(OrientationHelper.VERTICAL)
        recyclerView.getItemAnimator().setChangeDuration(0) // 关闭条目刷新动画
        recyclerView.setLayoutManager(manager)
        recyclerView.setAdapter(adapter)
        return adapter
    }



    /**接单打印*/
    internal fun requestJiedanDayinOrder(info:OrderInfoBean,position:Int) {
        // Moves the order to status 2 on the server; the ticket is printed only after that
        // succeeds.
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiString( BaseRequestUtil.getHttpApi().updateOrderStatusSj(info.id,2), mContext, this,
                object : HttpObserver<String>(mContext) {
                    override fun next(t: BaseResponse<String>) {
                        // The print event is posted before any list bookkeeping, so the ticket
                        // goes out even if this fragment's list no longer holds the order.
                        requestDayinOrder(info,position)
                        showToastCenterText(mContext, t.msg)
                        BaseRequestUtil.nextInfoCommon(mContext, this@OrderListFragment, null, 1)
                        //发送eventBus 然后去刷新订单侧数据
                        val event = RefreshOrderListEvent()
                        // The all-orders list keeps the accepted order, so it reloads with the
                        // others.
                        if (entryType == ENTRY_TYPE_ALL) {
                            EventBusUtil.post(event)
                            return
                        }
                        // Marks this fragment as the sender so its own RefreshOrderListEvent
                        // handler skips the reload. The row is removed locally below instead,
                        // found by its id, as a reload may have moved or replaced it meanwhile.
                        event.eventType = this@OrderListFragment.hashCode().toString()
                        EventBusUtil.post(event)
                        //从列表中移除该订单
                        val index = mList.indexOfFirst { it.id == info.id }
                        if (index >= 0) {
                            mList.removeAt(index)
                            mAdapter?.notifyItemRemoved(index)
                        }
                        // 500 ms after the removal animation starts, every row is rebound, so the
                        // positions captured in each row's click listeners match the shortened
                        // list again.
                        ExecutorObj.delayInvoke(mContext, 500, object : ExecutorObj.DelayCallBack{
                            override fun callBack() {
                                mAdapter?.notifyDataSetChanged()

                            }
                        })
                        // Removing the last visible order switches to the empty view without a new
                        // request.
                        if (mList.isEmpty())
                            showEmptyNoDataView()
                    }

                    override fun error(errorInfo: String?) {
                        // On failure the list is left as it was and no refresh event is posted.
                        BaseRequestUtil.errorInfoCommon(mContext, this@OrderListFragment, errorInfo, null, 1)
                    }
                })
            }

    /**打印*/
    internal fun requestDayinOrder(info: OrderInfoBean, position: Int) {
            // Fire-and-forget: nothing here waits for the printer or learns whether printing
            // worked.
            val event= DayinjiListActivity.OrderPrintEvent()
            val bean= JPushBean()
            // The ticket text comes from PrintUtils.receiptContent(), wrapped in a JPushBean. The
            // printer list screen receives it through EventBus.
            bean.content=PrintUtils.receiptContent(info)
            event.bean=bean
            EventBusUtil.post(event)
        }

    /**备餐完成*/
    internal fun requestBeicanwanchengOrder(info: OrderInfoBean, position: Int) {
        mContext.showDialogLoading(true)
        // Moves a status 2 order to status 3 on the server. Nothing is changed locally.
        BaseRequestUtil.requestApiString( BaseRequestUtil.getHttpApi().updateOrderStatusSj(info.id,3), mContext, this,
                object : HttpObserver<String>(mContext) {
                    override fun next(t: BaseResponse<String>) {
                        showToastCenterText(mContext, t.msg)
                        BaseRequestUtil.nextInfoCommon(mContext, this@OrderListFragment, null, 1)
                        // The event is posted without this fragment's hashCode, so every
                        // subscribed list, including this one, reloads and the order shows with
                        // its new status.
                        EventBusUtil.post(RefreshOrderListEvent())
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@OrderListFragment, errorInfo, null, 1)
                    }
                })
    }
    /**备餐完成*/
        internal fun requestBeicanwanchengOrder2(info: OrderInfoBean, position: Int) {
            mContext.showDialogLoading(true)
            // Used for statuses 3 to 5 when isMealPreparation is 0. It calls beicanWanchengSj
            // instead of setting a status code, then reloads every list the same way as
            // requestBeicanwanchengOrder.
            BaseRequestUtil.requestApiString( BaseRequestUtil.getHttpApi().beicanWanchengSj(info.id), mContext, this,
                    object : HttpObserver<String>(mContext) {
                        override fun next(t: BaseResponse<String>) {
                            showToastCenterText(mContext, t.msg)
                            BaseRequestUtil.nextInfoCommon(mContext, this@OrderListFragment, null, 1)
                            EventBusUtil.post(RefreshOrderListEvent())
                        }

                        override fun error(errorInfo: String?) {
                            BaseRequestUtil.errorInfoCommon(mContext, this@OrderListFragment, errorInfo, null, 1)
                        }
                    })

    }

    private fun deleteTip(info: OrderInfoBean,position: Int) {
        // The delete request is sent only if the user confirms; dismissing the dialog any other
        // way sends nothing.
        val fragment = AppTipDialogFragment.newInstance("确定删除订单吗?")
        fragment.setMOnDismissListener(object : BaseDialogFragment.OnDismissListener{
            override fun onConfirmClick() {
                requestDeleteOrder(info, position)
            }
        })
        fragment.show(getChildFragmentManager(), AppTipDialogFragment::class.java.getName())
    }

    private fun requestDeleteOrder(info: OrderInfoBean, position: Int) {
        mContext.showDialogLoading(true)
        // Unlike requestJiedanDayinOrder, the row is removed by the position passed in, not looked
        // up by id, so position must still point at this order when the response arrives.
        BaseRequestUtil.requestApiString( BaseRequestUtil.getHttpApi().deleteOrderSj(info.id), mContext, this,
                object : HttpObserver<String>(mContext) {
                    override fun next(t: BaseResponse<String>) {
                        showToastCenterText(mContext, t.msg)
                        BaseRequestUtil.nextInfoCommon(mContext, this@OrderListFragment, null, 1)
                        // Tagged with this fragment's hashCode so its own handler skips the reload
                        // while other lists reload.
                        val event = RefreshOrderListEvent()
                        event.eventType = this@OrderListFragment.hashCode().toString()
                        EventBusUtil.post(event)
                        //从列表中移除该订单
                        mList.removeAt(position)
                        //动画效果
                        mAdapter?.notifyItemRemoved(position)
                        // Rebinds all rows after the removal animation so the positions captured
                        // in row listeners shift down by one for every row past the deleted one.
                        ExecutorObj.delayInvoke(mContext, 500, object : ExecutorObj.DelayCallBack{
                            override fun callBack() {
                                mAdapter?.notifyDataSetChanged()

                            }
                        })
                        if (mList.isEmpty())
                            showEmptyNoDataView()
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@OrderListFragment, errorInfo, null, 1)
                    }
                })
    }

}
