/*
 * Avatar click of a comment row: it returns early while the row is in edit mode and on rapid
 * repeat clicks.
 */
package bratevan.hzy.app.yunying

import android.view.View

import hzy.app.networklibrary.bean.OrderCommentListInfoBean
import hzy.app.networklibrary.util.AppUtil

class HeaderIconClickListener(private val adapter: PingjiaGuanliListAdapter, private val info: OrderCommentListInfoBean)
    : View.OnClickListener {
    override fun onClick(view: View?) {
        if (info.isShowBianjiBase)
            return
        if (AppUtil.isFastClick())
            return


    }

}
