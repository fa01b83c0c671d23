/*
 * Toggles select-all on PingjiaGuanliListFragment's list, and the selected state of quanxuan_text
 * decides the direction. Selecting relabels it, marks every item and rebuilds mListId with all of
 * them. Clearing relabels it back, empties mListId and unmarks every item. Both paths refresh the
 * adapter.
 */
package bratevan.hzy.app.yunying

import android.view.View

import bratevan.hzy.app.R

import hzy.app.networklibrary.view.TextViewApp

internal class SelectAllClickListener(private val root: View,private val fragment: PingjiaGuanliListFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (!root.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected) {
            root.findViewById<TextViewApp>(R.id.quanxuan_text).text="清空"
            root.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = true
            root.findViewById<TextViewApp>(R.id.delete_text).isSelected = true
            // Cleared before refilling, so items already chosen one by one are not added twice.
            fragment.mListId.clear()
            for (info in fragment.mList) {
                info.setSelectBase(true)
                fragment.mListId.add(info)
            }
        }else {
            root.findViewById<TextViewApp>(R.id.quanxuan_text).text="全选"
            root.findViewById<TextViewApp>(R.id.quanxuan_text).isSelected = false
            root.findViewById<TextViewApp>(R.id.delete_text).isSelected = false
            fragment.mListId.clear()
            for (info in fragment.mList) {
                info.setSelectBase(false)
            }
        }
        fragment.mAdapter.notifyDataSetChanged()
    }
}
