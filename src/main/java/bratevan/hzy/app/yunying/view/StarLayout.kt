/*
 * Builds its five stars once, in init. Each star is a 14dp square with a 2dp right margin. Their
 * look comes from star_selector's selected state.
 */
package bratevan.hzy.app.yunying.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import bratevan.hzy.app.R
import hzy.app.networklibrary.util.StringUtil

/** Five stars; showScore(n) lights the first n. */
class StarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        repeat(5) {
            addView(ImageView(context).apply { setImageResource(R.drawable.star_selector) },
                    LayoutParams(StringUtil.dp2px(14f), StringUtil.dp2px(14f)).apply { rightMargin = StringUtil.dp2px(2f) })
        }
    }

    fun showScore(score: Int) {
        // For a score of 3, children 0 to 2 are selected. A score of 0 or less selects none, and 5
        // or more selects all.
        for (i in 0 until childCount) getChildAt(i).isSelected = i < score
    }
}
