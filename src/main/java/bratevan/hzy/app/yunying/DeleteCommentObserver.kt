/*
 * Finishes a comment deletion for PingjiaGuanliListFragment. On error only the shared error
 * handling runs, so the list is left as it was.
 */
package bratevan.hzy.app.yunying

import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.showToastCenterText

open class DeleteCommentObserver(private val fragment: PingjiaGuanliListFragment, private val objectId: Int, mActivity: BaseActivity)
    : HttpObserver<String>(mActivity) {
    override fun next(t: BaseResponse<String>) {
        BaseRequestUtil.nextInfoCommon(mContext, fragment, null, 1)
        // Scans from the end and stops at the first match, so at most one row with objectId is
        // removed; the whole list is then redrawn.
        for (i in fragment.mList.size - 1 downTo 0) {
            if (fragment.mList[i].id == objectId) {
                fragment.mList.removeAt(i)
                fragment.mAdapter.notifyDataSetChanged()
                break
            }
        }
        // Once the last row is removed, the empty view replaces the list; the success toast is
        // shown either way.
        if(fragment.mList.isEmpty()){
            fragment.showEmptyNoDataView()
        }
        showToastCenterText(mContext, "删除成功")
    }

    override fun error(errorInfo: String?) {
        BaseRequestUtil.errorInfoCommon(mContext, fragment, errorInfo, null, 1)
    }
}
