/*
 * Shows a paged three-column grid of photo beans loaded through tukuListSj, filtered by the search
 * box text, with pull-to-refresh and load-more on srl. Loading waits until the fragment is
 * visible: onCreateView or setUserVisibleHint call initRootLayout, and initData then fetches
 * unless the fragment was created for search. Each response goes through initViewData, which
 * advances pageNum and either replaces or appends to mList, the list the adapter renders. In
 * management mode, item taps, select-all and delete work on the shared
 * isShowBianjiBase/isSelectBase flags of the beans and on mListId. Outside that mode, a tap posts
 * GoodPhotoSelectEvent and finishes the host activity.
 */
package bratevan.hzy.app.yunying

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import bratevan.hzy.app.R
import bratevan.hzy.app.common.AppTipDialogFragment

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.GoodPhotoInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.image.setImageURLRound
import hzy.app.networklibrary.util.setDrawable
import hzy.app.networklibrary.util.setRect
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.viewSetLayoutParamsWh
import hzy.app.networklibrary.view.headerrecycler.HeaderRecyclerView

import kotlinx.android.synthetic.main.yunying_fragment_good_photo_list.view.*
import kotlinx.android.synthetic.main.yunying_item_good_list.view.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoodPhotoListFragment : BaseFragment() {
    /**
     * Hands the refresh layout to the base class as the view used for its empty, loading and
     * no-data states.
     */
    override fun getEmptyLayout(): View {
        return mView.srl
    }

    /**
     * Bundle getters return 0 or false for missing keys, so these keep their defaults when an
     * argument is absent.
     */
    private var type = 0
    /**
     * When true, initData skips the first load, so the grid stays empty until requestSearchData or
     * a search action runs.
     */
    private var isSearch = false
    private var maxNum = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = arguments
        if (data != null) {
            type = data.getInt("type")
            maxNum = data.getInt("maxNum")
            isSearch = data.getBoolean("isSearch")
        }
    }

    companion object {
        /**
         * Only maxNum is required; type defaults to 0 and isSearch to false.
         */
        fun newInstance(maxNum : Int, type: Int = 0, isSearch: Boolean = false): GoodPhotoListFragment {
            val fragment = GoodPhotoListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("maxNum", maxNum)
            bundle.putBoolean("isSearch", isSearch)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Scrolls to the top and starts a refresh. The header drag rate is set to 1 only for the
     * autoRefresh call and then put back to 2.5 for manual pulls.
     */
    override fun clickBottomRefresh() {
        super.clickBottomRefresh()
        if (!isInitRoot()) return
        mView.recycler_view.smoothScrollToPosition(0)
        mView.srl.setHeaderMaxDragRate(1f)
        mView.srl.autoRefresh(0)
        mView.srl.setHeaderMaxDragRate(2.5f)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility hints can arrive before the view exists; initRootLayout runs here only after
        // the view is created and only once.
        if (!isInitView()) return
        if (isVisibleToUser) {
            if (!isInitRoot()) {
                initRootLayout()
            }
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
        return mView
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_fragment_good_photo_list
    }

    /**
     * The same list instance is passed to the adapter, so every change here needs a notify call on
     * mAdapter to show up.
     */
    internal val mList = ArrayList<GoodPhotoInfoBean>()
    internal lateinit var mAdapter: BaseRecyclerAdapter<GoodPhotoInfoBean>
    /**
     * Holds the selected bean objects themselves. Removal in the item click relies on object
     * identity, and dealDeleteSelect compares its size with mList.
     */
    internal val mListId = ArrayList<GoodPhotoInfoBean>()

    /**
     * Gives the host the label for the management toggle: "完成" while the delete bar is shown,
     * otherwise "管理".
     */
    fun returnSubTitle(): String {
        return if (isInitRoot() && mView.delete_layout_parent.visibility == View.VISIBLE) {
            "完成"
        } else "管理"
    }

    private var bianjiText: TextView? = null
    /**
     * Toggles management mode and keeps the host's TextView so reset and deleteSelectedPhotos can
     * restore its label later. With an empty list, it only stores the view and leaves the mode
     * unchanged.
     */
    fun changeTextStatus(textview: TextView) {
        if (!isInitRoot()) return
        bianjiText = textview
        if (mList.isEmpty()) return
        // Leaving the mode also clears every selection. Entering it only shows the checkmarks and
        // starts with nothing selected.
        if (mView.delete_layout_parent.visibility == View.VISIBLE) {//隐藏
            textview.text = "管理"
            mView.delete_layout_parent.visibility = View.GONE
            mView.quanxuan_text.text = "全选"
            mView.quanxuan_text.isSelected = false
            mView.delete_text.isSelected = false
            mListId.clear()
            for (info in mList) {
                info.isShowBianjiBase = false
                info.isSelectBase = false
            }
            mAdapter.notifyDataSetChanged()
            confirmVisibility()
        } else {//显示
            textview.text = "完成"
            mView.delete_layout_parent.visibility = View.VISIBLE
            mView.quanxuan_text.text = "全选"
            mView.quanxuan_text.isSelected = false
            mView.delete_text.isSelected = false
            mListId.clear()
            for (info in mList) {
                info.isShowBianjiBase = true
            }
            mAdapter.notifyDataSetChanged()
            confirmVisibility()
        }
    }

    /**
     * Forces the list out of management mode. initViewData calls it on every refresh, so a reload
     * never keeps selections that point at replaced beans.
     */
    private fun reset() {
        if (!isInitRoot()) return
        bianjiText?.text = "管理"
        mView.delete_layout_parent.visibility = View.GONE
        mView.quanxuan_text.text = "全选"
        mView.quanxuan_text.isSelected = false
        mView.delete_text.isSelected = false
        mListId.clear()
        for (info in mList) {
            info.isShowBianjiBase = false
            info.isSelectBase = false
        }
        mAdapter.notifyDataSetChanged()
        confirmVisibility()
    }

    override fun initView(mView: View) {
        // Blocks emoji and caps the query at 1000 characters.
        mView.search_edit.filters = arrayOf(AppUtil.getInputFilterEmoji(), InputFilter.LengthFilter(1000))
        mView.search_imgbtn.setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            AppUtil.hideInput(mContext)
            // The keyword is read again from the edit box inside requestData, so whatever text is
            // in the box is what gets searched.
            insertHistory(mView.search_edit.text.toString())
        }
        mView.search_edit.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                mContext.setRect(mView.search_edit, event)
                return false
            }
        })
        mView.search_edit.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                mContext.setDrawable(mContext, mView.search_edit, R.drawable.ic_delete_gray)
                // Clearing the box reloads the list without a keyword.
                if (mView.search_edit.text.isNullOrEmpty()) {
                    insertHistory("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        mView.search_edit.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                AppUtil.hideInput(mContext)
                insertHistory(mView.search_edit.text.toString())
            }
            // Returning false leaves the editor action unconsumed, so the keyboard's default
            // handling still runs.
            false
        }
        mView.delete_text.setOnClickListener {
            // Deletion needs at least one selection and a confirmation from the dialog.
            if (mListId.isNotEmpty()) {
                val appTipDialog = AppTipDialogFragment.newInstance("确定删除已选择的数据吗？")
                appTipDialog.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                    override fun onConfirmClick() {
                        deleteSelectedPhotos()
                    }
                }
                appTipDialog.show(childFragmentManager, AppTipDialogFragment::class.java.name)
            } else {
                mContext.showToast("请至少选择一个")
            }
        }
        mView.quanxuan_text.setOnClickListener {
            // The selected state of quanxuan_text is the select-all flag. With 3 items, the first
            // tap marks all 3 and fills mListId with them, and the label becomes "清空". A second
            // tap clears both.
            if (!mView.quanxuan_text.isSelected) {//选择状态下
                mView.quanxuan_text.text = "清空"
                mView.quanxuan_text.isSelected = true
                mView.delete_text.isSelected = true
                mListId.clear()
                for (info in mList) {
                    info.isSelectBase = true
                    mListId.add(info)
                }
                mAdapter.notifyDataSetChanged()
            } else {
                mView.quanxuan_text.text = "全选"
                mView.quanxuan_text.isSelected = false
                mView.delete_text.isSelected = false
                mListId.clear()
                for (info in mList) {
                    info.isSelectBase = false
                }
                mAdapter.notifyDataSetChanged()
            }
        }
        // The adapter must exist before any refresh can call initViewData, which notifies
        // mAdapter.
        mAdapter = initMainRecyclerAdapter(mContext, mView.recycler_view, mList)
        mView.srl.setOnRefreshListener {
            requestData(true)
        }
        mView.srl.setOnLoadmoreListener {
            requestData(false)
        }
    }

    /**
     * Leaves management mode and removes the selected beans from mList. It then shows the no-data
     * view if nothing is left.
     */
    internal fun deleteSelectedPhotos() {
        mContext.showDialogLoading(true)
        var ids = ""
        for (info in mListId) {
            // Joins the selected ids with commas; for example, ids 5 then 9 give "5,9".
            ids = if (TextUtils.isEmpty(ids)) {
                "$ids${info.id}"
            } else {
                "$ids,${info.id}"
            }
        }
        mView.delete_layout_parent.visibility = View.GONE
        mView.quanxuan_text.text = "全选"
        mView.quanxuan_text.isSelected = false
        mView.delete_text.isSelected = false
        bianjiText?.text = "管理"
        mListId.clear()
        // Walks backwards so removeAt does not shift entries not yet visited. With selected
        // indices 1 and 3 out of 0–4, index 3 is removed before index 1.
        for (index in mList.size - 1 downTo 0) {
            val info = mList[index]
            // Every remaining item loses its checkmark because management mode ends here.
            info.isShowBianjiBase = false
            if (info.isSelectBase) {
                mList.removeAt(index)
            }
        }
        mAdapter.notifyDataSetChanged()
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }
        bianjiVisibility()
        confirmVisibility()
    }

    override fun initData() {
        if (!isSearch) {
            showEmptyLoading()
            requestData(true)
        }
    }

    /**
     * Uses the full-page loading state when nothing is shown yet, and a dialog when there are rows
     * to keep on screen. It always reloads from page 1.
     */
    internal fun insertHistory(keywords: String) {
        if (mList.isEmpty()) {
            showEmptyLoading()
        } else {
            mContext.showDialogLoading(true)
        }
        requestData(true)
    }

    override fun onResume() {
        super.onResume()
        if (!isInitRoot()) return
    }

    override fun retry() {
        showEmptyLoading()
        requestData(true)
    }

    /**
     * Handles one successful page. pageNum counts up after each page, so a refresh that fetched
     * page 1 leaves pageNum at 2 for the next load-more.
     */
    internal fun initViewData(isRefresh: Boolean, data: BasePageInfoBean<GoodPhotoInfoBean>) {
        showEmptyContentView()
        mView.srl?.finishLoadmore()
        mView.srl?.finishRefresh()
        pageNum += 1//页数加1
        isLastPage = data.isIsLastPage
        // Load-more is turned off once the server reports the last page.
        mView.srl.setEnableLoadmore(!isLastPage)
        if (isRefresh) {
            // reset runs before the clear so the management state is dropped along with the old
            // beans.
            reset()
            mList.clear()
        }
        // The old size is captured before appending. With 20 rows and 10 new ones, the adapter is
        // told 10 items were inserted starting at position 20.
        val startIndex = mList.size
        mList.addAll(data.list)
        if (isRefresh) {
            mAdapter.notifyDataSetChanged()
        } else {
            data.list?.apply {
                mAdapter.notifyItemRangeInserted(startIndex, size)
            }
        }
        if (mList.isEmpty()) {
            showEmptyNoDataView()
        }
        bianjiVisibility()
    }

    private fun bianjiVisibility() {
    }

    private fun confirmVisibility() {
    }

    /**
     * Posting this event reloads page 1 on the main thread, but only after the root layout has
     * been built.
     */
    class RefreshGgListEvent
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: RefreshGgListEvent) {
        if (!isInitRoot()) return
        requestData(true)
    }

    /**
     * Carries the tapped bean to whichever subscriber handles the selection before the host
     * activity finishes.
     */
    class GoodPhotoSelectEvent {
        var info: GoodPhotoInfoBean? = null
    }

    /**
     * Builds the layout first if the fragment was never shown, because requestData reads the
     * search box.
     */
    override fun requestSearchData(isSearchClick: Boolean) {
        if (!isInitRoot()) {
            initRootLayout()
        }
        requestData(true)
    }

    private fun requestData(isRefresh: Boolean) {
        // A refresh restarts from page 1; load-more uses the pageNum that initViewData left after
        // the last page.
        if (isRefresh) {//刷新
            pageNum = 1
        }
        BaseRequestUtil.requestApiPageList(
            BaseRequestUtil.getHttpApi().tukuListSj(
                pageNum,
                if (TextUtils.isEmpty(mView.search_edit.text?.toString()) || mView.search_edit.text.isNullOrEmpty()) null else mView.search_edit.text.toString()
            ), mContext, this, object : HttpObserver<BasePageInfoBean<GoodPhotoInfoBean>>(mContext) {
                override fun next(t: BaseResponse<BasePageInfoBean<GoodPhotoInfoBean>>) {
                    // Lets the shared helper finish the refresh state on srl before the page is
                    // applied.
                    BaseRequestUtil.nextInfoCommon(mContext, this@GoodPhotoListFragment, this@GoodPhotoListFragment.mView.srl)
                    t.data?.apply {
                        initViewData(isRefresh, this)
                    }
                }

                override fun error(msg: String?) {
                    BaseRequestUtil.errorInfoCommon(mContext, this@GoodPhotoListFragment, msg, this@GoodPhotoListFragment.mView.srl)
                }
            }
        )
    }

    /**
     * Sizes the cells from the screen width. For example, at 1080 px with 12 dp = 36 px and 2 dp =
     * 6 px, the usable width is 1080 − 36 − 30 = 1014. Integer division by 3 then gives a cell
     * width of 338, a height of 341 and an image size of 332.
     */
    private fun initMainRecyclerAdapter(
        baseActivity: BaseActivity,
        recyclerView: HeaderRecyclerView,
        list: ArrayList<GoodPhotoInfoBean>
    ): BaseRecyclerAdapter<GoodPhotoInfoBean> {
        val screenWidth = AppUtil.getDisplayW()
        val space = StringUtil.dp2px(12F)
        val bottomPadding = StringUtil.dp2px(1F)
        val spacePadding = StringUtil.dp2px(2F)
        // The right padding is smaller by spacePadding because each cell adds spacePadding on its
        // own right side.
        recyclerView.setPadding(space, 0, space - spacePadding, 0)
        val maxWidth = ((screenWidth - space - (space - spacePadding)) / 3)
        val maxHeight = (((screenWidth - space - (space - spacePadding)) / 3)) + bottomPadding
        val maxItemWidth = ((screenWidth - space - (space - spacePadding)) / 3) - spacePadding
        val adapter = object :
            BaseRecyclerAdapter<GoodPhotoInfoBean>(R.layout.yunying_item_good_list, list) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, listIndex: Int) {
                if (holder is MainViewHolder) {
                    val info = list[listIndex]
                    val itemView = holder.itemView
                    // Checkmark visibility and checked state come from the bean, so they survive
                    // recycling and notifyDataSetChanged.
                    itemView.select_tip_img.visibility = if (info.isShowBianjiBase) View.VISIBLE else View.GONE
                    itemView.select_tip_img.isSelected = info.isSelectBase
                    itemView.img_layout.viewSetLayoutParamsWh(maxWidth, maxHeight)
                    itemView.img_layout.setPadding(0, 0, spacePadding, bottomPadding)
                    itemView.img_photo.viewSetLayoutParamsWh(maxItemWidth, maxItemWidth)
                    // Clears the recycled holder's previous image before the new one loads.
                    itemView.img_photo.setBackgroundResource(0)
                    itemView.img_photo.setImageDrawable(null)
                    // Shows the first URL parsed from info.url, or a placeholder when there are
                    // none.
                    val realList = AppUtil.getPhotoRealList(info.url)
                    if (realList.isNotEmpty()) {
                        itemView.img_photo?.setImageURLRound(
                            realList[0],
                            StringUtil.dp2px(6F),
                            true,
                            maxItemWidth,
                            maxItemWidth
                        )
                    } else {
                        itemView.img_photo?.setImageURLRound(
                            R.drawable.default_placeholder,
                            StringUtil.dp2px(6F),
                            true,
                            maxItemWidth,
                            maxItemWidth
                        )
                    }
                }
            }
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClickListener(listIndex: Int, holder: RecyclerView.ViewHolder) {
                val info = list[listIndex]
                // In management mode a tap only toggles the selection, keeps mListId in step and
                // updates the bottom buttons. It skips the fast-click guard.
                if (info.isShowBianjiBase) {//表示正在删除模式下
                    if (info.isSelectBase) {//选中状态
                        info.isSelectBase = false
                        mListId.remove(info)
                    } else {
                        info.isSelectBase = true
                        mListId.add(info)
                    }
                    dealDeleteSelect()
                    adapter.notifyDataSetChanged()
                    return
                }
                // Outside management mode, rapid repeat taps are ignored so the event is not
                // posted twice.
                if (AppUtil.isFastClick()) return
                val event = GoodPhotoSelectEvent()
                event.info = info
                EventBusUtil.post(event)
                mContext.finish()
            }
        })
        val layoutManager = GridLayoutManager(baseActivity, 3)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        val itemAnimator = recyclerView.itemAnimator
        // Turns off the change animation so the full-list refresh after each selection tap redraws
        // at once.
        itemAnimator.changeDuration = 0
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        return adapter
    }

    /**
     * Syncs the bottom buttons with the selection count. Selecting 3 of 3 items shows "清空"; 2 of 3
     * shows "全选" with delete enabled; 0 disables delete.
     */
    private fun dealDeleteSelect() {
        if (mListId.size > 0) {
            mView.delete_text.isSelected = true
            if (mListId.size == mList.size) {
                mView.quanxuan_text.isSelected = true
                mView.quanxuan_text.text = "清空"
            } else {
                mView.quanxuan_text.isSelected = false
                mView.quanxuan_text.text = "全选"
            }
        } else {
            mView.delete_text.isSelected = false
            mView.quanxuan_text.isSelected = false
            mView.quanxuan_text.text = "全选"
        }
    }
}
