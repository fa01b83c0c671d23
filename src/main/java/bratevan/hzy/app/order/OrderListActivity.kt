/*
 * Shows one screen of orders split into six tabs, each backed by an `OrderListFragment`.
 * `newInstance` packs the title and start tab into the launch intent. `onCreate` copies those
 * extras into fields, and `initView` then builds the pager from them. The tab labels and the list
 * types are paired by index, so the Nth label always shows the Nth filtered list.
 */
package bratevan.hzy.app.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.support.v4.view.ViewPager
import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.xtablayout.XTabLayout

class OrderListActivity : AppBaseActivity() {
    companion object {
        /**
         * Starts the screen with the given heading and start tab; with no arguments it opens on
         * tab 0, the all-orders list.
         */
        fun newInstance(
            mContext: Context,
            objectId: Int = 0,
            position: Int = 0,
            title: String = "全部订单"
        ) {
            mContext.startActivity(
                Intent(mContext, OrderListActivity::class.java)
                    .putExtra("position", position)
                    .putExtra("title", title)
                    .putExtra("objectId", objectId)
            )
        }
    }

    private var title: String = ""
    private var objectId: Int = 0
    private var position = 0

    private val mList = ArrayList<OrderListFragment>()
    private lateinit var mAdapter: FragmentAdapter

    override fun getLayoutId(): Int {
        return R.layout.common_activity_tab_viewpager
    }

    override fun getEmptyLayout(): View {
        return findViewById(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before `super.onCreate`, so the fields already hold the launch
        // values if the base class setup reads them.
        position = intent.getIntExtra("position", position)
        objectId = intent.getIntExtra("objectId", objectId)
        title = intent.getStringExtra("title")

        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        initData()
        initViewpager()
    }

    private fun initViewpager() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle(title)
        mList.clear()
        val tabs = ArrayList<String>()
        tabs.add("全部")
        tabs.add("待接单")
        tabs.add("服务中")
        tabs.add("已完成")
        tabs.add("已取消")
        tabs.add("退款/售后")
        // Must keep the same length and order as `tabs`, because the loop below indexes this array
        // with the tab counter.
        val types = arrayOf(
            OrderListFragment.ENTRY_TYPE_ALL, OrderListFragment.ENTRY_TYPE_DAIJIEDAN, OrderListFragment.ENTRY_TYPE_FUWUZHONG,
            OrderListFragment.ENTRY_TYPE_YIWANCHENG, OrderListFragment.ENTRY_TYPE_YIQUXIAO, OrderListFragment.ENTRY_TYPE_TUIKUAN_SHOUHOU
        )
        var i = 0
        tabs.forEach {
            mList.add(OrderListFragment.newInstance(types[i]))
            i++
        }
        // A limit equal to the page count keeps all six list fragments alive while the user swipes
        // between tabs.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = mList.size
        mAdapter = FragmentAdapter(supportFragmentManager, mList, tabs)
        findViewById<ViewPager>(R.id.viewpager).adapter = mAdapter

        // This runs before the tab layout is linked, so the tab strip starts on the same page;
        // `position` should be 0 to 5.
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(position, false)
        findViewById<XTabLayout>(R.id.tab_layout).setupWithViewPager(
            findViewById<ViewPager>(
                R.id.viewpager
            )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initData() {

    }

}
