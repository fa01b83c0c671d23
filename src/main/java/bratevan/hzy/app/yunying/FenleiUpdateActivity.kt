/*
 * Lets the user create, rename or delete goods categories for one shop, and add new categories to
 * an on-screen list without leaving the screen. The launcher newInstance passes the shop id and
 * mode as intent extras, and hands any existing category over as a sticky GoodKindEvent, which
 * eventInfo stores in kindInfoBean. initView reads that bean once and connects the header's done
 * button and the bottom action to the add, update and delete requests. Each successful request
 * posts FenleiGuanliActivity.RefreshKindGunaliEvent. It then either finishes the screen or edits
 * mList and redraws mAdapter.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.common.AppTipDialogFragment

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.basbean.BaseDataBean
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.LayoutTextWithContentVertical
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.headerrecycler.HeaderRecyclerView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FenleiUpdateActivity : AppBaseActivity() {

    /**
     * Set by the caller separately from kindInfoBean. It picks the titles and decides whether the
     * bottom action deletes or adds.
     */
    private var isUpdate = false//是否是更新

    /**
     * The category being edited. Only eventInfo assigns it, and it stays null when newInstance was
     * given no bean.
     */
    private var kindInfoBean: KindInfoBean? = null
    /**
     * The shop that new categories are added to. It is 0 when the extra is absent.
     */
    private var shopId = 0

    override fun getEmptyLayout(): View {
        return findViewById<LinearLayout>(R.id.root_layout)
    }

    /**
     * Both extras are read before super.onCreate, so isUpdate and shopId already hold their values
     * during whatever super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        isUpdate = intent.getBooleanExtra("isUpdate", false)
        shopId = intent.getIntExtra("shopId", 0)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun initView() {
        // A snapshot taken here. The click handlers below use it, so a bean delivered after this
        // point would not reach them.
        val kindInfo = kindInfoBean
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(if (isUpdate) "编辑分类" else "新建分类")

        findViewById<TextViewApp>(R.id.xinjianfenlei_text).text = if (isUpdate) "删除分类" else "新建分类"
        // In update mode the drawable id 0 shows no left icon. In create mode the icon is spgl_xj.
        findViewById<TextViewApp>(R.id.xinjianfenlei_text).setCompoundDrawablesWithIntrinsicBounds(if (isUpdate) 0 else R.drawable.spgl_xj, 0, 0, 0)

        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.visibility = View.VISIBLE
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.text = "完成"
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setTextColor(this.resources.getColor(R.color.main_color))
        // Done button: it ignores fast repeat taps and empty input, then updates, closes or adds
        // depending on kindInfo.
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setOnClickListener {
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            if (findViewById<LayoutTextWithContentVertical>(R.id.good_kind_edit).getContentIsEmpty(mContext))
                return@setOnClickListener
            val contentTextStr = findViewById<LayoutTextWithContentVertical>(R.id.good_kind_edit).contentTextStr
            // Example: editing "A" and pressing done with "A" unchanged just finishes. Changing it
            // to "B" sends an update. With no bean, the text is added and the screen closes.
            if (kindInfo != null) {
                if (kindInfo.name!=contentTextStr) {
                    requestUpdateGoodKind(kindInfo.id,contentTextStr)
                } else
                    finish()
            } else
                requestAddGoodKind(contentTextStr, true)
        }

        // Bottom action: in update mode it asks before deleting the edited category. Otherwise it
        // adds the typed name and keeps the screen open.
        findViewById<FrameLayout>(R.id.xinjianfenlei_layout).setOnClickListener {
            if (isUpdate) {//删除
                val dialog = AppTipDialogFragment.newInstance("确定删除该分类吗?")
                dialog.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                    override fun onConfirmClick() {
                        // With isUpdate true but no bean, confirming does nothing.
                        if (kindInfo != null)
                            requestDeleteGoodKind(kindInfo.id, true)
                    }
                }
                dialog.show(supportFragmentManager, AppTipDialogFragment::class.java.name)
                return@setOnClickListener
            }//删除

            if (findViewById<LayoutTextWithContentVertical>(R.id.good_kind_edit).getContentIsEmpty(mContext))
                return@setOnClickListener

            // Unlike the done button, this passes false so that on success the new category is put
            // at the top of the list instead of closing.
            requestAddGoodKind(findViewById<LayoutTextWithContentVertical>(R.id.good_kind_edit).contentTextStr, false)
        }

        if (kindInfo != null)
            findViewById<LayoutTextWithContentVertical>(R.id.good_kind_edit).contentStr = kindInfo.name
        // The inner EditText gets AppUtil's emoji filter with the argument 12.
        AppUtil.setInputFilterEmoji(findViewById<LayoutTextWithContentVertical>(R.id.good_kind_edit).contentEdit, 12)

        // The adapter renders mList, which starts empty and is filled only by successful adds from
        // the bottom action.
        mAdapter = initMainRecyclerAdapter(mContext, findViewById<HeaderRecyclerView>(R.id.recycler_view), mList)
        initData()
    }

    /**
     * Builds the row adapter over list and attaches it with a vertical layout manager. Each row
     * shows a category name and a delete button that asks before removing that row's category.
     */
    private fun initMainRecyclerAdapter(mContext: BaseActivity, recyclerView: RecyclerView, list: ArrayList<BaseDataBean>): BaseRecyclerAdapter<BaseDataBean> {
        val baseViewAdapter = object : BaseRecyclerAdapter<BaseDataBean>(R.layout.yunying_item_fenlei_create, list) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder) {
                    val bean = list[position]

                    // Entries that are not a KindInfoBean get no text and no click handler.
                    if(bean is KindInfoBean){
                        val itemView = holder.itemView
                        itemView.findViewById<TextViewApp>(R.id.kind_name_text).setText(bean.name)
                        itemView.findViewById<ImageButton>(R.id.delete_img).setOnClickListener {

                            if (AppUtil.isFastClick()) {
                                return@setOnClickListener
                            }

                            val dialog = AppTipDialogFragment.newInstance("确定删除该分类吗?")
                            dialog.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                                override fun onConfirmClick() {
                                    val id = bean.id
                                    // The position is looked up when the user confirms, not when
                                    // the row was bound. That way it accounts for rows inserted at
                                    // the top since then.
                                    requestDeleteGoodKind(id, false, mAdapter.getRealPosition(holder))
                                }
                            }
                            dialog.show(supportFragmentManager, AppTipDialogFragment::class.java.name)
                        }
                    }
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(mContext).apply { orientation = LinearLayoutManager.VERTICAL }
        // A zero change duration makes notifyDataSetChanged redraw rows without the change
        // animation.
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.adapter = baseViewAdapter

        return baseViewAdapter
    }

    private lateinit var mAdapter: BaseRecyclerAdapter<BaseDataBean>

    /**
     * Shared by the adapter and the request callbacks. Index 0 holds the most recent add.
     */
    val mList = ArrayList<BaseDataBean>()

    /**
     * Sends the add request with shopId. On success it clears the input and either finishes or
     * inserts the returned bean at the top. Errors go to errorInfoCommon.
     */
    fun requestAddGoodKind(kindName: String, isFinish: Boolean) {
        mContext.showDialogLoading(true)
        BaseRequestUtil.apply {

            requestApiEntity(httpApi.addGoodKindSj(shopId, kindName), mContext, this@FenleiUpdateActivity, object : HttpObserver<KindInfoBean>(mContext) {
                override fun next(t: BaseResponse<KindInfoBean>) {
                    nextInfoCommon(mContext, this@FenleiUpdateActivity, null, 1)
                    EventBus.getDefault().post(FenleiGuanliActivity.RefreshKindGunaliEvent())
                    showDialogLoading(false)
                    // Clearing the field leaves it ready for the next name when the screen stays
                    // open.
                    findViewById<LayoutTextWithContentVertical>(R.id.good_kind_edit).contentStr = ""

                    showToastCenterText("新增分类成功")
                    if (isFinish)
                        finish()
                    else {
                        val data = t.data
                        if (data != null) {
                            mList.add(0, data)
                            // A whole-list redraw, so the insert at index 0 needs no
                            // position-specific notification.
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun error(errorInfo: String?) {
                    errorInfoCommon(mContext, this@FenleiUpdateActivity, errorInfo, null, 1)
                }
            })
        }
    }

    /**
     * Deletes a category. With isFinish the screen closes. Otherwise pos names the list row to
     * drop, and the default -1 skips any list change.
     */
    fun requestDeleteGoodKind(kindId: Int, isFinish: Boolean, pos: Int = -1) {
        mContext.showDialogLoading(true)
        BaseRequestUtil.apply {

            requestApiString(httpApi.deleteGoodKindSj(kindId), mContext, this@FenleiUpdateActivity, object : HttpObserver<String>(mContext) {
                override fun next(t: BaseResponse<String>) {
                    nextInfoCommon(mContext, this@FenleiUpdateActivity, null, 1)
                    EventBus.getDefault().post(FenleiGuanliActivity.RefreshKindGunaliEvent())
                    showToastCenterText("删除分类成功")
                    if (isFinish)
                        finish()
                    else {
                        // Example: with three rows, pos 2 removes the last one. A pos of -1, or a
                        // stale index past the end, leaves mList unchanged.
                        if (pos >= 0 && pos < mList.size) {
                            mList.removeAt(pos)
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun error(errorInfo: String?) {
                    errorInfoCommon(mContext, this@FenleiUpdateActivity, errorInfo, null, 1)
                }
            })
        }
    }

    /**
     * Renames a category. It finishes on success, so there is no local list to update.
     */
    private fun requestUpdateGoodKind(kindId: Int, kindName: String) {
        mContext.showDialogLoading(true)
        BaseRequestUtil.apply {

            requestApiString(httpApi.updateGoodKindSj(kindId, kindName), mContext, this@FenleiUpdateActivity, object : HttpObserver<String>(mContext) {
                override fun next(t: BaseResponse<String>) {
                    nextInfoCommon(mContext, this@FenleiUpdateActivity, null, 1)
                    EventBus.getDefault().post(FenleiGuanliActivity.RefreshKindGunaliEvent())
                    showToastCenterText("修改分类成功")
                    finish()
                }

                override fun error(errorInfo: String?) {
                    errorInfoCommon(mContext, this@FenleiUpdateActivity, errorInfo, null, 1)
                }
            })
        }
    }

    private fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_fenlei_create
    }


    /**
     * Receives the sticky GoodKindEvent posted by newInstance. Being sticky, it is delivered even
     * though it was posted before this activity existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventInfo(event: GoodKindEvent) {

        kindInfoBean = event.kindInfoBean
    }

    /**
     * A carrier for handing a KindInfoBean from newInstance to this screen.
     */
    class GoodKindEvent {
        var kindInfoBean: KindInfoBean? = null
    }

    override fun onStart() {
        super.onStart()
        // Clears every sticky event on the default bus, not only GoodKindEvent. This means a bean
        // posted for this screen is not delivered again to a later subscriber.
        EventBus.getDefault().removeAllStickyEvents()

    }

    companion object {
        /**
         * The sticky event is posted before startActivity, so it is already waiting when the new
         * activity subscribes. Passing no bean leaves kindInfoBean null, which makes done add
         * instead of update.
         */
        fun newInstance(mContext: Context, shopId: Int, isUpdate: Boolean, kindInfoBean: KindInfoBean? = null) {
            if (kindInfoBean != null) {
                val goodKindEvent = GoodKindEvent()
                goodKindEvent.kindInfoBean = kindInfoBean

                EventBus.getDefault().postSticky(goodKindEvent)
            }

            mContext.startActivity(Intent(mContext, FenleiUpdateActivity::class.java).putExtra("isUpdate", isUpdate).putExtra("shopId", shopId))
        }

    }
}
