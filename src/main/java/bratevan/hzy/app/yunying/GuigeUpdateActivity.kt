/*
 * Lets the user build a list of goods specifications, each a name with a price, and hands the
 * finished list back to GoodUpdateActivity over EventBus. A caller opens the screen through
 * newInstance, which can first post the existing specs as a sticky SpecListEvent. The sticky
 * subscriber eventInfo copies those specs into mList, and onStart then clears sticky events from
 * the bus. The add button checks both fields, puts a new bean at the front of mList and refreshes
 * the adapter, while each row's delete icon asks for confirmation before removing that row. The
 * finish button posts a GoodBaseInfoEvent built from mList and closes the screen.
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
import hzy.app.networklibrary.bean.GoodSpecAttrBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.showToast

import kotlinx.android.synthetic.main.yunying_activity_guige_create.*
import kotlinx.android.synthetic.main.yunying_item_guige_create.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GuigeUpdateActivity : AppBaseActivity() {

    companion object {
        /**
         * With a null listSpec nothing is posted, so the screen starts with an empty mList. The
         * event gets its own list holding the same bean objects, so later adds or removes on the
         * caller's list do not reach it.
         */
        fun newInstance(mContext: Context, listSpec: ArrayList<GoodSpecAttrBean>? = null) {
            listSpec?.let {
                val event = SpecListEvent()
                event.listSpec.addAll(it)
                EventBus.getDefault().postSticky(event)
            }

            val intent = Intent(mContext, GuigeUpdateActivity::class.java)
            mContext.startActivity(intent)
        }
    }

    /**
     * Assigned near the end of initView, after the click listeners are set; those listeners only
     * read it once a click arrives.
     */
    private lateinit var mAdapter: BaseRecyclerAdapter<GoodSpecAttrBean>
    /**
     * Single backing list shared by every path: the adapter renders it, eventInfo fills it, the
     * add button prepends to it and the row delete removes from it.
     */
    private val mList = ArrayList<GoodSpecAttrBean>()

    /**
     * Clears mList before adding, so a repeated delivery of the same event replaces the list
     * instead of duplicating it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun eventInfo(event: SpecListEvent) {
        mList.clear()
        mList.addAll(event.listSpec)
    }

    override fun getEmptyLayout(): View {
        return root_layout
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_guige_create
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Removes sticky events of every type on the default bus, not only SpecListEvent, so a
        // later opening without listSpec does not receive an old list.
        EventBus.getDefault().removeAllStickyEvents()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        layout_header.setTitle("添加商品规格")
        layout_header.fabiaoText.visibility = View.VISIBLE
        layout_header.fabiaoText.text = "完成"
        layout_header.fabiaoText.setTextColor(resources.getColor(R.color.main_color))
        AppUtil.setFloatEdittext(good_price_edit)
        layout_header.fabiaoText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Returns early when AppUtil.isFastClick reports a repeated click, so a double tap
                // cannot post two events.
                if (AppUtil.isFastClick()) {
                    return
                }

                val spec = good_spec_edit.text.toString()
                val price = good_price_edit.text.toString()
                // Both branches post with isUpdateSpec set, even when the result is empty. Unsaved
                // input is kept only if both fields are non-empty, and it is placed ahead of the
                // listed specs.
                if (mList.isEmpty()) {
                    // For example, with no listed specs and fields "Large" and "20", the posted
                    // list is [Large]. If either field is blank, the posted list is empty.
                    val event = GoodUpdateActivity.GoodBaseInfoEvent()
                    if (spec.isNotEmpty() && price.isNotEmpty()) {
                        val bean = GoodSpecAttrBean()
                        bean.name = spec
                        bean.price = price
                        // Cost is set equal to the entered price, and the rows display cost.
                        bean.cost = price
                        event.mListSpec.add(bean)
                    }

                    event.isUpdateSpec = true
                    EventBus.getDefault().post(event)

                    finish()
                } else {
                    // For example, with mList [A, B] and fields "C" and "10", the posted list is
                    // [C, A, B].
                    val event = GoodUpdateActivity.GoodBaseInfoEvent()
                    if (spec.isNotEmpty() && price.isNotEmpty()) {
                        val bean = GoodSpecAttrBean()
                        bean.name = spec
                        bean.price = price
                        bean.cost = price
                        event.mListSpec.add(bean)
                    }

                    event.mListSpec.addAll(mList)
                    event.isUpdateSpec = true
                    EventBus.getDefault().post(event)

                    finish()
                }
            }
        })

        // Spec is checked before price, so only one toast appears, and nothing is added until both
        // fields are filled.
        xinjianfenlei_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val spec = good_spec_edit.text.toString()
                if (spec.isEmpty()) {
                    showToast("请输入商品规格")
                    return
                }

                val price = good_price_edit.text.toString()
                if (price.isEmpty()) {
                    showToast("请输入商品价格")
                    return
                }

                // The fields are cleared once the entry is accepted, so the finish button does not
                // add the same spec a second time.
                good_spec_edit.setText("")
                good_price_edit.setText("")

                val bean = GoodSpecAttrBean()
                bean.name = spec
                bean.price = price
                bean.cost = price
                // New specs go to index 0, so the newest entry shows at the top of the list.
                mList.add(0, bean)
                mAdapter.notifyDataSetChanged()
            }
        })

        mAdapter = initMainRecyclerAdapter(mContext, recycler_view, mList)

        initData()
    }

    private fun initMainRecyclerAdapter(baseActivity: BaseActivity, recyclerView: RecyclerView, list: ArrayList<GoodSpecAttrBean>): BaseRecyclerAdapter<GoodSpecAttrBean> {
        // Declared first so the item delete handler can refer to the adapter
        lateinit var adapter: BaseRecyclerAdapter<GoodSpecAttrBean>
        adapter = object : BaseRecyclerAdapter<GoodSpecAttrBean>(
                R.layout.yunying_item_guige_create, list
        ) {
            override fun getViewHolder(view: View): RecyclerView.ViewHolder {
                return MainViewHolder(view)
            }

            override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is MainViewHolder) {
                    // Here list is the same ArrayList as mList, so the additions in initView show
                    // up here.
                    val bean = list[position]
                    val itemView = holder.itemView

                    itemView.guige_name.text = bean.name
                    itemView.guige_price_text.text = AppUtil.getRMBTip() + bean.cost

                    itemView.delete_img.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            if (AppUtil.isFastClick()) {
                                return
                            }

                            val fragment = AppTipDialogFragment.newInstance("确定删除该规格吗?")
                            fragment.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                                override fun onConfirmClick() {
                                    // The index is read from the holder when the user confirms,
                                    // not taken from the bind-time position, because the list may
                                    // have changed while the dialog was open.
                                    list.removeAt(adapter.getRealPosition(holder))
                                    adapter.notifyDataSetChanged()
                                }
                            }

                            fragment.show(supportFragmentManager, AppTipDialogFragment::class.java.name)
                        }
                    })
                }
            }
        }

        val manager = LinearLayoutManager(baseActivity)
        manager.orientation = LinearLayoutManager.VERTICAL
        // A zero change duration stops the fade on rows that are refreshed by
        // notifyDataSetChanged.
        recyclerView.itemAnimator.changeDuration = 0
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        return adapter
    }

    private fun initData() {

    }

    /**
     * Carries the starting specs from newInstance to eventInfo through the sticky post.
     */
    class SpecListEvent {
        public val listSpec = ArrayList<GoodSpecAttrBean>()
    }
}
