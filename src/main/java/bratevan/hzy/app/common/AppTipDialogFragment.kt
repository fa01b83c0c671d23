/*
 * Shows a centred confirm dialog whose message comes from the "content" argument that newInstance
 * puts in the bundle. onCreateView lets the base class do its part, calls initRootLayout and
 * returns mView, while initView wires the two buttons. The confirm button reports to
 * mOnDismissListener before it dismisses, so callers must set that listener before showing the
 * dialog.
 */
package bratevan.hzy.app.common

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bratevan.hzy.app.R
import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.view.TextViewApp

/** Asks to confirm an action: 取消 closes, 确定 calls onConfirmClick() and closes. */
class AppTipDialogFragment : BaseDialogFragment() {

    override fun getLayoutId() = R.layout.common_dialog_app_tip

    override fun getEmptyLayout(): View = mView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        initRootLayout()
        return mView
    }

    override fun initView(mView: View) {
        // A missing "content" argument gives null, which the text view shows as empty text.
        mView.findViewById<TextViewApp>(R.id.content_text).text = arguments?.getString("content")
        mView.findViewById<TextViewApp>(R.id.cancel_text).setOnClickListener { dismiss() }
        mView.findViewById<TextViewApp>(R.id.confirm_text).setOnClickListener {
            // With no listener set, the safe call skips straight to dismiss, so confirm then acts
            // just like cancel.
            mOnDismissListener?.onConfirmClick()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists only once the dialog has started, so the gravity is set here
        // rather than in initView.
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    companion object {
        fun newInstance(content: String): AppTipDialogFragment {
            return AppTipDialogFragment().apply {
                arguments = Bundle().apply { putString("content", content) }
            }
        }
    }
}
