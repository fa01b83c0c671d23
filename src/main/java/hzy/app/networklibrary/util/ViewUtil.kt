/*
 * Switches pull-to-refresh and load-more on or off for a SmartRefreshLayout. The two methods make
 * the same two calls, and neither one uses the scroll view or list passed in.
 */
package hzy.app.networklibrary.util

import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

object ViewUtil {
    /** A refresh layout around a nested scroll view. */
    fun initSrlNestScroll(srl: SmartRefreshLayout, scrollView: NestedScrollView, isEnableRefresh: Boolean, isEnableLoadMore: Boolean) {
        srl.setEnableRefresh(isEnableRefresh)
        srl.setEnableLoadmore(isEnableLoadMore)
    }

    /** A refresh layout around a list. */
    fun initSrlRecycler(srl: SmartRefreshLayout, recyclerView: RecyclerView, isEnableRefresh: Boolean, isEnableLoadMore: Boolean) {
        srl.setEnableRefresh(isEnableRefresh)
        srl.setEnableLoadmore(isEnableLoadMore)
    }
}
