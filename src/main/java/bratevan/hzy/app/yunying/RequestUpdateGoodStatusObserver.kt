/*
 * Applies a good's new status locally once the status update request succeeds.
 */
package bratevan.hzy.app.yunying

import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.GoodInfoBean

class RequestUpdateGoodStatusObserver(private val fragment: GoodGuanliFragment2, private val info: GoodInfoBean,
                                      private val status: Int, activity: BaseActivity) : HttpObserver<String>(activity) {
    override fun next(t: BaseResponse<String>) {
        BaseRequestUtil.nextInfoCommon(mContext, fragment, null, 1)
        // The status changes only on success, so a failed request leaves info untouched.
        info.status = status
        // Every row is refreshed because the position of info is not passed in.
        fragment.mAdapterGood.notifyDataSetChanged()
    }

    override fun error(errorInfo: String?) {
        BaseRequestUtil.errorInfoCommon(mContext, fragment, errorInfo, null, 1)
    }
}
