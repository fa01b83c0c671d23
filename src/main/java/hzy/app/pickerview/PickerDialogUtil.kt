package hzy.app.pickerview

import android.content.Context
import android.support.annotation.ColorRes
import hzy.app.networklibrary.basbean.KindInfoBean
import hzy.app.pickerview.wheelview.OptionsPickerView

object PickerDialogUtil {
    /** A picker over the texts, starting at selected; colorRes colours its 确定. Call show() on it. */
    fun initStringPickerView(context: Context?, selected: Int, list: List<String>, listener: OptionsPickerView.OnOptionsSelectListener,
                             title: String, @ColorRes colorRes: Int): OptionsPickerView =
            OptionsPickerView(context!!, title, colorRes, list, selected, listener)

    /** The same over items shown by their names. */
    fun initStringPickerViewIPickerData(context: Context?, selected: Int, list: List<KindInfoBean>,
                                        listener: OptionsPickerView.OnOptionsSelectListener, title: String, @ColorRes colorRes: Int) =
            initStringPickerView(context, selected, list.map { it.name }, listener, title, colorRes)
}
