package hzy.app.networklibrary.util

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import hzy.app.networklibrary.base.BaseActivity

object EditTextUtil {
    /** Puts the focus in the field and opens the soft keyboard for it. */
    fun showSoft(context: BaseActivity, editText: EditText) {
        editText.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
