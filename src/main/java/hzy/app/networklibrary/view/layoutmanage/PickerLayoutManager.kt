package hzy.app.networklibrary.view.layoutmanage

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A wheel: the list shows itemCount rows and settles with one row in the middle. Rows shrink towards
 * scale away from the middle (in height, like a drum; in width too with isScaleX) and, with isAlpha,
 * fade. The listener hears the middle row after each scroll and after each scrollToPosition (a tap
 * or a jump).
 */
class PickerLayoutManager(context: Context, private val recyclerView: RecyclerView, orientation: Int, reverse: Boolean,
                          private val itemCount: Int, private val scale: Float, private val isAlpha: Boolean,
                          private val isScaleX: Boolean) : LinearLayoutManager(context, orientation, reverse) {
    private val snapHelper = LinearSnapHelper()
    private var listener: ((View, Int) -> Unit)? = null
    private var isJump = false

    init {
        recyclerView.clipToPadding = false
        snapHelper.attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = scaleChildren()

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) select()
            }
        })
    }

    fun setOnSelectedViewListener(listener: (view: View, position: Int) -> Unit) {
        this.listener = listener
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // padding of half the wheel less half a row at both ends lets the first and last rows reach
        // the middle; the row a scrollToPosition names is laid out there
        val size = if (orientation == VERTICAL) height else width
        val pad = (size - size / itemCount) / 2
        if (orientation == VERTICAL && paddingTop != pad) recyclerView.setPadding(0, pad, 0, pad)
        if (orientation == HORIZONTAL && paddingLeft != pad) recyclerView.setPadding(pad, 0, pad, 0)
        super.onLayoutChildren(recycler, state)
    }

    override fun scrollToPosition(position: Int) {
        isJump = true
        super.scrollToPosition(position)
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        scaleChildren()
        if (isJump && childCount > 0) {
            isJump = false
            select()
        }
    }

    private fun select() {
        val view = snapHelper.findSnapView(this) ?: return
        listener?.invoke(view, getPosition(view))
    }

    private fun scaleChildren() {
        val middle = (if (orientation == VERTICAL) height else width) / 2f
        if (middle <= 0) return
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val center = if (orientation == VERTICAL) (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
            else (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            val s = 1 - (1 - scale) * Math.min(1f, Math.abs(middle - center) / middle)
            if (orientation == VERTICAL) child.scaleY = s else child.scaleX = s
            if (isScaleX) child.scaleX = s
            if (isAlpha) child.alpha = s
        }
    }
}
