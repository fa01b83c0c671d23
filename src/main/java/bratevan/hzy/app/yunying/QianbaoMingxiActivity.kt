/*
 * Shows one shop's wallet transactions as a paged list with pull-to-refresh and load-more.
 * newInstance passes the shop id as an extra, and onCreate reads it back. initView builds the
 * adapter over mList, wires both swipe gestures to requestData, then starts the first load. Each
 * successful page goes to initViewData, which advances the shared page counter, turns load-more on
 * or off, and replaces or appends rows in mList. mList is the same list object the adapter renders
 * and the click handler reads.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.QianbaoListInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.toBirthday
import hzy.app.networklibrary.util.toYearMonthDayQianbao
import hzy.app.networklibrary.view.HeaderWithViewLayout
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.headerrecycler.HeaderRecyclerView
import hzy.app.networklibrary.view.headerrecycler.LinearItemDecoration

/**
 * 钱包明细
 * */
class QianbaoMingxiActivity : AppBaseActivity() {

    companion object {
        /**
         * The "shopId" extra key must match the key read in onCreate.
         */
        fun newInstance(mContext: Context, shopId: Int) {
            mContext.startActivity(
                Intent(mContext, QianbaoMingxiActivity::class.java)
                    .putExtra("shopId", shopId)
            )
        }
    }

    override fun getEmptyLayout(): View = findViewById(R.id.srl)

    private var shopId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the id is already set for anything the base class does
        // during creation; a missing extra leaves it at 0.
        shopId = intent.getIntExtra("shopId", shopId)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()


    }

    //  ---------------------------------------------------------------------------------------
    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("账户明细")
        val recycler = findViewById<HeaderRecyclerView>(R.id.recycler_view)
        // mAdapter is lateinit and must be assigned here, before any response reaches
        // initViewData.
        mAdapter = initMainRecyclerAdapter(mContext, recycler, mList)


        findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Pull-to-refresh always restarts from page 1.
                    requestData(true)
                }
            })

        // 加载更多监听
        findViewById<SmartRefreshLayout>(R.id.srl)
            .setOnLoadmoreListener(object : OnLoadmoreListener {
                override fun onLoadmore(refreshLayout: RefreshLayout) {
                    // Load-more uses the page counter that initViewData advanced after the last
                    // success.
                    requestData(false)
                }
            })

        // Runs last, after the adapter and listeners exist, so the first response can safely use
        // mAdapter.
        initData()
    }

    //  ---------------------------------------------------------------------------------------

    /**
     * 初始化请求数据
     * */
    private fun initData() {
        // Shows the loading state on the empty layout, then fetches page 1.
        showEmptyLoading()
        requestData(true)


    }

    override
    /**
     * 点击重试
     * */
    fun retry() {
        // Retry repeats the initial load from page 1.
        showEmptyLoading()
        requestData(true)
    }

    /**
     * 请求钱包明细列表，isFirst 为 true 时从第一页开始
     * */
    private fun requestData(isFirst: Boolean) {
        if (isFirst) {
            // Only a refresh resets the counter; a load-more keeps the page number already stored.
            setPageNum(1)
        }
        // Requests the given page for this shopId and returns the result to one of the two
        // observer callbacks below.
        BaseRequestUtil.requestApiPageList(
            BaseRequestUtil.getHttpApi().qianbaoListSj(shopId, getPageNum()),
            getMContext(),
            this,
            object :
                HttpObserver<BasePageInfoBean<QianbaoListInfoBean>>(getMContext()) {
                override fun next(t: BaseResponse<BasePageInfoBean<QianbaoListInfoBean>>) {
                    BaseRequestUtil.nextInfoCommon(
                        getMContext(),
                        this@QianbaoMingxiActivity,
                        findViewById(R.id.srl)
                    )
                    val data = t.data
                    // A success with no data body leaves the list and page counter unchanged.
                    if (data != null) {
                        initViewData(data)
                    }
                }

                override fun error(errorInfo: String?) {
                    // On failure the page counter is not advanced, so the next load-more asks for
                    // the same page again.
                    BaseRequestUtil.errorInfoCommon(
                        getMContext(),
                        this@QianbaoMingxiActivity,
                        errorInfo,
                        findViewById(R.id.srl)
                    )
                }
            })
    }

    //  ---------------------------------------------------------------------------------------
    override fun getLayoutId(): Int {
        return R.layout.common_activity_recycler_srl
    }

    /**
     * 初始化数据
     * */
    private fun initViewData(data: BasePageInfoBean<QianbaoListInfoBean>) {
        // Whether to replace the list comes from the page number the server returns, not from the
        // isFirst flag of the request.
        val isFirstPage = data.pageNum == 1
        // Advances the counter after each successful page; for example, after page 1 arrives it
        // becomes 2, which the next load-more requests.
        setPageNum(getPageNum() + 1)
        setLastPage(data.isIsLastPage)
        findViewById<SmartRefreshLayout>(R.id.srl)
            .setEnableLoadmore(!isLastPage())
        if (isFirstPage) {
            mList.clear()
        }
        // Captured before addAll so the insert range starts at the old end; with 20 rows and 10
        // new ones this gives notifyItemRangeInserted(20, 10).
        val startPosition = mList.size
        mList.addAll(data.list)
        if (isFirstPage) {
            mAdapter.notifyDataSetChanged()
        } else {
            mAdapter.notifyItemRangeInserted(startPosition, data.list.size)
        }
        // The no-data view appears only when the list is still empty after merging, for example
        // when page 1 returns no rows.
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }
    }

    //  ---------------------------------------------------------------------------------------
    private val mList = ArrayList<QianbaoListInfoBean>()
    /**
     * Assigned in initView, which must run before any use of mAdapter.
     */
    private lateinit var mAdapter: BaseRecyclerAdapter<QianbaoListInfoBean>

    private fun initMainRecyclerAdapter(
        baseActivity: BaseActivity,
        recyclerView: RecyclerView,
        list: ArrayList<QianbaoListInfoBean>
    ): BaseRecyclerAdapter<QianbaoListInfoBean> {
        val mainRecyclerAdapter: BaseRecyclerAdapter<QianbaoListInfoBean> =
            object : BaseRecyclerAdapter<QianbaoListInfoBean>(
                R.layout.yunying_item_qianbao_mingxi,
                list
            ) {
                override fun getViewHolder(viewRoot: View): RecyclerView.ViewHolder {
                    return MainViewHolder(viewRoot)
                }

                override fun initView(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    if (viewHolder is MainViewHolder) {
                        // Reads from the same list object as mList, so rows always match what
                        // initViewData stored.
                        val bean = list[position]

                        viewHolder.itemView.findViewById<TextViewApp>(R.id.time_tip_text)
                            .visibility = View.GONE

                        viewHolder.itemView.findViewById<TextViewApp>(R.id.time_tip_text)
                            .setText(bean.createTime.toBirthday())

                        viewHolder.itemView.findViewById<HeaderWithViewLayout>(R.id.zhangdan_tip_img)
                            .setHeadIcon(
                                when (bean.transactionType) {
                                    1, 5 -> R.drawable.shtj_cytk
                                    else -> R.drawable.shtj_cyjz
                                }
                            )
                        viewHolder.itemView.findViewById<HeaderWithViewLayout>(R.id.zhangdan_tip_img)
                            .setSelected(bean.money < 0)

                        viewHolder.itemView.findViewById<TextViewApp>(R.id.name_message)
                            .setText(bean.description)
                        viewHolder.itemView.findViewById<TextViewApp>(R.id.time_message)
                            .setText(bean.createTime.toYearMonthDayQianbao())

                        viewHolder.itemView.findViewById<TextViewApp>(R.id.num_tip_text)
                            .setText(
                                if (bean.money >= 0) "+${AppUtil.formatPrice(bean.money)}"
                                else AppUtil.formatPrice(bean.money)
                            )
                    }
                }
            }
        mainRecyclerAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {

                // Rapid repeated taps are ignored.
                if (AppUtil.isFastClick()) {
                    return
                }
                val bean = list[position]


                // Nothing happens when orderId is null, empty, or exactly 16 characters long; any
                // other id opens the bill detail screen.
                if (bean.orderId.isNullOrEmpty() || bean.orderId.length==16) {
                } else {
                    // 转去用户的账单
                    ZhangdanDetailActivity.newInstance(mContext, bean.orderId)
                }

            }
        })
        val linearLayoutManager = LinearLayoutManager(baseActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // Draws thin gray dividers inset on both sides between rows, with no divider after the
        // last row.
        recyclerView.addItemDecoration(
            LinearItemDecoration.Builder(baseActivity)
                .setShowLastLine(false)
                .setSpan(R.dimen.dp_05)
                .setRightPadding(R.dimen.dp_12)
                .setLeftPadding(R.dimen.dp_12)
                .setColorResource(R.color.gray_e1)
                .build()
        )

        // 取消局部刷新的动画
        recyclerView.itemAnimator.changeDuration = 0
        // Vertical linear layout; the adapter is attached last, after the decoration and animator
        // settings.
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = mainRecyclerAdapter

        return mainRecyclerAdapter
    }

}
