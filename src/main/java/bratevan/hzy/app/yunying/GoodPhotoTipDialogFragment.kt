/*
 * Offers three choices, each tied to a TYPE constant; tapping one passes its constant to
 * mOnDismissListener and then closes the dialog, while the cancel text only closes it. The
 * isCancel argument, which defaults to true, decides whether a touch outside or the back key can
 * close the dialog. Each click is dropped when AppUtil.isFastClick reports a rapid repeat. In
 * onStart the root layout is measured and its natural height is passed to setDialogHeight.
 */
package bratevan.hzy.app.yunying

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import bratevan.hzy.app.R

import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.view.TextViewApp

import org.greenrobot.eventbus.EventBus

class GoodPhotoTipDialogFragment : BaseDialogFragment() {
    override fun getEmptyLayout() = mView.findViewById<LinearLayout>(R.id.root_layout)

    private var isCancel = true
    override fun getLayoutId() = R.layout.yunying_fragment_dialog_good_photo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var bundle = arguments
        if (bundle != null) {
            // The value comes from newInstance; getBoolean returns false if the key is missing, so
            // the true default only applies when there are no arguments at all.
            isCancel = bundle.getBoolean("isCancel")
        }
    }

    private var isFirstVisible = true
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility changes that arrive before the view is set up are ignored.
        if (!isInitView()) {
            return
        }
        if (isVisibleToUser && isFirstVisible) {
            isFirstVisible = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        initRootLayout()
        initData()
        return mView
    }

    override fun initView(mView: View) {
        // This runs during view setup, so the dialog must already exist at this point.
        dialog.setCanceledOnTouchOutside(isCancel)
        // Swallow the back key when the dialog is not cancelable
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK && !isCancel
        }
        mView.findViewById<TextViewApp>(R.id.cancel_text_share).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            dismiss()
        }
        mView.findViewById<TextViewApp>(R.id.tupianku_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            // If no listener is set, the choice is not reported, but the dialog still closes.
            mOnDismissListener?.onConfirmClick(TYPE_TUPIANKU)
            dismiss()
        }
        mView.findViewById<TextViewApp>(R.id.xiangce_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            mOnDismissListener?.onConfirmClick(TYPE_XIANGCE)
            dismiss()
        }
        mView.findViewById<TextViewApp>(R.id.paizhao_text).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            mOnDismissListener?.onConfirmClick(TYPE_PAIZHAO)
            dismiss()
        }
    }

    override fun onStart() {
        // Every time the dialog starts, this clears all sticky events from the default EventBus,
        // not only those tied to this dialog.
        EventBus.getDefault().removeAllStickyEvents()
        super.onStart()
        // measure(0, 0) passes UNSPECIFIED specs, so measuredHeight is the content's own height,
        // not limited by the parent.
        mView.findViewById<LinearLayout>(R.id.root_layout).measure(0, 0)
        setDialogHeight(mView.findViewById<LinearLayout>(R.id.root_layout).measuredHeight)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun retry() {
        super.retry()
    }

    private fun initData() {

    }

    companion object {
        /**
         * These values go to onConfirmClick so the listener can tell which option was tapped.
         */
        const val TYPE_TUPIANKU = 1
        const val TYPE_XIANGCE = 2
        const val TYPE_PAIZHAO = 3

        /**
         * If isCancel is false, taps outside the dialog and the back key do not close it; only the
         * on-screen texts do.
         */
        fun newInstance(isCancel: Boolean = true): GoodPhotoTipDialogFragment {
            return GoodPhotoTipDialogFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isCancel", isCancel)
                }
            }
        }
    }
}
