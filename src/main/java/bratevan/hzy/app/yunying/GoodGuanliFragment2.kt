/*
 * Shows a shop's goods as two linked lists: categories on the left and the goods of the selected
 * category on the right, with a floating category title over the goods. The view is built lazily:
 * initRootLayout runs from onCreateView when the page is already visible, or from
 * setUserVisibleHint the first time it becomes visible. initViewData takes a category list and
 * rebuilds the category, all-goods and shown-goods lists in place, keeping the previously selected
 * category where it still exists. Pull-to-refresh, retry and the two EventBus events all go
 * through requestData, and updateTitleTip and ShopGoodScrollListener share mCurrentPosition to
 * keep the floating title in step with the first visible good.
 */
package bratevan.hzy.app.yunying

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import bratevan.hzy.app.R

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.bean.GoodInfoBean
import hzy.app.networklibrary.bean.ShopKindGoodInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.view.MyItemTouchHelperCallBack
import hzy.app.networklibrary.view.TextViewApp

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 商品管理
 * */
class GoodGuanliFragment2 : BaseFragment() {
    /** 店铺Id */
    private var shopId = 0

    companion object{
        /**
         * Puts the shop id in the fragment arguments, where onCreate reads it back; arguments
         * survive the fragment being re-created.
         */
        fun newInstance(shopId: Int):GoodGuanliFragment2{
            val fragment = GoodGuanliFragment2()
            val args = Bundle()
            args.putInt("shopId",shopId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.yunying_fragment_good_guanli2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no "shopId" key, shopId keeps 0, which is also getInt's default.
        arguments?.let {
            shopId = it.getInt("shopId")
        }
    }

    /** 刷新数据 */
    class RefreshGoodEvent{
        /**
         * Not read by the handler below; every RefreshGoodEvent triggers the same reload with
         * isRefreshKind true.
         */
        var isFromGoodDetail = false//是否从商品详情修改商品之后回调
    }

    /** 刷新数据 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshGoodEvent){
        // Events can arrive before the lazy root layout is built, when the views and lateinit
        // adapters set up in initView may not exist yet, so the event is dropped.
        if (!isInitRoot())return//如果当前的布局没有初始化那么完全不处理
        requestData(true)
    }

    /** 刷新数据 修改分类之后刷新当前界面 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: FenleiGuanliActivity.RefreshKindGunaliEvent){
        // Same guard as the goods event; a category change reloads the whole category list, not
        // just the goods.
        if (!isInitRoot())return//如果当前的布局没有初始化那么完全不处理
        requestData(true)
    }

    override fun getEmptyLayout(): View = mView.findViewById<LinearLayout>(R.id.root_layout)

    override fun clickBottomRefresh() {
        super.clickBottomRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The root is built here only if the page is already visible; otherwise setUserVisibleHint
        // builds it later. mView is returned either way.
        if(isUserVisible()){
            initRootLayout()
        }
        return mView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        //因为默认是继承父类的懒加载这个动作是在ViewPage-Fragment中的懒加载，但是这个界面又自己使用了此项目中自定义的懒加载，
        //所以这里要做出如下兼容只有第一次显示的时候会调用initRootLayout初始后面不会再调用 后面的界面会根据请求重新刷新
        if (!isInitView()) return
        // The isInitView guard above is needed because this callback can run before onCreateView.
        // The isInitRoot check limits initRootLayout to one run, so later visibility changes do
        // not reload anything.
        if(isVisibleToUser){
            if(!isInitRoot()){//如果还没有初始化那么初始化界面
                initRootLayout()
            }
        }
    }

    /**
     * Holds the category name of the first visible good; only updateTitleTip writes its text.
     */
    private lateinit var titleText:TextView
    private lateinit var titleLayout: LinearLayout
    /**
     * Height of titleLayout. ShopGoodScrollListener compares the next row's top against it, and it
     * stays 0 until measured.
     */
    internal var titleLayoutHeight = 0

    /**
     * Binds mListGoodShow, not mListGood, so every change to mListGoodShow must be followed by a
     * notify on this adapter.
     */
    internal lateinit var mAdapterGood: BaseRecyclerAdapter<GoodInfoBean>
    /**
     * Selection state is kept on the beans themselves through isSelect and setSelect, not in the
     * adapter.
     */
    private lateinit var mAdapterKind: BaseRecyclerAdapter<ShopKindGoodInfoBean>

    /** 所有商品数据集合 */
    private val mListGood = arrayListOf<GoodInfoBean>()
    /** 展示的商品数据集合 */
    private val mListGoodShow = arrayListOf<GoodInfoBean>()
    /** 选中的商品集合  用于长按处理*/
    val mListSelect = arrayListOf<GoodInfoBean>()
    /** 分类数据集合 */
    private val mListKind = arrayListOf<ShopKindGoodInfoBean>()

    override fun initView(mView: View) {
        // Load-more is off because requestData fetches the full list in one call, with no paging
        // argument.
        ViewUtil.initSrlRecycler(
            srl = mView.findViewById(R.id.srl),
            recyclerView = mView.findViewById<RecyclerView>(R.id.recycler_view_good),
            isEnableRefresh = true,
            isEnableLoadMore = false
        )

        this.titleLayout = mView.findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout)
        // Both fields are lateinit and must be set before updateTitleTip or the scroll listener
        // runs.
        this.titleText = mView.findViewById<TextViewApp>(R.id.title_tip_text_waimai)
        //获取标题的宽高 方便后续使用
        mView.findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout).post(InitViewRunnable(mView,this))

        //初始化分类列表
        mAdapterKind = initShopKindRecyclerAdapter(
            baseActivity = mContext,
            recyclerView = mView.findViewById<RecyclerView>(R.id.recycler_view_kind),
            list = mListKind
        )
        //初始化商品列表
        mAdapterGood = initShopGoodRecyclerAdapter(
            baseActivity = mContext,
            recyclerView = mView.findViewById<RecyclerView>(R.id.recycler_view_good),
            list = mListGoodShow
        )
        // Each button returns early when AppUtil.isFastClick() reports a rapid repeat tap, so one
        // tap opens one screen.
        mView.findViewById<TextViewApp>(R.id.peisongfeiyong).setOnClickListener {
            if (AppUtil.isFastClick())return@setOnClickListener
            AddUpdatePeisongfeiActivity.newInstance(mContext,shopId)
        }
        mView.findViewById<FrameLayout>(R.id.guanlifenlei).setOnClickListener {
            if (AppUtil.isFastClick())return@setOnClickListener
            FenleiGuanliActivity.newInstance(mContext,shopId)
        }
        mView.findViewById<FrameLayout>(R.id.xinjianshangping).setOnClickListener {
            if (AppUtil.isFastClick())return@setOnClickListener
            GoodUpdateActivity.newInstance(mContext,shopId,false,0)
        }
        //刷新数据
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh reloads with isRefreshKind true, like the EventBus events.
                requestData(true)
            }
        })
    }

    override fun initData() {
        // The first load and retry both show the loading state and request with isRefreshKind
        // false.
        showEmptyLoading()
        requestLocalData()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun retry() {
        showEmptyLoading()
        requestLocalData()
    }

    /** 处理数据 保存选中状态 */
    private fun initKindGoodData(list: List<ShopKindGoodInfoBean>, isRefreshKind:Boolean) {
        //判断当前选中状态
        var kindSelectIndex = 0
        // Remembers the selected category index before the lists are cleared. If no category is
        // selected, the index stays 0.
        for (index in mListKind.indices) {
            if (mListKind[index].isSelect()){
                kindSelectIndex = index
                break
            }
        }
        //进来就清理了所以的选中状态
        mListSelect.clear()
        // The lists are cleared and refilled in place rather than replaced, because the adapters
        // were given these same list objects.
        mListKind.clear()
        mListGood.clear()
        mListGoodShow.clear()
        // mListGood collects every category's goods; here it is only used to decide whether the
        // whole shop is empty. The ArrayList copies keep the fragment's lists apart from the
        // beans' own lists.
        list.forEach {
            mListKind.add(it)
            mListGood.addAll(ArrayList(it.getGoodsList()))
        }
        //如果为空那么直接就清空 没有再设置被选中
        if (!mListKind.isEmpty()){
            //判断上一次是否有选中数据
            if (kindSelectIndex in 0..(mListKind.size-1)){
                //显示上一次选中的分类的商品界面
                mListKind[kindSelectIndex].setSelect(true)
                // Example: category 2 was selected and the reload returns 4 categories, so
                // category 2 is selected again. If only 2 come back, index 2 falls outside 0..1
                // and the first category is used instead.
                mListGoodShow.addAll(ArrayList(mListKind[kindSelectIndex].getGoodsList()))
            }else{
                //默认显示第一个 商品界面
                mListKind[0].setSelect(true)
                mListGoodShow.addAll(ArrayList(mListKind[0].getGoodsList()))
                kindSelectIndex = 0
            }
        }

        mAdapterKind.notifyDataSetChanged()
        mAdapterGood.notifyDataSetChanged()

        // updateTitleTip posts its work to the main thread, so it runs after the notify calls
        // above rather than during them.
        updateTitleTip()//将标题的内容设置正确
        //滚动到选中的分类位置
        if (mListKind.isNotEmpty()){
            // Skipped for an empty list, where there is no position to scroll to.
            scrollToPositionKind(kindSelectIndex)
        }
    }

    private fun updateTitleTip(){
        titleText.post(object :Runnable{
            override fun run() {
                // The cast assumes the goods list still uses the LinearLayoutManager set in
                // initShopGoodRecyclerAdapter. With no visible row, findFirstVisibleItemPosition
                // returns -1, which the range check below rejects.
                mCurrentPosition = (mView.findViewById<RecyclerView>(R.id.recycler_view_good).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                //修改标题的内容
                if (!mListGoodShow.isEmpty() && mCurrentPosition in 0..(mListGoodShow.size-1)){
                    titleText.text = mListGoodShow[mCurrentPosition].getGoodsCategoryName()
                }
            }
        })
    }

    /** 当前顶部的位置 */
    var mCurrentPosition:Int = 0

    /**
     * 填充数据
     * @param isRefreshKind 是否要刷新左侧的分类(如果修改商品只需要刷新商品,如果是商品的分类和名字就需要刷新分类)
     * */
    fun initViewData(list: List<ShopKindGoodInfoBean>, isRefreshKind:Boolean = false) {
        // Content is shown first; the empty-shop check at the end may replace it with the no-data
        // state.
        showEmptyContentView()
        //设置右侧的数据
        initKindGoodData(list,isRefreshKind)
        //显示hint内容
        if (mListGoodShow.isEmpty()){
            // This tip covers a selected category with no goods while other categories still have
            // some. INVISIBLE keeps the view's space in the layout.
            mView.findViewById<TextViewApp>(R.id.no_good_tip_text).visibility = View.VISIBLE
        }else{
            mView.findViewById<TextViewApp>(R.id.no_good_tip_text).visibility = View.INVISIBLE
        }
        //整个商家的所有数据为空才显示空布局，其余情况走之前的流程
        if (mListGood.isEmpty()){//如果全部的商品列表为空就显示空布局
            showEmptyNoDataView()
        }
    }


    private fun error(): String {
        throw Exception()
    }

    /** 请求本地数据 */
    private fun requestLocalData() {
        // Same as requestData() with isRefreshKind false.
        requestData()
    }

    private fun requestData(isRefreshKind:Boolean = false) {
        // The shop id here comes from getShopId(mContext), not from the shopId field read from the
        // arguments. The fragment is passed as lifecycleOwner, and isRefreshKind is handed to
        // RequestDataObserver.
        BaseRequestUtil.requestApiList(
            apiList = BaseRequestUtil.getHttpApi().goodsListSj(getShopId(mContext)),
            context = mContext,
            lifecycleOwner = this,
            call = RequestDataObserver(
                fragment = this,
                isRefreshKind = isRefreshKind,
                activity = mContext
            )
        )
    }

    /** *初始化右侧商品界面 长按可以编辑排序 */
    private fun initShopGoodRecyclerAdapter(
        baseActivity: BaseActivity,
        recyclerView: RecyclerView,
        list: ArrayList<GoodInfoBean>
    ): BaseRecyclerAdapter<GoodInfoBean> {
        //拖拽排序工具 创建适配器之后才赋值
        val itemTouchHelper = Ref.ObjectRef<ItemTouchHelper>()
        // The empty Ref is given to the adapter now and filled below once the adapter exists,
        // because the touch helper's callback needs that adapter. Both share the Ref object.
        val adapter = ShopGoodAdapter(this@GoodGuanliFragment2, list, baseActivity, itemTouchHelper, R.layout.yunying_item_shop_good_guanli,list)

        // Drives the floating category title as the goods list scrolls.
        recyclerView.addOnScrollListener(ShopGoodScrollListener())
        val layoutManager = LinearLayoutManager(baseActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // A change duration of 0 turns off the change cross-fade, so rows redraw without animation
        // after notifyDataSetChanged.
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = layoutManager
        adapter.setIsLongClick(true)
        recyclerView.adapter = adapter

        // The callback receives the same list and adapter as the goods RecyclerView it is attached
        // to.
        itemTouchHelper.element = ItemTouchHelper(MyItemTouchHelperCallBack(baseActivity,list, adapter, false,true))
        itemTouchHelper.element.attachToRecyclerView(recyclerView)

        return adapter
    }

    //修改商品上下架状态
    fun requestUpdateGoodStatus(bean:GoodInfoBean){
        // Shows the loading dialog before the request is sent.
        mContext.showDialogLoading(true)
        // Toggles the status: 1 becomes 0, and any other value, including 0, becomes 1. The new
        // value is passed to the observer.
        val sale = if(bean.getStatus() == 1){0}else{1}
        BaseRequestUtil.requestApiString(
            apiList = BaseRequestUtil.getHttpApi().updateGoodStatusSj(bean.getGoodsId(),sale),
            context = mContext,
            lifecycleOwner = this,
            call = RequestUpdateGoodStatusObserver(
                fragment = this,
                info = bean,
                status = sale,
                activity = mContext
            )
        )

    }

    override fun onStart() {
        super.onStart()
        // Removes every sticky event on the default bus each time the fragment starts, not only
        // events meant for this screen.
        EventBus.getDefault().removeAllStickyEvents()//清楚所有的粘性事件
    }

    /** 是否需要滑动 */
    private fun scrollToPositionKind(position:Int){
        mView.findViewById<RecyclerView>(R.id.recycler_view_kind).scrollToPosition(position)
        //下面这几行代码的主要作用是滚动RecyclerView的item，使指定的item带有重力回弹的效果
        val layoutManager = mView.findViewById<RecyclerView>(R.id.recycler_view_kind).layoutManager
        if (layoutManager is LinearLayoutManager){
            val firstVisiblePos = layoutManager.findFirstVisibleItemPosition()//第一个可见的item的位置
            val lastVisiblePos = layoutManager.findLastVisibleItemPosition()//最后一个可见的item的位置
            // Example: first visible 3, last visible 8, position 5 gives child index 2, and
            // smoothScrollBy(0, view.top) moves that row to the top. A position above
            // firstVisiblePos gives a negative index, for which ViewGroup.getChildAt returns null,
            // so only the plain scrollToPosition applies.
            if (position <= lastVisiblePos){//先判断点击的位置是否位于当前界面显示的item上，如果在，那么它已经在屏幕可见item上了，所以需要单独处理这种情况
                //得到要更新的item的view
                    val view = mView.findViewById<RecyclerView>(R.id.recycler_view_kind).getChildAt(position - firstVisiblePos)
                if (view != null){
                    LogUtil.show("====firstVisiblePos==="+firstVisiblePos+"=====lastVisiblePos==="+lastVisiblePos+"====position=="+position+"======view.top="+view.top,"manager")
                    //滚动到指定位置并设置偏移量从而带有粘性的效果
                    mView.findViewById<RecyclerView>(R.id.recycler_view_kind).smoothScrollBy(0,view.top)
                }
            }
        }
    }

    /** 初始化左侧分类界面 */
    private fun initShopKindRecyclerAdapter(
        baseActivity: BaseActivity,
        recyclerView: RecyclerView,
        list: ArrayList<ShopKindGoodInfoBean>
    ): BaseRecyclerAdapter<ShopKindGoodInfoBean> {
        //列表
        val mAdapter = ShopKindRecyclerAdapter(list,R.layout.yunying_item_shop_good_kind,list)
        // This click handler keeps the right-hand goods, the title and the empty tip in step with
        // the chosen category.
        mAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
            override fun onItemLongClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                super.onItemLongClickListener(position, holder)
            }
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                if (AppUtil.isFastClick())return
                //处理点击的事件 刷新右侧商品
                val bean = list[position]

                // Tapping the already-selected category does nothing: no reload, no scroll.
                if (bean.isSelect())return//如果已经选中了

                // Only one category is selected at a time: all are cleared, then the tapped one is
                // marked.
                list.forEach { it.setSelect(false) }//将所有的数据选择状态改为false

                bean.setSelect(true)//当前点击的状态改为选中

                mAdapter.notifyDataSetChanged()
                //将标签切换到最上面
                scrollToPositionKind(position)
                //商品数据刷新
                mListGoodShow.clear()
                // Only the display list is replaced; mListGood keeps all goods.
                mListGoodShow.addAll(ArrayList(bean.getGoodsList()))
                mAdapterGood.notifyDataSetChanged()

                updateTitleTip()//将标题的内容设置正确
                if (mListGoodShow.isEmpty()){//如果是空，提示用户 去添加商品
                    mView.findViewById<TextViewApp>(R.id.no_good_tip_text).visibility = View.VISIBLE
                }else{
                    mView.findViewById<TextViewApp>(R.id.no_good_tip_text).visibility = View.INVISIBLE
                }
            }
        })
        val layoutManager = LinearLayoutManager(baseActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter

        return mAdapter
    }

    /** Keeps the floating category title over the goods list: pushed up by the next row's title, renamed for a new first row. */
    inner class ShopGoodScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
            // Does nothing unless the layout manager is a LinearLayoutManager.
            val manager = view.layoutManager as? LinearLayoutManager ?: return
            val nextView = manager.findViewByPosition(mCurrentPosition + 1)
            // Example: titleLayoutHeight 40 and the next row's top at 25, with its header visible,
            // gives y = -15, so the next header pushes the floating title up. Otherwise the title
            // sits at 0.
            titleLayout.y = if (nextView != null && nextView.top <= titleLayoutHeight
                    && nextView.findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout).visibility == View.VISIBLE) {
                -(titleLayoutHeight - nextView.top).toFloat()
            } else 0F
            // When the first visible row changes, the offset resets, and updateTitleTip, which
            // runs posted, stores the new mCurrentPosition and updates the title text.
            if (mCurrentPosition != manager.findFirstVisibleItemPosition()) {
                titleLayout.y = 0F
                updateTitleTip()
            }
        }
    }
}
