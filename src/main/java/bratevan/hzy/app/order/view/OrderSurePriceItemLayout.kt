/*
 * Builds a two-cell row in code, with a label on the left and an amount on the right, and fills it
 * from a GoodInfoBean in setData. Any non-zero isManjian marks the amount as a deduction: it gets
 * a minus sign and the main colour. Other rows keep the grey text colour set when the cells were
 * created.
 */
package bratevan.hzy.app.order.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import bratevan.hzy.app.R
import hzy.app.networklibrary.base.BaseActivity
import hzy.app.networklibrary.bean.GoodInfoBean
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.view.TextViewApp

/** One price row of an order card (packing, delivery); discount rows (isManjian 1, 2) are deductions. */
class OrderSurePriceItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {
    private val nameText = cell(LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    private val priceText = cell(LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

    private fun cell(params: LayoutParams): TextView = TextViewApp(context).also {
        it.setTextColor(ContextCompat.getColor(context, R.color.gray_66))
        addView(it, params)
    }

    init {
        setPadding(0, StringUtil.dp2px(4f), 0, StringUtil.dp2px(4f))
    }

    fun setData(mContext: BaseActivity, bean: GoodInfoBean) {
        nameText.text = bean.name
        val price = AppUtil.formatPriceWithRmb(bean.price)
        // Any non-zero value counts as a deduction, not just 1 or 2, and the formatted price then
        // gets a leading minus.
        priceText.text = if (bean.isManjian != 0) "-$price" else price
        // The colour is set in both branches on every call, so a reused row never keeps the
        // deduction colour.
        priceText.setTextColor(ContextCompat.getColor(context, if (bean.isManjian != 0) R.color.main_color else R.color.gray_66))
    }
}
