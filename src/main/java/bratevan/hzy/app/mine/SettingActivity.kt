/*
 * Shows a settings screen whose only filled-in content is the header title and the installed app's
 * version name.
 */
package bratevan.hzy.app.mine

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import bratevan.hzy.app.R
import bratevan.hzy.app.base.AppBaseActivity

import hzy.app.networklibrary.view.LayoutHeader
import hzy.app.networklibrary.view.TextViewApp

/** 设置: the app's version. */
class SettingActivity : AppBaseActivity() {

    companion object {
        fun newInstance(mContext: Context) {
            mContext.startActivity(Intent(mContext, SettingActivity::class.java))
        }
    }

    override fun getEmptyLayout(): View = findViewById<LinearLayout>(R.id.root_layout)

    override fun getLayoutId(): Int = R.layout.mine_activity_setting

    override fun initView() {
        findViewById<LayoutHeader>(R.id.layout_header).setTitle("设置")
        // Reads this package's versionName from PackageManager and prefixes "v", so versionName
        // 1.2.0 shows as v1.2.0.
        findViewById<TextViewApp>(R.id.version_text).text = "v" + packageManager.getPackageInfo(packageName, 0).versionName
    }
}
