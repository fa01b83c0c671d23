/*
 * Shows a four-tab order screen whose pages are `OrderListFragment` lists, built lazily once the
 * fragment is visible. `newInstance` stores the entry type, request type and object id in the
 * arguments, and `onCreate` reads them back. Root setup runs from `onCreateView` if the fragment
 * is already visible, or later from `setUserVisibleHint` once it becomes visible. That setup leads
 * to `initView`, which sizes a top spacer and then calls `initViewpager`. `initViewpager` creates
 * the child lists and the pager adapter, and gives each tab a custom view with a short and a full
 * label.
 */
package bratevan.hzy.app.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.support.v4.view.ViewPager
import bratevan.hzy.app.R
import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.viewSetLayoutParamsMarginLinear
import hzy.app.networklibrary.util.viewSetLayoutParamsWh
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.networklibrary.view.xtablayout.XTabLayout

class OrderTabFragment : BaseFragment() {

    companion object {
        const val ENTRY_TYPE_NORMAL = 0
        const val ENTRY_TYPE_MAIN = 1
        /**
         * Missing keys read back as 0 in `onCreate`, so 0 is the default for all three values.
         */
        fun newInstance(entryType: Int, requestType: Int, objectId: Int): OrderTabFragment {
            val fragment = OrderTabFragment()
            val bundle = Bundle()
            bundle.putInt("requestType", requestType)
            bundle.putInt("entryType", entryType)
            bundle.putInt("objectId", objectId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var requestType: Int = 0
    private var entryType: Int = 0
    private var objectId: Int = 0

    private val mListFragment = ArrayList<BaseFragment>()
    private lateinit var mAdapterFragment: FragmentAdapter

    override fun getLayoutId(): Int {
        return R.layout.order_fragment_order_tab
    }

    override fun getEmptyLayout(): View {
        return mView.findViewById(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            requestType = it.getInt("requestType")
            entryType = it.getInt("entryType")
            objectId = it.getInt("objectId")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Building is deferred when the fragment is not visible, for example an off-screen pager
        // page; `setUserVisibleHint` builds it later.
        if (isUserVisible) {
            initRootLayout()
        }
        return mView
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility changes that arrive before the view exists are ignored; `onCreateView`
        // handles that case.
        if (!isInitView()) {
            return
        }
        // `isInitRoot` guards against building the layout twice when visibility toggles
        // repeatedly.
        if (isUserVisible && !isInitRoot()) {
            initRootLayout()
        }
    }

    override fun initData() {
    }

    override fun initView(mView: View) {
        // With the main entry type, the spacer is pushed down by the status bar height, so the
        // content clears the status bar.
        if (entryType == ENTRY_TYPE_MAIN) {
            mView.findViewById<View>(R.id.view_temp).visibility = View.VISIBLE
            viewSetLayoutParamsMarginLinear(
                mView.findViewById<View>(R.id.view_temp),
                0, AppUtil.getStatusHeight(mContext), 0, 0
            )
        } else {
            mView.findViewById<View>(R.id.view_temp).visibility = View.GONE
        }

        initViewpager()
    }

    private fun initViewpager() {
        mListFragment.clear()
        val tabs = ArrayList<String>()
        // These one-character labels are paired by index with `tabs`, and `types` below uses the
        // same order.
        val tabsShort = ArrayList<String>()
        tabsShort.clear()
        tabsShort.add("待")
        tabsShort.add("服")
        tabsShort.add("完")
        tabsShort.add("消")

        tabs.add("待接单")
        tabs.add("服务中")
        tabs.add("已完成")
        tabs.add("已取消")
        val types = arrayOf(
            OrderListFragment.ENTRY_TYPE_DAIJIEDAN, OrderListFragment.ENTRY_TYPE_FUWUZHONG,
            OrderListFragment.ENTRY_TYPE_YIWANCHENG, OrderListFragment.ENTRY_TYPE_YIQUXIAO
        )
        for (i in 0 until tabs.size) {
            mListFragment.add(OrderListFragment.newInstance(types[i]))
        }

        // The pages use `childFragmentManager` because the lists are nested inside this fragment,
        // and all four stay alive off screen.
        mView.findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = mListFragment.size
        mAdapterFragment = FragmentAdapter(childFragmentManager, mListFragment, tabs)
        mView.findViewById<ViewPager>(R.id.viewpager).adapter = mAdapterFragment
        mView.findViewById<XTabLayout>(R.id.tab_layout).setupWithViewPager(
            mView.findViewById<ViewPager>(R.id.viewpager)
        )
        val tabView: View = layoutInflater.inflate(R.layout.order_item_tab_order_top, null)
        // Measuring with zero (unspecified) specs gives the template's natural height, and the tab
        // strip is then set to exactly that height.
        tabView.measure(0, 0)
        viewSetLayoutParamsWh(
            mView.findViewById<XTabLayout>(R.id.tab_layout),
            LinearLayout.LayoutParams.MATCH_PARENT,
            tabView.measuredHeight
        )
        val w = AppUtil.getDisplayW()
        for (i in 0 until mListFragment.size) {
            val tab = mView.findViewById<XTabLayout>(R.id.tab_layout).getTabAt(i)
            // If a tab is missing, setup stops here, so that tab and the later ones keep their
            // default views and the listener below is never attached.
            if (tab == null) {
                return
            }
            val itemTabV: View =
                LayoutInflater.from(mContext).inflate(R.layout.order_item_tab_order_top, null)
            tab.customView = itemTabV
            val tabRootLayout: FrameLayout = itemTabV.findViewById(R.id.tab_root_layout)
            // Each tab gets an equal share of the display width, for example 1080 / 4 = 270 px.
            viewSetLayoutParamsWh(tabRootLayout, w / mListFragment.size, ViewGroup.LayoutParams.WRAP_CONTENT)
            val tabTextBg: TextViewApp = itemTabV.findViewById(R.id.tab_bg_text)
            tabTextBg.text = tabsShort.get(i)
            val tabText: TextViewApp = itemTabV.findViewById(R.id.tab_text)
            tabText.text = tabs.get(i)
            // Only the first custom view starts selected, matching the pager's initial page 0.
            if (i == 0) {
                itemTabV.isSelected = true
            } else {
                itemTabV.isSelected = false
            }
        }
        mView.findViewById<XTabLayout>(R.id.tab_layout)
            .setOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
                // Tapping a tab jumps straight to its page without a swipe animation.
                override fun onTabSelected(tab: XTabLayout.Tab) {
                    mView.findViewById<ViewPager>(R.id.viewpager)
                        .setCurrentItem(tab.position, false)
                }

                override fun onTabUnselected(tab: XTabLayout.Tab) {
                }

                override fun onTabReselected(tab: XTabLayout.Tab) {

                }
            })
    }

}
