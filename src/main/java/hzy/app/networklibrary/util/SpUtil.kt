package hzy.app.networklibrary.util

import android.content.Context
import android.content.SharedPreferences

/** The login session, kept in SharedPreferences. */
internal fun sp(context: Context): SharedPreferences = context.getSharedPreferences("hzy_session", Context.MODE_PRIVATE)

fun getToken(context: Context): String? = sp(context).getString("token", "")

fun setToken(context: Context, token: String?) = sp(context).edit().putString("token", token).apply()

fun getPhone(context: Context): String? = sp(context).getString("phone", "")

fun setPhone(context: Context, phone: String?) = sp(context).edit().putString("phone", phone).apply()

fun getShopId(context: Context): Int = sp(context).getInt("shopId", 0)

fun setShopId(context: Context, shopId: Int) = sp(context).edit().putInt("shopId", shopId).apply()

fun getIsHasBaseInfo(context: Context): Int = sp(context).getInt("isHasBaseInfo", 0)

fun setIsHasBaseInfo(context: Context, isHasBaseInfo: Int) = sp(context).edit().putInt("isHasBaseInfo", isHasBaseInfo).apply()
