/*
 * Shows a paged list of notices with pull-to-refresh, load-more and a batch-delete edit mode. The
 * root layout is built lazily, on the first of onCreateView or setUserVisibleHint to see the
 * fragment visible. requestData fetches a page, and on success initViewData replaces or extends
 * mList and advances pageNum. The host activity switches edit mode through changeTextStatus; the
 * visibility of delete_layout_parent is the edit-mode flag. While editing, item taps and the
 * select-all button keep mListId in step with each bean's isSelectBase, and confirmed deletion
 * goes through requestDeleteNotify.
 */
package bratevan.hzy.app.yunying

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import bratevan.hzy.app.R
import bratevan.hzy.app.common.AppTipDialogFragment

import com.github.florent37.viewanimator.ViewAnimator
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.basbean.NotifyListInfoBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.toSumTime2
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.headerrecycler.HeaderRecyclerView
import hzy.app.networklibrary.view.headerrecycler.LinearItemDecoration

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 公告fragment
 */
class DianpuggListFragment() : BaseFragment() {
    companion object {
        /**
         * The type is passed through the arguments Bundle so it can be read back in onCreate under
         * the same "type" key.
         */
        fun newInstance(type: Int = 0): DianpuggListFragment {
            val bundleFragment = DianpuggListFragment()
            val mBundle = Bundle()
            mBundle.putInt("type", type)
            bundleFragment.arguments = mBundle
            return bundleFragment
        }
    }

    /**
     * Read from the "type" argument in onCreate; stays 0 when the fragment has no arguments.
     */
    private var type: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getInt("type")
        }
    }

    /**
     * The refresh layout is handed to BaseFragment as its empty layout, so the loading, empty and
     * content states are shown over the list area.
     */
    override fun getEmptyLayout(): View = mView.findViewById<SmartRefreshLayout>(R.id.srl)

    override fun clickBottomRefresh() {
        super.clickBottomRefresh()
        // The guard is needed because the recycler and refresh layout exist only after
        // initRootLayout has run.
        if (!isInitRoot) return
        mView.findViewById<HeaderRecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
        // The header drag rate is lowered to 1.0 only around the programmatic autoRefresh(0) and
        // then set back to 2.5 for manual pulls.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setHeaderMaxDragRate(1.0f)
        mView.findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh(0)
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setHeaderMaxDragRate(2.5f)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isInitView) return//view未初始化完成 不走以下逻辑
        //当前界面可见且根布局尚未加载时，懒加载根布局
        if (isVisibleToUser && !isInitRoot) {
            initRootLayout()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (isUserVisible) {//当前fragment显示可见,懒加载初始化fragment数据
            initRootLayout()
        }
        return mView
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_recycler_srl
    }


    /**
     * Empty marker type for the EventBus; receiving it makes eventInfo reload page 1.
     */
    class RefreshGgListEvent

    /**
     * Header label supplied by the host through changeTextStatus. It stays null until that call,
     * so reset and a successful delete update it only through a safe call.
     */
    private var bianjiText: TextView? = null

    /**
     * The label is derived from the edit panel's visibility, so it always matches the panel: "完成"
     * while editing, otherwise "管理", including before the root layout exists.
     */
    fun returnSubTitle(): String {
        if (!isInitRoot) return "管理"
        mView?.let {
            if (it.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility == View.VISIBLE) {
                return "完成"
            }
        }
        return "管理"
    }

    fun changeTextStatus(textview: TextView) {
        if (!isInitRoot) return
        bianjiText = textview
        // The label is stored before the empty check, so later resets can update it even when an
        // empty list blocks the toggle.
        if (mList.isEmpty()) return
        mView?.let {
            // A visible panel means edit mode is on, so this branch leaves it: it hides the panel,
            // clears every selection flag and empties mListId. The else branch enters edit mode
            // and only shows the selection markers.
            if (it.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility == View.VISIBLE) {
                textview.text = "管理"
                it.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility = View.GONE
                it.findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
                it.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
                it.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
                mListId.clear()
                mList.forEach {
                    it.isShowBianjiBase = false
                    it.isSelectBase = false
                }
                mAdapter.notifyDataSetChanged()
                // Tells the host to hide its own confirm control while the edit panel is shown and
                // to show it otherwise.
                confirmVisibility()
            } else {
                textview.text = "完成"
                it.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility = View.VISIBLE
                it.findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
                it.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
                it.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
                mListId.clear()
                mList.forEach {
                    it.isShowBianjiBase = true
                }
                mAdapter.notifyDataSetChanged()
                confirmVisibility()
            }
        }
    }

    /**
     * Created in initView, so it must exist before any code that notifies it. The methods that
     * touch it are guarded by isInitRoot or run only after the views exist.
     */
    private lateinit var mAdapter: BaseRecyclerAdapter<NotifyListInfoBean>
    /**
     * Backs the adapter directly: the same list instance is passed to initMainRecyclerAdapter, so
     * changes here followed by a notify call are what the recycler shows.
     */
    val mList = ArrayList<NotifyListInfoBean>()
    /**
     * Holds the selected beans as the same objects found in mList; requestDeleteNotify reads their
     * ids, and the item-click handler removes entries with remove(bean).
     */
    val mListId = ArrayList<NotifyListInfoBean>()

    /**
     * Leaves edit mode completely, both in the views and in the data. It is called on a successful
     * refresh before the old items are dropped.
     */
    private fun reset() {
        if (!isInitRoot) return
        bianjiText?.text = "管理"
        mView.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility = View.GONE
        mView.findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
        mView.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
        mView.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
        mListId.clear()
        mList.forEach {
            it.isShowBianjiBase = false
            it.isSelectBase = false
        }
        mAdapter.notifyDataSetChanged()
        confirmVisibility()
    }

    override fun initView(mView: View) {
        mView.findViewById<TextViewApp>(R.id.delete_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty selection only shows a toast. Otherwise the delete request is sent only
                // after the user confirms in the tip dialog.
                if (mListId.isNotEmpty()) {//执行删除请求
                    val dialog = AppTipDialogFragment.newInstance("确定删除已选择的数据吗？")
                    dialog.setMOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                        override fun onConfirmClick() {
                            requestDeleteNotify()
                        }
                    })
                    dialog.show(childFragmentManager, AppTipDialogFragment::class.java.name)
                } else {
                    mContext.showToast("请至少选择一个")
                }
            }

        })
        mView.findViewById<TextViewApp>(R.id.quanxuan_text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The selected state of the select-all button decides the direction. For example,
                // with 5 items of which 2 are selected, a tap clears mListId and then adds all 5,
                // so no bean appears twice.
                if (!mView.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected) {//全选
                    mView.findViewById<TextViewApp>(R.id.quanxuan_text).text = "清空"
                    mView.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = true
                    mView.findViewById<TextViewApp>(R.id.delete_text).isSelected = true
                    mListId.clear()
                    mList.forEach {
                        it.isSelectBase = true
                        mListId.add(it)
                    }
                } else {//清空
                    mView.findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
                    mView.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
                    mView.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
                    mListId.clear()
                    mList.forEach {
                        it.isSelectBase = false
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        })
        // The adapter is built after the panel listeners and before the refresh listeners, which
        // can trigger requestData and from there the adapter.
        mAdapter = initMainRecyclerAdapter(mContext, mView.findViewById(R.id.recycler_view), mList)
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A pull always restarts from page 1; load-more below continues from the pageNum
                // that initViewData advanced.
                requestData(true)
            }
        })
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setOnLoadmoreListener(object : OnLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                requestData(false)
            }

        })
    }

    fun requestDeleteNotify() {
        // A loading dialog is shown first; the success and error paths both hand control to
        // BaseRequestUtil with the flag 1.
        mContext.showDialogLoading(true)
        var result = ""
        // Joins the selected ids in selection order, with a comma only between ids. For example,
        // selected ids 3, 7 and 9 give "3,7,9", and a single id 5 gives "5".
        mListId.forEach {
            result = if (result.isEmpty()) {
                "$result${it.id}"
            } else {
                "$result,${it.id}"
            }
        }
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().deleteNotifySj(result), mContext, this,
                object : HttpObserver<String>(mContext) {
                    override fun next(t: BaseResponse<String>) {
                        BaseRequestUtil.nextInfoCommon(mContext, this@DianpuggListFragment, null, 1)
                        mView.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility = View.GONE
                        mView.findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
                        mView.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
                        mView.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
                        bianjiText?.text = "管理"
                        mListId.clear()
                        // Walks backwards so removeAt does not shift the indices still to be
                        // visited. For example, [A,B,C] with A and C selected: i=2 removes C, i=1
                        // keeps B and clears its flag, i=0 removes A, leaving [B]. Removal is
                        // decided by isSelectBase, because mListId is already cleared at this
                        // point.
                        for (i in mList.size - 1 downTo 0) {
                            mList[i].isShowBianjiBase = false
                            if (mList[i].isSelectBase) {
                                mList.removeAt(i)
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                        // If every item was deleted, the no-data view replaces the list.
                        if (mList.isEmpty()) showEmptyNoDataView()
                        bianjiVisibility()
                        confirmVisibility()
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@DianpuggListFragment, errorInfo, null, 1)
                    }
                })
    }


    /**
     * The first load and retry both show the loading state and then fetch page 1.
     */
    override fun initData() {
        showEmptyLoading()
        requestData(true)
    }

    override fun onResume() {
        super.onResume()
        if (!isInitRoot) return
    }

    override fun retry() {
        showEmptyLoading()
        requestData(true)
    }

    fun initViewData(isFirst: Boolean, data: BasePageInfoBean<NotifyListInfoBean>) {
        // Runs only after a request has succeeded with non-null data, so the refresh or load-more
        // indicator is always closed here.
        showEmptyContentView()
        mView.findViewById<SmartRefreshLayout>(R.id.srl).finishLoadmore()
        mView.findViewById<SmartRefreshLayout>(R.id.srl).finishRefresh()
        // pageNum always points to the next page to fetch. For example, a refresh sets it to 1,
        // and once page 1 arrives it becomes 2, which the next load-more requests.
        pageNum++
        isLastPage = data.isIsLastPage
        // Load-more is turned off once the server reports the last page, so no request goes past
        // it.
        mView.findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadmore(!isLastPage)
        //网络请求成功后，刷新和加载都需要处理
        if (isFirst) {//刷新成功后需要更新状态 刷新成功后 就可以清除数据了
            // On a refresh, edit mode is left before the list is cleared, so no selection can
            // refer to items that are no longer there.
            reset()
            mList.clear()
        }
        val position = mList.size //开始添加的位置(即原来列表最后一条数据后一个位置)
        mList.addAll(data.list)
        if (isFirst) {
            mAdapter.notifyDataSetChanged()
        } else {
            // Only the appended range is announced. For example, 10 existing items plus 10 new
            // ones gives an insertion at position 10 with count 10.
            data.list?.let { mAdapter.notifyItemRangeInserted(position, it.size) }
        }
        if (mList.isEmpty()) showEmptyNoDataView()
        // The host's manage button is shown after every successful load, including one that leaves
        // the list empty.
        bianjiVisibility()
    }

    /**
     * Delivered on the main thread because it starts a request that ends up touching views. It is
     * ignored until the root layout exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshGgListEvent) { //接收公告列表刷新通知
        if (!isInitRoot) return
        requestData(true)
    }

    private fun requestData(isFirst: Boolean) {
        if (isFirst) {//刷新
            // Only a refresh resets the page counter; load-more uses the current pageNum
            // unchanged.
            pageNum = 1
        }
        BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi().notifyListSj(pageNum), mContext, this,
                object : HttpObserver<BasePageInfoBean<NotifyListInfoBean>>(mContext) {
                    override fun next(t: BaseResponse<BasePageInfoBean<NotifyListInfoBean>>) {
                        BaseRequestUtil.nextInfoCommon(mContext, this@DianpuggListFragment, mView.findViewById<SmartRefreshLayout>(R.id.srl))
                        val data = t.data
                        // A success without data still goes through nextInfoCommon but leaves the
                        // list and pageNum unchanged.
                        if (data != null) {
                            initViewData(isFirst, data)
                        }
                    }

                    override fun error(errorInfo: String?) {
                        BaseRequestUtil.errorInfoCommon(mContext, this@DianpuggListFragment, errorInfo, mView.findViewById<SmartRefreshLayout>(R.id.srl))
                    }
                })
    }

    private fun bianjiVisibility() {
        // Host callbacks are made only while attached and only when the host is a
        // DianpuggListActivity; other hosts receive nothing.
        if (activity != null && (mContext is DianpuggListActivity)) {
            (mContext as DianpuggListActivity).setBianjiVisibility(View.VISIBLE)
        }
    }

    private fun confirmVisibility() {
        if (activity != null && (mContext is DianpuggListActivity)) {
            (mContext as DianpuggListActivity).confirmVisibility(
                    if (mView.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility == View.VISIBLE) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            )
        }
    }

    private fun initMainRecyclerAdapter(baseActivity: BaseActivity, recyclerView: HeaderRecyclerView,
                                        list: ArrayList<NotifyListInfoBean>): BaseRecyclerAdapter<NotifyListInfoBean> {
        // Adds 12dp of top padding so the first item is not flush against the top of the list.
        recyclerView.setPadding(0, StringUtil.dp2px(12f), 0, 0)
        val adapter = object : BaseRecyclerAdapter<NotifyListInfoBean>(R.layout.yunying_item_gonggao_list, list) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder !is MainViewHolder) return
                val data = list[position]
                val view = holder.itemView

                // The content is shifted right by 12dp plus 22dp to make room for the selection
                // marker. For example, at a density of 2 this is 24 + 44 = 68 px.
                val contentW = StringUtil.dp2px(12f) + StringUtil.dp2px(22f)
                //for showBianji
                if (data.isShowBianjiBase) {
                    // With a duration of 0 the shift happens at once, so rebinding during
                    // notifyDataSetChanged never shows a slide.
                    ViewAnimator.animate(view.findViewById<LinearLayout>(R.id.content_layout))
                            .translationX(0f, contentW.toFloat())
                            .interpolator(AccelerateDecelerateInterpolator())
                            .duration(0)
                            .start()
                    view.findViewById<ImageButton>(R.id.select_tip_img).visibility = View.VISIBLE
                } else {
                    // Animates from the view's current translationX back to 0, so a recycled view
                    // that was shifted for another item is also reset.
                    ViewAnimator.animate(view.findViewById<LinearLayout>(R.id.content_layout))
                            .translationX(view.findViewById<LinearLayout>(R.id.content_layout).translationX, 0f)
                            .interpolator(AccelerateDecelerateInterpolator())
                            .duration(0)
                            .start()
                    view.findViewById<ImageButton>(R.id.select_tip_img).visibility = View.GONE
                }

                //for selectColor
                view.findViewById<ImageButton>(R.id.select_tip_img).isSelected = data.isSelectBase

                view.findViewById<TextViewApp>(R.id.message_time_text).text = toSumTime2(data.createTime)
                view.findViewById<TextViewApp>(R.id.message_content_text).text = data.content

            }
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                val bean = list[position]
                // In edit mode a tap toggles the bean's flag and its presence in mListId together,
                // keeping the two in step; outside edit mode only the fast-click check runs.
                if (bean.isShowBianjiBase) {
                    if (bean.isSelectBase) {//处理为非选择
                        bean.isSelectBase = false
                        mListId.remove(bean)
                    } else {//处理为选择状态
                        bean.isSelectBase = true
                        mListId.add(bean)
                    }
                    dealDeleteSelect()
                    adapter.notifyDataSetChanged()
                } else {
                    if (AppUtil.isFastClick()) return
                }
            }
        })
        val layoutManager = LinearLayoutManager(baseActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.addItemDecoration(LinearItemDecoration.Builder(mContext)
                .setSpan(R.dimen.dp_05)
                .setLeftPadding(R.dimen.dp_12)
                .setRightPadding(R.dimen.dp_12)
                .setShowLastLine(false)
                .setColorResource(R.color.gray_e1)
                .build())
        // Sets the change-animation time to 0, so the full rebinds after each selection toggle do
        // not play a fade.
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        return adapter
    }

    /**
     * Brings the panel buttons in line with mListId. "清空" appears only when the counts match: 3 of
     * 3 selected gives "清空", 2 of 3 gives "全选", and 0 also turns the delete button off.
     */
    private fun dealDeleteSelect() {
        if (mListId.size > 0) {
            mView.findViewById<TextViewApp>(R.id.delete_text).isSelected = true
            if (mListId.size == mList.size) {
                mView.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = true
                mView.findViewById<TextViewApp>(R.id.quanxuan_text).text = "清空"
            } else {
                mView.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
                mView.findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
            }
        } else {
            mView.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
            mView.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
            mView.findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
        }
    }
}
