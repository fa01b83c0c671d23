/*
 * Hosts three DianpuTongjiFragment pages, one each for the today, this-week and this-month tabs.
 * Callers start it through the companion newInstance, which packs the title, entryType and
 * starting tab into Intent extras. onCreate copies those extras into fields, and initView then
 * builds the ViewPager, ties it to the XTabLayout and sets the header title.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.xtablayout.XTabLayout

class TongjiListActivity : AppBaseActivity() {

    private var position = 0//代表当前fragment的位置
    private var entryType = 0

    private var title = ""


    override fun getEmptyLayout(): View {
        return findViewById(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The extras are read before super.onCreate, so the fields already hold the caller's
        // values when base-class setup runs.
        position = intent.getIntExtra("position", 0)
        title = intent.getStringExtra("title")
        entryType = intent.getIntExtra("entryType", 0)
        super.onCreate(savedInstanceState)
    }

    /**
     * initData runs first but is empty, so the pager setup is the only work done here.
     */
    override fun initView() {
        initData()
        initViewpager()
    }

    private val mList = ArrayList<BaseFragment>()
    private lateinit var mAdapter: FragmentAdapter

    //初始化viewpager的显示数据相关
    private fun initViewpager() {
        // Clearing the list keeps a repeated call from stacking a second set of fragments behind
        // the first.
        mList.clear()
        val mTitles = ArrayList<String>()
        mTitles.add("今天")
        mTitles.add("本周")
        mTitles.add("本月")

        findViewById<LayoutHeader>(R.id.layout_header).setTitle(title)

        findViewById<XTabLayout>(R.id.tab_layout).setTabMode(XTabLayout.MODE_FIXED)//没有滑动，用这个把tab均分
        // The statuses pair by index with the titles above, so both lists must keep the same
        // order.
        mList.add(DianpuTongjiFragment.newInstance(DianpuTongjiFragment.STATUS_JINRI, entryType))
        mList.add(DianpuTongjiFragment.newInstance(DianpuTongjiFragment.STATUS_BENZHOU, entryType))
        mList.add(DianpuTongjiFragment.newInstance(DianpuTongjiFragment.STATUS_BENYUE, entryType))

        // The limit equals the page count of three, so every page stays created while the user
        // swipes between tabs.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = mList.size//预加载

        mAdapter = FragmentAdapter(supportFragmentManager, mList, mTitles)
        findViewById<ViewPager>(R.id.viewpager).adapter = mAdapter
        // The position is an index into the lists above: 0 opens today, 1 this week and 2 this
        // month. It is applied without animation.
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(position, false)
        findViewById<XTabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))

        // A tapped tab switches the page directly, with no scroll animation.
        findViewById<XTabLayout>(R.id.tab_layout).setOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                findViewById<ViewPager>(R.id.viewpager).setCurrentItem(tab.position, false)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()

    }


    private fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_tab_viewpager
    }


    companion object {
        /**
         * Example: newInstance(ctx, "t", 1, 2) opens with the month tab and gives entryType 1 to
         * all three fragments.
         */
        fun newInstance(mContext: Context, title: String, entryType: Int, position: Int = 0) {
            mContext.startActivity(Intent(mContext, TongjiListActivity::class.java)
                    .putExtra("position", position)
                    .putExtra("title", title)
                    .putExtra("entryType", entryType))
        }

    }


}
