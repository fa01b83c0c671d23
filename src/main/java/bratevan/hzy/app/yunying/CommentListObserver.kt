/*
 * Handles the reply to a comment-page request for PingjiaGuanliListFragment. Success and error
 * both go first through BaseRequestUtil's shared handling, given the fragment's srl refresh
 * layout. Only a successful response is passed on to the fragment.
 */
package bratevan.hzy.app.yunying

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import hzy.app.networklibrary.basbean.BasePageInfoBean
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.OrderCommentListInfoBean

import bratevan.hzy.app.R

internal open class CommentListObserver(private val fragment: PingjiaGuanliListFragment,private val isFirst: Boolean,activity: BaseActivity)
    : HttpObserver<BasePageInfoBean<OrderCommentListInfoBean>>(activity) {
    override fun next(t: BaseResponse<BasePageInfoBean<OrderCommentListInfoBean>>) {
        BaseRequestUtil.nextInfoCommon(mContext, fragment, fragment.mView.findViewById<SmartRefreshLayout>(R.id.srl))
        // A response without data stops after the shared handling; otherwise isFirst tells
        // initViewData whether this was the first page.
        t.data?.let {
            fragment.initViewData(isFirst, it)
        }
    }

    override fun error(errorInfo: String?) {
        BaseRequestUtil.errorInfoCommon(mContext, fragment, errorInfo, fragment.mView.findViewById<SmartRefreshLayout>(R.id.srl))
    }
}
