/*
 * Opens a product management page titled from the launch intent, defaulting to 商品管理. The page
 * hosts a ViewPager with one GoodGuanliFragment2 tab, built from the shop id that getShopId
 * returns for the activity context. newInstance starts the activity only when isNoLoginToLogin
 * returns true. Otherwise nothing is started.
 */
package bratevan.hzy.app.yunying

import android.content.Intent
import android.os.Bundle
import android.view.View

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.util.isNoLoginToLogin

import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.util.getShopId

import kotlinx.android.synthetic.main.common_activity_viewpager.*

class GoodGuanliActivity:AppBaseActivity() {
    private  var title=""
    override fun getLayoutId(): Int {
        return R.layout.common_activity_viewpager
    }

    override fun getEmptyLayout(): View {
        return root_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so the title is in place when initView sets the header.
        // newInstance always supplies this extra.
        title= intent.getStringExtra("title")
        super.onCreate(savedInstanceState)
    }
    override fun onResume() {
        super.onResume()
    }
    override fun initView() {
        layout_header.setTitle(title)
        initData()
        initViewpager()
    }
    /**
     * 商品tab页
     */
    private val mListFragment=ArrayList<BaseFragment>()
    private lateinit var mAdapterFragment: FragmentAdapter
    private fun initViewpager(){
        // Clearing first keeps tabs from being added twice if the pager is built again.
        mListFragment.clear()
        //商品
        mListFragment.add(GoodGuanliFragment2.newInstance(getMContext().getShopId()))

        // Matching the limit to the tab count keeps every tab alive off screen.
        viewpager.offscreenPageLimit=mListFragment.size
        mAdapterFragment= FragmentAdapter(supportFragmentManager, mListFragment)
        viewpager.adapter=mAdapterFragment
    }

    /**
     * 初始化数据
     */
    private  fun initData(){
    }

    companion object{
        fun newInstance(mContext: BaseActivity, title:String="商品管理"){
            if (isNoLoginToLogin(mContext))
                mContext.startActivity(Intent(mContext,GoodGuanliActivity::class.java).putExtra("title",title))
        }
    }
}
