package hzy.app.networklibrary.util

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/** Sets the width and height, creating layout params for a view that has none yet. */
fun viewSetLayoutParamsWh(view: View, width: Int, height: Int) {
    val params = view.layoutParams ?: ViewGroup.LayoutParams(width, height)
    params.width = width
    params.height = height
    view.layoutParams = params
}

/** Sets the margins of a view inside a LinearLayout. */
fun viewSetLayoutParamsMarginLinear(view: View, left: Int, top: Int, right: Int, bottom: Int) {
    val params = view.layoutParams as LinearLayout.LayoutParams
    params.setMargins(left, top, right, bottom)
    view.layoutParams = params
}
