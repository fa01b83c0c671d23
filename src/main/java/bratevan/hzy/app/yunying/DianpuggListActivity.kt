/*
 * Shows a list page whose header title comes from the launch intent, with a ViewPager that holds a
 * single DianpuggListFragment. The header's 管理 text sends each tap to the fragment on the current
 * page, passing it the header text view. The 发布公告 button gets a listener that opens
 * DianpuggFabuActivity, but the button is hidden. Launching goes through newInstance, which starts
 * the activity only when isNoLoginToLogin returns true.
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
import hzy.app.networklibrary.util.AppUtil

import kotlinx.android.synthetic.main.yunying_activit_viewpager_gg.*

class DianpuggListActivity:AppBaseActivity() {
    private  var title=""
    override fun getLayoutId(): Int {
        return R.layout.yunying_activit_viewpager_gg
    }

    override fun getEmptyLayout(): View {
        return root_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title is read before super.onCreate runs, so it is already set for any setup reached
        // from there. newInstance always puts this extra, defaulting to 系统消息.
        title= intent.getStringExtra("title")
        super.onCreate(savedInstanceState)
    }
    override fun onResume() {
        super.onResume()
    }
    override fun initView() {
        confirm_text.text="发布公告"
        // The listener is attached, but the button stays hidden unless something sets its
        // visibility again.
        confirm_text.visibility=View.GONE
        confirm_text.setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener
            DianpuggFabuActivity.newInstance(getMContext())
        }
        initData()
        initViewpager()
    }
    fun confirmVisibility(visibility:Int){
    }
    // Lets callers show or hide the header's 管理 text, which initViewpager wires to the current
    // fragment.
    fun setBianjiVisibility(visibility:Int){
        layout_header.fabiaoText.visibility=visibility
    }
    private val mList=ArrayList<DianpuggListFragment>()
    private lateinit var mFragment: DianpuggListFragment
    private lateinit var mAdapter: FragmentAdapter
    private fun initViewpager(){
        // Clearing first keeps pages from piling up if the pager is built again.
        mList.clear()
        //初始化标题栏
        layout_header.setTitle(title)
        layout_header.fabiaoText.text="管理"
        layout_header.fabiaoText.setOnClickListener{
            // The tap is routed by the pager's current index. With one page this is always index
            // 0. The header text view is passed so the fragment can change its label.
            mList.get(viewpager.currentItem).changeTextStatus(layout_header.fabiaoText)
        }
        mFragment=DianpuggListFragment.newInstance()
        mList.add(mFragment)
        // Setting the limit to the page count keeps every page attached while off screen.
        viewpager.offscreenPageLimit=mList.size
        mAdapter= FragmentAdapter(supportFragmentManager, mList)
        viewpager.adapter=mAdapter
    }

    /**
     * 初始化数据
     */
    private  fun initData(){
    }

    companion object{
        fun newInstance(mContext: BaseActivity, title:String="系统消息"){
            // The start call is skipped when isNoLoginToLogin returns false.
            if (isNoLoginToLogin(mContext))
                mContext.startActivity(Intent(mContext,DianpuggListActivity::class.java).putExtra("title",title))
        }
    }
}
