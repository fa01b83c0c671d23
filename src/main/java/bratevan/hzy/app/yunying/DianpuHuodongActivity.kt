/*
 * Lists a shop's discount activities in two groups, new-user instant reductions and
 * spend-threshold reductions, and lets the user add or delete them. The shop id and header title
 * arrive as intent extras, initView wires the buttons and the type picker, and initData loads the
 * list. requestData fetches page 1 from the server, and initViewData splits the entries by
 * useCondition into mListXin and mListManjian, each shown through its own adapter from
 * initMainRecyclerAdapter. The type field, set by the picker dialog, decides which inputs
 * createHuodong reads; creating posts the amounts and reloads, while deleting removes a row
 * locally by its position.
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.bean.ManjianInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.ViewUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

class DianpuHuodongActivity: AppBaseActivity() {
	companion object {
		fun newInstance(mContext: Context, shopId: Int, title: String = "店铺活动") {
			mContext.startActivity(
				Intent(mContext, DianpuHuodongActivity::class.java).putExtra("shopId", shopId)
					.putExtra("title", title)
			)
		}
	}

	private var shopId =0
	/**
	 * Holds the threshold (满减) type until the picker confirms another one; createHuodong branches
	 * on this value.
	 */
	private var type =HuodongSelectDialogFragment.TYPE_MANJIAN
	private var title =""

	override fun getLayoutId(): Int {
		return R.layout.yunying_activity_dianpuhuodong
	}

	override fun getEmptyLayout(): View {
		return findViewById(R.id.srl)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Both extras are read before super.onCreate, so they are already set if the base class
		// builds the views there; a missing shopId keeps the default 0.
		shopId =intent.getIntExtra("shopId", shopId)
		title =intent.getStringExtra("title")
		super.onCreate(savedInstanceState)
	}

	override fun onResume() {
		super.onResume()
	}

	override fun initView() {
		findViewById<LayoutHeader>(R.id.layout_header).setTitle(title)
		findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().setText("完成")
		findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().setTextColor(resources.getColor(R.color.main_color))
		// The header button creates the activity and then closes the screen (isFinish true), while
		// queren_text below creates it and stays so more can be added.
		findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().setOnClickListener {
			if (AppUtil.isFastClick()) return@setOnClickListener
			createHuodong(true)
		}

		ViewUtil.initSrlNestScroll(findViewById(R.id.srl), findViewById(R.id.nest_scroll_view), false, false)
		// Pull-to-refresh always reloads from page 1, which rebuilds both lists.
		findViewById<SmartRefreshLayout>(R.id.srl).setOnRefreshListener {
			requestData(true)
		}

		// Each adapter is bound to its own list; the isXin flag tells the delete path which list
		// and adapter to update.
		mAdapterXin = initMainRecyclerAdapter(mContext, findViewById(R.id.recycler_view_xinyonghu), mListXin, true)
		mAdapterManjian = initMainRecyclerAdapter(mContext, findViewById(R.id.recycler_view_manjian), mListManjian, false)
		findViewById<FrameLayout>(R.id.huodong_create_tip_text).setOnClickListener {
			if (AppUtil.isFastClick()) return@setOnClickListener
			selectHuodongType()
		}


		findViewById<TextViewApp>(R.id.moeny_tip_text).setText(AppUtil.getRMBTip())
		findViewById<TextViewApp>(R.id.moeny_tip_text2).setText(AppUtil.getRMBTip())
		findViewById<TextViewApp>(R.id.moeny_tip_text3).setText(AppUtil.getRMBTip())
		AppUtil.setNumberEdittext(findViewById(R.id.xinyonghu_edit), 6)
		AppUtil.setNumberEdittext(findViewById(R.id.man_edit), 6)
		AppUtil.setNumberEdittext(findViewById(R.id.jian_edit), 6)
		findViewById<FrameLayout>(R.id.huodong_select_layout).setOnClickListener {
			if (AppUtil.isFastClick()) return@setOnClickListener
			selectHuodongType()
		}
		findViewById<TextViewApp>(R.id.queren_text).setOnClickListener {
			if (AppUtil.isFastClick()) return@setOnClickListener
			createHuodong(false)
		}

		initData()
	}

	/**
	 * New-user reductions are sent with "0" as the threshold, the same value initViewData uses to
	 * put an entry in the new-user list. For example, entering 6 sends ("0", "6"), and entering 20
	 * and 6 in the threshold fields sends ("20", "6"). Any empty field shows a toast and no
	 * request is made.
	 */
	private fun createHuodong(isFinish: Boolean) {
		if (type == HuodongSelectDialogFragment.TYPE_XIN) {
			//新用户立减
			val price =findViewById<EditTextApp>(R.id.xinyonghu_edit).text.toString()
			if (price.isEmpty()) {
				showToast("请输入新用户立减金额")
				return
			} else {
				requestCreateHuodong("0", price, isFinish)
			}
		} else {
			//满减
			val manPrice =findViewById<EditTextApp>(R.id.man_edit).text.toString()
			if (manPrice.isEmpty()) {
				showToast("请输入满对应的金额")
				return
			}
			val jianPrice =findViewById<EditTextApp>(R.id.jian_edit).text.toString()
			if (jianPrice.isEmpty()) {
				showToast("请输入减对应的金额")
				return
			} else {
				requestCreateHuodong(manPrice, jianPrice, isFinish)
			}
		}
	}

	/**
	 * On confirm, the picker stores the selected type and shows its label. It reveals the header
	 * button and the form, hides the create tip, and shows only the input row that matches the
	 * type.
	 */
	private fun selectHuodongType() {
		val fragment =HuodongSelectDialogFragment.newInstance(type)
		fragment.setMOnDismissListener(object :BaseDialogFragment.OnDismissListener{
			override fun onConfirmClick(content: String, selectedType: Int) {
				findViewById<TextViewApp>(R.id.huodong_select_tip_text).setText(content)
				type = selectedType
				findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().visibility = View.VISIBLE
				findViewById<LinearLayout>(R.id.huodong_layout).visibility = View.VISIBLE
				findViewById<FrameLayout>(R.id.huodong_create_tip_text).visibility = View.GONE
				if (type ==HuodongSelectDialogFragment.TYPE_XIN) {
					findViewById<LinearLayout>(R.id.xinyonghu_edit_layout).visibility = View.VISIBLE
					findViewById<LinearLayout>(R.id.manjian_edit_layout).visibility = View.GONE
				} else {
					findViewById<LinearLayout>(R.id.xinyonghu_edit_layout).visibility = View.GONE
					findViewById<LinearLayout>(R.id.manjian_edit_layout).visibility = View.VISIBLE
				}
			}
		})
		fragment.show(supportFragmentManager, HuodongSelectDialogFragment::class.java.name)
	}

	private fun initData() {
		showEmptyLoading()
		requestData(true)
	}

	override fun retry() {
		showEmptyLoading()
		requestData(true)
	}

	/**
	 * The adapters keep references to these lists, so changing a list and then calling
	 * notifyDataSetChanged updates the rows on screen.
	 */
	private val mListXin = ArrayList<ManjianInfoBean>()
	private val mListManjian = ArrayList<ManjianInfoBean>()
	private lateinit var mAdapterXin: BaseRecyclerAdapter<ManjianInfoBean>
	private lateinit var mAdapterManjian: BaseRecyclerAdapter<ManjianInfoBean>

	/**
	 * Both lists are rebuilt from scratch. A discount with useCondition 0 goes to mListXin, the
	 * new-user list, and every other one to mListManjian.
	 */
	private fun initViewData(isFirst: Boolean, data: BasePageInfoBean<ManjianInfoBean>) {
		mListXin.clear()
		mListManjian.clear()

		// The check uses an exact double comparison: an entry with useCondition 0.0 goes to the
		// new-user list, and one with 20.0 goes to the threshold list.
		data.list.forEach { if (it.useCondition == 0.0) mListXin.add(it) else mListManjian.add(it) }
		// The counts are taken before any placeholder is added, so an empty group shows 0 even
		// though it displays one row.
		findViewById<TextViewApp>(R.id.xinyonghu_tip_text).setText("新用户立减"+ resources.getString(R.string.empty_one_text)+ mListXin.size)
		findViewById<TextViewApp>(R.id.manjian_tip_text).setText("店铺满减活动"+ resources.getString(R.string.empty_one_text)+ mListManjian.size)

		// A placeholder row has isSelectBase set and example text in content; the adapter draws it
		// in grey without a delete button, so it cannot be deleted.
		if (mListXin.isEmpty()) {
			val placeholder =ManjianInfoBean()
			placeholder.isSelectBase =true
			placeholder.content = "如:新用户立减6元"
			mListXin.add(placeholder)
		}
		if (mListManjian.isEmpty()) {
			val placeholder =ManjianInfoBean()
			placeholder.isSelectBase =true
			placeholder.content = "如:满20元减6元"
			mListManjian.add(placeholder)
		}

		mAdapterXin.notifyDataSetChanged()
		mAdapterManjian.notifyDataSetChanged()
	}

	private fun requestData(isFirst: Boolean) {
		// Only a first load resets pageNum; initViewData clears both lists anyway, so only the
		// fetched page is shown.
		if (isFirst) pageNum = 1
		BaseRequestUtil.requestApiPageList(BaseRequestUtil.getHttpApi().manjianListSj(shopId, pageNum), mContext, this,
			object : HttpObserver<BasePageInfoBean<ManjianInfoBean>>(mContext) {
				override fun next(t: BaseResponse<BasePageInfoBean<ManjianInfoBean>>) {
					BaseRequestUtil.nextInfoCommon(mContext, this@DianpuHuodongActivity, findViewById(R.id.srl))
					// If the response has no data, the lists and counts stay as they were.
					t.data?.let {
						initViewData(isFirst, it)
					}
				}

				override fun error(errorInfo: String?) {
					BaseRequestUtil.errorInfoCommon(mContext, this@DianpuHuodongActivity, errorInfo, findViewById(R.id.srl))
				}
			})
	}

	private fun initMainRecyclerAdapter(baseActivity: BaseActivity,
		recyclerView: RecyclerView,
		list: ArrayList<ManjianInfoBean>,
		isXin: Boolean): BaseRecyclerAdapter<ManjianInfoBean> {
		// Nested scrolling is turned off because the list sits inside a refresh layout that
		// scrolls as one block.
		recyclerView.setNestedScrollingEnabled(false)
		val adapter = object : BaseRecyclerAdapter<ManjianInfoBean>(R.layout.yunying_item_manjian, list) {
			override fun getViewHolder(view: View): RecyclerView.ViewHolder {
				return MainViewHolder(view)
			}

			override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
				if (holder is MainViewHolder) {
					val bean =list.get(position)
					bean.apply {
						holder.itemView.apply {
							if (isSelectBase) {
								findViewById<TextViewApp>(R.id.huodong_name_text).setTextColor(resources.getColor(R.color.gray_bc))
								findViewById<ImageButton>(R.id.huodong_delete_btn).visibility = View.GONE
							} else {
								findViewById<TextViewApp>(R.id.huodong_name_text).setTextColor(resources.getColor(R.color.main_color))
								findViewById<ImageButton>(R.id.huodong_delete_btn).visibility = View.VISIBLE
							}
							// A row shows its own content text when it has some, such as a
							// placeholder's example. Otherwise it builds a "满…元减…元" label from
							// useCondition and reducePrice.
							findViewById<TextViewApp>(R.id.huodong_name_text).setText(if (content.isNullOrEmpty()) "满"+AppUtil.formatPrice(useCondition)+"元减"+AppUtil.formatPrice(reducePrice)+"元" else content)
							// Deleting asks for confirmation first. The bean id, and the position
							// captured when the row was bound, are then passed to
							// requestDeleteHuodong.
							findViewById<ImageButton>(R.id.huodong_delete_btn).setOnClickListener {
								if (AppUtil.isFastClick()) return@setOnClickListener
								val fragment =AppTipDialogFragment.newInstance("确定删除该活动吗？")
								fragment.mOnDismissListener = object : BaseDialogFragment.OnDismissListener{
									override fun onConfirmClick() {
										requestDeleteHuodong(bean.id, position, isXin)
									}
								}
								fragment.show(baseActivity.supportFragmentManager, AppTipDialogFragment::class.java.name)
							}
						}
					}
				}
			}
		}
		val mLayoutManager = LinearLayoutManager(baseActivity)
		mLayoutManager.orientation = LinearLayoutManager.VERTICAL
		// Change animations run with zero duration, so rebinding rows does not fade them.
		recyclerView.itemAnimator.changeDuration = 0
		recyclerView.layoutManager = mLayoutManager
		recyclerView.adapter = adapter
		return adapter
	}

	/**
	 * On success, the row at the captured position is removed from the chosen list and the count
	 * label is updated. If the list is now empty, a placeholder is added and the adapter is
	 * notified again; otherwise the early return skips that second notify. For example, deleting
	 * the only entry shows a count of 0 and then the example row.
	 */
	private fun requestDeleteHuodong(id: Int, position: Int, isXin: Boolean) {
		mContext.showDialogLoading(true)
		BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().deleteManjianSj(id), mContext, this,
			object : HttpObserver<String>(mContext) {
				override fun next(t: BaseResponse<String>) {
					BaseRequestUtil.nextInfoCommon(mContext, this@DianpuHuodongActivity, null, 1)
					if (isXin) {
						mListXin.removeAt(position)
						mAdapterXin.notifyDataSetChanged()
						findViewById<TextViewApp>(R.id.xinyonghu_tip_text).setText("新用户立减"+ resources.getString(R.string.empty_one_text)+ mListXin.size)
						if (mListXin.isEmpty()) {
							val placeholder =ManjianInfoBean()
							placeholder.isSelectBase =true
							placeholder.content = "如:新用户立减6元"
							mListXin.add(placeholder)
						} else return
						mAdapterXin.notifyDataSetChanged()
					} else {
						// The threshold branch follows the same steps for mListManjian, with its
						// own placeholder text.
						mListManjian.removeAt(position)
						mAdapterManjian.notifyDataSetChanged()
						findViewById<TextViewApp>(R.id.manjian_tip_text).setText("店铺满减活动"+ resources.getString(R.string.empty_one_text)+ mListManjian.size)
						if (mListManjian.isEmpty()) {
							val placeholder =ManjianInfoBean()
							placeholder.isSelectBase =true
							placeholder.content = "如:满20元减6元"
							mListManjian.add(placeholder)
						} else return
						mAdapterManjian.notifyDataSetChanged()
					}
				}

				override fun error(errorInfo: String?) {
					BaseRequestUtil.errorInfoCommon(mContext, this@DianpuHuodongActivity, errorInfo, null, 1)
				}
			})
	}


	/**
	 * The keyboard is hidden and a loading dialog is shown before the request. A failure goes to
	 * errorInfoCommon, and the inputs are kept.
	 */
	private fun requestCreateHuodong(manPrice: String, jianPrice: String, isFinish: Boolean) {
		AppUtil.hideInput(this)
		mContext.showDialogLoading(true)
		BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().createManjianSj(shopId, manPrice, jianPrice), mContext, this,
			object : HttpObserver<ManjianInfoBean>(mContext) {
				override fun next(t: BaseResponse<ManjianInfoBean>) {
					BaseRequestUtil.nextInfoCommon(mContext, this@DianpuHuodongActivity, null, 1)
					// All three inputs are cleared, whichever type was sent, so the form is empty
					// for the next entry.
					findViewById<EditTextApp>(R.id.xinyonghu_edit).setText("")
					findViewById<EditTextApp>(R.id.man_edit).setText("")
					findViewById<EditTextApp>(R.id.jian_edit).setText("")
					// The full list is reloaded instead of inserting the returned bean, so the
					// grouping and counts come from initViewData.
					requestData(true)
					if (isFinish) finish()
				}

				override fun error(errorInfo: String?) {
					BaseRequestUtil.errorInfoCommon(mContext, this@DianpuHuodongActivity, errorInfo, null, 1)
				}
			})
	}


}
