package hzy.app.networklibrary.util.keyboard

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import hzy.app.networklibrary.base.BaseActivity

/**
 * Watches the layouts of a view's window and tells the listener each time the soft keyboard opens
 * or closes: it is open while it covers more than a quarter of the screen's height.
 */
class KeyBoardUtil {

    interface OnSoftKeyBoardVisibleListener {
        fun showKeyBoard(isShow: Boolean, height: Int)
    }

    private var rootView: View? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    fun addOnSoftKeyBoardVisibleListener(activity: BaseActivity, root: View, listener: OnSoftKeyBoardVisibleListener) {
        removeListener()
        val rect = Rect()
        var isShown = false
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            root.getWindowVisibleDisplayFrame(rect)
            val screenHeight = activity.resources.displayMetrics.heightPixels
            val height = screenHeight - rect.bottom
            val isShow = height > screenHeight / 4
            if (isShow != isShown) {
                isShown = isShow
                listener.showKeyBoard(isShow, if (isShow) height else 0)
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        rootView = root
    }

    fun removeListener() {
        rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        rootView = null
    }
}
