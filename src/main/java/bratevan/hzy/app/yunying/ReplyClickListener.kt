/*
 * Opens PinglunDialogFragment to answer a row's comment, unless the row is in edit mode. The
 * dialog starts from the fragment's content text.
 */
package bratevan.hzy.app.yunying

import android.view.View

import hzy.app.networklibrary.base.BaseDialogFragment
import hzy.app.networklibrary.bean.OrderCommentListInfoBean

class ReplyClickListener(private val adapter: PingjiaGuanliListAdapter, private val info: OrderCommentListInfoBean)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        if (info.isShowBianjiBase)
            return
        val objectId = info.id
        // The comment's id fills both id arguments.
        val dialog = PinglunDialogFragment.newInstance(0, objectId, info.id, adapter.fragment.content, "请输入...", true)
        dialog.mOnDismissListener = object : BaseDialogFragment.OnDismissListener {



            override fun onConfirmClick(objectId: Int, replyId: Int, content: String, ateId: String, objectType: Int) {
                // The confirmed text is written back to fragment.content before
                // requestSendComment, so the next dialog opens with it unless the fragment changes
                // content.
                adapter.fragment.content = content
                adapter.fragment.requestSendComment(objectId, replyId, content, ateId, objectType)
            }
        }
        dialog.show(adapter.fragment.mContext.supportFragmentManager, PinglunDialogFragment::class.java.name)
    }

}
