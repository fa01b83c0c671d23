/*
 * Composes a shop notice. The header title comes from the "title" extra, which newInstance always
 * sets, with 发布公告 as its default. Touching the content area focuses the editor and opens the
 * keyboard. The 发布 button checks that the text isn't empty, then posts
 * DianpuggListFragment.RefreshGgListEvent and closes the screen.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EditTextUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.showToast

import kotlinx.android.synthetic.main.yunying_activity_dianpu_gg_fabu.*

class DianpuggFabuActivity : AppBaseActivity() {


    private var title = ""


    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_dianpu_gg_fabu
    }

    override fun getEmptyLayout():View {
        return findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // newInstance always puts "title", so !! holds when the activity is started through it.
        title = intent.getStringExtra("title")!!


        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        layout_header.setTitle(title)


        // Returning false leaves the touch unconsumed, so the layout's own handling still runs
        // after focus moves to content_edit.
        content_edit_layout.setOnTouchListener { view, motionEvent ->
            if(motionEvent.action == MotionEvent.ACTION_DOWN) {
                // Clearing focus first lets showSoft move it to content_edit even if another view
                // held it.
                mContext.window.decorView.clearFocus()
                EditTextUtil.showSoft(mContext, content_edit)
            }
            false
        }



        layout_header.fabiaoText.text = "发布"
        layout_header.fabiaoText.visibility = View.VISIBLE
        layout_header.fabiaoText.setOnClickListener {
            if (AppUtil.isFastClick())
                return@setOnClickListener
            // Empty text shows the editor's hint as the error message, so changing the hint
            // changes that message too.
            if(content_edit.getText().isNullOrEmpty()) {
                mContext.showToast(content_edit.hint.toString())
            }else{
                EventBusUtil.post(DianpuggListFragment.RefreshGgListEvent())
                finish()
            }
        }

        initData()
    }


    private fun initData() {
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        fun newInstance(mContext: Context, title: String = "发布公告") {
            mContext.startActivity(Intent(mContext, DianpuggFabuActivity::class.java)
                    .putExtra("title", title))
        }
    }

}
