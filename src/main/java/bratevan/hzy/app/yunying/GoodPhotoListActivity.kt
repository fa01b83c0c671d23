/*
 * Shows one GoodPhotoListFragment, built with the maxNum from the launch intent, inside a view
 * pager under a header titled from the intent. Callers start it through the companion newInstance,
 * which opens it only when isNoLoginToLogin returns true. Clicks on the header's action text go to
 * changeTextStatus on the page that is currently shown.
 */
package bratevan.hzy.app.yunying

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity
import bratevan.hzy.app.util.isNoLoginToLogin

import hzy.app.networklibrary.adapter.FragmentAdapter
import hzy.app.networklibrary.base.BaseActivity

import kotlinx.android.synthetic.main.common_activity_viewpager.*

class GoodPhotoListActivity : AppBaseActivity() {
    private var title:String=""
    private var maxNum=0
    private val mList = ArrayList<GoodPhotoListFragment>()
    private lateinit var mAdapter: FragmentAdapter
    private lateinit var mFragment: GoodPhotoListFragment
    override fun getEmptyLayout() = findViewById<LinearLayout>(R.id.root_layout)
    override fun getLayoutId() = R.layout.common_activity_viewpager
    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate so that the extras are already set if the base class builds
        // the view from onCreate.
        title = intent.getStringExtra("title")
        // Stays 0 when the intent has no maxNum extra.
        maxNum = intent.getIntExtra("maxNum",maxNum)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        initData()
        initViewpager()
    }

    private fun initViewpager() {
        // Clearing first keeps pages from piling up if this setup runs again.
        mList.clear()
        layout_header.setTitle(title)
        layout_header.fabiaoText.text = "管理"
        // The header action toggles the edit state of the currently shown page
        layout_header.fabiaoText.setOnClickListener {
            // With a single page, currentItem is always 0, so this reaches mFragment.
            mList[viewpager.currentItem].
                    changeTextStatus(layout_header.fabiaoText)
        }
        mFragment = GoodPhotoListFragment.newInstance(maxNum)
        mList.add(mFragment)
        // Setting the limit to the list size keeps every page alive while the pager is shown.
        viewpager.offscreenPageLimit = mList.size
        mAdapter = FragmentAdapter(supportFragmentManager, mList)
        viewpager.adapter = mAdapter

    }

    fun setBianjiVisibility(visibility: Int) {
    }

    private fun initData() {
    }
    companion object {
        fun newInstance(mContext: BaseActivity,maxNum:Int, title: String = "产品库") {
            // Nothing is started when the check returns false.
            if(isNoLoginToLogin(mContext))
            mContext.startActivity(
                Intent(mContext, GoodPhotoListActivity::class.java)
                    .putExtra("maxNum",maxNum)
                    .putExtra("title", title)
            )
        }
    }
}
