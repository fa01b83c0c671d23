package hzy.app.networklibrary.util

import android.content.pm.PackageManager
import android.content.res.Resources
import android.support.v4.content.ContextCompat
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.base.BasePermission

object StringUtil {
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** Answers at once when all are granted; otherwise asks the user (PermissionFragment hears the answer). */
    fun requestPermissions(activity: BaseActivity, listener: BasePermission, vararg permissions: String) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            listener.grantPermission(permissions.joinToString(","))
            return
        }
        val fragment = PermissionFragment()
        fragment.listener = listener
        activity.supportFragmentManager.beginTransaction().add(fragment, PermissionFragment::class.java.name).commitNow()
        fragment.requestPermissions(missing.toTypedArray(), 1)
    }
}
