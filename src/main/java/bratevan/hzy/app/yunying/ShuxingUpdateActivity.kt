/*
 * Lets the user build and edit a list of goods attributes and hand it back to GoodUpdateActivity.
 * An existing list reaches the screen as a sticky AttrListEvent that newInstance posts before
 * starting the activity. The eventInfo subscriber copies that list into mList, and onStart then
 * clears the sticky events. The add button puts typed text at the front of mList, which the
 * recycler adapter shows. Each row's delete icon removes its entry after a confirm dialog. The
 * header "完成" button posts a GoodBaseInfoEvent with the final list and closes the screen.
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
import bratevan.hzy.app.common.AppTipDialogFragment

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.networklibrary.bean.GoodSpecAttrBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.showToast
import hzy.app.pickerview.PickerDialogUtil
import hzy.app.pickerview.wheelview.OptionsPickerView

import kotlinx.android.synthetic.main.yunying_activity_shuxing_create.*
import kotlinx.android.synthetic.main.yunying_item_shuxing_create.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShuxingUpdateActivity : AppBaseActivity() {

    private lateinit var mAdapter: BaseRecyclerAdapter<GoodSpecAttrBean>
    /**
     * Backing list shared by reference with the adapter; eventInfo, the add button and row
     * deletion all change it in place.
     */
    private val mList = ArrayList<GoodSpecAttrBean>()

    /**
     * Picker state for changeGoodAttr: mListKindStr and mListKind must stay index-aligned because
     * one selected index reads from both.
     */
    private var optionKind = 0
    private var kindId = 0
    private val mListKind = ArrayList<KindInfoBean>()
    private val mListKindStr = ArrayList<String>()

    companion object {
        // When listAttr is null no event is posted, so the screen opens with an empty list.
        fun newInstance(mContext: Context, listAttr: ArrayList<GoodSpecAttrBean>? = null) {
            if (listAttr != null) {
                val mEvent = AttrListEvent()
                // The attributes are copied into the event's own list, so later changes to the
                // caller's list do not reach it.
                mEvent.listAttr.addAll(listAttr)
                EventBus.getDefault().postSticky(mEvent)
            }
            mContext.startActivity(Intent(mContext, ShuxingUpdateActivity::class.java))
        }
    }

    class AttrListEvent {
        val listAttr = ArrayList<GoodSpecAttrBean>()
    }

    /**
     * Being sticky, the event is still delivered on the main thread even though it was posted
     * before this activity existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun eventInfo(mEvent: AttrListEvent) {
        // Clearing first makes a repeated delivery replace the list instead of appending
        // duplicates.
        mList.clear()
        mList.addAll(mEvent.listAttr)
    }

    override fun getEmptyLayout(): View = root_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // This drops every sticky event, not only AttrListEvent, so a later newInstance call with
        // null listAttr does not receive this list again.
        EventBus.getDefault().removeAllStickyEvents()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getLayoutId(): Int = R.layout.yunying_activity_shuxing_create

    override fun initView() {
        layout_header.setTitle("添加商品属性")
        layout_header.getFabiaoText().visibility = View.VISIBLE
        layout_header.getFabiaoText().text = "完成"
        layout_header.getFabiaoText().setTextColor(resources.getColor(R.color.main_color))
        layout_header.getFabiaoText().setOnClickListener {
            // Ignores rapid repeat taps so the result event is not posted twice.
            if (AppUtil.isFastClick()) {
                return@setOnClickListener
            }
            val inputStr = good_shuxing_edit.text.toString()
            // With no saved rows the result holds at most the typed text: a field reading "颜色"
            // gives [颜色], and an empty field gives an empty list.
            if (mList.isEmpty()) {
                val mEvent = GoodUpdateActivity.GoodBaseInfoEvent()
                if (inputStr.isNotEmpty()) {
                    val mBean = GoodSpecAttrBean()
                    mBean.name = inputStr
                    mEvent.mListAttr.add(mBean)
                }
                mEvent.isUpdateAttr = true
                EventBus.getDefault().post(mEvent)
                finish()
                return@setOnClickListener
            }

            // Unsaved text in the field is sent first, ahead of the existing attributes.
            // isUpdateAttr is set even when the resulting list is empty.
            val mEvent = GoodUpdateActivity.GoodBaseInfoEvent()
            if (inputStr.isNotEmpty()) {
                val mBean = GoodSpecAttrBean()
                mBean.name = inputStr
                mEvent.mListAttr.add(mBean)
            }
            // Example: the field holds "尺码" and mList is [颜色], so the posted list is [尺码, 颜色].
            mEvent.mListAttr.addAll(mList)
            mEvent.isUpdateAttr = true
            EventBus.getDefault().post(mEvent)
            finish()
        }
        xinjianfenlei_layout.setOnClickListener {
            val inputStr = good_shuxing_edit.text.toString()
            // Only an empty string is rejected; text made only of spaces is still added.
            if (inputStr.isEmpty()) {
                showToast("请输入商品属性")
                return@setOnClickListener
            }
            good_shuxing_edit.setText("")

            val mBean = GoodSpecAttrBean()
            mBean.name = inputStr
            // Inserting at index 0 keeps the newest attribute on top, which matches the order used
            // when the list is posted.
            mList.add(0, mBean)
            mAdapter.notifyDataSetChanged()
        }
        // The adapter wraps mList itself, not a copy, so the add and delete handlers only need to
        // notify it.
        mAdapter = initMainRecyclerAdapter(mContext, recycler_view, mList)

        initData()
    }

    override fun retry() {
        super.retry()
        requestData(true)
    }

    /**
     * Only resets paging to page 1 when this is the first load; retry always passes true.
     */
    private fun requestData(isFirst: Boolean) {
        if (isFirst) {
            setPageNum(1)
        }
    }

    private fun initData() {

    }

    private fun initMainRecyclerAdapter(baseActivity: BaseActivity, recyclerView: RecyclerView, list: ArrayList<GoodSpecAttrBean>
    ): BaseRecyclerAdapter<GoodSpecAttrBean> {
        // Declared as lateinit before it is assigned so the delete listener inside the object can
        // refer to the adapter.
        lateinit var adapter: BaseRecyclerAdapter<GoodSpecAttrBean>
        adapter = object :
                BaseRecyclerAdapter<GoodSpecAttrBean>(R.layout.yunying_item_shuxing_create, list) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder = MainViewHolder(view)

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder !is MainViewHolder) {
                    return
                }
                val bean = list[position]
                val mItemView = holder.itemView
                mItemView.attr_text.setText(bean.name)
                mItemView.delete_img.setOnClickListener {
                    if (AppUtil.isFastClick()) {
                        return@setOnClickListener
                    }
                    val mDialog = AppTipDialogFragment.newInstance("确定删除该属性吗?")
                    mDialog.setMOnDismissListener(object : BaseDialogFragment.OnDismissListener {
                        override fun onConfirmClick() {
                            // The row index is taken from the holder when the user confirms,
                            // rather than from the position captured at bind time.
                            list.removeAt(adapter.getRealPosition(holder))
                            adapter.notifyDataSetChanged()
                        }
                    })
                    mDialog.show(supportFragmentManager, AppTipDialogFragment::class.java.name)
                }
            }
        }
        val mLayoutManage = LinearLayoutManager(baseActivity)
        mLayoutManage.orientation = LinearLayoutManager.VERTICAL
        val itemAnimator = recyclerView.itemAnimator
        itemAnimator.changeDuration = 0
        recyclerView.layoutManager = mLayoutManage
        recyclerView.adapter = adapter
        return adapter
    }

    private fun requestGoodBaseAttrList() {
    }

    private fun changeGoodAttr() {
        // Hides the soft keyboard before the picker opens.
        AppUtil.hideInput(this)
        PickerDialogUtil
                .initStringPickerView(getMContext(), optionKind, mListKindStr,
                        OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, options4, v ->
                            val kindChooseStr = mListKindStr[options1]
                            // options1 indexes both lists. The chosen name goes into the edit
                            // field, and optionKind is passed to the next picker call.
                            val kindChooseId = mListKind[options1].id
                            good_shuxing_edit.setText(kindChooseStr)
                            kindId = kindChooseId
                            optionKind = options1
                        }, "选择属性", R.color.black)
                .show()
    }


}
