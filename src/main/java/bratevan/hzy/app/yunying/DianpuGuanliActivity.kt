/*
 * Acts as a menu screen: initView titles the header and gives each of three rows a click handler
 * that opens another activity. The rows for DianpuBaseInfoActivity and DianpuGonggaoActivity pass
 * the id from getShopId(mContext), which is read at click time. DianpuYyzzActivity is opened
 * without an id.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.getShopId
import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

/**
 * 店铺管理
 */
class DianpuGuanliActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(Intent(mContext, DianpuGuanliActivity::class.java))
        }
    }

    //错误布局
    override fun getEmptyLayout(): View = findViewById<LinearLayout>(R.id.root_layout)

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_dianpuguanli
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("店铺管理")
        findViewById<TextViewApp>(R.id.jibenxinxi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {//店铺基本信息
                // Each handler returns without navigating when AppUtil.isFastClick() returns true.
                if (AppUtil.isFastClick()) return
                DianpuBaseInfoActivity.newInstance(mContext, getShopId(mContext))
            }
        })
        findViewById<TextViewApp>(R.id.yingyezizhi).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {//营业执照
                if (AppUtil.isFastClick()) return
                // No shop id is passed here, unlike the other two rows.
                DianpuYyzzActivity.newInstance(mContext)
            }
        })
        findViewById<TextViewApp>(R.id.shanghugonggao).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {//商户公告
                if (AppUtil.isFastClick()) return
                DianpuGonggaoActivity.newInstance(mContext, getShopId(mContext))
            }
        })
        initData()
    }

    private fun initData() {
    }
}
