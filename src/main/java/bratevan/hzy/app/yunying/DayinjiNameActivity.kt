/*
 * Lets the user rename a printer, starting from the name and id passed in the launch Intent.
 * Tapping the header's "完成" action rejects an empty name. Otherwise it hides the keyboard, posts a
 * RefreshDayinjiListEvent carrying the new name and the printer id, and closes the screen.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.LayoutHeader

import org.greenrobot.eventbus.EventBus

/**
 * 打印机名称
 */
class DayinjiNameActivity : AppBaseActivity() {

    override fun getEmptyLayout(): View {
        return findViewById<LinearLayout>(R.id.root_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.yunying_activity_dayinji_name
    }

    private var dayinjiName: String = ""
    /**
     * Not used on this screen; it is echoed back in the event so the list can tell which printer
     * was renamed.
     */
    private var dayinjiId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        // Both extras are read before super.onCreate, so initView can prefill the field from
        // dayinjiName.
        dayinjiName = this.intent.getStringExtra("dayinjiName")
        dayinjiId = this.intent.getIntExtra("dayinjiId", dayinjiId)

        super.onCreate(savedInstanceState)
    }


    override fun onResume() {
        super.onResume()

    }

    override fun initView() {

        findViewById<LayoutHeader>(R.id.layout_header).setTitle("打印机名称")
        // The header's right-hand text is reused as the confirm action, shown in the main colour.
        findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().text = "完成"
        findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().visibility = View.VISIBLE
        findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().setTextColor(resources.getColor(R.color.main_color))
        findViewById<LayoutHeader>(R.id.layout_header).getFabiaoText().setOnClickListener {
            if (AppUtil.isFastClick()) return@setOnClickListener

            val name = findViewById<EditTextApp>(R.id.group_name_edit).text.toString()
            // Only an empty string is rejected, so a name of just spaces is accepted.
            if (name.isEmpty()) {
                showToast("打印机名称不能为空")
                return@setOnClickListener

            } else {
                AppUtil.hideInput(this)
                requestUpdateName(name)
            }
        }

        ///为EditText设置过滤器加上系统的(输入框类型 -> 多个过滤)
        findViewById<EditTextApp>(R.id.group_name_edit).filters =
            arrayOf(AppUtil.getInputFilterEmoji(), InputFilter.LengthFilter(16))
        // Filters are assigned before the text, and the array replaces any filters the view had,
        // allowing at most 16 characters and no emoji. The cursor is then moved to the end of the
        // prefilled name.
        findViewById<EditTextApp>(R.id.group_name_edit).setText(dayinjiName)
        findViewById<EditTextApp>(R.id.group_name_edit).setSelection(dayinjiName.length)

        initData()
    }

    /**
     * Hides the soft keyboard whenever the screen loses focus, including after finish.
     */
    override fun onPause() {
        super.onPause()

        AppUtil.hideInput(this)
    }

    private fun requestUpdateName(name: String) {

        // The event carries both the name and the id, so a listener can update that one printer's
        // entry.
        EventBus.getDefault().post(
            DayinjiListActivity.RefreshDayinjiListEvent().apply {
                this.name = name
                this.dayinjiId = this@DayinjiNameActivity.dayinjiId
            }
        )

        finish()

    }

    private fun initData() {
    }


    companion object {
        /**
         * Keys must match the ones read in onCreate: "dayinjiName" and "dayinjiId".
         */
        fun newInstance(mContext: Context, dayinjiId: Int, dayinjiName: String) {
            mContext.startActivity(
                Intent(mContext, DayinjiNameActivity::class.java)
                    .putExtra("dayinjiName", dayinjiName)
                    .putExtra("dayinjiId", dayinjiId)
            )
        }
    }
}
