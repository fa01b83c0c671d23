package hzy.app.networklibrary.util

import android.app.Activity
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import hzy.app.networklibrary.base.BaseActivity
import java.text.DecimalFormat

object AppUtil {
    private var lastClickTime = 0L

    /** True for a second tap within 500 ms of the last one, which callers then ignore. */
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val isFast = now - lastClickTime in 0..499
        if (!isFast) lastClickTime = now
        return isFast
    }

    fun getDisplayW(): Int = Resources.getSystem().displayMetrics.widthPixels

    val displayH: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    fun dp2px(dp: Float): Int = StringUtil.dp2px(dp)

    fun getStatusHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Draws under the status bar in the given colour; isDarkFont picks dark status-bar icons. */
    fun setFullScreenImmersion(window: Window, activity: BaseActivity, isFullScreen: Boolean,
                               isDarkFont: Boolean, colorRes: Int, isKeyboardEnable: Boolean) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = if (isFullScreen) 0 else ContextCompat.getColor(activity, colorRes)
        var flags = if (isFullScreen) View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE else 0
        if (isDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }

    /** Full screen under the status bar, with the header pushed below it. */
    fun setFullScreenAndMarginImmersion(window: Window, activity: BaseActivity, header: View,
                                        isDarkFont: Boolean, isKeyboardEnable: Boolean) {
        setFullScreenImmersion(window, activity, true, isDarkFont, android.R.color.transparent, isKeyboardEnable)
        header.setPadding(header.paddingLeft, header.paddingTop + getStatusHeight(activity), header.paddingRight, header.paddingBottom)
    }

    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, className: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == className }
    }

    /** Opens the dialler with the number filled in. */
    fun callPhoneToActivity(activity: Activity, phone: String?) {
        if (phone.isNullOrEmpty()) {
            showToast(activity, "暂无电话号码")
            return
        }
        activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    fun copy(context: Context, text: String, tip: String) {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("text", text))
        showToast(context, tip)
    }

    fun getRMBTip(): String = "¥"

    /** 12.5 -> "12.5", 3.0 -> "3", 0.126 -> "0.13". */
    fun formatPrice(price: Double): String = DecimalFormat("0.##").format(price)

    fun formatPrice(num: Int): String = num.toString()

    fun formatPriceWithRmb(price: Double): String = getRMBTip() + formatPrice(price)

    /** A comma-separated list of photo urls as a list, empty parts dropped. */
    fun getPhotoRealList(photos: String?): ArrayList<String> =
            ArrayList(photos.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() })

    fun hideInput(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Drops emoji (surrogate pairs and symbol characters) as they are typed. */
    fun getInputFilterEmoji(): InputFilter = InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        var changed = false
        for (i in start until end) {
            val c = source[i]
            val type = Character.getType(c)
            if (Character.isSurrogate(c) || type == Character.OTHER_SYMBOL.toInt()) changed = true else kept.append(c)
        }
        if (changed) kept else null
    }

    fun setInputFilterEmoji(edit: EditText, maxLength: Int) {
        edit.filters = arrayOf(getInputFilterEmoji(), InputFilter.LengthFilter(maxLength))
    }

    /** A decimal field: digits and one point, at most two decimals. */
    fun setFloatEdittext(edit: EditText, maxLength: Int = 10) {
        edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        edit.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
            if (TextUtils.isEmpty(result) || result.matches(Regex("\\d+(\\.\\d{0,2})?"))) null else ""
        }, InputFilter.LengthFilter(maxLength))
    }

    fun setNumberEdittext(edit: EditText, maxLength: Int = 10) {
        edit.inputType = InputType.TYPE_CLASS_NUMBER
        edit.filters = arrayOf(InputFilter.LengthFilter(maxLength))
    }
}
