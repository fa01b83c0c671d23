/*
 * Hosts a three-tab pager of review lists (all, replied, unreplied) under a header titled "用户评价".
 * Each tab is a PingjiaGuanliListFragment built with its entry type and the current shop id. The
 * header's action text forwards taps to the fragment on the current page and shows that page's
 * subtitle whenever the page changes. Callers open it through newInstance, optionally choosing the
 * starting tab by index.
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
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.xtablayout.XTabLayout

class PingjiaGuanliListActivity : AppBaseActivity() {

    override fun getEmptyLayout(): View {
        return findViewById(R.id.root_layout)
    }

    companion object {
        fun newInstance(mContext: Context,  position: Int = 0) {
            mContext.startActivity(
                Intent(
                    mContext,
                    PingjiaGuanliListActivity::class.java
                ).putExtra("position", position)
            )
        }
    }

    private var position: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so position already holds the requested index before the
        // base class's setup runs; initViewpager passes it to setCurrentItem.
        position = intent.getIntExtra("position", 0)
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.common_activity_tab_viewpager
    }

    override fun initView() {
        initData()
        initViewpager()
    }

    /**
     * Shows or hides the header's action text, for example View.GONE when a page has nothing to
     * manage.
     */
    fun setBianjiVisibility(visibility: Int){
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.visibility = visibility
    }

    private lateinit var mAdapter: FragmentAdapter
    private val mList: MutableList<PingjiaGuanliListFragment> = arrayListOf()

    private fun initViewpager() {
          findViewById<LayoutHeader>(R.id.layout_header).let {
            it.setTitle("用户评价")
        }
        // Clearing first keeps mList at exactly three fragments if initViewpager runs again.
        mList.clear()
        val list = arrayListOf<String>()
        list.add("全部评价")
        list.add("已回复")
        list.add("未回复")
        // entryTypes is read by index alongside the titles, so both arrays must keep the same
        // order and length.
        val entryTypes = arrayOf(PingjiaGuanliListFragment.ENTRY_TYPE_ALL, PingjiaGuanliListFragment.ENTRY_TYPE_YIHUIFU, PingjiaGuanliListFragment.ENTRY_TYPE_WEIHUIFU)
        list.forEachIndexed { index,bean ->
            mList.add(
                PingjiaGuanliListFragment.newInstance(entryTypes[index],mContext.getShopId(),false)
            )
        }
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.text = "管理"
        findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.setOnClickListener {
            // Hands the header text view to whichever fragment is on screen, so the tap acts on
            // that tab only.
            mList[findViewById<ViewPager>(R.id.viewpager).currentItem].changeTextStatus(findViewById<LayoutHeader>(R.id.layout_header).fabiaoText)
        }

        // scrollable tab mode
        findViewById<XTabLayout>(R.id.tab_layout).tabMode = XTabLayout.MODE_SCROLLABLE
        // With a limit of 3 and three pages, every fragment stays attached, so mList[currentItem]
        // is always a live page.
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = mList.size
        mAdapter = FragmentAdapter(supportFragmentManager, mList, list)
        findViewById<ViewPager>(R.id.viewpager).adapter = mAdapter
        findViewById<ViewPager>(R.id.viewpager).setCurrentItem(position,false)

        findViewById<XTabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))

        // The listener is added after setCurrentItem, so the starting page's header text stays
        // "管理" until the user switches pages.
        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {

                findViewById<LayoutHeader>(R.id.layout_header).fabiaoText.text = mList[position].returnSubTitle()

            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initData() {

    }
}
