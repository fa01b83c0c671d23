/*
 * Guards deletion of the selected items: a non-empty mListId opens a confirmation dialog, and an
 * empty one shows a toast so nothing is deleted.
 */
package bratevan.hzy.app.yunying

import android.view.View

import bratevan.hzy.app.common.AppTipDialogFragment

import hzy.app.networklibrary.util.showToast

internal class SelectedDeleteClickListener(val fragment: PingjiaGuanliListFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.mListId.isNotEmpty()) {
            AppTipDialogFragment.newInstance("确定删除已选择的数据吗？")
                .apply {
                    // Passing this listener lets the confirm callback reach the same fragment.
                    mOnDismissListener = SelectedDeleteConfirmListener(this@SelectedDeleteClickListener)
                }.show(fragment.childFragmentManager, AppTipDialogFragment::class.java.name)
        } else {
            fragment.mContext.showToast("请至少选择一个")
        }
    }
}
