/*
 * Shows a paged, pull-to-refresh list of comments for one object, filtered by entry type, and lets
 * the user delete several at once, delete a single one, or post a reply. onCreate reads the
 * arguments set by newInstance. The root layout is built lazily once the page is visible; initView
 * then wires the adapter and refresh listeners, and initData loads page 1 unless this is a search
 * page. requestData sends a paged request, and initViewData takes a page answer, appends it to
 * mList and advances the page number. Edit mode is toggled by changeTextStatus; the selection is
 * kept both as isSelectBase flags on mList entries and in mListId, and every path that leaves edit
 * mode clears both.
 */
package bratevan.hzy.app.yunying

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import bratevan.hzy.app.R
import bratevan.hzy.app.common.AppTipDialogFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.AdapterRefreshEvent
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderCommentListInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.headerrecycler.HeaderRecyclerView
import hzy.app.networklibrary.view.layoutmanage.ScrollLinearLayoutManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PingjiaGuanliListFragment : BaseFragment() {

    /**
     * The refresh layout, not the whole root view, is handed back as the view the base class uses
     * for its empty and loading states.
     */
    override fun getEmptyLayout(): View {
        return getMView().findViewById<SmartRefreshLayout>(R.id.srl)
    }

    /**
     * objectId is sent with every list request; objectId, entryType and isSearch stay at 0, 0 and
     * false if the fragment was created without arguments.
     */
    private var objectId = 0
    private var isSearch = false
    private var entryType = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            objectId = arguments!!.getInt("objectId")
            entryType = arguments!!.getInt("entryType")
            isSearch = arguments!!.getBoolean("isSearch")
        }
    }

    /**
     * Only events whose type string equals this adapter's hashCode are handled, so events meant
     * for another list's adapter are ignored; operate type 4 removes the entry whose id matches
     * the event's id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: AdapterRefreshEvent) {
        if (!isInitRoot()) {
            return
        }
        if (event.getEventType() == mAdapter.hashCode().toString()) {
            when (event.getOperateType()) {
                4 -> {
                    for (i in mList.indices) {
                        val bean = mList[i]
                        if (bean.getId() == event.getOperateId()) {
                            mList.removeAt(i)
                            mAdapter.notifyDataSetChanged()
                            if (mList.isEmpty()) {
                                showEmptyNoDataView()
                            }
                            // Breaking right after removeAt stops the loop before the shifted
                            // indices are visited again.
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing until the root layout exists; otherwise it scrolls to the top and starts a
     * refresh at once with the header drag rate set to 1, then puts the rate back to 2.5.
     */
    override fun clickBottomRefresh() {
        super.clickBottomRefresh()
        if (!isInitRoot()) {
            return
        }
        getMView().findViewById<HeaderRecyclerView>(R.id.recycler_view).smoothScrollToPosition(0)
        getMView().findViewById<SmartRefreshLayout>(R.id.srl).setHeaderMaxDragRate(1f)
        getMView().findViewById<SmartRefreshLayout>(R.id.srl).autoRefresh(0)
        getMView().findViewById<SmartRefreshLayout>(R.id.srl).setHeaderMaxDragRate(2.5f)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isInitView()) {
            return
        }
        // Builds the root layout the first time the page becomes visible, but only after the base
        // view is ready; onCreateView covers a page that is already visible when it is created.
        if (isVisibleToUser && !isInitRoot()) {
            initRootLayout()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        if (isUserVisible()) {
            initRootLayout()
        }
        return getMView()
    }

    /**
     * Gives the label the host should show on its edit toggle: "完成" while the delete bar is shown,
     * otherwise "管理", which is also the answer before the root layout exists.
     */
    fun returnSubTitle(): String {
        if (isInitRoot()) {
            val deleteLayout = getMView().findViewById<LinearLayout>(R.id.delete_layout_parent)
            if (deleteLayout.visibility == View.VISIBLE) {
                return "完成"
            }
        }
        return "管理"
    }

    fun changeTextStatus(textview: TextView) {
        if (!isInitRoot()) {
            return
        }
        // The toggle is stored even when the list is empty, so requestDeleteComment can later
        // reset its text; with an empty list nothing else changes.
        bianjiText = textview
        val v = getMView()
        if (mList.isEmpty()) {
            return
        }
        // Leaving edit mode hides the bar and also unselects every entry, while entering it only
        // shows the checkboxes. Both branches reset the select-all and delete buttons and empty
        // mListId, so each edit session starts with nothing selected.
        if (v.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility == View.VISIBLE) {
            textview.text = "管理"
            v.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility = View.GONE
            v.findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
            v.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
            v.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
            mListId.clear()
            for (i in mList) {
                i.isShowBianjiBase = false
                i.isSelectBase = false
            }
        } else {
            textview.text = "完成"
            v.findViewById<LinearLayout>(R.id.delete_layout_parent).visibility = View.VISIBLE
            v.findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
            v.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
            v.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
            mListId.clear()
            for (i in mList) {
                i.isShowBianjiBase = true
            }
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.common_fragment_recycler_srl
    }

    override fun initView(v: View) {
        // delete_text's selected state means at least one entry is selected; select-all and the
        // item click handler keep it in step. While it is unselected, a tap only shows a toast.
        v.findViewById<TextViewApp>(R.id.delete_text).setOnClickListener {
            if (!v.findViewById<TextViewApp>(R.id.delete_text).isSelected) {
                if (mListId.size == 0) {
                    getMContext().showToast("请选择要删除的内容")
                }
            } else {
                var tip = "确定删除"
                // The confirmation names the filter and the count. For example, 3 selected entries
                // on the unreplied tab give "确定删除未回复的3条评价内容".
                if (entryType == ENTRY_TYPE_WEIHUIFU) {
                    tip = "${tip}未回复的${mListId.size}条评价内容"
                } else if (entryType == ENTRY_TYPE_YIHUIFU) {
                    tip = "${tip}回复过的${mListId.size}条评价内容"
                } else {
                    tip = "${tip}选中的${mListId.size}条评价内容"
                }
                val tipDialog = AppTipDialogFragment.newInstance(tip)
                tipDialog.setMOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                    override fun onConfirmClick() {
                        // The request is sent only if something is still selected when the dialog
                        // is confirmed.
                        if (mListId.isNotEmpty()) {
                            requestDeleteComment()
                        }
                    }
                })
                tipDialog.show(childFragmentManager, AppTipDialogFragment::class.java.name)
            }
        }
        v.findViewById<TextViewApp>(R.id.quanxuan_text).setOnClickListener {
            if (!v.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected) {
                // Select-all empties mListId before adding every entry back, so no entry is listed
                // twice; tapping it again unselects everything.
                mListId.clear()
                for (i in mList) {
                    i.isSelectBase = true
                    mListId.add(i)
                }
                v.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = true
                v.findViewById<TextViewApp>(R.id.delete_text).isSelected = true
            } else {
                mListId.clear()
                for (i in mList) {
                    i.isSelectBase = false
                }
                v.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
                v.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
            }
            v.findViewById<TextViewApp>(R.id.quanxuan_text).text = if (v.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected) "清空" else "全选"
            mAdapter.notifyDataSetChanged()
        }
        val mContext = getMContext()
        val recyclerView = v.findViewById<HeaderRecyclerView>(R.id.recycler_view)
        // mAdapter is assigned here, before the refresh listeners are set; initViewData and the
        // other handlers notify it, and touching this lateinit field before this line throws.
        mAdapter = initMainRecyclerAdapter(mContext, recyclerView, mList)
        // Pulling down reloads from page 1, and pulling up asks for the next page.
        v.findViewById<SmartRefreshLayout>(R.id.srl)
                .setOnRefreshListener(object : OnRefreshListener {
                    override fun onRefresh(srl: RefreshLayout) {
                        requestData(true)
                    }
                })
        v.findViewById<SmartRefreshLayout>(R.id.srl)
                .setOnLoadmoreListener(object : OnLoadmoreListener {
                    override fun onLoadmore(srl: RefreshLayout) {
                        requestData(false)
                    }
                })
    }

    lateinit var mAdapter: BaseRecyclerAdapter<OrderCommentListInfoBean>
    /**
     * The list shared with the adapter; each change to it here is followed by a notify call on
     * mAdapter.
     */
    val mList = ArrayList<OrderCommentListInfoBean>()


    internal fun requestDeleteComment() {
        getMContext().showDialogLoading(true)
        // The selected ids are joined with commas, with no leading comma before the first. For
        // example, ids 7, 9 and 12 give "7,9,12".
        var ids = ""
        for (i in mListId) {
            ids = if (TextUtils.isEmpty(ids)) "$ids${i.id}" else "$ids,${i.id}"
        }
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().deleteCommentSj(ids),
                getMContext(), this, object : HttpObserver<String>(getMContext()) {
            override fun next(t: BaseResponse<String>) {
                BaseRequestUtil.nextInfoCommon(getMContext(), this@PingjiaGuanliListFragment, null, 1)
                getMView().findViewById<LinearLayout>(R.id.delete_layout_parent).visibility = View.GONE
                getMView().findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
                getMView().findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
                getMView().findViewById<TextViewApp>(R.id.delete_text).isSelected = false
                bianjiText?.text = "管理"
                mListId.clear()
                // The loop walks backwards so removeAt(i) shifts only entries already visited.
                // Removal goes by each entry's isSelectBase flag, because mListId was emptied just
                // above.
                for (i in mList.size - 1 downTo 0) {
                    val item = mList[i]
                    item.isShowBianjiBase = false
                    if (item.isSelectBase) {
                        mList.removeAt(i)
                    }
                }
                mAdapter.notifyDataSetChanged()
                if (mList.isEmpty()) {
                    showEmptyNoDataView()
                }
                // The host's edit button is shown again after the list changes.
                bianjiVisibility()
                getMContext().showToastCenterText("删除成功")
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(getMContext(), this@PingjiaGuanliListFragment, errorInfo, null, 1)
            }
        })
    }


    override fun initData() {
        // Search pages stay idle until requestSearchData asks for data.
        if (!isSearch) {
            showEmptyLoading()
            requestData(true)
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isInitRoot()) {
            return
        }
    }

    override fun retry() {
        // Shows the loading state again and reloads from page 1.
        showEmptyLoading()
        requestData(true)
    }

    override fun requestSearchData(isFirst: Boolean) {
        // The root layout is built first if needed, so the views and adapter that the answer
        // updates exist.
        if (!isInitRoot()) {
            initRootLayout()
        }
        requestData(isFirst)
    }

    internal fun initViewData(isFirst: Boolean, bean: BasePageInfoBean<OrderCommentListInfoBean>) {
        // The page number is advanced by the pages of 10 that each answer held. After
        // requestData(true) sets it to 1, it is 2 here, so the next load-more asks for page 2.
        setPageNum(getPageNum() + bean.pageSize / 10)
        // Load-more is turned off as soon as an answer reports the last page.
        setLastPage(bean.isIsLastPage)
        getMView().findViewById<SmartRefreshLayout>(R.id.srl).setEnableLoadmore(!isLastPage())
        if (isFirst) {
            mList.clear()
        }
        // The size is taken before addAll, so the range insert starts at the first new row. For
        // example, 10 rows plus 10 new ones give notifyItemRangeInserted(10, 10).
        val nowCount = mList.size
        mList.addAll(bean.getList())
        if (isFirst) {
            mAdapter.notifyDataSetChanged()
        } else if (bean.list != null) {
            mAdapter.notifyItemRangeInserted(nowCount, bean.list.size)
        }
        //数据为空
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }
        bianjiVisibility()
    }

    /**
     * Turns the entry type into the reply filter: unreplied gives 0, replied gives 1, and every
     * other type, including ENTRY_TYPE_YITONGGUO and ENTRY_TYPE_WEITONGGUO, gives null.
     */
    private fun getIsReply(): Int? {
        return when (entryType) {
            ENTRY_TYPE_WEIHUIFU -> {
                0
            }
            ENTRY_TYPE_YIHUIFU -> {
                1
            }
            ENTRY_TYPE_ALL -> {
                null
            }
            else -> {
                null
            }
        }
    }

    /**
     * When isFirst is true, the page number is reset to 1 before it is read into the request. The
     * answer goes to CommentListObserver together with this fragment and isFirst.
     */
    private fun requestData(isFirst: Boolean, pageSize: Int = 10) {
        if (isFirst) {
            setPageNum(1)
        }
        BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi().commentListSj(objectId, getIsReply(),
                getPageNum(), pageSize), getMContext(), this, object : CommentListObserver(this, isFirst, getMContext()) {})
    }

    /**
     * Holds the selected entries, the same objects that sit in mList, in the order they were
     * selected.
     */
    internal val mListId = ArrayList<OrderCommentListInfoBean>()
    /**
     * The host's edit toggle, captured by changeTextStatus; while it is null, requestDeleteComment
     * skips resetting its text.
     */
    private var bianjiText: TextView? = null
    /**
     * True for entry types 1 through 5; false for ENTRY_TYPE_COMMENT and any value outside the
     * constants.
     */
    internal fun isPingjiaGuanli(): Boolean {
        return entryType == ENTRY_TYPE_ALL
                || entryType == ENTRY_TYPE_YITONGGUO
                || entryType == ENTRY_TYPE_WEITONGGUO
                || entryType == ENTRY_TYPE_YIHUIFU
                || entryType == ENTRY_TYPE_WEIHUIFU
    }

    companion object {
        const val ENTRY_TYPE_COMMENT = 0
        const val ENTRY_TYPE_ALL = 1
        const val ENTRY_TYPE_YITONGGUO = 2
        const val ENTRY_TYPE_WEITONGGUO = 3
        const val ENTRY_TYPE_YIHUIFU = 4
        const val ENTRY_TYPE_WEIHUIFU = 5
        /**
         * The argument keys written here must match the ones read back in onCreate.
         */
        fun newInstance(entryType: Int, objectId: Int, isSearch: Boolean): PingjiaGuanliListFragment {
            val fragment = PingjiaGuanliListFragment()
            val bundle = Bundle()
            bundle.putInt("objectId", objectId)
            bundle.putInt("entryType", entryType)
            bundle.putBoolean("isSearch", isSearch)
            fragment.arguments = bundle
            return fragment
        }
    }

    //回复
    internal var content = ""
    /**
     * Only objectId and content are sent, and objectId here is the parameter, not the field. On
     * success it clears content and reloads everything shown so far in one request. The page size
     * is computed before requestData resets the page, so with pageNum 3 it asks for page 1 of 30,
     * and an answer with pageSize 30 moves pageNum to 4.
     */
    internal fun requestSendComment(objectId: Int, replyId: Int, content: String, ateId: String, objectType: Int) {
        getMContext().showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi()
                .replyCommentSj(objectId, content),
                getMContext(), this, object : HttpObserver<String>(getMContext()) {
            override fun next(t: BaseResponse<String>) {
                BaseRequestUtil.nextInfoCommon(getMContext(), this@PingjiaGuanliListFragment, null, 1)
                this@PingjiaGuanliListFragment.content = ""
                getMContext().showToast("回复成功")
                requestData(true, getPageNum() * 10)
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(getMContext(), this@PingjiaGuanliListFragment, errorInfo, null, 1)
            }
        })
    }

    private fun initMainRecyclerAdapter(baseActivity: BaseActivity, recyclerView: RecyclerView,
                                        list: ArrayList<OrderCommentListInfoBean>): BaseRecyclerAdapter<OrderCommentListInfoBean> {
        var adapter: BaseRecyclerAdapter<OrderCommentListInfoBean>? = null
        // The row adapter gets the screen width minus 60dp and 12dp.
        adapter = PingjiaGuanliListAdapter(
                this@PingjiaGuanliListFragment,
                list,
                adapter, AppUtil.getDisplayW() - StringUtil.dp2px(60f) - StringUtil.dp2px(12f),
                R.layout.yunying_item_shop_comment_item,
                list)
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            @SuppressLint("SetTextI18n")
            override fun onItemClickListener(position: Int, holder: RecyclerView.ViewHolder) {
                val item = list[position]
                if (item.isShowBianjiBase) {
                    if (item.isSelectBase) {
                        item.isSelectBase = false
                        mListId.remove(item)
                    } else {
                        item.isSelectBase = true
                        mListId.add(item)
                    }
                    // The buttons follow the selection count. For example, with 5 rows and all 5
                    // selected, select-all turns on and reads "清空"; with none selected, both
                    // buttons turn off.
                    if (mListId.size > 0) {
                        getMView().findViewById<TextViewApp>(R.id.delete_text).isSelected = true
                        if (mListId.size == list.size) {
                            getMView().findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = true
                            getMView().findViewById<TextViewApp>(R.id.quanxuan_text).text = "清空"
                        } else {
                            getMView().findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
                            getMView().findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
                        }
                    } else {
                        getMView().findViewById<TextViewApp>(R.id.delete_text).isSelected = false
                        getMView().findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
                        getMView().findViewById<TextViewApp>(R.id.quanxuan_text).text = "全选"
                    }
                    // adapter was assigned before the listener could fire, so it is not null here.
                    adapter!!.notifyDataSetChanged()
                }
            }
        })
        val layoutManager = ScrollLinearLayoutManager(baseActivity)
        layoutManager.orientation = RecyclerView.VERTICAL
        // A change duration of 0 makes notifyDataSetChanged after a selection toggle redraw rows
        // without the change animation.
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        return adapter
    }

    /**
     * Only acts when the host is a PingjiaGuanliListActivity; under any other host it does
     * nothing.
     */
    private fun bianjiVisibility() {
        (getMContext() as? PingjiaGuanliListActivity)?.setBianjiVisibility(View.VISIBLE)
    }

    /**
     * Confirmation for deleting a single entry; the request is sent only after the user confirms.
     */
    internal fun deleteTip(objectId: Int) {
        val tipDialog = AppTipDialogFragment.newInstance("确定删除该数据吗？")
        tipDialog.setMOnDismissListener(object : BaseDialogFragment.OnDismissListener {
            override fun onConfirmClick() {
                requestDeleteData(objectId)
            }
        })
        tipDialog.show(childFragmentManager, AppTipDialogFragment::class.java.name)
    }

    /**
     * Sends the single id as a string to the same endpoint used for batch deletion, and
     * DeleteCommentObserver receives that id.
     */
    private fun requestDeleteData(objectId: Int) {
        getMContext().showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi()
                .deleteCommentSj(objectId.toString()), getMContext(), this, object : DeleteCommentObserver(this, objectId, getMContext()) {})
    }


    internal fun initMainPhotoRecyclerAdapter(mContext: BaseActivity,
                                              recyclerView: RecyclerView, list: ArrayList<String>,
                                              width: Int = AppUtil.getDisplayW(),
                                              imgMarginParent: Int = AppUtil.dp2px(10f),
                                              span: Int = 3): BaseRecyclerAdapter<String> {
        // Nested scrolling is turned off so the photo grid does not scroll on its own inside the
        // outer list.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.clipToPadding = false
        // Side padding equal to the margin insets the grid, and clipToPadding false lets content
        // draw into that padding.
        recyclerView.setPadding(imgMarginParent, 0, imgMarginParent, 0)
        val radius = StringUtil.dp2px(6f)

        // Each cell gets an equal share of the width left after both margins. For example, a width
        // of 1080, a margin of 30 and a span of 3 give (1080 - 60) / 3 = 340.
        val itemWidth = (width - imgMarginParent * 2) / span
        // itemWidth is passed twice, so both sizes given to the photo adapter are equal.
        val adapter = PingjiaGuanliListPhotoAdapter(
                list, itemWidth, itemWidth, radius, mContext,
                R.layout.common_item_photo_list,
                list
        )
        val layoutManager = GridLayoutManager(mContext, span)
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        return adapter
    }
}
