/*
 * Shows a small dialog for picking between two activity types and reports the pick to the
 * listener. newInstance packs the type and cancel flag into the arguments, onCreate reads them
 * back, and initView uses them to preselect an option and lock or allow cancelling. Tapping either
 * option updates the selection and type, passes the option's label and type to mOnDismissListener,
 * then dismisses. onStart measures the content and sizes the dialog to fit it.
 */
package bratevan.hzy.app.yunying

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout

import bratevan.hzy.app.R

import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.view.TextViewApp

class HuodongSelectDialogFragment : BaseDialogFragment() {

    companion object {
        const val TYPE_MANJIAN = 0
        const val TYPE_XIN = 2

        /**
         * isCancel defaults to true, so callers that pass only a type get a dialog that closes on
         * an outside tap or the back key.
         */
        fun newInstance(type: Int, isCancel: Boolean = true): HuodongSelectDialogFragment {
            val fragment = HuodongSelectDialogFragment()
            val bundle = Bundle().apply {
                putInt("type", type)
                putBoolean("isCancel", isCancel)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    private var isCancel: Boolean = true
    /**
     * Starts as TYPE_XIN, but onCreate overwrites it whenever arguments exist; getInt falls back
     * to 0 (TYPE_MANJIAN) if "type" is missing.
     */
    var type: Int = TYPE_XIN

    override fun getEmptyLayout(): View {
        return mView.findViewById(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isCancel = it.getBoolean("isCancel")
            type = it.getInt("type")
        }
    }

    private var isFirstVisible = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Returns early until isInitView is set, so only a visible hint after view setup flips
        // isFirstVisible to false.
        if (!isInitView) return
        if (isVisibleToUser) {
            if (isFirstVisible) {
                isFirstVisible = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_fragment_dialog_huodong_select
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        initRootLayout()
        initData()
        return mView
    }

    override fun initView(mView: View) {
        dialog.setCanceledOnTouchOutside(isCancel)
        // Returning true consumes the key, so the back key is swallowed only when isCancel is
        // false; otherwise it closes the dialog as usual.
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK && !isCancel
        }
        mView.findViewById<ImageButton>(R.id.back_img).setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            dismiss()
        }
        (if (type==TYPE_XIN) mView.findViewById<TextViewApp>(R.id.xinyonghu)
            else mView.findViewById<TextViewApp>(R.id.manjian)).isSelected=true
        mView.findViewById<TextViewApp>(R.id.xinyonghu).setOnClickListener {
            mView.findViewById<TextViewApp>(R.id.xinyonghu).isSelected=true
            mView.findViewById<TextViewApp>(R.id.manjian).isSelected=false
            type = TYPE_XIN
            // The listener gets the option's displayed label along with the type, and it is
            // notified before dismiss().
            mOnDismissListener?.onConfirmClick(mView.findViewById<TextViewApp>(R.id.xinyonghu).text.toString(),type)
            dismiss()
        }
        mView.findViewById<TextViewApp>(R.id.manjian).setOnClickListener {
            mView.findViewById<TextViewApp>(R.id.manjian).isSelected=true
            mView.findViewById<TextViewApp>(R.id.xinyonghu).isSelected=false
            type = TYPE_MANJIAN
            mOnDismissListener?.onConfirmClick(mView.findViewById<TextViewApp>(R.id.manjian).text.toString(),type)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Measuring with UNSPECIFIED gives the content's natural height, which becomes the dialog
        // height, so the dialog wraps its content.
        mView.findViewById<LinearLayout>(R.id.root_layout).measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        setDialogHeight(mView.findViewById<LinearLayout>(R.id.root_layout).measuredHeight)
    }

    override fun onResume() {
        super.onResume()
    }


    private fun initData() {

    }
}
