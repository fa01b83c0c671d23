/*
 * Bottom dialog for typing a comment or reply, set up from the arguments written by newInstance
 * and read back in onCreate. initView wires the keyboard watcher, the tap-to-close area, the
 * 500-character toast and the send button, which goes through SendCommentClickListener to
 * requestSendCommentReply. A keyboard-hidden callback closes the dialog, except the one that
 * follows onPause, which isPause swallows. On send, the ids, text and mentioned user ids go to
 * mOnDismissListener. On destroy, whatever text is left in the box is handed back as a draft
 * through a separate callback.
 */
package bratevan.hzy.app.yunying

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.util.isNoLoginToLogin

import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EditTextUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.keyboard.KeyBoardUtil
import hzy.app.networklibrary.view.MsgEditText
import hzy.app.networklibrary.view.TextViewApp

class PinglunDialogFragment : BaseDialogFragment() {
    /**
     * Set in onPause and cleared by the next showKeyBoard call, so the keyboard hiding because the
     * app went to the background does not dismiss the dialog.
     */
    private var isPause = false
    private var keyBoardUtil: KeyBoardUtil? = null
    private var objectId: Int = 0
    private var objectType: Int = 0
    private var replyId: Int = 0
    /**
     * Governs outside-touch cancel, the back key and the tap-above-keyboard close; it stays true
     * when no arguments were given.
     */
    private var isCancel: Boolean = true
    private var contentHint = ""
    /**
     * Draft text: restored into the edit box in initView, then overwritten with the box's final
     * text in onDestroy.
     */
    private var contentComment = ""
    private var ateId: String = ""


    override fun getEmptyLayout(): View =
        mView.findViewById<LinearLayout>(R.id.root_layout)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // getBoolean gives false for a missing key, but newInstance always writes both flags.
            isCancel = bundle.getBoolean("isCancel")
            clearAlpha = bundle.getBoolean("isClearAlpha")
            contentComment = bundle.getString("content") ?: ""
            contentHint = bundle.getString("contentHint") ?: ""
            objectType = bundle.getInt("objectType")
            objectId = bundle.getInt("objectId")
            replyId = bundle.getInt("replyId")
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Builds the root only once the view is initialised, and only the first time the fragment
        // becomes visible.
        if (!isInitView) return//判断初始化

        if (isVisibleToUser && !isInitRoot) {

            initRootLayout()
            initData()
        }
    }

    /**
     * Called by KeyBoardUtil, since this fragment registers itself in
     * addOnSoftKeyBoardVisibleListener. Example: the user leaves the app, onPause sets isPause,
     * and the hide event arrives here; it is ignored once and the flag is reset.
     */
    override fun showKeyBoard(isShow: Boolean, height: Int) {
        LogUtil.show("showKeyBoard====isShow:$isShow=====height:$height","location")
        if(isPause){
            isPause=false
            return
        }
        if (!isShow) {
            dismiss()
        }
    }

    override fun onDestroy() {
        // Read before the listener is removed, so the caller gets the leftover text as a draft
        // through the one-argument onConfirmClick. This also runs after a send, because
        // requestSendCommentReply calls dismiss.
        contentComment = mView.findViewById<MsgEditText>(R.id.comment_edit).text.toString()
        keyBoardUtil?.removeListener()
        mOnDismissListener?.onConfirmClick(contentComment)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        initRootLayout()
        initData()
        return mView
    }


    override fun initView(mView: View) {
        addOnSoftKeyBoardVisibleListener(mView.findViewById<LinearLayout>(R.id.root_layout))
        dialog?.setCanceledOnTouchOutside(isCancel)
        // Returning true consumes the back key, so back is blocked only when isCancel is false.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            return@setOnKeyListener keyCode == KeyEvent.KEYCODE_BACK && !isCancel
        }
        // 点击键盘以上部分 关闭弹窗
        mView.findViewById<View>(R.id.view_temp_comment).setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && isCancel) {
                dismiss()
            }
            // Returns false so the touch is not consumed and still reaches other handlers.
            false
        }
        // 文本显示输入的之前文本 并光标定位在最后
        if (contentComment.isNotEmpty()) {
            mView.findViewById<MsgEditText>(R.id.comment_edit).setText(contentComment)
            mView.findViewById<MsgEditText>(R.id.comment_edit).setSelection(contentComment.length)
        }
        mView.findViewById<MsgEditText>(R.id.comment_edit).hint = contentHint
        mView.findViewById<ImageButton>(R.id.ate_comment)
                .setOnClickListener(FastClickListener)
        mView.findViewById<TextViewApp>(R.id.send_comment).setOnClickListener(SendCommentClickListener(mView,this))
        mView.findViewById<MsgEditText>(R.id.comment_edit).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.length >= 500) {
                        // Only warns; the text is not shortened here, and the toast repeats on
                        // every change while the length is 500 or more.
                        showToast(mContext, "最多输入500字")
                    }
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // One third of the screen height; for example, displayH 1920 gives a 640-pixel dialog.
        setDialogHeight(AppUtil.displayH / 3)
    }

    override fun onPause() {
        super.onPause()
        // Skipped until the root layout exists, so an early pause does not arm the flag.
        if (!isInitRoot) return
        LogUtil.show("onPause====","location")

        isPause=true
    }

    override fun onResume() {
        super.onResume()
        if (!isInitRoot) return
        LogUtil.show("onResume====","location")

        // 显示键盘 在onresume后
        mView.findViewById<LinearLayout>(R.id.comment_layout_real).postDelayed({ EditTextUtil.showSoft(mContext, mView.findViewById<MsgEditText>(R.id.comment_edit)) }, 100)
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_fragment_dialog_pinglun
    }

    override fun retry() {
        super.retry()
    }

    /**
     * Reached from SendCommentClickListener after the banned-word and empty checks. If
     * isNoLoginToLogin returns false, nothing is sent and the dialog stays open.
     */
    internal fun requestSendCommentReply(content: String) {
        if (!isNoLoginToLogin(mContext)) return

        ateId = mView.findViewById<MsgEditText>(R.id.comment_edit).userIdString
        // The if-branch inside the log call also normalises ateId, turning a null or empty value
        // into "".
        LogUtil.show(if (TextUtils.isEmpty(ateId)) {
            ateId=""
            "============没有ate"
        } else
            "============$ateId")

        // The ids, text, mention ids and type go out first; dismiss then leads to onDestroy, which
        // fires the draft callback as well.
        mOnDismissListener?.onConfirmClick(objectId,replyId,content,ateId,objectType)
        dismiss()
    }

    private fun addOnSoftKeyBoardVisibleListener(llRootView: View) {
        // Created once and reused if initView runs again; its listener is removed in onDestroy.
        if (keyBoardUtil == null) {
            keyBoardUtil = KeyBoardUtil()
        }
        keyBoardUtil?.addOnSoftKeyBoardVisibleListener(mContext, llRootView, this)
    }

    private fun initData() {}

    companion object {

        /**
         * isClearAlpha defaults to false and isCancel to true, so callers usually pass only the
         * ids, text and hint.
         */
        fun newInstance(objectType: Int,
                        objectId: Int,replyId:Int,content: String,contentHint : String,isClearAlpha: Boolean=false,isCancel: Boolean=true): PinglunDialogFragment {

            val fragment = PinglunDialogFragment()
            val bundle = Bundle()
            bundle.putInt("objectType", objectType)
            bundle.putInt("objectId", objectId)
            bundle.putInt("replyId", replyId)
            bundle.putString("contentHint", contentHint)
            bundle.putString("content", content)
            bundle.putBoolean("isClearAlpha", isClearAlpha)
            bundle.putBoolean("isCancel", isCancel)
            fragment.arguments = bundle
            return fragment
        }
    }

}
