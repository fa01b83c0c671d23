/*
 * Binds shop kind rows, each showing the kind's name, a selected state taken from isSelect, and a
 * goods-count badge.
 */
package bratevan.hzy.app.yunying

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import bratevan.hzy.app.R

import hzy.app.networklibrary.adapter.BaseRecyclerAdapter
import hzy.app.networklibrary.bean.ShopKindGoodInfoBean
import hzy.app.networklibrary.util.MainViewHolder
import hzy.app.networklibrary.view.TextViewApp

class ShopKindRecyclerAdapter(private val list: ArrayList<ShopKindGoodInfoBean>, layoutId: Int, items: MutableList<ShopKindGoodInfoBean>?) : BaseRecyclerAdapter<ShopKindGoodInfoBean>(layoutId, items) {
    override fun getViewHolder(view: View): RecyclerView.ViewHolder {
        return MainViewHolder(view)
    }

    /**
     * Rows are read by position from list, not from the items given to the base class. The two
     * must hold the same entries in the same order.
     */
    override fun initView(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is MainViewHolder) {
            val kind = list[position]
            holder.itemView.findViewById<TextViewApp>(R.id.kind_text_good_waimai).text = kind.name
            holder.itemView.findViewById<TextViewApp>(R.id.kind_text_good_waimai).isSelected = kind.isSelect
            // The badge is hidden for a count of 0 or less. INVISIBLE keeps its space, so the row
            // does not shift: numGood 3 shows "3", and numGood 0 shows nothing.
            holder.itemView.findViewById<TextView>(R.id.kind_num_tip_text_waimai).visibility = if (kind.numGood > 0) View.VISIBLE
            else View.INVISIBLE
            holder.itemView.findViewById<TextView>(R.id.kind_num_tip_text_waimai).text = kind.numGood.toString()
        }
    }
}
