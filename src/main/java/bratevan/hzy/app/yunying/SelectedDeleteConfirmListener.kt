/*
 * Calls the fragment's requestDeleteComment when the user confirms the dialog that
 * SelectedDeleteClickListener opened.
 */
package bratevan.hzy.app.yunying

import hzy.app.networklibrary.base.BaseDialogFragment

internal class SelectedDeleteConfirmListener(val listener: SelectedDeleteClickListener) : BaseDialogFragment.OnDismissListener {
    override fun onConfirmClick() {
        listener.fragment.requestDeleteComment()
    }
}
