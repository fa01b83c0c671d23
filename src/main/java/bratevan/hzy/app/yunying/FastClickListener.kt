/*
 * Shared click handler whose only action is the AppUtil.isFastClick check.
 */
package bratevan.hzy.app.yunying

import android.view.View

import hzy.app.networklibrary.util.AppUtil

internal object FastClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        if (AppUtil.isFastClick()) return

    }
}
