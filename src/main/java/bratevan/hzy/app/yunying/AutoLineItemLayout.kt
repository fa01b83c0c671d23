/*
 * Compound view that inflates its item layout straight into itself.
 */
package bratevan.hzy.app.yunying

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout

import bratevan.hzy.app.R

class AutoLineItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {

    init {
        init(context)
    }

    private fun init(mContext: Context) {
        val view = LayoutInflater.from(mContext).inflate(R.layout.yunying_item_auto_layout_spec, this)
        // With a root given, inflate returns that root, so these wrap-content params apply to this
        // layout itself.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
