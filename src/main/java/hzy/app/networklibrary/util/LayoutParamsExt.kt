package hzy.app.networklibrary.util

import android.view.View

fun View.viewSetLayoutParamsWh(width: Int, height: Int) = viewSetLayoutParamsWh(this, width, height)

fun View.viewSetLayoutParamsMarginLinear(left: Int, top: Int, right: Int, bottom: Int) =
        viewSetLayoutParamsMarginLinear(this, left, top, right, bottom)
