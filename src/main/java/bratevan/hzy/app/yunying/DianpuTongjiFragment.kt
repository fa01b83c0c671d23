/*
 * Shows one set of shop statistics for a time period as a vertical list of label and value rows.
 * newInstance stores the period code and an entry type in the arguments, and onCreate reads them
 * back. The view is built through the base class's initRootLayout, either in onCreateView or when
 * the page becomes visible. Each refresh or load-more asks the API for a single TongjiInfoBean for
 * the period. mList is then filled with that same bean repeated once per row, so the adapter picks
 * which field to show from the row position and the entry type.
 */
package bratevan.hzy.app.yunying

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bratevan.hzy.app.R

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.TongjiInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.headerrecycler.HeaderRecyclerView
import hzy.app.networklibrary.view.headerrecycler.LinearItemDecoration

class DianpuTongjiFragment :BaseFragment() {

    /**
     * Period code sent unchanged to orderTongjiSj; one of the STATUS_ constants when the fragment
     * is built through newInstance, and 0 if no arguments were given.
     */
    private var status = 0

    /**
     * Selects how many rows there are and what each row shows; defaults to ENTRY_TYPE_TONGJI (0)
     * when arguments are missing.
     */
    private var entryType = 0

    /**
     * Holds the same bean several times rather than distinct records; its size is the number of
     * rows the adapter draws.
     */
    private val mList = ArrayList<TongjiInfoBean>()
    private lateinit var mAdapter: BaseRecyclerAdapter<TongjiInfoBean>

    companion object {
        const val ENTRY_TYPE_TONGJI = 0 //数据统计进入
        const val ENTRY_TYPE_DINGDAN = 1 //订单统计进入
        const val ENTRY_TYPE_ZONGYINGE = 2 //总营业额进入

        const val STATUS_JINRI = 1
        const val STATUS_BENZHOU = 2
        const val STATUS_BENYUE = 3

        // onCreate reads the arguments back under the same keys "status" and "entryType", so the
        // two places must use the same names.
        fun newInstance(status: Int, entryType: Int): DianpuTongjiFragment {
            val fragment = DianpuTongjiFragment()
            val bundle = Bundle()
            bundle.putInt("status", status)
            bundle.putInt("entryType", entryType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Looks the refresh layout up through mView, so mView must already exist whenever the base
     * class calls this.
     */
    override fun getEmptyLayout(): View {
        return mView.findViewById(R.id.srl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            status = bundle.getInt("status")
            entryType = bundle.getInt("entryType")
        }
    }

    override fun clickBottomRefresh() {
        super.clickBottomRefresh()
        // Does nothing until isInitRoot reports the root layout built, because the lookups below
        // go through mView.
        if(!isInitRoot()){
            return
        }
        mView.findViewById<HeaderRecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
        // The drag rate is 1 while autoRefresh(0) is called and is set back to 2.5 right after, so
        // manual pulls made afterwards use the larger rate.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setHeaderMaxDragRate(1f)
        mView.findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh(0)
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setHeaderMaxDragRate(2.5f)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility changes before the view is initialised are ignored. After that, the page
        // becoming visible builds the root layout if onCreateView has not already done so.
        if(!isInitView()){
            return
        }
        if(isVisibleToUser){
            if(!isInitRoot()){
                initRootLayout()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Builds the root layout at once, so pages created here do not wait for
        // setUserVisibleHint.
        initRootLayout()
        return mView
    }
    override fun getLayoutId(): Int {
        return R.layout.common_fragment_recycler_srl
    }

    override fun initView(mView: View) {
        // The adapter is bound to mList itself, so later changes to mList show up after
        // notifyDataSetChanged.
        mAdapter = initMainRecyclerAdapter(
            mContext,
            mView.findViewById(R.id.recycler_view),
            mList
        )

        // Pull-to-refresh passes true, which resets pageNum to 1; load-more passes false. Either
        // way a successful response replaces the whole list.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                requestData(true)
            }
        })
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadmoreListener(object : OnLoadmoreListener{
            override fun onLoadmore(refreshLayout: RefreshLayout) {
                requestData(false)
            }
        })

        // The refresh layout and the list get the same gray, so the 12dp top padding set in
        // initMainRecyclerAdapter shows in that colour.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setBackgroundColor(mView.resources.getColor(R.color.gray_f8))
        mView.findViewById<HeaderRecyclerView>(R.id.recycler_view).setBackgroundColor(mView.resources.getColor(R.color.gray_f8))
    }

    override fun initData() {
        // A loading state is shown before the first request; retry repeats the same two steps.
        showEmptyLoading()
        requestData(true)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun retry() {
        showEmptyLoading()
        requestData(true)
    }

    private fun requestData(isFirst:Boolean){
        // Refresh resets the base class page counter to 1; load-more leaves it as it is.
        if(isFirst){
            pageNum = 1
        }

        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().orderTongjiSj(status),mContext,this,object :HttpObserver<TongjiInfoBean>(mContext){
            override fun next(t: BaseResponse<TongjiInfoBean>) {
                // The shared success handling runs with the refresh layout before the data check,
                // so it also runs when data is null.
                BaseRequestUtil.nextInfoCommon(mContext,this@DianpuTongjiFragment,mView.findViewById(R.id.srl))
                val data = t.data
                // A null payload leaves the previous rows on screen unchanged.
                if(data!=null){
                    mList.clear()
                    // one list entry per statistics row shown for this entry type
                    when(entryType) {
                        ENTRY_TYPE_TONGJI -> {
                            // The range 0..4 is inclusive, so ENTRY_TYPE_TONGJI gets five copies
                            // for positions 0 to 4, while the other two types get 0..1, two
                            // copies. An entry type outside the three constants leaves the list
                            // cleared and empty.
                            for (i in 0..4) mList.add(data)
                        }
                        ENTRY_TYPE_DINGDAN -> {
                            for (i in 0..1) mList.add(data)
                        }
                        ENTRY_TYPE_ZONGYINGE -> {
                            for (i in 0..1) mList.add(data)
                        }
                    }
                    // Every row is rebound. The zero change duration set on the item animator
                    // keeps this from cross-fading.
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun error(errorInfo: String?) {
                // Failures go to the shared error handling with the refresh layout; mList is left
                // as it was.
                BaseRequestUtil.errorInfoCommon(mContext,this@DianpuTongjiFragment,errorInfo,mView.findViewById(R.id.srl))
            }

        })
    }

    private fun initMainRecyclerAdapter(baseActivity: BaseActivity,
                                        recyclerView: HeaderRecyclerView,
                                        list: ArrayList<TongjiInfoBean>): BaseRecyclerAdapter<TongjiInfoBean> {
        // Adds 12dp of space above the first row.
        recyclerView.setPadding(0,StringUtil.dp2px(12f),0,0)
        val adapter = object : BaseRecyclerAdapter<TongjiInfoBean>(R.layout.yunying_item_tongji, list) {
            override fun getViewHolder(itemView: View): RecyclerView.ViewHolder {
                return MainViewHolder(itemView)
            }
            override fun initView(mHolder: RecyclerView.ViewHolder, position: Int) {
                if (mHolder is MainViewHolder) {
                    // Every position holds the same bean, so position alone decides which field is
                    // shown.
                    val item = list[position]
                    val itemView = mHolder.itemView
                    // Example for ENTRY_TYPE_DINGDAN: position 0 shows orderNum without a currency
                    // prefix, and position 1 shows totalShopIncome with one. Money rows use
                    // getRMBTip followed by formatPrice; count rows use formatPrice alone.
                    when(position){
                        0 -> {
                            when(entryType){
                                ENTRY_TYPE_TONGJI -> {
                                    itemView.findViewById<TextViewApp>(R.id.title_tip_text).setText("营业总额")
                                    itemView.findViewById<TextViewApp>(R.id.price_tip_text).setText("${AppUtil.getRMBTip()}${AppUtil.formatPrice(item.totalNum)}")
                                }
                                ENTRY_TYPE_DINGDAN -> {
                                    itemView.findViewById<TextViewApp>(R.id.title_tip_text).setText("总订单量")
                                    itemView.findViewById<TextViewApp>(R.id.price_tip_text).setText(AppUtil.formatPrice(item.orderNum))
                                }
                                ENTRY_TYPE_ZONGYINGE -> {
                                    itemView.findViewById<TextViewApp>(R.id.title_tip_text).setText("营业总额")
                                    itemView.findViewById<TextViewApp>(R.id.price_tip_text).setText("${AppUtil.getRMBTip()}${AppUtil.formatPrice(item.totalNum)}")
                                }
                            }
                        }
                        1 -> {
                            when(entryType){
                                ENTRY_TYPE_TONGJI -> {
                                    itemView.findViewById<TextViewApp>(R.id.title_tip_text).setText("总收入")
                                    itemView.findViewById<TextViewApp>(R.id.price_tip_text).setText("${AppUtil.getRMBTip()}${AppUtil.formatPrice(item.totalShopIncome)}")
                                }
                                ENTRY_TYPE_DINGDAN -> {
                                    itemView.findViewById<TextViewApp>(R.id.title_tip_text).setText("总收益")
                                    itemView.findViewById<TextViewApp>(R.id.price_tip_text).setText("${AppUtil.getRMBTip()}${AppUtil.formatPrice(item.totalShopIncome)}")
                                }
                                ENTRY_TYPE_ZONGYINGE -> {
                                    itemView.findViewById<TextViewApp>(R.id.title_tip_text).setText("总收入")
                                    itemView.findViewById<TextViewApp>(R.id.price_tip_text).setText("${AppUtil.getRMBTip()}${AppUtil.formatPrice(item.totalShopIncome)}")
                                }
                            }
                        }
                        2 -> {
                            // Positions 2 and up exist only for ENTRY_TYPE_TONGJI, which has five
                            // rows. For the two-row types this guard leaves the holder unchanged.
                            if(entryType!= ENTRY_TYPE_TONGJI)  return
                            itemView.findViewById<TextViewApp>(R.id.title_tip_text).setText("有效订单量")
                            itemView.findViewById<TextViewApp>(R.id.price_tip_text).setText(AppUtil.formatPrice(item.orderNum))
                        }
                        3->{
                            if(entryType!= ENTRY_TYPE_TONGJI)  return
                            itemView.findViewById<TextViewApp>(R.id.title_tip_text).setText("无效订单量")
                            itemView.findViewById<TextViewApp>(R.id.price_tip_text).setText(AppUtil.formatPrice(item.invalidOrderNum))
                        }
                        else -> {
                            // Covers position 4, the last of the five ENTRY_TYPE_TONGJI rows.
                            if(entryType!= ENTRY_TYPE_TONGJI)  return
                            itemView.findViewById<TextViewApp>(R.id.title_tip_text).setText("损失营业额")
                            itemView.findViewById<TextViewApp>(R.id.price_tip_text).setText("${AppUtil.getRMBTip()}${AppUtil.formatPrice(item.invalidTotalSum)}")
                        }
                    }
                }
            }
        }
        val manager = LinearLayoutManager(baseActivity)
        manager.orientation = LinearLayoutManager.VERTICAL

        // Draws divider lines between rows in gray_e1, with no line after the last row.
        recyclerView.addItemDecoration(
            LinearItemDecoration.Builder(mContext)
                .setPadding(R.dimen.dp_12)
                .setSpan(R.dimen.dp_05)
                .setShowLastLine(false)
                .setColorResource(R.color.gray_e1)
                .build()
        )
        // Change animations take no time, so the notifyDataSetChanged after each response redraws
        // rows without a fade.
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        return adapter
    }
}
