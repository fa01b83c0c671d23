/*
 * Handles the response to a request for shop kinds and their goods on behalf of the fragment. Both
 * outcomes hand the fragment's srl refresh layout to the shared BaseRequestUtil helpers.
 */
package bratevan.hzy.app.yunying

import bratevan.hzy.app.R

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.bean.ShopKindGoodInfoBean

class RequestDataObserver(private val fragment: GoodGuanliFragment2, private val isRefreshKind: Boolean,
                          activity: BaseActivity) : HttpObserver<List<ShopKindGoodInfoBean>>(activity) {
    /**
     * The common success handling runs first; after that, the payload and the isRefreshKind flag
     * are passed to initViewData.
     */
    override fun next(t: BaseResponse<List<ShopKindGoodInfoBean>>) {
        BaseRequestUtil.nextInfoCommon(mContext, fragment, fragment.mView.findViewById<SmartRefreshLayout>(R.id.srl))
        val data = t.data
        // A response whose data is null still gets the common handling, but initViewData is not
        // called.
        if (data != null) {
            fragment.initViewData(data, isRefreshKind)
        }
    }

    override fun error(errorInfo: String?) {
        BaseRequestUtil.errorInfoCommon(mContext, fragment, errorInfo, fragment.mView.findViewById<SmartRefreshLayout>(R.id.srl))
    }

}
