/*
 * Handles the send tap: ignores fast repeat clicks, rejects text with banned words, then rejects
 * empty text, and only then calls requestSendCommentReply.
 */
package bratevan.hzy.app.yunying

import android.text.TextUtils
import android.view.View

import bratevan.hzy.app.R

import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.MinganciUtil
import hzy.app.networklibrary.view.MsgEditText

internal class SendCommentClickListener(private val root: View,private val fragment: PinglunDialogFragment) : View.OnClickListener {
    override fun onClick(view: View) {

        if (AppUtil.isFastClick()) return

        val content = root.findViewById<MsgEditText>(R.id.comment_edit).text.toString()
        if (MinganciUtil.isContainMinganci(fragment.mContext, content)) {
            showToast(fragment.mContext, "含有违禁词，请重新输入")
        } else if (!TextUtils.isEmpty(content)) {
            fragment.requestSendCommentReply(content)
        } else showToast(fragment.mContext, "发送内容不能为空")
    }
}
