package hzy.app.networklibrary.util

import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.widget.EditText
import hzy.app.networklibrary.base.BaseActivity

/** Shows the clear icon res at the end of the field while it holds text. */
fun BaseActivity.setDrawable(context: BaseActivity, edit: EditText, @DrawableRes res: Int) {
    val icon = if (edit.text.isNullOrEmpty()) null else ContextCompat.getDrawable(context, res)
    edit.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
}

/** A touch released on the clear icon empties the field; true when it did. */
fun BaseActivity.setRect(edit: EditText, event: MotionEvent): Boolean {
    val icon = edit.compoundDrawables[2] ?: return false
    if (event.action != MotionEvent.ACTION_UP || event.x < edit.width - edit.paddingRight - icon.intrinsicWidth) return false
    edit.setText("")
    return true
}
