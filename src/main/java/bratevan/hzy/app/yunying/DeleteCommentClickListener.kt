/*
 * Delete button of a comment row: ignored while the row is in edit mode and on rapid repeat
 * clicks, otherwise hands the comment's id to the fragment's deleteTip.
 */
package bratevan.hzy.app.yunying

import android.view.View

import hzy.app.networklibrary.bean.OrderCommentListInfoBean
import hzy.app.networklibrary.util.AppUtil

class DeleteCommentClickListener(private val adapter: PingjiaGuanliListAdapter, private val info: OrderCommentListInfoBean)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        if (info.isShowBianjiBase)
            return
        if (AppUtil.isFastClick())
            return


        adapter.fragment.deleteTip(info.id)
    }

}
