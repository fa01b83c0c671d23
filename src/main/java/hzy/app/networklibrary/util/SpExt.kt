package hzy.app.networklibrary.util

import android.content.Context

fun Context.getShopId(): Int = getShopId(this)

fun Context.getShopName(): String = sp(this).getString("shopName", "") ?: ""

fun Context.setShopName(name: String) = sp(this).edit().putString("shopName", name).apply()

fun Context.getShopLogo(): String = sp(this).getString("shopLogo", "") ?: ""

fun Context.setShopLogo(logo: String) = sp(this).edit().putString("shopLogo", logo).apply()
