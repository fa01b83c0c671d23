/*
 * Shows a dialog with the customer-service number from Constant.KEFU_PHONE and two buttons.
 * onCreateView lets the base class do its part, calls initRootLayout and returns mView, while
 * initView fills in the number and wires the buttons. No dialing happens here: the confirm button
 * only notifies mOnDismissListener, so the caller must set that listener before showing the
 * dialog.
 */
package bratevan.hzy.app.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bratevan.hzy.app.R

import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.base.Constant
import hzy.app.networklibrary.view.TextViewApp

/** 联系客服: shows the customer-service number; 呼叫 calls onConfirmClick() (the caller dials). */
class KefuDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(): KefuDialogFragment = KefuDialogFragment()
    }

    override fun getLayoutId(): Int = R.layout.mine_dialog_kefu

    override fun getEmptyLayout(): View = mView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        initRootLayout()
        return mView
    }

    override fun initView(mView: View) {
        // The number comes from a constant, and no argument can change it.
        mView.findViewById<TextViewApp>(R.id.phone_text).text = Constant.KEFU_PHONE
        mView.findViewById<TextViewApp>(R.id.cancel_text).setOnClickListener { dismiss() }
        mView.findViewById<TextViewApp>(R.id.confirm_text).setOnClickListener {
            // Without a listener, the tap only closes the dialog.
            mOnDismissListener?.onConfirmClick()
            dismiss()
        }
    }
}
