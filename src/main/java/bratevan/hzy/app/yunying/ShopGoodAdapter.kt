/*
 * Binds goods rows for the goods management fragment. Each row reads its good from list by
 * position, not from the items given to the base adapter, so list must match what is displayed in
 * order and size. A row's look depends on its neighbour above, which decides the category header.
 * Its actions are handed off: to GoodUpdateActivity, to GoodGuanliDetailActivity, or back to the
 * fragment's requestUpdateGoodStatus once a confirm dialog is accepted.
 */
package bratevan.hzy.app.yunying

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.common.AppTipDialogFragment

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.bean.GoodInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.image.setImageURLRound
import hzy.app.networklibrary.view.TextViewApp

import kotlin.jvm.internal.Ref

/**
 * Goods rows of the goods page: edit, put on or off sale (after confirming), open the detail, and a
 * long press starts dragging the row. itemTouchHelper is filled only after this adapter is built, so
 * it is read when a row is long-pressed, never while binding.
 */
class ShopGoodAdapter(private val fragment: GoodGuanliFragment2, private val list: ArrayList<GoodInfoBean>, private val baseActivity: BaseActivity,
                      private val itemTouchHelper: Ref.ObjectRef<ItemTouchHelper>, layoutId: Int, items: MutableList<GoodInfoBean>?)
    : BaseRecyclerAdapter<GoodInfoBean>(layoutId, items) {
    /**
     * Every row uses MainViewHolder, which is why initView can return early for any other holder
     * type.
     */
    override fun getViewHolder(view: View): RecyclerView.ViewHolder = MainViewHolder(view)

    override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of another type is left as it is, unbound.
        if (holder !is MainViewHolder) return
        val info = list[position]
        holder.itemView.run {
            // The title text is set on every row, even rows where the header is hidden. For
            // category ids 3, 3, 5 at positions 0 to 2, the header shows at positions 0 and 2
            // only.
            findViewById<TextViewApp>(R.id.title_tip_text_waimai).text = info.goodsCategoryName
            // The category title shows above the first good of a run of one category.
            findViewById<LinearLayout>(R.id.title_tip_text_waimai_layout).visibility =
                    if (position == 0 || info.goodsCategoryId != list[position - 1].goodsCategoryId) View.VISIBLE else View.GONE
            // Only the first photo is shown. With no photos the placeholder is drawn with the same
            // 6dp corners and size.
            val images = AppUtil.getPhotoRealList(info.photo)
            // One value of 72dp in pixels serves as both width and height of the loaded image.
            val size = StringUtil.dp2px(72f)
            if (images.isNotEmpty()) {
                findViewById<ImageView>(R.id.img_good_waimai).setImageURLRound(images[0], StringUtil.dp2px(6f), true, size, size)
            } else {
                findViewById<ImageView>(R.id.img_good_waimai).setImageURLRound(R.drawable.default_placeholder, StringUtil.dp2px(6f), true, size, size)
            }
            // The sign label is hidden on every goods row.
            findViewById<TextViewApp>(R.id.sign_text).visibility = View.GONE
            findViewById<TextViewApp>(R.id.good_name_waimai).text = info.name
            findViewById<TextViewApp>(R.id.yueshou_text_waimai).text = "已售${info.saleNum}"
            findViewById<TextViewApp>(R.id.price_text_good_waimai).text = AppUtil.formatPriceWithRmb(info.price)
            findViewById<TextViewApp>(R.id.bianji_good).setOnClickListener {
                // A second tap in quick succession is ignored, so the edit screen is not opened
                // twice.
                if (AppUtil.isFastClick()) return@setOnClickListener
                GoodUpdateActivity.newInstance(baseActivity, info.shopId, true, info.goodsId)
            }
            val xiajia = findViewById<TextViewApp>(R.id.xiajia_good)
            // A good with status 1 is offered "下架", and any other status is offered "上架". The
            // dialog text below reuses this label.
            xiajia.text = if (info.status == 1) "下架" else "上架"
            xiajia.setOnClickListener {
                if (AppUtil.isFastClick()) return@setOnClickListener
                // The label is read when the tap happens. For status 1 the prompt becomes
                // "确定下架该商品吗?".
                val dialog = AppTipDialogFragment.newInstance("确定${xiajia.text}该商品吗?")
                dialog.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {
                    override fun onConfirmClick() {
                        // The dialog only confirms. Switching the status is left to the fragment,
                        // which gets the whole bean.
                        fragment.requestUpdateGoodStatus(info)
                    }
                }
                // The dialog is shown on the fragment's child manager, so it belongs to the
                // fragment rather than the activity.
                dialog.show(fragment.childFragmentManager, AppTipDialogFragment::class.java.name)
            }
            findViewById<LinearLayout>(R.id.good_root_layout).setOnClickListener {
                if (AppUtil.isFastClick()) return@setOnClickListener
                // The bean is passed along with its goodsId, so the detail screen gets the row's
                // data as well as the id.
                GoodGuanliDetailActivity.newInstance(baseActivity, GoodGuanliDetailActivity.TYPE_GOOD_FROM_SELECT_GOOD, info.goodsId, info)
            }
            findViewById<LinearLayout>(R.id.good_root_layout).setOnLongClickListener {
                // Returning true consumes the long press, so the row's click (opening the detail)
                // does not also fire.
                itemTouchHelper.element.startDrag(holder)
                true
            }
        }
    }
}
