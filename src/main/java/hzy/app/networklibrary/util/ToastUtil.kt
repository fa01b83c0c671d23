package hzy.app.networklibrary.util

import android.content.Context
import android.view.Gravity
import android.widget.Toast

fun showToast(context: Context, msg: String?) {
    if (!msg.isNullOrEmpty()) Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT).show()
}

fun showToastCenterText(context: Context, msg: String?) {
    if (msg.isNullOrEmpty()) return
    val toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}
