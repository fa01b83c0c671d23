/*
 * Shows one shop's goods as two linked vertical lists: categories on one side and every category's
 * goods flattened into a single list on the other. requestData loads categories that each carry
 * their goods, and initKindGoodData copies them into mListKind and mListGood, which both adapters
 * draw from directly. As the goods list scrolls, a pinned header shows the category of the first
 * visible good, is pushed up when the next category's header reaches it, and the matching category
 * is highlighted. Tapping a category jumps the goods list to that category's first good. EventBus
 * refresh events and pull-to-refresh reload the data, and the status button toggles a good on or
 * off sale through the server.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import bratevan.hzy.app.R
import bratevan.hzy.app.common.AppTipDialogFragment

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.GoodInfoBean
import hzy.app.networklibrary.bean.ShopKindGoodInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.util.image.setImageURLRound
import hzy.app.networklibrary.view.MyItemTouchHelperCallBack
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoodGuanliFragment : BaseFragment() {
    companion object {

        /**
         * The id is stored under "shopId" and read back in onCreate; it is passed to the screens
         * opened from here, while the list request takes its shop id from getShopId(mContext).
         */
        fun newInstance(shopId: Int): GoodGuanliFragment {
            val fragment = GoodGuanliFragment()
            val bundle = Bundle()
            bundle.putInt("shopId", shopId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mAdapterKind: BaseRecyclerAdapter<ShopKindGoodInfoBean>
    private lateinit var mAdapterGood: BaseRecyclerAdapter<GoodInfoBean>
    /**
     * Height of the pinned category header, read after layout in initView; it stays 0 until that
     * post runs and is the threshold onScrolled uses to push the header up.
     */
    var titleLayoutHeight: Int = 0
    private lateinit var titleLayout: LinearLayout
    private lateinit var titleText: TextView
    private var shopId = 0

    /**
     * Flat list of goods in category order, so an index here equals an adapter position in the
     * goods RecyclerView.
     */
    private val mListGood = arrayListOf<GoodInfoBean>()
    //选择
    val mListSelect = arrayListOf<GoodInfoBean>()
    private val mListKind = arrayListOf<ShopKindGoodInfoBean>()

    override fun getEmptyLayout(): View {
        return mView.findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            shopId = getInt("shopId")
        }
    }

    override fun clickBottomRefresh() {
        super.clickBottomRefresh()
        if (isInitRoot().not()) {
            return
        }
    }

    /**
     * Lazy setup: the root layout is built the first time the fragment becomes visible after its
     * view exists, and only once, since isInitRoot guards later calls.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isInitView().not()) {
            return
        }
        if (isVisibleToUser) {
            if (isInitRoot().not()) {
                initRootLayout()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Reloads with isRefreshKind true so that after the new data is drawn the highlighted category
     * follows the good currently at the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshGoodEvent) {
        if (isInitRoot().not()) {
            return
        }
        requestData(true)
    }


    /**
     * Same reload as for RefreshGoodEvent, triggered when categories are changed in the category
     * management screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: FenleiGuanliActivity.RefreshKindGunaliEvent) {
        if (isInitRoot().not()) {
            return
        }
        requestData(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // If the fragment is already visible when its view is created, setup happens now;
        // otherwise setUserVisibleHint does it later.
        if (isUserVisible()) {
            initRootLayout()
        }
        return mView
    }

    override fun initView(mView: View) {
        ViewUtil.initSrlRecycler(mView.findViewById<SmartRefreshLayout>(R.id.srl), mView.findViewById<RecyclerView>(R.id.recycler_view_good), true, false)
        titleLayout = mView.findViewById(R.id.title_tip_text_waimai_layout)
        titleText = mView.findViewById<TextViewApp>(R.id.title_tip_text_waimai)
        (mView.findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout)).apply {
            // Posted because the header has no height until it has been laid out; reading it
            // directly would give 0.
            this.post {
                titleLayoutHeight = (mView.findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout)).height
            }
        }

        // Both adapters are given the member lists themselves, so clearing and filling those lists
        // in initKindGoodData changes what they show once notified.
        mAdapterKind = initShopKindRecyclerAdapter(mContext, mView.findViewById<RecyclerView>(R.id.recycler_view_kind), mListKind)
        mAdapterGood = initShopGoodRecyclerAdapter(mContext, mView.findViewById<RecyclerView>(R.id.recycler_view_good), mListGood)
        //配送费用
        mView.findViewById<TextViewApp>(R.id.peisongfeiyong).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }

            AddUpdatePeisongfeiActivity.newInstance(mContext, shopId)
        }
        //分类管理
        mView.findViewById<FrameLayout>(R.id.guanlifenlei).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }

            FenleiGuanliActivity.newInstance(mContext, shopId)
        }
        //新增商品
        mView.findViewById<FrameLayout>(R.id.xinjianshangping).setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }

            GoodUpdateActivity.newInstance(mContext, shopId, false, 0)
        }
        // Pull-to-refresh reloads and realigns the category highlight with the visible goods.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
            requestData(true)
        }
    }

    /**
     * The first load passes isRefreshKind false, so no category is highlighted until the goods
     * list scrolls or a category is tapped.
     */
    override fun initData() {
        showEmptyLoading()
        requestLocalData()
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_fragment_good_guanli
    }

    override fun onResume() {
        super.onResume()
        if (isInitRoot().not()) {
            return
        }
    }

    override fun retry() {
        showEmptyLoading()
        requestLocalData()
    }

    //查询商品 分类之间的关联关系
    private fun initKindGoodData(list: List<ShopKindGoodInfoBean>, isRefreshKind: Boolean) {
        // All three lists are cleared so a reload replaces the data instead of appending to it.
        mListSelect.clear()
        mListKind.clear()
        mListGood.clear()
        //设置分类
        list.forEachIndexed { _, mShopKindGoodInfoBean ->
            mListKind.add(mShopKindGoodInfoBean)
            // Goods are appended category by category, keeping each category's goods contiguous;
            // the header visibility rule in the goods adapter and the offset sum in the category
            // click both depend on this.
            mListGood.addAll(mShopKindGoodInfoBean.goodsList)
        }
        mAdapterKind.notifyDataSetChanged()
        mAdapterGood.notifyDataSetChanged()
        updateTitleTip()
        if (isRefreshKind) {
            //按当前可见的商品选中对应分类
            val firstPos = (mView.findViewById<RecyclerView>(R.id.recycler_view_good).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            if (mListGood.isNotEmpty() && firstPos != -1) {
                if (firstPos >= mListGood.size) {
                    return
                }
                val info = mListGood[firstPos]
                // Falls back to the first category when no category id matches the good's
                // goodsCategoryId.
                var kindPosition = 0
                // The labelled run lets return@breaking leave the forEachIndexed at the first
                // match; a bare return would exit initKindGoodData.
                run breaking@{
                    mListKind.forEachIndexed { index, mShopKindGoodInfoBean ->
                        if (info.goodsCategoryId == mShopKindGoodInfoBean.categoryId) {
                            kindPosition = index
                            return@breaking
                        }
                    }
                }
                // Keeps exactly one category selected: every flag is cleared and then only the
                // matched one is set.
                mListKind[kindPosition].run {
                    mListKind.forEachIndexed { _, mShopKindGoodInfoBean ->
                        mShopKindGoodInfoBean.isSelect = false
                    }
                    isSelect = true
                }
                mAdapterKind.notifyDataSetChanged()
                scrollToPositionKind(kindPosition)
            }
        }
    }

    var mCurrentPosition: Int = 0

    /**
     * Puts the category name of the first visible good into the pinned header and records that
     * position in mCurrentPosition, which onScrolled compares against to detect when the top item
     * changes.
     */
    private fun updateTitleTip() {
        //相对于RecyclerView 顶部的的第一个item
        mCurrentPosition = (mView.findViewById<RecyclerView>(R.id.recycler_view_good).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (mListGood.isNullOrEmpty().not()) {
            // findFirstVisibleItemPosition returns -1 with no visible items, and it can exceed the
            // list after a reload, hence both bounds.
            if (mCurrentPosition >= 0 && mCurrentPosition <= mListGood.size - 1) {
                mListGood[mCurrentPosition].run {
                    titleText.text = goodsCategoryName
                }
            }
        }
    }

    /**
     * The content view is shown first and replaced by the no-data view if the flattened goods list
     * is empty; categories whose goodsList are all empty also end up on the no-data view.
     */
    internal fun initViewData(data: List<ShopKindGoodInfoBean>, isRefreshKind: Boolean = false) {
        showEmptyContentView()
        initKindGoodData(data, isRefreshKind)
        if (mListGood.isNullOrEmpty()) {
            showEmptyNoDataView()
        }
    }

    private fun error(): String {
        throw Exception()
    }

    private fun requestLocalData() {
        requestData()
    }

    private fun requestData(isRefreshKind: Boolean = false) {
        // The response data is cast without a type check to a list of categories; when data is
        // null the common success handling still runs but the lists keep their previous contents.
        BaseRequestUtil.requestApiList(BaseRequestUtil.getHttpApi().goodsListSj(getShopId(mContext)), mContext, this, object : HttpObserver<Any>(mContext) {
            override fun next(t: BaseResponse<Any>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@GoodGuanliFragment, mView.findViewById<SmartRefreshLayout?>(R.id.srl))
                t.data?.let {
                    initViewData(it as List<ShopKindGoodInfoBean>, isRefreshKind)
                }
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@GoodGuanliFragment, errorInfo, mView.findViewById<SmartRefreshLayout?>(R.id.srl))
            }
        })
    }

    private fun initShopGoodRecyclerAdapter(baseActivity: BaseActivity, recyclerView: RecyclerView, list: ArrayList<GoodInfoBean>): BaseRecyclerAdapter<GoodInfoBean> {
        // Declared lateinit because the long-click listener captures it before the ItemTouchHelper
        // is created at the end of this method; binding only happens after layout, by which time
        // it is assigned.
        lateinit var mItemTouchHelper: ItemTouchHelper
        val mAdapter = object : BaseRecyclerAdapter<GoodInfoBean>(R.layout.yunying_item_shop_good_guanli,
                list) {

            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder) {
                    val info = list[position]
                    holder.itemView.run {
                        findViewById<TextViewApp>(R.id.title_tip_text_waimai).text = info.goodsCategoryName//当前头部的分类名称
                        // A good shows its own category header only when it opens a category: at
                        // position 0 or when its category differs from the previous item. With
                        // categories A, A, B the headers show at positions 0 and 2.
                        if (position == 0) {
                            findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout).visibility = View.VISIBLE
                        } else {
                            val lastInfo = list[position - 1]//上一个
                            //显示判断
                            if (info.goodsCategoryId == lastInfo.goodsCategoryId) {
                                findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout).visibility = View.GONE
                            } else {
                                findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout).visibility = View.VISIBLE
                            }
                        }

                        //产品图片
                        val images = AppUtil.getPhotoRealList(info.photo)
                        // Uses the first photo, or the placeholder when none, drawn rounded with a
                        // 6dp radius at 72dp by 72dp.
                        if (images.isNullOrEmpty().not()) {
                            findViewById<ImageView>(R.id.img_good_waimai).setImageURLRound(images[0], StringUtil.dp2px(6f), true,StringUtil.dp2px(72f),StringUtil.dp2px(72f))
                        } else {
                            findViewById<ImageView>(R.id.img_good_waimai).setImageURLRound(R.drawable.default_placeholder, StringUtil.dp2px(6f), true,StringUtil.dp2px(72f),StringUtil.dp2px(72f))
                        }
                        findViewById<TextViewApp>(R.id.sign_text).text = info.tag//标签

                        // The tag text is set but the view is hidden, so the tag never shows.
                        findViewById<TextViewApp>(R.id.sign_text).visibility = View.GONE//标签 隐藏

                        findViewById<TextViewApp>(R.id.good_name_waimai).text = info.name//商品名称
                        findViewById<TextViewApp>(R.id.yueshou_text_waimai).text = "已售${info.saleNum}"//月售
                        findViewById<TextViewApp>(R.id.price_text_good_waimai).text = AppUtil.formatPriceWithRmb(info.price)//售价

                        findViewById<TextViewApp>(R.id.bianji_good)
                                .setOnClickListener {
                                    if (AppUtil.isFastClick()) {
                                        return@setOnClickListener
                                    }
                                    GoodUpdateActivity.newInstance(this@GoodGuanliFragment.mContext, shopId, true, info.goodsId)
                                }
                        // Status 1 labels the button with the take-down action, anything else with
                        // the put-on-sale action; the confirm dialog below reuses this label in
                        // its question.
                        findViewById<TextViewApp>(R.id.xiajia_good).text = if (info.status == 1) "下架" else "上架"
                        findViewById<TextViewApp>(R.id.xiajia_good)
                                .setOnClickListener {
                                    if (AppUtil.isFastClick()) {
                                        return@setOnClickListener
                                    }

                                    AppTipDialogFragment.newInstance("确定${findViewById<TextViewApp>(R.id.xiajia_good).text}该商品吗?").apply {
                                        setMOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                                            override fun onConfirmClick() {
                                                // Runs only after the user confirms in the dialog;
                                                // the good captured here is the one this row was
                                                // last bound to.
                                                requestUpdateGoodStatus(info)
                                            }
                                        })
                                    }.show(childFragmentManager, AppTipDialogFragment::class.java.name)
                                }

                        findViewById<LinearLayout>(R.id.good_root_layout)
                                .setOnClickListener {
                                    if (AppUtil.isFastClick()) {
                                        return@setOnClickListener
                                    }

                                    GoodGuanliDetailActivity.newInstance(baseActivity, GoodGuanliDetailActivity.TYPE_GOOD_FROM_SELECT_GOOD, info.goodsId, info)
                                }

                        // A long press starts dragging this row; the drag callback is given the
                        // same list and adapter, so reordering acts on mListGood.
                        findViewById<LinearLayout>(R.id.good_root_layout).setOnLongClickListener {
                            mItemTouchHelper.startDrag(holder)
                            true
                        }
                    }
                }
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                (view.layoutManager as? LinearLayoutManager)?.apply {
                    // Sticky-header push: the item after the current top one is checked, and if
                    // its top has reached the header height and it shows its own header, the
                    // pinned header moves up by the overlap. With a 40px header and nextView.top
                    // at 25, y becomes -15.
                    val nextView = findViewByPosition(mCurrentPosition + 1)
                    if (nextView != null && nextView.top <= titleLayoutHeight) {
                        if (nextView.findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout).visibility == View.VISIBLE) {
                            LogUtil.show("====nextView.top=======${nextView.top}========titleLayoutHeight======$titleLayoutHeight", "manager")
                            titleLayout.y = -(titleLayoutHeight - nextView.top).toFloat()
                        } else {
                            titleLayout.y = 0F
                        }
                    } else {
                        titleLayout.y = 0F
                    }
                    val newPos = findFirstVisibleItemPosition()
                    // When the top item changes, the header is reset to its place and relabelled
                    // for the new category.
                    if (mCurrentPosition != newPos) {
                        titleLayout.y = 0F
                        updateTitleTip()
                    }
                    // Bounds check before indexing, since the first visible position can be -1 or
                    // beyond the list after a reload.
                    if (newPos < 0 || newPos >= list.size) {
                        return
                    }
                    val info = list[newPos]
                    var kindPosition = 0
                    run breaking@{
                        mListKind.forEachIndexed { index, mShopKindGoodInfoBean ->
                            if (info.goodsCategoryId == mShopKindGoodInfoBean.categoryId) {
                                kindPosition = index
                                return@breaking
                            }
                        }
                    }//判断是否属于正确的数据
                    // Same single-selection rule as in initKindGoodData; it runs on every scroll
                    // callback, redrawing the whole category list each time.
                    mListKind[kindPosition].run {
                        mListKind.forEachIndexed { _, mShopKindGoodInfoBean ->
                            mShopKindGoodInfoBean.isSelect = false
                        }
                        isSelect = true
                    }
                    mAdapterKind.notifyDataSetChanged()
                    scrollToPositionKind(kindPosition)
                }
            }
        })
        val mLayoutManager = LinearLayoutManager(baseActivity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // With no change animation, the frequent notifyDataSetChanged calls redraw rows in place
        // instead of cross-fading them.
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = mLayoutManager
        mAdapter.setIsLongClick(true)
        recyclerView.adapter = mAdapter
        val callBack = MyItemTouchHelperCallBack(baseActivity, list, mAdapter, false, true)
        mItemTouchHelper = ItemTouchHelper(callBack)
        // Attaching is done last so the long-click listener above finds the helper already
        // assigned.
        mItemTouchHelper.attachToRecyclerView(recyclerView)
        return mAdapter
    }

    //更新状态
    internal fun requestUpdateGoodStatus(info: GoodInfoBean) {
        mContext.showDialogLoading(true)
        // The target status flips 1 to 0 and anything else to 1.
        val status = if (info.status == 1) {
            0
        } else {
            1
        }
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().updateGoodStatusSj(info.goodsId, status), mContext, this, object : HttpObserver<String>(mContext) {
            override fun next(t: BaseResponse<String>) {
                BaseRequestUtil.nextInfoCommon(mContext, this@GoodGuanliFragment, null, 1)
                // The local status changes only after the server accepts, and the redraw then
                // relabels the button; on error the good keeps its old status.
                info.status = status
                mAdapterGood.notifyDataSetChanged()
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext, this@GoodGuanliFragment, errorInfo, null, 1)
            }
        })
    }

    //清除粘性事件
    override fun onStart() {
        super.onStart()
        // Removes every sticky event on the default bus each time the fragment starts, not only
        // events this fragment uses.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * Posted to make this fragment reload; the handler above reloads the same way whatever
     * isFromGoodDetail holds.
     */
    class RefreshGoodEvent {
        //点击商品详情跟新数据
        var isFromGoodDetail = false
    }

    private fun scrollToPositionKind(position: Int) {
        // First asks the list to bring the position into view; that request is applied on the next
        // layout, so the visible range read below is still the current one.
        mView.findViewById<RecyclerView>(R.id.recycler_view_kind).scrollToPosition(position)
        val linearManager = mView.findViewById<RecyclerView>(R.id.recycler_view_kind).layoutManager
        if (linearManager is LinearLayoutManager) {
            val firstVisiblePos = linearManager.findFirstVisibleItemPosition()
            val lastVisiblePos = linearManager.findLastVisibleItemPosition()
            // A category below the visible range gets only the scrollToPosition above and is not
            // moved to the top.
            if (position > lastVisiblePos)
                return//该item不在可见区域
            // The child index is the offset from the first visible item: with first visible 3 and
            // position 5, child 2 is used, and a top of 120px makes the list smooth-scroll 120px
            // so that category sits at the top.
            val mLeftScrollView = mView.findViewById<RecyclerView>(R.id.recycler_view_kind).getChildAt(position - firstVisiblePos)
            mLeftScrollView?.apply {
                LogUtil.show("====firstVisiblePos===${firstVisiblePos}=====lastVisiblePos===${lastVisiblePos}====position==$position======view.top=${this.top}", "manager")
                mView.findViewById<RecyclerView>(R.id.recycler_view_kind).smoothScrollBy(0, this.top)
            }
        }
    }

    private fun initShopKindRecyclerAdapter(baseActivity: BaseActivity, recyclerView: RecyclerView, list: ArrayList<ShopKindGoodInfoBean>): BaseRecyclerAdapter<ShopKindGoodInfoBean> {
        val mAdapter = object : BaseRecyclerAdapter<ShopKindGoodInfoBean>(R.layout.yunying_item_shop_good_kind,
                list) {

            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder) {
                    val info = list[position]
                    holder.itemView.run {
                        findViewById<TextViewApp>(R.id.kind_text_good_waimai).text = info.name//分类名称
                        findViewById<TextViewApp>(R.id.kind_text_good_waimai).isSelected = info.isSelect//选中状态
                        // INVISIBLE rather than GONE keeps the badge's space, so rows with and
                        // without a count stay aligned.
                        findViewById<TextView>(R.id.kind_num_tip_text_waimai).visibility = if (info.numGood > 0) View.VISIBLE else View.INVISIBLE//数量提示
                        findViewById<TextView>(R.id.kind_num_tip_text_waimai).text = info.numGood.toString()//数据数量
                    }
                }
            }
        }
        mAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                if (AppUtil.isFastClick()) {
                    return
                }
                val mShopKindBean = list[position]
                // Tapping the category already selected does nothing, so the goods list stays
                // where it is.
                if (mShopKindBean.isSelect) {//点击相同的倒数是不刷新数据
                    return
                }
                list.forEachIndexed { _, mShopKindBeanInner ->
                    mShopKindBeanInner.isSelect = false
                }
                mShopKindBean.isSelect = true
                mAdapter.notifyDataSetChanged()
                //悬浮顶部
                scrollToPositionKind(position)
                // The first good of the tapped category sits after all goods of earlier
                // categories. With goods counts 3, 2 and 4, tapping index 2 gives 5, the first
                // good of the third category.
                var totalNumber = 0
                for (i in 0 until position) {
                    val item = list[i]
                    totalNumber += item.goodsList.size
                }
                val layoutManager = mView.findViewById<RecyclerView>(R.id.recycler_view_good).layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // An offset of 0 puts that good at the very top of the goods list, under the
                    // pinned header.
                    layoutManager.scrollToPositionWithOffset(totalNumber, 0)
                }
            }
        })
        val mLayoutManager = LinearLayoutManager(baseActivity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mAdapter
        return mAdapter
    }
}
