/*
 * Shows the user's shops in a refreshable list, where each row can make that shop the default or
 * open its details. initView sets up the header, the refresh layout and the adapter, then initData
 * shows the loading state and requests page 1. Each non-null response replaces the contents of
 * mList in place and notifies the adapter. Tapping a row's select button either calls
 * requestQiehuanShop for another shop or finishes if that shop is already current. On success the
 * new id is stored, a RefreshShopEvent is posted and MainActivity is started; eventInfo reloads
 * the list when that event arrives.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton

import bratevan.hzy.app.MainActivity
import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.mine.MineFragment

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.ShopDetailInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.util.setShopId
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.headerrecycler.HeaderRecyclerView
import hzy.app.networklibrary.view.headerrecycler.LinearItemDecoration

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DianpuListActivity: AppBaseActivity() {
    companion object {
        /**
         * Starts the screen with no extras, so the list always loads from page 1.
         */
        fun newInstance(mContext: Context){
            val intent = Intent(mContext, DianpuListActivity::class.java)
            mContext.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int = R.layout.common_activity_recycler_srl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The refresh layout is what the base class treats as the empty-state view, which
     * showEmptyLoading in initData and retry relies on.
     */
    override fun getEmptyLayout(): View = findViewById<SmartRefreshLayout>(R.id.srl)

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("切换门店")
        // mAdapter is lateinit and must be assigned before initData runs, because requestData's
        // callback calls notifyDataSetChanged on it. The adapter holds the same mList object, so
        // in-place changes to mList are what it draws.
        mAdapter = initMainRecyclerAdapter(mContext, findViewById(R.id.recycler_view), mList)
        ViewUtil.initSrlRecycler(findViewById(R.id.srl), findViewById(R.id.recycler_view), true, false)
        // A pull-to-refresh passes true, which resets pageNum to 1; load-more passes false and
        // leaves pageNum as it is.
        findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            requestData(true)
        }
        findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadmoreListener {
            requestData(false)
        }
        findViewById<SmartRefreshLayout>(R.id.srl).setBackgroundColor(resources.getColor(R.color.gray_f8))
        findViewById<HeaderRecyclerView>(R.id.recycler_view).setBackgroundColor(resources.getColor(R.color.gray_f8))
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.visibility = View.VISIBLE
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.text = "添加"
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setTextColor(resources.getColor(R.color.main_color))
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setOnClickListener {
            if(AppUtil.isFastClick())return@setOnClickListener
            // Id 0 is passed when opening the info screen from the add button, whereas rows pass
            // their own shop id.
            DianpuBaseInfoActivity.newInstance(mContext, 0)
        }

        // Called last so the adapter and listeners exist before the first response can arrive.
        initData()
    }

    private fun initData(){
        showEmptyLoading()
        requestData(true)
    }

    override fun retry() {
        showEmptyLoading()
        requestData(true)
    }

    /**
     * Runs on the main thread because requestData's callbacks update views. It reloads from page 1
     * whenever a shop refresh is posted, including the one posted by requestQiehuanShop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: MineFragment.RefreshShopEvent){
        requestData(true)
    }

    private lateinit var mAdapter: BaseRecyclerAdapter<ShopDetailInfoBean>
    /**
     * Must be changed in place with clear/addAll and never reassigned, or the adapter would keep
     * drawing the old list.
     */
    private val mList = ArrayList<ShopDetailInfoBean>()
    private fun requestData(isFirst: Boolean){
        if(isFirst)pageNum=1

        BaseRequestUtil.requestApiList(BaseRequestUtil.getHttpApi().shopListSj(pageNum), mContext, this, object : HttpObserver<Any?>(mContext){
            override fun next(t: BaseResponse<Any?>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@DianpuListActivity,  findViewById(R.id.srl))
                // The cast is unchecked. Null data leaves the list as it was. Otherwise the whole
                // list is replaced: for example, a 3-item response after a 5-item list leaves 3
                // rows.
                var shopList = t.data as List<ShopDetailInfoBean>?
                if(shopList!=null){
                    mList.clear()
                    mList.addAll(shopList)
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@DianpuListActivity, errorInfo,  findViewById(R.id.srl))
            }
        })
    }

    private fun initMainRecyclerAdapter(
        baseActivity: BaseActivity,
        recyclerView: RecyclerView,
        list: ArrayList<ShopDetailInfoBean>
    ): BaseRecyclerAdapter<ShopDetailInfoBean> {
        val recyclerAdapter: BaseRecyclerAdapter<ShopDetailInfoBean> =
            object : BaseRecyclerAdapter<ShopDetailInfoBean>(R.layout.yunying_item_dianpu_qiehuan, list) {
                override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                    return MainViewHolder(view)
                }

                override fun initView(holderDefault: RecyclerView.ViewHolder, position: Int) {
                    if(holderDefault is MainViewHolder) {
                        // list is mList, so position indexes the same data the adapter counts.
                        val itemBean = list[position]
                        val view = holderDefault.itemView
                        view.findViewById<TextViewApp>(R.id.dianpu_name_text).text = itemBean.name
                        // Only the first row shows the title tip.
                        view.findViewById<TextViewApp>(R.id.title_tip_text).visibility =
                            if (position == 0) View.VISIBLE else View.GONE
                        // The select mark is on when the row's id equals the stored shop id, so at
                        // most one row shows as the current shop if ids are distinct.
                        view.findViewById<ImageButton>(R.id.select_tip_img).isSelected =
                            itemBean.id == getShopId(mContext)
                        view.findViewById<ImageButton>(R.id.select_tip_img).setOnClickListener {
                            if(AppUtil.isFastClick())return@setOnClickListener
                            // An unselected row is a different shop, so a switch is requested;
                            // tapping the current shop just closes the screen.
                            if(!view.findViewById<ImageButton>(R.id.select_tip_img).isSelected){
                                requestQiehuanShop(itemBean.id)
                            }else{
                                finish()
                            }
                        }
                    }
                }
            }
        recyclerAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holderDefault: RecyclerView.ViewHolder) {
                if(AppUtil.isFastClick())return
                val itemBean = list[position]
                // A row tap opens the info screen for that shop with true as the third argument,
                // unlike the add button, which passes only 0.
                DianpuBaseInfoActivity.newInstance(baseActivity, itemBean.id, true)
            }
        })
        val layoutManager = LinearLayoutManager(baseActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.addItemDecoration(
            LinearItemDecoration.Builder(baseActivity).setShowLastLine(false).setSpan(R.dimen.dp_05)
                .setRightPadding(R.dimen.dp_12).setLeftPadding(R.dimen.dp_12)
                .setColorResource(R.color.gray_e1).build()
        )
        // Setting changeDuration to 0 stops the cross-fade that RecyclerView plays on rows rebound
        // by notifyDataSetChanged. The !! throws if no animator is set.
        val itemAnimator: RecyclerView.ItemAnimator = recyclerView.itemAnimator!!
        itemAnimator.changeDuration = 0
        // 创建布局管理
        recyclerView.layoutManager = layoutManager
        //创建适配器，并且设置
        recyclerView.adapter = recyclerAdapter
        return recyclerAdapter
    }

    /**
     * Makes shopId the default shop on the server and then updates local state; the loading dialog
     * is shown before the request.
     */
    fun requestQiehuanShop(shopId: Int){
        mContext.showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().updateShopDefaultSj(shopId, 1), mContext, this, object : HttpObserver<String?>(mContext){
            override fun next(t: BaseResponse<String?>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@DianpuListActivity, null,  1)
                // The id is stored before the event is posted, so eventInfo's reload marks the new
                // shop as selected.
                setShopId(mContext, shopId)
                EventBusUtil.post(MineFragment.RefreshShopEvent())
                MainActivity.newInstance(mContext)
            }

            override fun error(errorInfo: String?) {
                // On failure the stored shop id and the list are left unchanged.
                BaseRequestUtil.errorInfoCommon(mContext, this@DianpuListActivity, errorInfo, null,  1)
            }
        })
    }


}
