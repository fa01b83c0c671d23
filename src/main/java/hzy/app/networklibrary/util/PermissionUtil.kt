package hzy.app.networklibrary.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import hzy.app.networklibrary.base.BasePermission

object PermissionUtil {
    /** Explains a refused permission and offers the app's settings page, where it can be granted. */
    fun showPermissionDialog(activity: Activity?, msg: String) {
        if (activity == null || activity.isFinishing) return
        AlertDialog.Builder(activity).setTitle("权限申请").setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置") { _, _ ->
                    activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
                }.show()
    }
}

/** Receives the user's answer to a permission request and hands it to the BasePermission. */
class PermissionFragment : Fragment() {
    var listener: BasePermission? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        val l = listener ?: return
        val denied = permissions.indices.firstOrNull { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
        when {
            denied == null -> l.grantPermission(permissions.joinToString(","))
            shouldShowRequestPermissionRationale(permissions[denied]) -> l.deniedAskPermission(permissions[denied])
            else -> l.deniedNoAskPermission(permissions[denied])
        }
    }
}
