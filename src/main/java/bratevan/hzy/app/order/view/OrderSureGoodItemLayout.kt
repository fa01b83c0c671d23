/*
 * Builds a horizontal row of three text cells in code, with no layout file. The cells are created
 * and added in field order, so name, quantity and price appear from left to right. setData fills
 * them from a GoodInfoBean and does not use its activity argument.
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

/** One goods row of an order card: name, quantity, price. */
class OrderSureGoodItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {
    /**
     * A width of 0 with weight 1 lets the name take all the space the other two cells leave.
     */
    private val nameText = cell(LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    /**
     * A fixed width of 48dp keeps the quantity column aligned across rows.
     */
    private val numText = cell(LayoutParams(StringUtil.dp2px(48f), LayoutParams.WRAP_CONTENT))
    private val priceText = cell(LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

    /**
     * Each call adds its cell to this layout as a side effect, which is why the order of the
     * fields sets the order on screen.
     */
    private fun cell(params: LayoutParams): TextView = TextViewApp(context).also {
        it.setTextColor(ContextCompat.getColor(context, R.color.black))
        addView(it, params)
    }

    init {
        setPadding(0, StringUtil.dp2px(6f), 0, StringUtil.dp2px(6f))
    }

    fun setData(mContext: BaseActivity, bean: GoodInfoBean) {
        nameText.text = bean.name
        // For example, a quantity of 3 shows as x3.
        numText.text = "x${bean.num}"
        priceText.text = AppUtil.formatPriceWithRmb(bean.price)
    }
}
