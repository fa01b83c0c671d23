package hzy.app.networklibrary.util

import android.content.Context

fun Context.showToast(msg: String?) = showToast(this, msg)

fun Context.showToastCenterText(msg: String?) = showToastCenterText(this, msg)
